/*
 * Gives a RecyclerView one swatch view per entry of colors, built in code rather than inflated.
 * Each view gets a fixed size scaled by screen density. On each bind it gets a new shape drawable
 * filled with its colour and edged in white.
 */
package blush;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches, one a colour; taps are read by the list's GestureTapListener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {
    public static final int SWATCH_DP = 40;

    public final int[] colors;
    public final boolean round;

    /**
     * @param round round swatches when true, square ones otherwise
     */
    public ColorAdapter(int[] colors, boolean round) {
        this.colors = colors;
        this.round = round;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        // 40 dp at density 2.0 gives 80 px, with margins of 80 / 8 = 10 px on each side; the cast
        // drops any fraction.
        int size = (int) (SWATCH_DP * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        // A new drawable is made on each bind, so a recycled view keeps none of its last colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        shape.setColor(colors[position]);
        // The border width is 2 px at any density.
        shape.setStroke(2, 0xFFFFFFFF);
        holder.itemView.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        public SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}

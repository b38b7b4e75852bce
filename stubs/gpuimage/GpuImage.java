package gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the GPU image renderer (it draws through OpenGL, which does not run on this host):
 * the same calls, with the filter applied on the CPU.
 */
public class GpuImage {
    public final Context context;
    public final Renderer renderer = new Renderer();
    public GpuImageFilter filter;
    public Bitmap bitmap;

    public GpuImage(Context context) {
        this.context = context;
    }

    /** There is no surface to redraw here. */
    public void requestRender() {
    }

    /** A new bitmap: the source drawn through the renderer's filter. */
    public Bitmap getBitmapWithFilterApplied(Bitmap source) {
        GpuImageFilter applied = renderer.filter != null ? renderer.filter : new GpuImageFilter();
        return applied.apply(source);
    }

    public static class Renderer {
        public GpuImageFilter filter;
        public Bitmap image;

        public void setFilter(GpuImageFilter filter) {
            this.filter = filter;
        }

        public void setImageBitmap(Bitmap image, boolean recycle) {
            this.image = image;
        }
    }
}

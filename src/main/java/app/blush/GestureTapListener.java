/*
 * Turns single taps on RecyclerView items into item-click callbacks. onInterceptTouchEvent finds
 * the child under each event and, only when a child and a listener exist, passes the event to a
 * GestureDetector; when the detector reports a completed single tap, the listener gets the child
 * and its adapter position. It always returns false, so the RecyclerView keeps handling scrolling
 * itself.
 */
package app.blush;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 单击监听
 *
 */
public class GestureTapListener implements RecyclerView.OnItemTouchListener {

    public OnItemClickListener listener;
    public GestureDetector detector;

    public GestureTapListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent return true on the up event of a tap,
                // which fires the callback.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && detector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}

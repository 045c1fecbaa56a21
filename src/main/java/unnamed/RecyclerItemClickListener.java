/*
 * Reports taps and long presses on RecyclerView items to a listener as positions. A
 * GestureDetector is fed the touch stream seen in onInterceptTouchEvent. A tap-up there calls
 * onItemClick for the child under the touch, while the detector's long-press callback finds the
 * child itself and calls onItemLongClick. Events are never intercepted, so items and scrolling
 * still receive them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener clickListener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onItemLongClick(int pos);
    }

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        clickListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report the tap-up, which
                // onInterceptTouchEvent treats as a click.
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (!(child == null || clickListener == null)) {
                    clickListener.onItemLongClick(recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Short-circuit order means the detector only sees events that land on a child while a
        // listener is set.
        if (!(childView == null || clickListener == null || !gestureDetector.onTouchEvent(motionEvent))) {
            clickListener.onItemClick(recyclerView.getChildPosition(childView));
        }
        // Returning false leaves the gesture with the RecyclerView and its children.
        return false;
    }
}

/*
 * Handles swipes on notification rows through ItemTouchHelper. Only left swipes are enabled, and
 * each completed swipe goes to the SwipeListener. The selection, drawing and clear hooks pass
 * DefaultUIUtil the holder's itemLayout rather than the whole item view, so that inner layout is
 * what moves. Each of those hooks casts the holder to NotificationAdapter.NotificationViewHolder,
 * so this callback only fits lists built from that holder.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

//  Callback to handle swipe functionality for RecyclerView
public
final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private SwipeListener swipeListener;

    public SwipeCallback(SwipeListener swipeListener) {
        // Drag flags 0 turn dragging off; swipe flags allow only LEFT.
        super(0, ItemTouchHelper.LEFT);
        this.swipeListener = swipeListener;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // Reached only for drag moves, which the zero drag flags do not enable.
        return true;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the selection ends, hence the check.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(((NotificationAdapter.NotificationViewHolder) viewHolder).itemLayout);
        }
    }

    @Override
    public final void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(canvas, recyclerView, ((NotificationAdapter.NotificationViewHolder) viewHolder).itemLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        getDefaultUIUtil().clearView(((NotificationAdapter.NotificationViewHolder) viewHolder).itemLayout);
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(canvas, recyclerView, ((NotificationAdapter.NotificationViewHolder) viewHolder).itemLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removing or updating the swiped item is left to the listener; this class does not touch
        // the adapter.
        swipeListener.onItemSwiped(viewHolder);
    }

    @Override
    public final int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public interface SwipeListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder);
    }
}

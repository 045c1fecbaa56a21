package utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager that shares the list's width (or height, when vertical) equally between
 * all its items, so a short strip such as the seven days of a week or a few months fills the row
 * without scrolling.
 */
public class SpanningLinearLayoutManager extends LinearLayoutManager {

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return span(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return span(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return span(super.generateLayoutParams(lp));
    }

    /** Params whose size is not this item's share are made again through generateLayoutParams. */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (getItemCount() == 0) {
            return super.checkLayoutParams(lp);
        }
        int size = getOrientation() == HORIZONTAL ? lp.width : lp.height;
        return super.checkLayoutParams(lp) && size == itemSize();
    }

    private RecyclerView.LayoutParams span(RecyclerView.LayoutParams lp) {
        if (getItemCount() > 0) {
            if (getOrientation() == HORIZONTAL) {
                lp.width = itemSize();
            } else {
                lp.height = itemSize();
            }
        }
        return lp;
    }

    private int itemSize() {
        int space = getOrientation() == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.round(space / (float) getItemCount());
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

/*
 * Spreads a fixed spacing over a grid's columns so every cell gets equal gaps; the column is the
 * adapter position mod spanCount.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // This constructor sets no edge spacing, so only the else branch below runs.
        this.includeEdge = false;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            rect.left = spacing - column * spacing / spanCount;
            rect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                rect.top = spacing;
            }
            rect.bottom = spacing;
        } else {
            // Example with spanCount 3 and spacing 30: columns get left/right 0/20, 10/10 and
            // 20/0. Each inner gap totals 30, outer edges get 0, and rows after the first get top
            // 30.
            rect.left = column * spacing / spanCount;
            rect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                rect.top = spacing;
            }
        }
    }
}

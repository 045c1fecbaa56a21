/*
 * A view that never draws, measures to zero size and stays GONE. Its three setters exist only to
 * change ConstraintLayout guide settings at runtime.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.view.View;

public final class GuidelineView extends View {
    // Visibility stays as set in the constructor.
    @Override
    public final void setVisibility(int visibility) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    /**
     * Each setter reads this view's layout params, changes one guide field and sets the params
     * back so the parent lays out again. Params that are not ConstraintLayout.LayoutParams throw
     * ClassCastException.
     */
    public final void setGuidelineBegin(int margin) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        params.guideBegin = margin;
        this.setLayoutParams(params);
    }

    public final void setGuidelinePercent(float ratio) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        params.guidePercent = ratio;
        this.setLayoutParams(params);
    }

    public final void setGuidelineEnd(int margin) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        params.guideEnd = margin;
        this.setLayoutParams(params);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero size in both axes, whatever the parent offers.
        this.setMeasuredDimension(0, 0);
    }

    public GuidelineView(Context context) {
        super(context);
        // Calls super because the overridden setVisibility ignores every call.
        super.setVisibility(View.GONE);
    }
}

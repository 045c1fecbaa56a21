/*
 * Overrides measuring so that, unless headerWidth is 1, the width comes from headerWidth while
 * keeping the parent's mode; for example, AT_MOST 500 with headerWidth 300 becomes AT_MOST 300.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

public final class HeaderWidthLayout extends FrameLayout {
    /**
     * Default 0, so until the setter runs, the width spec built below has size 0.
     */
    private int headerWidth;

    protected HeaderWidthLayout() {
        super(null);
    }

    public final void setHeaderWidth(int width) {
        this.headerWidth = width;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headerWidth != 1) {
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(headerWidth,
                    View.MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Forces this layout's height to exactly the target view's measured height, and the width spec
 * passes through unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class MeasureTargetLayout extends LinearLayout {

    private View measureTarget;


    public MeasureTargetLayout(Context context) {
        super(context);
    }

    public final void setMeasureTarget(View view) {
        this.measureTarget = view;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // height follows the measured height of the target view when one is set
        if (measureTarget != null) {
            // getMeasuredHeight returns the target's last measurement, so the target must be
            // measured before this layout in the same pass to give a current value (0 if never
            // measured).
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureTarget.getMeasuredHeight(),
                    MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

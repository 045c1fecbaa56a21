package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children can be revealed with RevealAnimations: it provides the reveal
 * manager and, while a fallback reveal runs, draws the child only inside its circle.
 */
public class RevealFrameLayout extends FrameLayout implements RevealManagerProvider {
    private final RevealManager revealManager = new RevealManager();

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RevealManager getViewRevealManager() {
        return revealManager;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int count = canvas.save();
        try {
            revealManager.clip(canvas, child);
            return super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restoreToCount(count);
        }
    }
}

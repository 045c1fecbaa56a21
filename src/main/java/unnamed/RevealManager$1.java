package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Ends a fallback reveal: when its animator stops, the reveal's state leaves the manager, so the
 * view is drawn unclipped again.
 */
final class RevealManager$1 extends AnimatorListenerAdapter {
    private final RevealManager manager;

    RevealManager$1(RevealManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Object state = ((ObjectAnimator) animation).getTarget();
        if (state instanceof RevealManager.RevealState) {
            manager.targets.remove(((RevealManager.RevealState) state).target);
            ((RevealManager.RevealState) state).target.invalidate();
        }
    }
}

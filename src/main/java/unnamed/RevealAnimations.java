/*
 * Returns an Animator that reveals a view as a circle growing from radius 0 at the given center.
 * On API 21 and later the platform reveal is used. Earlier versions use an ObjectAnimator that
 * drives a RevealState through the REVEAL property of the parent's RevealManager.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Creates a circular reveal animation on the platform, with a fallback for older versions
 */
public final class RevealAnimations {

    private static final boolean hasCircularReveal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * @return circular reveal animation object
     */
    public static Animator createRevealAnimator(View view, int centerX, int centerY, float radius) {
        // Both paths require the view's parent to implement RevealManagerProvider; otherwise
        // IllegalArgumentException is thrown.
        if (!(view.getParent() instanceof RevealManagerProvider)) {
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");
        }
        RevealManager mRevealManager = ((RevealManagerProvider) (view.getParent())).getViewRevealManager();

        if (hasCircularReveal) {
            return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, radius);
        } else {
            RevealManager.RevealState state = new RevealManager.RevealState(view, centerX, centerY, radius);
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(state
                    , RevealManager.REVEAL, state.startRadius, state.endRadius);
            objectAnimator.addListener(new RevealManager$1(mRevealManager));
            // The state is registered in the manager's targets, keyed by the view.
            mRevealManager.targets.put(state.target, state);
            // The layer listener is added only when the view is not already software-rendered.
            if (View.LAYER_TYPE_SOFTWARE != view.getLayerType()) {
                objectAnimator.addListener(new RevealManager.RevealLayerListener(state));
            }
            return objectAnimator;
        }
    }
}

package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Property;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Circular reveal for platforms without ViewAnimationUtils (before API 21). RevealAnimations
 * registers a RevealState for the animated view in targets and animates its radius through REVEAL;
 * the reveal layout asks clip() before drawing each child, so the child shows only inside the
 * growing circle. RevealManager$1 drops the state again when the animation ends.
 */
public final class RevealManager {
    /** The running reveals, keyed by their target view. */
    final Map<View, RevealState> targets = new HashMap<>();

    /** Animates a RevealState's current radius and redraws its target. */
    public static final Property<RevealState, Float> REVEAL = new RevealProperty();

    /**
     * Clips the canvas to the child's reveal circle while one runs; returns whether it did. The
     * caller saves and restores the canvas around the child's drawing.
     */
    public boolean clip(Canvas canvas, View child) {
        RevealState state = targets.get(child);
        if (state == null) {
            return false;
        }
        state.path.reset();
        state.path.addCircle(child.getLeft() + state.centerX, child.getTop() + state.centerY, state.radius, Path.Direction.CW);
        canvas.clipPath(state.path);
        return true;
    }

    /** One reveal: a circle around (centerX, centerY) of the target growing to endRadius. */
    public static final class RevealState {
        public final View target;
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        float radius;
        final Path path = new Path();

        public RevealState(View target, int centerX, int centerY, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = 0f;
            this.endRadius = endRadius;
            this.radius = 0f;
        }
    }

    private static final class RevealProperty extends Property<RevealState, Float> {
        RevealProperty() {
            super(Float.class, "revealRadius");
        }

        @Override
        public Float get(RevealState state) {
            return state.radius;
        }

        @Override
        public void set(RevealState state, Float value) {
            state.radius = value;
            state.target.invalidate();
            if (state.target.getParent() instanceof View) {
                ((View) state.target.getParent()).invalidate();
            }
        }
    }

    /**
     * Draws the target in a software layer while the reveal runs (clipPath needs it on old
     * platforms) and restores its own layer type afterwards.
     */
    public static final class RevealLayerListener extends AnimatorListenerAdapter {
        private final RevealState state;
        private int layerType;

        public RevealLayerListener(RevealState state) {
            this.state = state;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            layerType = state.target.getLayerType();
            state.target.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            state.target.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            state.target.setLayerType(layerType, null);
        }
    }
}

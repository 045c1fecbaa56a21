// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: holds
// the animation phases (0..1) a renderer scales the data by, and runs the Y animation.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseY = 1f;

    /** The listener hears every frame of an animation (the chart redraws itself there). */
    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    /** Only Y is animated, so the X phase is always full. */
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return phaseY;
    }

    /** Grows the Y phase from 0 to 1 over durationMillis along the given curve. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        phaseY = 0f;
        animator.start();
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// named easing curves a chart animation can run with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class Easing {
    public enum EasingOption {
        /** Slow start, fast middle, slow end (quadratic). */
        EaseInOutQuad
    }

    /** The interpolator that runs the given curve. */
    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        switch (option) {
            case EaseInOutQuad:
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// rectangle of a chart view in which the data is drawn (the view's size minus the label margins).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    /** Sets the content area to the view's size less the given margins on each side. */
    public void setChartDimens(float width, float height, float offsetLeft, float offsetTop,
                               float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, width - offsetRight),
                Math.max(offsetTop, height - offsetBottom));
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    /** True when a pixel x is not left of the content area (half a pixel of slack). */
    public boolean isInBoundsLeft(float x) {
        return contentRect.left <= x + 0.5f;
    }

    /** True when a pixel x is not right of the content area (half a pixel of slack). */
    public boolean isInBoundsRight(float x) {
        return contentRect.right >= x - 0.5f;
    }
}

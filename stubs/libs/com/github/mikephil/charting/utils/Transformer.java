// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: maps
// data values (x, y) to pixels of the content area of a ViewPortHandler, linearly on both axes.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin = 0f, xRange = 1f, yMin = 0f, yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Sets the value window shown in the content area; an empty range counts as 1. */
    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange > 0f ? xRange : 1f;
        this.yMin = yMin;
        this.yRange = yRange > 0f ? yRange : 1f;
    }

    private float xToPixel(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - xMin) / xRange * c.width();
    }

    private float yToPixel(float y) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - yMin) / yRange * c.height();
    }

    /** Turns value pairs {x0, y0, x1, y1, ...} into pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xToPixel(pts[i]);
            pts[i + 1] = yToPixel(pts[i + 1]);
        }
    }

    /** Turns a rectangle in values (top is the larger y) into pixels in place. */
    public void rectValueToPixel(RectF r) {
        float left = xToPixel(r.left);
        float right = xToPixel(r.right);
        float top = yToPixel(r.top);
        float bottom = yToPixel(r.bottom);
        r.set(left, top, right, bottom);
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: unit
// conversion and the drawing of one axis label.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Utils {
    /** dp to pixels with the device's display density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text so that the point (x, y) sits at the anchor (fractions of the text's width and
     * height; 0.5/0 = centred below the point), turned by angleDegrees around that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.Align savedAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = fm.descent - fm.ascent;
        float drawX = -width * anchor.x;
        float drawY = -height * anchor.y - fm.ascent;
        c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.drawText(text, drawX, drawY, paint);
        c.restore();
        paint.setTextAlign(savedAlign);
    }
}

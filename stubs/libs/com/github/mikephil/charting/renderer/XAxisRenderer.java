// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: draws
// the labels of a bar chart's X axis below the content area (a subclass may draw each label
// otherwise by overriding drawLabel).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
    }

    /**
     * Draws a label at each x from min to max, one step apart: the range over the axis's label
     * count, rounded up to a whole number of granularity steps when a granularity is set.
     */
    public void renderAxisLabels(Canvas c, float min, float max) {
        if (!mXAxis.isEnabled() || max < min) {
            return;
        }
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        int count = Math.max(1, mXAxis.getLabelCount());
        float step = count > 1 ? (max - min) / (count - 1) : Math.max(max - min, 1f);
        float granularity = mXAxis.getGranularity();
        if (granularity > 0f) {
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        if (step <= 0f) {
            step = 1f;
        }
        MPPointF anchor = new MPPointF(0.5f, 0f);
        float y = mViewPortHandler.contentBottom() + Utils.convertDpToPixel(4f);
        for (float x = min; x <= max + step / 1000f; x += step) {
            float[] pos = new float[]{x, 0f};
            mTrans.pointValuesToPixel(pos);
            drawLabel(c, mXAxis.getFormattedLabel(x), pos[0], y, anchor, 0f);
        }
    }

    /** Draws one label with (x, y) at its anchor. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}

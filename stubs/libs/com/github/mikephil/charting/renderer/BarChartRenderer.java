// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: draws
// the bars of a BarChart, one set after another, as plain rectangles (a subclass may draw them
// otherwise by overriding drawDataSet).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {
    protected BarDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    /** One buffer per bar set; made by initBuffers, which the chart runs when its data changes. */
    protected BarBuffer[] mBarBuffers;
    protected Paint mRenderPaint;
    protected Paint mShadowPaint;
    protected Paint mBarBorderPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
        mBarBorderPaint.setColor(Color.BLACK);
    }

    /** Makes one buffer per bar set of the chart's current data. */
    public void initBuffers() {
        BarData data = mChart.getBarData();
        if (data == null) {
            mBarBuffers = null;
            return;
        }
        mBarBuffers = new BarBuffer[data.getDataSets().size()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            mBarBuffers[i] = new BarBuffer(data.getDataSets().get(i).getEntryCount() * 4);
        }
    }

    /** Draws every bar set of the chart's data. */
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSets().size(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set, i);
            }
        }
    }

    /** Draws one set's bars as rectangles in the set's colours. */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        if (mBarBuffers == null || index >= mBarBuffers.length) {
            return;
        }
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        for (int j = 0; j + 3 < buffer.buffer.length; j += 4) {
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3],
                    mRenderPaint);
        }
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a view
// holding bar data and drawing it as bars over an X axis with labels (through its BarChartRenderer
// and XAxisRenderer, which the app may replace), against the left axis's value range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class BarChart extends Chart implements BarDataProvider {
    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private Transformer mLeftAxisTransformer;
    private BarChartRenderer mRenderer;
    private XAxisRenderer mXAxisRenderer;
    private boolean mDrawBarShadow = false;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    /** Sets the bars and makes the renderer's buffers for them. */
    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public void notifyDataSetChanged() {
        mRenderer.initBuffers();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mLeftAxisTransformer;
    }

    /** No caller inverts an axis here, so the bars always stand on the baseline. */
    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        return false;
    }

    public void setRenderer(BarChartRenderer renderer) {
        mRenderer = renderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /** Draws a full-height grey bar behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    /** The stand-in draws no values or grid background and takes no gestures, so these four change nothing. */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** Room for two lines of X labels below the bars, a little on the other sides. */
    @Override
    protected float[] getContentOffsets() {
        float side = Utils.convertDpToPixel(8f);
        float labels = Utils.convertDpToPixel(mXAxis.getTextSize()) * 2.6f + Utils.convertDpToPixel(8f);
        return new float[]{side, side, side, labels};
    }

    /**
     * The value window: x from the first to the last bar plus half a bar each side; y from the
     * left axis's minimum (or the lowest value, when that is below 0) to the highest value plus
     * the axis's top space.
     */
    private void prepareTransformer(float dataXMin, float dataXMax) {
        float half = mData.getBarWidth() / 2f;
        float xMin = dataXMin - half;
        float xMax = dataXMax + half;
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
        float yMax = Math.max(mData.getYMax(), yMin);
        float range = yMax - yMin;
        if (range <= 0f) {
            range = 1f;
        }
        yMax += range * mAxisLeft.getSpaceTop() / 100f;
        mLeftAxisTransformer.prepareMatrix(xMin, xMax - xMin, yMin, yMax - yMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null && mData.getEntryCount() > 0) {
            float xMin = mData.getXMin();
            float xMax = mData.getXMax();
            prepareTransformer(xMin, xMax);
            mRenderer.drawData(canvas);
            mXAxisRenderer.renderAxisLabels(canvas, xMin, xMax);
        }
        drawDescription(canvas);
    }
}

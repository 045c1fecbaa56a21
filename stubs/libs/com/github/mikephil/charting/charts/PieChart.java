// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a view
// holding pie data and drawing it as plain slices (scaled by the Y animation), with a hole and a
// translucent circle round the hole when the hole is on. It draws no slice values and no gaps
// between slices (the app turns both off).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart {
    private PieData mData;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    /** Radii in percent of the pie's radius. */
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    private float mRotationAngle = 270f;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
    }

    public void setData(PieData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the sum of the slice values. */
    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    /** The stand-in draws no slice values. */
    public void setUsePercentValues(boolean enabled) {
    }

    /** The stand-in takes no touches. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    /** The stand-in draws no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** The stand-in takes no touches, so the pie never turns. */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected float[] getContentOffsets() {
        float pad = Utils.convertDpToPixel(4f);
        return new float[]{pad, pad, pad, pad};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null && mData.getDataSet() != null && mData.getYValueSum() > 0f) {
            drawSlices(canvas);
        }
        drawDescription(canvas);
    }

    private void drawSlices(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float phase = mAnimator.getPhaseY();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * phase;
            slicePaint.setColor(set.getColor(i));
            if (sweep > 0f) {
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            holePaint.setColor(mTransparentCircleColor);
            holePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, holePaint);
            holePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, holePaint);
        }
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a view
// holding pie data and drawing it as plain slices (scaled by the Y animation), with a hole and a
// translucent circle round the hole when the hole is on, and the slice values when the set draws
// values and their text size is above 0.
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
    private boolean mUsePercentValues = false;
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
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public PieData getData() {
        return mData;
    }

    /** Recomputes the sum of the slice values. */
    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    /** Slice values are shown in percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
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
        float[] middles = new float[set.getEntryCount()];
        // The gap between slices as an angle at the rim; only drawn when there are two slices or more.
        float gap = set.getEntryCount() > 1 && radius > 0f
                ? (float) Math.toDegrees(Utils.convertDpToPixel(set.getSliceSpace()) / radius) : 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * phase;
            slicePaint.setColor(set.getColor(i));
            if (sweep > gap) {
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            middles[i] = angle + sweep / 2f;
            angle += sweep;
        }

        float valueRadius = radius * 0.75f;
        if (mDrawHole) {
            holePaint.setColor(mTransparentCircleColor);
            holePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, holePaint);
            holePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, holePaint);
            valueRadius = radius * (1f + mHoleRadiusPercent / 100f) / 2f;
        }

        if (set.isDrawValuesEnabled() && mData.getValueTextSize() > 0f && mData.getValueFormatter() != null) {
            valuePaint.setTextSize(Utils.convertDpToPixel(mData.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = set.getEntryForIndex(i).getValue();
                if (mUsePercentValues) {
                    value = Math.abs(value) / sum * 100f;
                }
                double rad = Math.toRadians(middles[i]);
                canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                        cx + (float) (valueRadius * Math.cos(rad)), cy + (float) (valueRadius * Math.sin(rad)),
                        valuePaint);
            }
        }
    }
}

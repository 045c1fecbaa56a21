// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// base of the chart views: description, legend, animation phases and the content area, and the
// description drawn in the bottom right corner.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart extends View {
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator;
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    /** The stand-in takes no touches. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** Grows the data from 0 to full height over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    /** Recomputes what the data needs for drawing; call after the data changed. */
    public abstract void notifyDataSetChanged();

    /** The margins around the content area: left, top, right, bottom, in pixels. */
    protected abstract float[] getContentOffsets();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float[] offsets = getContentOffsets();
        mViewPortHandler.setChartDimens(w, h, offsets[0], offsets[1], offsets[2], offsets[3]);
        super.onSizeChanged(w, h, oldw, oldh);
        notifyDataSetChanged();
    }

    /** Draws the description text, if enabled and not empty, in the bottom right corner. */
    protected void drawDescription(Canvas c) {
        String text = mDescription.getText();
        if (mDescription.isEnabled() && text != null && !text.isEmpty()) {
            descriptionPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
            c.drawText(text, getWidth() - Utils.convertDpToPixel(4f),
                    getHeight() - Utils.convertDpToPixel(4f), descriptionPaint);
        }
    }
}

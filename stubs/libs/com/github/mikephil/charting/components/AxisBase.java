// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// settings an X or Y axis shares (label count and spacing, label text, grid lines, minimum).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mLabelCount = 6;
    protected float mGranularity = 0f;
    protected boolean mCustomAxisMin = false;
    protected float mAxisMinimum = 0f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** The label text of a value: the formatter's, or the number itself. */
    public String getFormattedLabel(float value) {
        if (mAxisValueFormatter != null) {
            return mAxisValueFormatter.getFormattedValue(value, this);
        }
        return String.valueOf(value);
    }

    /** How many labels the axis shows at most. */
    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** The smallest step between two labels (0 = any). */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** The stand-in draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** Fixes the lowest value the axis shows. */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}

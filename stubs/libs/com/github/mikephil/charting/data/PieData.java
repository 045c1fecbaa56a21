// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the one
// slice set of a pie chart and the sum of its values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private float yValueSum;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
        notifyDataChanged();
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The stand-in draws no slice values, so these two change nothing. */
    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    /** Recomputes the sum of the slice values (after the entries changed). */
    public void notifyDataChanged() {
        float sum = 0f;
        if (dataSet != null) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                sum += Math.abs(dataSet.getEntryForIndex(i).getValue());
            }
        }
        yValueSum = sum;
    }

    public float getYValueSum() {
        return yValueSum;
    }
}

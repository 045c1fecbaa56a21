// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the one
// slice set of a pie chart, with the text settings of the slice values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private IValueFormatter valueFormatter;
    /** Value text size in dp; 0 draws no values. */
    private float valueTextSize = 9f;
    private float yValueSum;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
        notifyDataChanged();
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Value text size in dp; 0 draws no values. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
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

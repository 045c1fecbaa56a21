// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the bar
// sets of one chart and the bar width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a chart's bar sets and bar width, and scans every entry of every set for the x and y
 * bounds that BarChart fits its value window to.
 */
public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<IBarDataSet>();
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** Bar width in x units (1 = bars touch when they are one apart). */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** The stand-in draws no bar values. */
    public void setValueTextSize(float size) {
    }

    public int getEntryCount() {
        int count = 0;
        for (IBarDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Each bound is rescanned on every call and is 0 when there are no entries, whereas the
     * library keeps bounds computed when the data changes.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}

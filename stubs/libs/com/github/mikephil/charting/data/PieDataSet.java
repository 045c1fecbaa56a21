// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// slices of a pie and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        colors.add(Color.rgb(140, 234, 255));
    }

    /** Replaces the colours; slice i takes colour i modulo their number. */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** The stand-in draws no gaps between slices and no slice values, so these two change nothing. */
    public void setSliceSpace(float space) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The colour of slice index (colours repeat). */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}

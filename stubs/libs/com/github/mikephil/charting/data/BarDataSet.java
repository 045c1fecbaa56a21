// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a list
// of bars with their colours, drawn against the left axis.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final List<Integer> colors = new ArrayList<>();

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
        colors.add(Color.rgb(140, 234, 255));
    }

    /** Replaces the colours; bar i takes colour i modulo their number. */
    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    /** The stand-in draws no icons and takes no touches, so these two change nothing. */
    public void setDrawIcons(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public int getColor() {
        return colors.get(0);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public int getBarShadowColor() {
        return Color.rgb(215, 215, 215);
    }

    @Override
    public float getBarBorderWidth() {
        return 0f;
    }

    @Override
    public int getBarBorderColor() {
        return Color.BLACK;
    }
}

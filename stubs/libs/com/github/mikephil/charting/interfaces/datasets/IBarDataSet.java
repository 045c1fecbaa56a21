// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: what a
// bar renderer reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The bar colours; bar i takes colour i modulo their number. */
    List<Integer> getColors();

    /** The first colour. */
    int getColor();

    /** The colour of bar index (colours repeat). */
    int getColor(int index);

    int getBarShadowColor();

    /** Border width in dp; 0 draws no border. */
    float getBarBorderWidth();

    int getBarBorderColor();
}

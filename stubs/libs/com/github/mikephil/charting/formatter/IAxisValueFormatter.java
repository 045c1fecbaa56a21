// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: turns
// an axis position into the label text drawn there.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}

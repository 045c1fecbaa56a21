// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: turns
// a data value into the text drawn on its bar or slice.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
    String getFormattedValue(float value);
}

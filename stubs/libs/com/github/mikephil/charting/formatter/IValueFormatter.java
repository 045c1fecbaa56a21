// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the type
// of what turns a data value into the text drawn on its slice. The stand-in pie draws no values, so
// nothing here is called.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// formatter that would show a pie's values as percentages; the stand-in pie draws no values.
package com.github.mikephil.charting.formatter;

public class PercentFormatter implements IValueFormatter {
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// horizontal axis of a bar chart; this stand-in draws its labels below the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    /** BOTTOM is the only position, and where the labels are drawn. */
    public void setPosition(XAxisPosition position) {
    }
}

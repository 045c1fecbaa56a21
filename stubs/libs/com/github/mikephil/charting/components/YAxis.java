// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a
// vertical value axis of a bar chart (its range: the minimum and the room above the top value).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** Which vertical axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /** Room above the highest value, in percent of the value range. */
    private float mSpacePercentTop = 10f;

    /** The stand-in draws no Y labels. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }
}

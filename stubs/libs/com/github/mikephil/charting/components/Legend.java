// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// settings of a chart's legend. This stand-in draws no legend, so it takes them and keeps none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        NONE
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public void setForm(LegendForm form) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    /** Size of the colour mark before each entry, in dp. */
    public void setFormSize(float size) {
    }

    /** Space between two entries, in dp. */
    public void setXEntrySpace(float space) {
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the
// settings of a chart's legend. This stand-in keeps them but draws no legend.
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

    private LegendForm form = LegendForm.NONE;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside = false;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    /** Size of the colour mark before each entry, in dp. */
    public void setFormSize(float size) {
        this.formSize = size;
    }

    /** Space between two entries, in dp. */
    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }
}

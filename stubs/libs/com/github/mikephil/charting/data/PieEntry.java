// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: one
// slice of a pie and its value (the object a caller attaches is not kept, as nothing reads it).
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}

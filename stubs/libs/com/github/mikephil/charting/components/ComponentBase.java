// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: what
// every part of a chart (axis, legend, description) has: on/off and a text size.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    /** Text size in dp. */
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: turns
// the bars of one set into rectangles in values, four floats each (left, top, right, bottom).
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    /** left, top, right, bottom of each bar in turn; a renderer maps them to pixels in place. */
    public final float[] buffer;
    private int index = 0;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float barWidth = 1f;

    /** size = 4 floats per bar. */
    public BarBuffer(int size) {
        buffer = new float[size];
    }

    /** Only the first phaseX share of the bars is fed; heights are scaled by phaseY. */
    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /** The buffer is the same whichever set it holds. */
    public void setDataSet(int index) {
    }

    /** No chart here inverts its axis (BarChart.isInverted is always false), so bars always stand on it. */
    public void setInverted(boolean inverted) {
    }

    /** Bar width in x units. */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /** Fills the buffer from the set's bars, each centred on its x and reaching from 0 to its y. */
    public void feed(IBarDataSet data) {
        index = 0;
        float size = data.getEntryCount() * phaseX;
        float half = barWidth / 2f;
        for (int i = 0; i < size && index + 3 < buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float x = e.getX();
            float y = e.getY();
            float top = y >= 0 ? y : 0;
            float bottom = y <= 0 ? y : 0;
            buffer[index++] = x - half;
            buffer[index++] = top * phaseY;
            buffer[index++] = x + half;
            buffer[index++] = bottom * phaseY;
        }
    }
}

// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class DataSet<T extends Entry> {
    protected final List<T> entries;
    private final String label;
    private int[] colors;
    private boolean drawValues = true;
    private float valueTextSize;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Sets the one colour. */
    public void o0(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Sets whether values are drawn. */
    public void r0(boolean b) {
        drawValues = b;
    }

    /** Sets the value text size. */
    public void x0(float size) {
        valueTextSize = size;
    }

    public void setAxisDependency(YAxis.AxisDependency d) {
        axisDependency = d;
    }
}

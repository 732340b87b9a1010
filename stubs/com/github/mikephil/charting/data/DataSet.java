// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Unlike the library, which also works out the entries' minimum and maximum here, this stub only
 * keeps the list and label.
 */
public class DataSet<T extends Entry> {
    protected final List<T> entries;
    private final String label;
    private int[] colors;
    private int highlightColor;
    private boolean drawValues = true;
    private float valueTextSize;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean b) {
        drawValues = b;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setAxisDependency(YAxis.AxisDependency d) {
        axisDependency = d;
    }
}

// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true, forceLabels;
    private float granularity, minimum, maximum;
    private boolean customMinimum, customMaximum;
    private int labelCount;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean b) {
        drawGridLines = b;
    }

    public void setGranularity(float f) {
        granularity = f;
    }

    public void setAxisMinimum(float f) {
        minimum = f;
        customMinimum = true;
    }

    public void setAxisMaximum(float f) {
        maximum = f;
        customMaximum = true;
    }

    public void resetAxisMinimum() {
        customMinimum = false;
    }

    public void resetAxisMaximum() {
        customMaximum = false;
    }

    /**
     * MPAndroidChart clamps the count to between 2 and 25, but this stub stores it unchanged.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }
}

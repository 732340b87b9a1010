// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true, forceLabels;
    private float granularity, minimum, maximum;
    private boolean customMinimum, customMaximum;
    private int labelCount;
    private ValueFormatter valueFormatter;

    /** Sets whether grid lines are drawn. */
    public void H(boolean b) {
        drawGridLines = b;
    }

    /** Sets the granularity. */
    public void I(float f) {
        granularity = f;
    }

    /** Sets the axis minimum. */
    public void G(float f) {
        minimum = f;
        customMinimum = true;
    }

    /** Sets the axis maximum. */
    public void F(float f) {
        maximum = f;
        customMaximum = true;
    }

    /** Resets the axis minimum. */
    public void D() {
        customMinimum = false;
    }

    /** Resets the axis maximum. */
    public void E() {
        customMaximum = false;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }
}

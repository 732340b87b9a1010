// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private boolean highlightEnabled = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setHighlightEnabled(boolean b) {
        highlightEnabled = b;
    }
}

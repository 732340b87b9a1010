// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T> {
    protected final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }
}

// Stands in for the MPAndroidChart library, which is not served here.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T> {
    protected final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    /** The entries of the first data set; none without a data set. */
    public List<? extends Entry> firstSetEntries() {
        return dataSets.isEmpty() ? List.of() : ((DataSet<?>) dataSets.get(0)).entries;
    }
}

/*
 * Stand-in for MPAndroidChart (no registry reachable here serves it): only what this app calls.
 * A view that keeps its data and axis settings and draws the line of its entries.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}

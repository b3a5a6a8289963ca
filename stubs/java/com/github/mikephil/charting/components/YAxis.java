/*
 * Stand-in for MPAndroidChart (no registry reachable here serves it): only what this app calls.
 * A view that keeps its data and axis settings and draws the line of its entries.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

/*
 * Stand-in for MPAndroidChart (no registry reachable here serves it): only what this app calls.
 * A view that keeps its data and axis settings and draws the line of its entries.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

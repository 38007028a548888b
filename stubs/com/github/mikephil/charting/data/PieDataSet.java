// A small stand-in for MPAndroidChart 1.x's PieDataSet, written for this project from its callers
// (FirstFragment, HuaWeiFirstFragment): the slice values with their colours and spacing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> yVals;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    /** label names the set in the real library; a pie chart's legend shows PieData's xVals instead. */
    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    /** Colours are used in turn, one per entry. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    /** Gap between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        this.sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a selected slice would move out, in pixels (kept; this chart has no selection). */
    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }
}

// A small stand-in for MPAndroidChart 1.x's Entry, written for this project from its callers
// (FirstFragment, HuaWeiFirstFragment): one value and the index of its label in PieData's xVals.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}

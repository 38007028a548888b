// A small stand-in for MPAndroidChart 1.x's Legend, written for this project from its callers
// (FirstFragment, HuaWeiFirstFragment): the spacing of the legend row under the pie, in dp.
package com.github.mikephil.charting.utils;

public class Legend {

    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    /** Space between two legend entries. */
    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /** Space between the pie and the legend row. */
    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}

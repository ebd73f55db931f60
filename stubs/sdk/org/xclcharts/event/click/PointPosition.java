/*
 * Stand-in for XCL-Charts' PointPosition (org.xclcharts.event.click), a chart renderer library that
 * is not served. It is not the library's code.
 */
package org.xclcharts.event.click;

import android.graphics.PointF;

/**
 * A data point found under a tap: its series index, its index in the series, where it lies and
 * its dot's radius.
 */
public class PointPosition {
    private final int dataID;
    private final int dataChildID;
    private final PointF position;
    private final float radius;

    public PointPosition(int dataID, int dataChildID, PointF position, float radius) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
        this.position = position;
        this.radius = radius;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }

    public PointF getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }
}

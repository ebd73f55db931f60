/*
 * Stand-in for XCL-Charts' data axis (org.xclcharts.renderer.axis), a chart renderer library that
 * is not served. It is not the library's code.
 */
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

/**
 * The value axis: its range, tick step, tick label margin and label formatter.
 */
public class DataAxis {
    private double axisMax;
    private double axisSteps;
    private int tickLabelMargin;
    private IFormatterTextCallBack labelFormatter;

    public void setAxisMax(double max) {
        axisMax = max;
    }

    /**
     * The largest value on the axis; 0 until set.
     */
    public double getAxisMax() {
        return axisMax;
    }

    public void setAxisSteps(double steps) {
        axisSteps = steps;
    }

    public double getAxisSteps() {
        return axisSteps;
    }

    public void setTickLabelMargin(int margin) {
        tickLabelMargin = margin;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        labelFormatter = formatter;
    }
}

/*
 * Stand-in for XCL-Charts' PlotLine (org.xclcharts.renderer.line), a chart renderer library that
 * is not served. It is not the library's code.
 */
package org.xclcharts.renderer.line;

import android.graphics.Paint;

/**
 * The paints of a series' line and its dot labels.
 */
public class PlotLine {
    private final Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getDotLabelPaint() {
        return dotLabelPaint;
    }
}

/*
 * Stand-in for XCL-Charts' GraphicalView (org.xclcharts.view), a chart renderer library that is
 * not served. It is not the library's code.
 */
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View that draws a chart: each onDraw hands the canvas to {@link #render(Canvas)}.
 */
public abstract class GraphicalView extends View {

    public GraphicalView(Context context) {
        super(context);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    /**
     * Draws the chart onto canvas.
     */
    public abstract void render(Canvas canvas);
}

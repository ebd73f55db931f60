/*
 * Stand-in for XCL-Charts' RadarChart (org.xclcharts.chart), a chart renderer library that is not
 * served. It is not the library's code: it keeps the title, categories, series and settings it is
 * given and finds tapped points, but render draws nothing.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.info.ToolTip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A radar chart. The plot is a circle centred in the chart range whose radius is 80% of half the
 * shorter side; category i lies on the spoke at i * 360 / n degrees clockwise from the top, and a
 * value v lies at v / axisMax of the radius along it.
 */
public class RadarChart {
    private static final float PLOT_SCALE = 0.8f;
    private static final float DOT_RADIUS = 5f;

    private final DataAxis dataAxis = new DataAxis();
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ToolTip toolTip = new ToolTip();
    private float width;
    private float height;
    private String title;
    private List<String> categories = new ArrayList<String>();
    private List<RadarData> dataSource = new ArrayList<RadarData>();
    private IFormatterDoubleCallBack dotLabelFormatter;
    private boolean listenItemClick;
    private int clickRange;
    private boolean showFocus;
    private PointF focusPoint;
    private float focusRadius;

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public void setDataSource(List<RadarData> dataSource) {
        this.dataSource = dataSource;
    }

    public List<RadarData> getDataSource() {
        return Collections.unmodifiableList(dataSource);
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public void setDotLabelFormatter(IFormatterDoubleCallBack formatter) {
        dotLabelFormatter = formatter;
    }

    /**
     * Makes {@link #getPositionRecord(float, float)} find tapped points.
     */
    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    /**
     * Widens the tap target around each dot by range pixels.
     */
    public void extPointClickRange(int range) {
        clickRange = range;
    }

    /**
     * Makes the point given to {@link #showFocusPointF(PointF, float)} be shown.
     */
    public void showClikedFocus() {
        showFocus = true;
    }

    public void showFocusPointF(PointF point, float radius) {
        focusPoint = point;
        focusRadius = radius;
    }

    /**
     * Stand-in only, for tests: the focused point when focus is shown, else null.
     */
    public PointF getFocusPoint() {
        return showFocus ? focusPoint : null;
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    /**
     * Draws nothing: the stand-in has no renderer.
     */
    public void render(Canvas canvas) {
    }

    /**
     * The data point nearest to (x, y) within its dot plus the click range, or null when clicks
     * are not listened to, the chart has no size, or no point is that close.
     */
    public PointPosition getPositionRecord(float x, float y) {
        if (!listenItemClick || width <= 0 || height <= 0) {
            return null;
        }
        double max = dataAxis.getAxisMax();
        if (max <= 0) {
            for (RadarData data : dataSource) {
                for (Double v : data.getLinePoint()) {
                    max = Math.max(max, v);
                }
            }
        }
        if (max <= 0) {
            return null;
        }
        float cx = width / 2;
        float cy = height / 2;
        float radius = Math.min(width, height) / 2 * PLOT_SCALE;
        PointPosition best = null;
        double bestDistance = DOT_RADIUS + clickRange;
        for (int i = 0; i < dataSource.size(); i++) {
            List<Double> points = dataSource.get(i).getLinePoint();
            int spokes = categories.isEmpty() ? points.size() : categories.size();
            for (int j = 0; j < points.size() && j < spokes; j++) {
                double angle = Math.toRadians(-90 + 360.0 * j / spokes);
                double r = points.get(j) / max * radius;
                float px = (float) (cx + r * Math.cos(angle));
                float py = (float) (cy + r * Math.sin(angle));
                double distance = Math.hypot(px - x, py - y);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new PointPosition(i, j, new PointF(px, py), DOT_RADIUS);
                }
            }
        }
        return best;
    }
}

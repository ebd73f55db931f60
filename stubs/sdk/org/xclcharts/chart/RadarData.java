/*
 * Stand-in for XCL-Charts' RadarData (org.xclcharts.chart), a chart renderer library that is not
 * served. It is not the library's code.
 */
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotLine;

import java.util.List;

/**
 * One series of a radar chart: its name, one value per category, its colour and area style.
 */
public class RadarData {
    private final String lineKey;
    private final List<Double> linePoint;
    private final int lineColor;
    private final XEnum.DataAreaStyle areaStyle;
    private final PlotLine plotLine = new PlotLine();
    private boolean labelVisible;

    public RadarData(String key, List<Double> dataSeries, int color,
            XEnum.DataAreaStyle dataAreaStyle) {
        lineKey = key;
        linePoint = dataSeries;
        lineColor = color;
        areaStyle = dataAreaStyle;
    }

    public String getLineKey() {
        return lineKey;
    }

    public List<Double> getLinePoint() {
        return linePoint;
    }

    public int getLineColor() {
        return lineColor;
    }

    public XEnum.DataAreaStyle getAreaStyle() {
        return areaStyle;
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }

    public boolean getLabelVisible() {
        return labelVisible;
    }

    public PlotLine getPlotLine() {
        return plotLine;
    }
}

package org.achartengine.renderer;

import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

/** Stand-in for AChartEngine's per-series renderer: how one series' line, points and values look. */
public class XYSeriesRenderer {
    int color = 0xff0000ff;
    PointStyle pointStyle = PointStyle.POINT;
    float pointStrokeWidth = 1;
    boolean fillPoints;
    float chartValuesSpacing;
    float chartValuesTextSize = 10;
    Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
    float lineWidth = 1;
    boolean displayChartValues;

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setPointStyle(PointStyle style) { pointStyle = style; }

    public void setPointStrokeWidth(float width) { pointStrokeWidth = width; }

    public void setFillPoints(boolean fill) { fillPoints = fill; }

    public void setChartValuesSpacing(float spacing) { chartValuesSpacing = spacing; }

    public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }

    /**
     * The alignment is kept but never read when values are drawn, unlike in AChartEngine.
     */
    public void setChartValuesTextAlign(Paint.Align align) { chartValuesTextAlign = align; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void setDisplayChartValues(boolean display) { displayChartValues = display; }
}

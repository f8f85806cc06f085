package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's chart renderer: axes, labels, margins and colours (what the
 * app sets). Settings for zoom, pan and clicks are kept but have no effect: the chart is static.
 */
public class XYMultipleSeriesRenderer {
    public enum Orientation { HORIZONTAL, VERTICAL }

    final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    String chartTitle = "";
    float chartTitleTextSize = 15;
    float labelsTextSize = 10;
    float legendTextSize = 12;
    int legendHeight;
    int yLabels = 5;
    double yAxisMin = 0;
    double yAxisMax = Double.NaN;
    double xAxisMin = Double.NaN;
    double xAxisMax = Double.NaN;
    int backgroundColor = 0xffffffff;
    int marginsColor = 0xffffffff;
    boolean applyBackgroundColor;
    boolean showGrid;
    boolean antialiasing = true;
    boolean fitLegend;
    int[] margins = {20, 30, 10, 20};

    public void setOrientation(Orientation orientation) { }

    public void setXLabels(int count) { }

    /**
     * Stored but never drawn in this stub; AChartEngine shows the title above the chart.
     */
    public void setChartTitle(String title) { chartTitle = title; }

    /**
     * Axis titles are dropped here, while AChartEngine draws them beside the axes.
     */
    public void setXTitle(String title) { }

    public void setYTitle(String title) { }

    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }

    public void setAxisTitleTextSize(float size) { }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    public void setLegendTextSize(float size) { legendTextSize = size; }

    public void setZoomButtonsVisible(boolean visible) { }

    public void setPanEnabled(boolean x, boolean y) { }

    public void setClickEnabled(boolean enabled) { }

    public void setZoomEnabled(boolean x, boolean y) { }

    public void setZoomEnabled(boolean enabled) { }

    public void setExternalZoomEnabled(boolean enabled) { }

    public void setShowGridX(boolean show) { showGrid |= show; }

    public void setShowGridY(boolean show) { showGrid |= show; }

    /**
     * The flag is kept but no grid is drawn here, while AChartEngine draws grid lines when it is
     * on.
     */
    public void setShowGrid(boolean show) { showGrid = show; }

    public void setFitLegend(boolean fit) { fitLegend = fit; }

    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }

    public void setInScroll(boolean inScroll) { }

    public void setLegendHeight(int height) { legendHeight = height; }

    public void setXLabelsAlign(Paint.Align align) { }

    public void setYLabelsAlign(Paint.Align align) { }

    public void setTextTypeface(String familyName, int style) { }

    public void setYLabels(int count) { yLabels = count; }

    public void setYLabelsPadding(float padding) { }

    public void setYAxisMax(double max) { yAxisMax = max; }

    public void setXAxisMin(double min) { xAxisMin = min; }

    public void setXAxisMax(double max) { xAxisMax = max; }

    public double getYAxisMax() { return yAxisMax; }

    public void setBarSpacing(double spacing) { }

    /**
     * Kept but not used in drawing, where only marginsColor fills the canvas; AChartEngine fills
     * the plot area with this colour.
     */
    public void setBackgroundColor(int color) { backgroundColor = color; }

    public void setMarginsColor(int color) { marginsColor = color; }

    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }

    public void setMargins(int[] margins) { this.margins = margins; }

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }

    public String getXTextLabel(double x) { return xTextLabels.get(x); }

    public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }

    public int getSeriesRendererCount() { return seriesRenderers.size(); }
}

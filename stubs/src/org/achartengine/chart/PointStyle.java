package org.achartengine.chart;

/** Stand-in for AChartEngine's point style (the app uses CIRCLE). */
public enum PointStyle { X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT }

package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/** The stand-in's drawing: axes over the renderer's range, x text labels, one polyline per series. */
public final class ChartDrawing {
    private ChartDrawing() { }

    public static void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset,
                            XYMultipleSeriesRenderer r, Paint paint) {
        int[] m = r.margins;
        if (r.applyBackgroundColor) canvas.drawColor(r.marginsColor);
        paint.setAntiAlias(r.antialiasing);
        float left = m[1], top = m[0], right = width - m[3], bottom = height - m[2] - r.legendHeight;
        double minX = r.xAxisMin, maxX = r.xAxisMax, minY = r.yAxisMin, maxY = r.yAxisMax;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                // Data outside a set axis range widens that range here, while AChartEngine keeps
                // the limits the renderer sets.
                if (Double.isNaN(minX) || series.getX(i) < minX) minX = series.getX(i);
                if (Double.isNaN(maxX) || series.getX(i) > maxX) maxX = series.getX(i);
                if (Double.isNaN(maxY) || series.getY(i) > maxY) maxY = series.getY(i);
                // With yAxisMin at its default of 0, the y axis reaches down to zero; AChartEngine
                // fits the minimum to the data when none is set.
                minY = Math.min(minY, series.getY(i));
            }
        }
        if (Double.isNaN(minX) || Double.isNaN(maxY)) return;
        double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        paint.setColor(0xff666666);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setTextSize(r.labelsTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (java.util.Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
            float x = (float) (left + (label.getKey() - minX) / spanX * (right - left));
            canvas.drawText(label.getValue(), x, bottom + r.labelsTextSize, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = s < r.seriesRenderers.size() ? r.seriesRenderers.get(s) : new XYSeriesRenderer();
            paint.setColor(sr.color);
            paint.setStrokeWidth(sr.lineWidth);
            paint.setTextSize(sr.chartValuesTextSize);
            float px = 0, py = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
                float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
                if (i > 0) canvas.drawLine(px, py, x, y, paint);
                paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                // Every point is drawn as a circle whatever pointStyle says, while AChartEngine
                // draws the chosen style.
                canvas.drawCircle(x, y, sr.pointStrokeWidth, paint);
                paint.setStyle(Paint.Style.FILL);
                if (sr.displayChartValues) canvas.drawText(String.valueOf(series.getY(i)), x, y - sr.chartValuesSpacing, paint);
                px = x;
                py = y;
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(r.legendTextSize);
            canvas.drawText(series.getTitle(), left, height - 4, paint);
        }
    }
}

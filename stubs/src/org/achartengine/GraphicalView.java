/*
 * Heights under 400 px are raised to 400 in this stub, while AChartEngine's view keeps the height
 * its layout gives it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.ChartDrawing;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Stand-in for AChartEngine's chart view: draws each series as a line with its points and values. */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        setMinimumHeight(400);
    }

    public XYMultipleSeriesDataset getDataset() { return dataset; }

    public XYMultipleSeriesRenderer getRenderer() { return renderer; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(400, widthMeasureSpec), Math.max(400, getDefaultSize(400, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ChartDrawing.draw(canvas, getWidth(), getHeight(), dataset, renderer, paint);
    }
}

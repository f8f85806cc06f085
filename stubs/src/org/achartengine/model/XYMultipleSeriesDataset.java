/*
 * Unlike AChartEngine's dataset, this stub has no removeSeries or clear.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AChartEngine's dataset: the series to draw. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) { series.add(s); }

    public int getSeriesCount() { return series.size(); }

    public XYSeries getSeriesAt(int index) { return series.get(index); }
}

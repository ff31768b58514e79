// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.chart;

import java.util.EventListener;

/** The points of a plot: getPointCount() values (Numbers), told to listeners when they change. */
public interface PlotModel {

    /** Told when the points of a model changed. */
    interface PlotModelListener extends EventListener {
        void plotModelChanged(PlotModel model);
    }

    int getPointCount();

    Object getPoint(int index);

    void addPlotModelListener(PlotModelListener listener);

    void removePlotModelListener(PlotModelListener listener);
}

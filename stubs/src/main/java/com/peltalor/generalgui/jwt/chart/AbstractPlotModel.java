// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.chart;

import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the listeners of a plot model; subclasses call firePlotModelEvent() after a change. */
public abstract class AbstractPlotModel implements PlotModel {

    private final CopyOnWriteArrayList<PlotModelListener> listeners = new CopyOnWriteArrayList<PlotModelListener>();

    public void addPlotModelListener(PlotModelListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removePlotModelListener(PlotModelListener listener) {
        listeners.remove(listener);
    }

    protected void firePlotModelEvent() {
        for (PlotModelListener l : listeners) {
            l.plotModelChanged(this);
        }
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.peltalor.generalgui.jwt.chart.BarChart;

/** A panel holding one or more plots, stacked one above the other. */
public class JWTChart extends JPanel {

    private static final long serialVersionUID = 1L;

    private final List<BarChart> plots = new ArrayList<BarChart>();

    public JWTChart() {
        super(new GridLayout(0, 1));
        setOpaque(false);
    }

    public void addPlot(BarChart plot) {
        if (plot == null) {
            return;
        }
        plots.add(plot);
        Object o = plot;
        if (o instanceof Component) {
            add((Component) o);
        }
        revalidate();
        repaint();
    }

    public void removePlot(BarChart plot) {
        if (plots.remove(plot)) {
            Object o = plot;
            if (o instanceof Component) {
                remove((Component) o);
            }
            revalidate();
            repaint();
        }
    }

    public List<BarChart> getPlots() {
        return new ArrayList<BarChart>(plots);
    }
}

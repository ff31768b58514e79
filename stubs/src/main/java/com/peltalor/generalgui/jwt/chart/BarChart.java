// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A bar chart of the points of a PlotModel: one vertical bar per point, its height the value on
 * the y axis (0 to 100 when there is no axis), filled with the background colour. The value can
 * be written on the bar (then in the foreground colour where it lies over the bar).
 */
public class BarChart extends JComponent implements PlotModel.PlotModelListener {

    protected static final Font VALUE_TITLE_FONT = new Font(Font.DIALOG, Font.BOLD, 11);

    protected PlotModel model;
    protected XAxis xAxis;
    protected YAxis yAxis;
    protected Color foreground = Color.WHITE;
    protected String unitSymbol = "";
    /** The bar being drawn. */
    protected Rectangle2D bar = new Rectangle2D.Double();

    private String title = "";
    private boolean valueTitleVisible;

    public BarChart(PlotModel model, XAxis xAxis, YAxis yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        setOpaque(true);
        setBackground(new Color(0x4060a0));
        setModel(model);
    }

    public PlotModel getModel() {
        return model;
    }

    public void setModel(PlotModel newModel) {
        if (model != null) {
            model.removePlotModelListener(this);
        }
        model = newModel;
        if (model != null) {
            model.addPlotModelListener(this);
        }
        repaint();
    }

    public void plotModelChanged(PlotModel m) {
        if (SwingUtilities.isEventDispatchThread()) {
            repaint();
        } else {
            SwingUtilities.invokeLater(this::repaint);
        }
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        repaint();
    }

    public String getTitle() {
        return title;
    }

    public void setUnitSymbol(String unitSymbol) {
        this.unitSymbol = unitSymbol == null ? "" : unitSymbol;
        repaint();
    }

    public String getUnitSymbol() {
        return unitSymbol;
    }

    public void setValueTitleVisible(boolean visible) {
        this.valueTitleVisible = visible;
        repaint();
    }

    public boolean isValueTitleVisible() {
        return valueTitleVisible;
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        this.foreground = fg;
        repaint();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(40, 60);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int w = getWidth();
            int h = getHeight();
            Color empty = UIManager.getColor("Panel.background");
            g2.setColor(empty == null ? Color.LIGHT_GRAY : empty);
            g2.fillRect(0, 0, w, h);
            int top = 0;
            if (!title.isEmpty()) {
                FontMetrics fm = g2.getFontMetrics();
                g2.setColor(Color.BLACK);
                g2.drawString(title, (w - fm.stringWidth(title)) / 2, fm.getAscent());
                top = fm.getHeight();
            }
            int left = 0;
            if (yAxis != null && yAxis.isVisible()) {
                left = drawYAxis(g2, top, h);
            }
            int n = model == null ? 0 : model.getPointCount();
            if (n <= 0) {
                return;
            }
            double barWidth = (double) (w - left) / n;
            int chartHeight = h - top;
            for (int i = 0; i < n; i++) {
                Object p = model.getPoint(i);
                double v = p instanceof Number ? ((Number) p).doubleValue() : 0.0;
                double f = yAxis != null ? yAxis.fraction(v) : Math.max(0.0, Math.min(1.0, v / 100.0));
                double barHeight = f * chartHeight;
                double x = left + i * barWidth;
                double y = h - barHeight;
                bar.setRect(x, y, barWidth, barHeight);
                g2.setColor(getBackground());
                g2.fill(bar);
                Shape clip = g2.getClip();
                drawValueTitle(g2, getBackground(), (int) Math.round(v), (int) Math.round(barWidth), chartHeight, x, y, barWidth);
                g2.setClip(clip);
            }
        } finally {
            g2.dispose();
        }
    }

    /** Draws the y axis with its major tick labels; returns the width it took. */
    protected int drawYAxis(Graphics2D g2, int top, int h) {
        FontMetrics fm = g2.getFontMetrics();
        String maxLabel = format(yAxis.getMaximum());
        int width = fm.stringWidth(maxLabel) + 6;
        g2.setColor(Color.DARK_GRAY);
        g2.drawLine(width - 1, top, width - 1, h);
        float step = yAxis.getMajorTick();
        if (step > 0) {
            for (float v = yAxis.getMinimum(); v <= yAxis.getMaximum() + step / 1000f; v += step) {
                int y = h - (int) Math.round(yAxis.fraction(v) * (h - top));
                g2.drawLine(width - 4, y, width - 1, y);
                String label = format(v);
                g2.drawString(label, width - 5 - fm.stringWidth(label), Math.max(top + fm.getAscent(), Math.min(h, y + fm.getAscent() / 2)));
            }
        }
        return width;
    }

    private static String format(float v) {
        return v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v);
    }

    /**
     * Writes the value (with the unit symbol) in the middle of the component: in black, and in
     * the foreground colour where it lies over the bar.
     */
    protected void drawValueTitle(Graphics2D g2, Color compCol, int value, int cWidth, int cHeight, double x, double y, double width) {
        if (!valueTitleVisible) {
            return;
        }
        String text = value + unitSymbol;
        FontMetrics fm = g2.getFontMetrics(VALUE_TITLE_FONT);
        int tx = (int) (x + (width - fm.stringWidth(text)) / 2);
        int ty = getHeight() - (cHeight - fm.getHeight()) / 2 - fm.getDescent();
        g2.setFont(VALUE_TITLE_FONT);
        g2.setColor(Color.BLACK);
        g2.drawString(text, tx, ty);
        g2.clip(new Rectangle2D.Double(x, y, width, bar.getHeight()));
        g2.setColor(foreground);
        g2.drawString(text, tx, ty);
    }
}

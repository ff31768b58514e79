package com.peltalor.tools.reflector;

import com.peltalor.generalgui.jwt.chart.BarChart;
import com.peltalor.generalgui.jwt.chart.PlotModel;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Bar chart that draws each bar's value in two colours depending on whether the text lies over the
 * bar.
 */
public class RflrBarChart extends BarChart {
    
	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

	public RflrBarChart() {
        super(null, null, null);
    }

    public RflrBarChart(PlotModel model) {
        super(model, null, null);
    }
    
    public RflrBarChart(PlotModel model, XAxis xAxis, YAxis yAxis) {
        super(model, xAxis, yAxis);
    }
    
    /**
     * Draw the value title within the bar.
     * Apply the correct clipping for the part of the bar drawn in foreground colour.
     * @param g2 the Graphics2D context
     * @param compCol the component colour
     * @param value the value to show
     * @param cWidth the component width
     * @param cHeight the component height
     * @param x the x position of the bar
     * @param y the y position of the bar
     * @param width the bar width
     */
    protected void drawValueTitle(Graphics2D g2, Color compCol, int value, int cWidth, int cHeight, double x, double y, double width) {
        if (isValueTitleVisible()) {
            String valueTitle = String.valueOf(value) + unitSymbol;
            final int labelPadding = 2;
            
            if (valueTitle.length() >0) {
                FontMetrics fm = g2.getFontMetrics(VALUE_TITLE_FONT);
                int titleLength = fm.stringWidth(valueTitle);
                int titleHeight = fm.getHeight();
                int xoffset = (cWidth - titleLength) / 2;
                int yoffset = (cHeight - titleHeight) / 2;

                // Drawn first in black across the whole component, then redrawn in the foreground
                // colour clipped to the bar, so text over the bar and text beside it each stay
                // readable.
                g2.setPaint(Color.BLACK);
                g2.setFont(VALUE_TITLE_FONT);
                g2.drawString(valueTitle, xoffset+labelPadding, yoffset + titleHeight - labelPadding*2);
                
                // Set clipping for the foreground colour.
                g2.setClip((int)x, (int)y, cWidth, (int)bar.getHeight());
                g2.setPaint(foreground);
                g2.drawString(valueTitle, xoffset+labelPadding, yoffset + titleHeight - labelPadding*2);
            }
        }
    }
}

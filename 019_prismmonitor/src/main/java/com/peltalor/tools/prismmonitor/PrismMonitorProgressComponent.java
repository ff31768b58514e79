/*
 * Draws a titled, rounded track split into coloured segments laid end to end, one segment for each
 * ColorBar. Each segment's length is its value as a share of the width field, not of pixels.
 * setBarValue changes a value by index and repaints. paintComponent draws the heading first and
 * places the 22-pixel track directly below it.
 */
package com.peltalor.tools.prismmonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * A Progress-type component that displays values in different colors.
 */
public class PrismMonitorProgressComponent extends JComponent {

	/**
	 * This is the scale in value units: a segment ends at aggregate * trackPixels / width, so
	 * values summing to width fill the whole track.
	 */
	private int width;
	private ColorBar[] colorBars;
	private String title;
	private Color titleColor = Color.BLACK;
	private Insets insets;
	
	public PrismMonitorProgressComponent(int width, ColorBar[] colorBars, String title) {
		this.width = width;
		this.colorBars = colorBars;
		this.title = title;
		
		setPreferredSize(new Dimension(250, PrismMonitorWindow.IS_4K_DISPLAY ? 100 : 48));
	}
	
	public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}
	
	/**
	 * A null array or an index past the end is ignored without repainting.
	 */
	public void setBarValue(int barIndex, int value) {
		if (colorBars != null) {
			if (barIndex < colorBars.length) {
				colorBars[barIndex].setValue(value);
				repaint();
			}
		}
	}

	public void setWidth(int width) {
		this.width = width;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Rectangle r=new Rectangle(0, 0, getWidth(), getHeight());
		insets=getInsets(insets);
		
		r.height-=insets.top+insets.bottom;
		r.width-=insets.left+insets.right;
		r.x+=insets.left;
		r.y+=insets.top;
		
		// Content is inset 3 pixels on each side: a 250-wide component with no border gets a
		// 244-wide track starting at x 3.
		int offset=3;
		r.x+=offset;
		r.width-=2*offset;
		
		int headerSize = paintHeading(g2, r);
		
		r.height=22;
		r.y+=headerSize;
		
		g2.setColor(Color.WHITE);
		g2.fillRoundRect(r.x, r.y, r.width, r.height, r.height,	r.height);
		
		paintBars(g2, r);
		
		g2.setColor(getForeground());
	}
	
	/**
	 * Draws the title with its baseline at the text bounds' height. It returns that height plus
	 * the descent, which the caller adds to the track's top.
	 */
	private int paintHeading(Graphics2D g2, Rectangle r) {
		int y;
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D txtRect = fm.getStringBounds(title, g2);
		
		y = txtRect.getBounds().height;
		
		// The highlight appears only for a colour other than the default. Because this is an
		// identity check, a separate but equal black Color instance still gets a highlight.
		if (titleColor != null
				&& titleColor != Color.BLACK) {
			Rectangle2D headerRect = fm.getStringBounds(title, g2);
			
			g2.setColor(titleColor);
			Rectangle headerBkg = (Rectangle)r.clone();
			headerBkg.y+=fm.getDescent();
			headerBkg.height = y - r.y;
			headerBkg.width = headerRect.getBounds().width;
			g2.fill(headerBkg);
		}
		
		g2.setColor(getForeground());
		g2.drawString(title, r.x, y);
		
		return txtRect.getBounds().height + fm.getDescent();
	}
	
	/**
	 * Segments are cumulative, and each starts where the previous one ended. With width 100, a
	 * 244-pixel track and values 30 and 20, the segments span 0–73 and 73–122 from bounds.x.
	 */
	private void paintBars(Graphics2D g2, Rectangle bounds) {
		int start = bounds.x;
		int aggregate = 0;

		if (colorBars == null)
			return;
		for (ColorBar bar : colorBars) {
			// Null and zero bars are skipped without moving start, so they take up no space.
			if (bar == null || bar.getValue() ==0)
				continue;
			
			aggregate += bar.value;
			int end = bounds.x + (int) (aggregate * bounds.getWidth() / width);

			Rectangle barRect = new Rectangle(start, bounds.y, (end - start), bounds.height);
			g2.setPaint(new GradientPaint(barRect.x, barRect.y, bar.color,
                    barRect.x, (float) barRect.y + barRect.height, Color.LIGHT_GRAY));
			g2.fillRoundRect(barRect.x, barRect.y, barRect.width, barRect.height, barRect.height, barRect.height);

			g2.setColor(bar.foreground);

			FontMetrics fm = g2.getFontMetrics();
		    String text = "" + bar.value;
			Rectangle2D textRect = fm.getStringBounds(text, g2);
			// The number is drawn only if it fits inside its segment, so narrow segments stay
			// unlabelled.
			if (textRect.getBounds().width < barRect.width) {
				int textX = barRect.x + (barRect.width - textRect.getBounds().width) / 2;
				int textY = bounds.y + barRect.height	+ (textRect.getBounds().height - barRect.height) / 2 - fm.getDescent();
				g2.drawString(text, textX, textY-2);
			}

			start = end;
		}
	}

	/**
	 * Holds one segment's value, its fill colour (a top-to-bottom gradient into light gray) and
	 * its label colour.
	 */
	public static class ColorBar {
		private int value;
		private Color color;
		private Color foreground;
		
		public ColorBar(Color color, Color foreground) {
			this.color = color;
			this.foreground = foreground;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

}

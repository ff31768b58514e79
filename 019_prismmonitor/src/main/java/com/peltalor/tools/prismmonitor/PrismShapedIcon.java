/*
 * Paints a fixed 16 by 16 four-sided shape filled with the host component's background colour. The
 * outline and two inner lines use that colour darkened twice, giving a faceted look.
 */
package com.peltalor.tools.prismmonitor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Draws a rhombus shape icon.
 */
public class PrismShapedIcon implements Icon {

	@Override
	public int getIconHeight() {
		return 16;
	}

	@Override
	public int getIconWidth() {
		return 16;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(c.getBackground());

		int w = getIconWidth();
		int h = getIconHeight();

		Polygon p = new Polygon();
		// Points go left, top, right, bottom, and left sits 3 pixels below middle while right sits
		// 1 below, which tilts the shape.
		p.addPoint(x, y + h / 2 + 3);
		p.addPoint(x + w / 2 - 1, y);
		p.addPoint(x + w, y + h / 2 + 1);
		p.addPoint(x + w / 2 + 1, y + h);

		g.fillPolygon(p);
		g.setColor(c.getBackground().darker().darker());
		g.drawPolygon(p);
		g.drawLine(x + w / 2 - 1, y, x + w / 2 + 1, y + h);
		g.drawLine(x, y + h / 2 + 3, x + w / 2, y + h / 2 - 1);
		g.drawLine(x + w / 2, y + h / 2 - 1, x + w, y + h / 2 + 1);
	}
}

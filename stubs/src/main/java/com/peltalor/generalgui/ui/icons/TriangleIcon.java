// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import javax.swing.Icon;
import javax.swing.SwingConstants;

/** A filled triangle pointing in one of the SwingConstants compass directions. */
public class TriangleIcon implements Icon {
	private final Color color;
	private final int size;
	private final int direction;

	public TriangleIcon(double size, int direction) {
		this(null, size, direction);
	}

	public TriangleIcon(Color color, double size, int direction) {
		this.color = color;
		this.size = Math.max(1, (int) Math.round(size));
		this.direction = direction;
	}

	public int getIconWidth() {
		return size * 2 + 1;
	}

	public int getIconHeight() {
		return size * 2 + 1;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color old = g.getColor();
		Color fill = color;
		if (fill == null) {
			fill = (c != null && !c.isEnabled()) ? Color.GRAY : (c != null ? c.getForeground() : Color.BLACK);
		}
		g.setColor(fill);
		int s = size;
		int cx = x + s;
		int cy = y + s;
		Polygon p = new Polygon();
		switch (direction) {
		case SwingConstants.NORTH:
			p.addPoint(cx, cy - s / 2 - 1); p.addPoint(cx - s, cy + s / 2); p.addPoint(cx + s, cy + s / 2);
			break;
		case SwingConstants.EAST:
			p.addPoint(cx + s / 2 + 1, cy); p.addPoint(cx - s / 2, cy - s); p.addPoint(cx - s / 2, cy + s);
			break;
		case SwingConstants.WEST:
			p.addPoint(cx - s / 2 - 1, cy); p.addPoint(cx + s / 2, cy - s); p.addPoint(cx + s / 2, cy + s);
			break;
		default:
			p.addPoint(cx, cy + s / 2 + 1); p.addPoint(cx - s, cy - s / 2); p.addPoint(cx + s, cy - s / 2);
			break;
		}
		g.fillPolygon(p);
		g.setColor(old);
	}
}

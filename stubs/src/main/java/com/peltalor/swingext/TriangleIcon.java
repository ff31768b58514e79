// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/** A filled triangle pointing NORTH, EAST, SOUTH or WEST (SwingConstants); size is half the base. */
public class TriangleIcon implements Icon {
    private final Color color;
    private final double size;
    private final int direction;

    public TriangleIcon(double size, int direction) {
        this(null, size, direction);
    }

    public TriangleIcon(Color color, double size, int direction) {
        this.color = color;
        this.size = size;
        this.direction = direction;
    }

    public int getIconWidth() {
        return (int) Math.ceil(size * 2) + 1;
    }

    public int getIconHeight() {
        return (int) Math.ceil(size * 2) + 1;
    }

    public int getDirection() {
        return direction;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color col = color;
        if (col == null) {
            col = c != null ? (c.isEnabled() ? c.getForeground() : Color.GRAY) : Color.BLACK;
        }
        g2.setColor(col);
        int s = (int) Math.round(size);
        int w = 2 * s;
        int top = y + (getIconHeight() - s) / 2;
        int left = x + (getIconWidth() - s) / 2;
        Polygon p = new Polygon();
        switch (direction) {
            case SwingConstants.SOUTH:
                p.addPoint(x, top);
                p.addPoint(x + w, top);
                p.addPoint(x + s, top + s);
                break;
            case SwingConstants.EAST:
                p.addPoint(left, y);
                p.addPoint(left, y + w);
                p.addPoint(left + s, y + s);
                break;
            case SwingConstants.WEST:
                p.addPoint(left + s, y);
                p.addPoint(left + s, y + w);
                p.addPoint(left, y + s);
                break;
            default:
                p.addPoint(x, top + s);
                p.addPoint(x + w, top + s);
                p.addPoint(x + s, top);
                break;
        }
        g2.fillPolygon(p);
        g2.dispose();
    }
}

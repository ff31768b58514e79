// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel painted with a gradient from its background to a lighter shade. Direction is a
 * SwingConstants compass value (NORTH 1, EAST 3, SOUTH 5, WEST 7); cycles is how many times the
 * gradient repeats.
 */
public class ShadedPanel extends JPanel {
    private int direction = SwingConstants.SOUTH;
    private int cycles = 1;

    public ShadedPanel() {
        super();
    }

    public ShadedPanel(LayoutManager layout) {
        super(layout);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        repaint();
    }

    public int getDirection() {
        return direction;
    }

    public void setCycles(int cycles) {
        this.cycles = Math.max(1, cycles);
        repaint();
    }

    public int getCycles() {
        return cycles;
    }

    protected void paintComponent(Graphics g) {
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        Color base = getBackground();
        Color light = base.brighter();
        int w = getWidth();
        int h = getHeight();
        boolean horizontal = direction == SwingConstants.EAST || direction == SwingConstants.WEST;
        float len = (horizontal ? w : h) / (float) cycles;
        GradientPaint paint;
        if (horizontal) {
            paint = direction == SwingConstants.EAST ? new GradientPaint(0, 0, light, len, 0, base, cycles > 1)
                : new GradientPaint(0, 0, base, len, 0, light, cycles > 1);
        } else {
            paint = direction == SwingConstants.SOUTH ? new GradientPaint(0, 0, light, 0, len, base, cycles > 1)
                : new GradientPaint(0, 0, base, 0, len, light, cycles > 1);
        }
        g2.setPaint(paint);
        g2.fillRect(0, 0, w, h);
        g2.dispose();
    }
}

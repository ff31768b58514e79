// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;

import com.peltalor.swingext.grid.ExtendedCellRenderer;

/** Painted cell renderer with extra insets around its text and a settable alignment. */
abstract class InsetCellRenderer extends ExtendedCellRenderer {
	protected Insets extraInsets = new Insets(0, 2, 0, 2);

	public void setExtraInsets(Insets insets) {
		extraInsets = insets == null ? new Insets(0, 0, 0, 0) : insets;
	}

	public Insets getExtraInsets() {
		return extraInsets;
	}

	/** SwingConstants LEFT, CENTER, RIGHT, LEADING or TRAILING. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	/** Fills the background and draws the text inside the extra insets. */
	protected void paintText(Graphics g) {
		dim = getSize(dim);
		if (isOpaque() || getBackground() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, dim.width, dim.height);
		}
		String t = getText();
		if (t == null || t.length() == 0) return;
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(t);
		int left = extraInsets.left + 1, right = dim.width - extraInsets.right - 1;
		int x = left;
		boolean ltr = getComponentOrientation().isLeftToRight();
		int a = alignment;
		if (a == SwingConstants.LEADING) a = ltr ? SwingConstants.LEFT : SwingConstants.RIGHT;
		if (a == SwingConstants.TRAILING) a = ltr ? SwingConstants.RIGHT : SwingConstants.LEFT;
		if (a == SwingConstants.RIGHT) x = right - w;
		else if (a == SwingConstants.CENTER) x = left + (right - left - w) / 2;
		int top = extraInsets.top, h = dim.height - extraInsets.top - extraInsets.bottom;
		int y = top + (h + fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(t, x, y);
	}

	public void paint(Graphics g) {
		paintText(g);
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;

import com.peltalor.swingext.ImageManager;

/** An icon with a short text drawn over its lower part (when icon-and-text is on). */
public class OverLayedIcon implements Icon {
	private final Icon base;
	private final String text;
	private boolean iconAndText = true;
	private boolean textOnLargeIcon;

	public OverLayedIcon(Icon base, String text) {
		this.base = base;
		this.text = text;
	}

	/** The plain icon under the text. */
	public Icon getIcon() {
		return base;
	}

	public String getText() {
		return text;
	}

	public boolean isIconAndText() {
		return iconAndText;
	}

	public void setIconAndText(boolean iconAndText) {
		this.iconAndText = iconAndText;
	}

	/** Draw the text on large icons too. */
	public void setTextOnLargeIcon(boolean textOnLargeIcon) {
		this.textOnLargeIcon = textOnLargeIcon;
	}

	public int getIconWidth() {
		return base == null ? ImageManager.DEFAULT_SIZE : base.getIconWidth();
	}

	public int getIconHeight() {
		return base == null ? ImageManager.DEFAULT_SIZE : base.getIconHeight();
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (base != null) base.paintIcon(c, g, x, y);
		if (!iconAndText || text == null || text.length() == 0) return;
		if (getIconHeight() > 24 && !textOnLargeIcon) return;
		Font old = g.getFont();
		g.setFont(old.deriveFont(Font.BOLD, 9f));
		FontMetrics fm = g.getFontMetrics();
		String s = text;
		while (s.length() > 1 && fm.stringWidth(s) > getIconWidth()) s = s.substring(0, s.length() - 1);
		int tx = x + (getIconWidth() - fm.stringWidth(s)) / 2;
		int ty = y + getIconHeight() - 2;
		g.setColor(Color.WHITE);
		g.drawString(s, tx + 1, ty + 1);
		g.setColor(Color.BLACK);
		g.drawString(s, tx, ty);
		g.setFont(old);
	}
}

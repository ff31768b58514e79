// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.JButton;

/** A button painted in its own background colour (no look-and-feel gradient). */
public class ColorButton extends JButton {
	public ColorButton(String text) {
		super(text);
		setOpaque(true);
		setContentAreaFilled(true);
		setBorderPainted(true);
		setFocusPainted(false);
	}
}

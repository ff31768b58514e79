// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.Icon;
import javax.swing.JButton;

import com.peltalor.generalgui.ui.icons.TriangleIcon;

/** A small button with an arrow; the split setting decides whether arrows are drawn as split buttons. */
public class ArrowButton extends JButton {
	private static boolean defaultSplit;

	public ArrowButton(int direction) {
		super((Icon) new TriangleIcon(4.0, direction));
	}

	/** Whether new arrow buttons are split (arrow part and action part). */
	public static void setDefaultSplit(boolean split) {
		defaultSplit = split;
	}

	public static boolean isDefaultSplit() {
		return defaultSplit;
	}
}

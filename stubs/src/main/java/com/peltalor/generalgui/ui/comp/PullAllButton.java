// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JButton;

/** The red "pull all" button: runs the order handler's pull-all action. */
public class PullAllButton extends JButton {
	public PullAllButton(Action pullAllAction) {
		super(pullAllAction);
		setBackground(new Color(200, 30, 30));
		setForeground(Color.WHITE);
		setFocusPainted(false);
	}
}

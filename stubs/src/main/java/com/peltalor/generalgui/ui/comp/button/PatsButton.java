// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp.button;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * A trade button in the host's style: flat, coloured, and running an "after trade" action
 * (close the ticket, reset the lots, ...) once its own action is done.
 */
public class PatsButton extends JButton {
	public PatsButton(Action action, Action afterTradeAction, String text, Color background) {
		super(action);
		setText(text);
		setBackground(background);
		patsifyButton(this, afterTradeAction);
	}

	/** Styles the button and chains the after-trade action behind its own action. */
	public static void patsifyButton(AbstractButton button, Action afterTradeAction) {
		button.setFocusPainted(false);
		button.setOpaque(true);
		if (afterTradeAction != null) {
			button.addActionListener(e -> afterTradeAction.actionPerformed(
					new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "afterTrade")));
		}
	}
}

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
		// The after-trade listener goes in before the action: a button tells its listeners last
		// added first, so the after-trade action runs once the button's own action is done.
		patsifyButton(this, afterTradeAction);
		setAction(action);
		setText(text);
		setBackground(background);
	}

	/** Styles the button and adds the after-trade action, which runs after the listeners added later. */
	public static void patsifyButton(AbstractButton button, Action afterTradeAction) {
		button.setFocusPainted(false);
		button.setOpaque(true);
		if (afterTradeAction != null) {
			button.addActionListener(e -> afterTradeAction.actionPerformed(
					new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "afterTrade")));
		}
	}
}

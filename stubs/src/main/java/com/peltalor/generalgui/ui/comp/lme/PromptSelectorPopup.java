// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

/**
 * Popup listing the prompt dates (tradables) of a commodity next to a component. Choosing one
 * fires "selectedTradable" with it; closing without a choice fires "RESET_BUTTON".
 */
public class PromptSelectorPopup extends JPopupMenu {
	public enum Position {
		ABOVE, BELOW
	}

	private final Component owner;
	private final Commodity commodity;
	private Tradable tradable;
	private boolean chosen;

	public PromptSelectorPopup(Component owner, Commodity commodity) {
		this.owner = owner;
		this.commodity = commodity;
		ListModel<?> tradables = commodity == null ? null : commodity.getTradables();
		for (int i = 0; tradables != null && i < tradables.getSize(); i++) {
			final Tradable t = (Tradable) tradables.getElementAt(i);
			JMenuItem item = new JMenuItem(t.getShortDisplayName());
			item.addActionListener(e -> choose(t));
			add(item);
		}
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				chosen = false;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				if (!chosen) firePropertyChange("RESET_BUTTON", false, true);
			}
		});
	}

	public Commodity getCommodity() {
		return commodity;
	}

	private void choose(Tradable t) {
		chosen = true;
		Tradable old = tradable;
		tradable = t;
		setVisible(false);
		firePropertyChange("selectedTradable", old, t);
	}

	/** Marks the current prompt (shown in bold). */
	public void setTradable(Tradable t) {
		tradable = t;
		for (Component c : getComponents()) {
			if (c instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) c;
				boolean cur = t != null && t.getShortDisplayName() != null && t.getShortDisplayName().equals(item.getText());
				item.setFont(item.getFont().deriveFont(cur ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
			}
		}
	}

	public Tradable getTradable() {
		return tradable;
	}

	/** Opens the popup above or below its owner. */
	public void show(Position position) {
		if (owner == null || !owner.isShowing()) return;
		if (position == Position.ABOVE) {
			show(owner, 0, -getPreferredSize().height);
		} else {
			show(owner, 0, owner.getHeight());
		}
	}

	@SuppressWarnings("deprecation")
	public void hide() {
		setVisible(false);
	}

	public void dispose() {
		setVisible(false);
		removeAll();
	}
}

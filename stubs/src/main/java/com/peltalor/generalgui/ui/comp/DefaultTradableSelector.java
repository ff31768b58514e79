// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ListModel;

import com.peltalor.api.Tradable;

/**
 * Keeps the selected tradable of a list of tradables, by object or by index, and fires
 * "selectedTradable" when it changes.
 */
public class DefaultTradableSelector {
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private ListModel<?> tradables;
	private Tradable selected;

	public DefaultTradableSelector(ListModel<?> tradables) {
		this.tradables = tradables;
	}

	public void setTradables(ListModel<?> tradables) {
		this.tradables = tradables;
		if (getSelectedTradableIndex() < 0) setSelectedTradable(null);
	}

	public Tradable getSelectedTradable() {
		return selected;
	}

	public void setSelectedTradable(Tradable t) {
		Tradable old = selected;
		selected = t;
		pcs.firePropertyChange("selectedTradable", old, t);
	}

	/** Index of the selected tradable in the list, -1 when none. */
	public int getSelectedTradableIndex() {
		if (selected == null || tradables == null) return -1;
		for (int i = 0; i < tradables.getSize(); i++) if (tradables.getElementAt(i) == selected) return i;
		return -1;
	}

	public void setSelectedTradableIndex(int index) {
		if (tradables == null || index < 0 || index >= tradables.getSize()) {
			setSelectedTradable(null);
		} else {
			setSelectedTradable((Tradable) tradables.getElementAt(index));
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}
}

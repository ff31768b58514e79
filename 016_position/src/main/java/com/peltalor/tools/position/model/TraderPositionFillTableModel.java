/*
 * Shows the fills of a position as table rows and repaints every row when the ExpiryStatus
 * property of a tradable behind those fills changes. Each time a list model is installed, the
 * inner listener drops its subscriptions on the old model. It then subscribes once to each
 * distinct tradable found among the PositionAdjustment elements of the new model. After that it
 * follows list additions and removals so the subscriptions stay in step with the fills shown.
 */
package com.peltalor.tools.position.model;

import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.FillTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TraderPositionFillTableModel extends FillTableModel {

	private ExpiryStateListener stateListener;

	public TraderPositionFillTableModel(ListModel positionAdjustments) {
		super(positionAdjustments);
	}

	/**
	 * The listener is created on the first call and reused, so switching models moves one
	 * listener's subscriptions rather than attaching a second listener.
	 */
	@Override
	public void setModel(ListModel listModel) {
		super.setModel(listModel);
		if (stateListener == null) {
			stateListener = new ExpiryStateListener();
		}
		stateListener.setModel(listModel);
	}

	private class ExpiryStateListener implements ListDataListener, PropertyChangeListener {

		/**
		 * Several fills can share one tradable; the contains check before each add keeps a single
		 * property listener per tradable.
		 */
		private ArrayList<Tradable> subscribedTradables = new ArrayList<Tradable>();
		private ListModel model;

		public void TradableStateChangeListener() {
		}

		public void setModel(ListModel listModel) {

			if (model != null) {
				model.removeListDataListener(this);
				for (Tradable tradable : subscribedTradables) {
					tradable.removePropertyChangeListener("ExpiryStatus", this);
				}
				subscribedTradables.clear();
			}

			// With a null model the old subscriptions and the model listener are dropped and
			// nothing new is attached.
			if (listModel != null) {
				model = listModel;
				int size = model.getSize();
				Object element;
				for (int i = 0; i < size; i++) {
					element = model.getElementAt(i);
					if (element instanceof PositionAdjustment) {
						Tradable tradable = ((PositionAdjustment)element).getTradable();
						if (!subscribedTradables.contains(tradable)) {
							subscribedTradables.add(tradable);
							tradable.addPropertyChangeListener("ExpiryStatus", this);
						}
					}
				}
				model.addListDataListener(this);
			}

		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			// Event indices are inclusive, so fills added at 4 through 6 give index0 4 and index1
			// 6; only tradables not yet subscribed gain a listener.
			int i = e.getIndex0();
			int end = e.getIndex1();
			Object element;
			while (i <= end) {
				element = model.getElementAt(i);
				if (element instanceof PositionAdjustment) {
					Tradable tradable = ((PositionAdjustment)element).getTradable();
					if (!subscribedTradables.contains(tradable)) {
						subscribedTradables.add(tradable);
						tradable.addPropertyChangeListener("ExpiryStatus", this);
					}
				}
				i++;
			}

		}

		@Override
		public void intervalRemoved(ListDataEvent e) {

			// The removed elements can no longer be read, so the remaining list is rescanned; a
			// tradable stays subscribed while any remaining fill still refers to it.
			ArrayList<Tradable> remainingTradables = new ArrayList<Tradable>();
			ArrayList<Tradable> removedTradables = new ArrayList<Tradable>();

			int size = model.getSize();
			Object element;
			for (int i = 0; i < size; i++) {
				element = model.getElementAt(i);
				if (element instanceof PositionAdjustment) {
					Tradable tradable = ((PositionAdjustment)element).getTradable();
					if (subscribedTradables.contains(tradable) && !remainingTradables.contains(tradable))
						remainingTradables.add(tradable);
				}
			}

			for (Tradable tradable : subscribedTradables) {
				if (!remainingTradables.contains(tradable)) {
					tradable.removePropertyChangeListener("ExpiryStatus", this);
					removedTradables.add(tradable);
				}
			}

			// Removal happens after the loop over subscribedTradables, because removing from that
			// list while iterating it would throw ConcurrentModificationException.
			for (Tradable tradable : removedTradables) {
				subscribedTradables.remove(tradable);
			}

		}

		@Override
		public void contentsChanged(ListDataEvent e) {
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			fireTableRowsUpdated(0,getRowCount()-1);
		}
	}
}

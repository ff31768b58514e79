// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

/** Table of the last trades of a tradable (time, price, volume), newest first, as they happen. */
public class LastPriceTable extends JTable implements PriceListener {
	static final int LAST = 5;
	static final long LAST_CHANGE = 1L << LAST;

	private final int maxRows;
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Time", "Price", "Volume" }, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private Tradable tradable;

	public LastPriceTable() {
		this(100);
	}

	public LastPriceTable(int maxRows) {
		this.maxRows = Math.max(1, maxRows);
		setModel(model);
	}

	public void setTradable(Tradable t) {
		if (tradable == t) return;
		if (tradable != null) tradable.removePriceListener(this);
		tradable = t;
		model.setRowCount(0);
		if (t != null) {
			t.addPriceListener(this);
			Price last = t.getPrice(LAST, false);
			if (last != null) addTrade(last);
		}
	}

	public Tradable getTradable() {
		return tradable;
	}

	/** Sizes the viewport to show this many rows. */
	public void setVisibleRows(int rows) {
		setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, rows * getRowHeight()));
	}

	private void addTrade(Price p) {
		model.insertRow(0, new Object[] { timeFormat.format(new Date()), PriceSpinnerWithBigButtons.format(p),
				Integer.valueOf(p.getVolume()) });
		while (model.getRowCount() > maxRows) model.removeRow(model.getRowCount() - 1);
	}

	public void priceChange(PriceEvent evt) {
		if ((evt.getChanges() & LAST_CHANGE) == 0) return;
		final Tradable t = evt.getTradable();
		SwingUtilities.invokeLater(() -> {
			if (t == tradable) {
				Price p = t.getPrice(LAST, false);
				if (p != null) addTrade(p);
			}
		});
	}

	public void dispose() {
		setTradable(null);
	}
}

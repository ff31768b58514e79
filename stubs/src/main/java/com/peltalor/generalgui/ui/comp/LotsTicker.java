// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup list of lots around a volume. Choosing one makes it the ticker's lots and sends the
 * listener an action "ValueSelected".
 */
public class LotsTicker extends JPopupMenu {
	public static final String VALUE_SELECTED = "ValueSelected";

	public enum TickerType {
		AMEND_TICKER, BUY_TICKER, SELL_TICKER
	}

	private int lots;
	private TickerType tickerType;
	private ActionListener listener;

	protected LotsTicker() {
	}

	/**
	 * @param positiveOnly offer only lots above zero
	 */
	public static LotsTicker show(JComponent parent, Rectangle rect, int location, int initialSelectPosition,
			int currentVolume, TickerType tickerType, boolean positiveOnly, ActionListener listener) {
		LotsTicker t = new LotsTicker();
		t.lots = currentVolume;
		t.tickerType = tickerType;
		t.listener = listener;
		int step = Math.max(1, currentVolume / 10);
		for (int k = 5; k >= -5; k--) {
			final int v = currentVolume + k * step;
			if (v < 0 || (positiveOnly && v == 0)) continue;
			JMenuItem item = new JMenuItem(Integer.toString(v));
			if (k == 0) item.setFont(item.getFont().deriveFont(java.awt.Font.BOLD));
			item.addActionListener(e -> t.select(v));
			t.add(item);
		}
		Point p = rect == null ? new Point(0, 0) : new Point(rect.x, rect.y + rect.height);
		if (parent != null && parent.isShowing()) t.show(parent, p.x, p.y);
		return t;
	}

	private void select(int v) {
		lots = v;
		setVisible(false);
		if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, VALUE_SELECTED));
	}

	public int getLots() {
		return lots;
	}

	public TickerType getTickerType() {
		return tickerType;
	}

	public void dispose() {
		setVisible(false);
		removeAll();
	}
}

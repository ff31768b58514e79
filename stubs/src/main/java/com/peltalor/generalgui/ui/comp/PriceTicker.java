// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/**
 * A popup list of prices a few ticks either side of a price. Choosing one makes it the ticker's
 * price and sends the listener an action "ValueSelected".
 */
public class PriceTicker extends JPopupMenu {
	public static final String VALUE_SELECTED = "ValueSelected";
	/** Ticks shown above and below the starting price. */
	public static final int RANGE = 5;

	public enum TickerType {
		AMEND_TICKER, BUY_TICKER, SELL_TICKER
	}

	private Price price;
	private Tradable tradable;
	private TickerType tickerType;
	private ActionListener listener;

	protected PriceTicker() {
	}

	public static PriceTicker show(JComponent parent, Rectangle rect, int location, int initialSelectPosition,
			Price currentPrice, Tradable tradable, TickerType tickerType, ActionListener listener) {
		return show(parent, rect, location, initialSelectPosition, null, null, currentPrice, tradable, tickerType, listener);
	}

	public static PriceTicker show(JComponent parent, Rectangle rect, int location, int initialSelectPosition,
			Price minPrice, Price maxPrice, Price currentPrice, Tradable tradable, TickerType tickerType,
			ActionListener listener) {
		PriceTicker t = new PriceTicker();
		t.tradable = tradable;
		t.tickerType = tickerType;
		t.listener = listener;
		t.price = currentPrice;
		t.fill(minPrice, maxPrice, currentPrice);
		Point p = rect == null ? new Point(0, 0) : new Point(rect.x, rect.y + rect.height);
		if (parent != null && parent.isShowing()) t.show(parent, p.x, p.y);
		return t;
	}

	/** Lists the prices around the current one, highest first, within the limits. */
	protected void fill(Price min, Price max, Price current) {
		removeAll();
		if (current == null) return;
		for (int k = RANGE; k >= -RANGE; k--) {
			final Price p = current.addTicks(k);
			if (p == null) continue;
			if (min != null && p.getPriceOffset(min) < 0) continue;
			if (max != null && p.getPriceOffset(max) > 0) continue;
			JMenuItem item = new JMenuItem(PriceSpinnerWithBigButtons.format(p));
			if (k == 0) item.setFont(item.getFont().deriveFont(java.awt.Font.BOLD));
			item.addActionListener(e -> select(p));
			add(item);
		}
	}

	/** Makes the price the chosen one and tells the listener. */
	protected void select(Price p) {
		price = p;
		setVisible(false);
		if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, VALUE_SELECTED));
	}

	public Price getPrice() {
		return price;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public TickerType getTickerType() {
		return tickerType;
	}

	public void dispose() {
		setVisible(false);
		removeAll();
	}
}

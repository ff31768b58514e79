/*
 * A base for the grid's price initiators. It lets the user change side, order type, lots type and
 * trade action, but not price type, and it reports no linked initiator.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class GrdPriceTradeInitiator extends TradeInitiator {
	protected TradeInitiator link;
	
	public boolean canChangeBuySell() {
		return true;
	}

	public boolean canChangeOrderType() {
		return true;
	}
	
	public boolean canChangePriceType() {
		return false;
	}

	public boolean canChangeLotsType() {
		return true;
	}

	public boolean canChangeTradeAction() {
		return true;
	}

	/**
	 * Returns null no matter what the subclass or its state is.
	 */
	public TradeInitiator getBuySellLinked() {
		return null;
	}

	public GrdPriceTradeInitiator(String tag) {
		super(tag);
	}
}

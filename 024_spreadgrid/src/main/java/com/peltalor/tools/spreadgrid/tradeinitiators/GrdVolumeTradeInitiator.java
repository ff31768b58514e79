/*
 * A base for the grid's volume initiators. It lets the user change side, order type, lots type and
 * trade action, but not price type, and it exposes an optional linked initiator.
 */
package com.peltalor.tools.spreadgrid.tradeinitiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class GrdVolumeTradeInitiator extends TradeInitiator {
	/**
	 * This package-private field starts as null. getBuySellLinked returns it, so it stays null
	 * unless another class in this package sets it.
	 */
	TradeInitiator linked = null;
    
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
	
	public TradeInitiator getBuySellLinked() {
		return linked;
	}
	
	public GrdVolumeTradeInitiator(String tag) {
		super(tag);
	}
}

/*
 * Trade initiators fired by left clicks on strategy bid and offer cells. There are four shared
 * instances. A click on bid defaults to SELL and a click on offer defaults to BUY, with price type
 * 0 or 1 matching the getPrice index the models read for that side. Price-column clicks use order
 * type 2 and volume-column clicks use order type 1. Users may change side and order type, while
 * price type, lots type and trade action stay fixed at their defaults.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import org.apache.log4j.Logger;

public class StrategyTemplateTradeInitiator extends TradeInitiator {
	public static TradeInitiator LCLICK_BID = new StrategyTemplateTradeInitiator(
	    "LCLICK_ON_STRATEGY_BID_PRICE_INITIATOR", BuySell.SELL,
	    0, 2);

	public static TradeInitiator LCLICK_OFFER = new StrategyTemplateTradeInitiator(
	    "LCLICK_ON_STRATEGY_OFFER_PRICE_INITIATOR", BuySell.BUY,
	    1, 2);

	public static TradeInitiator LCLICK_BID_VOL = new StrategyTemplateTradeInitiator(
	    "LCLICK_ON_STRATEGY_BID_VOLUME_INITIATOR", BuySell.SELL,
	    0, 1);

	public static TradeInitiator LCLICK_OFFER_VOL = new StrategyTemplateTradeInitiator(
	    "LCLICK_ON_STRATEGY_OFFER_VOLUME_INITIATOR", BuySell.BUY,
	    1, 1);

	public static TradeInitiator[] ALL = { LCLICK_BID, LCLICK_OFFER,
	    LCLICK_BID_VOL, LCLICK_OFFER_VOL };

	private static Logger logger = Logger.getLogger(StrategyTemplateTradeInitiator.class);

	private BuySell buySellDefault;
	private int priceTypeDefault;
	private int orderTypeDefault;

	private StrategyTemplateTradeInitiator(String label, BuySell buySell, int priceType, int orderType) {
		super(label);
		this.buySellDefault = buySell;
		this.priceTypeDefault = priceType;
		this.orderTypeDefault = orderType;

		// Defaults are applied at construction, so each shared instance starts in its preset
		// state. The trade action is always CONFIRM_TRADE and lots are entered by the user.
		setDefaults();
	}

	protected void setDefaults() {
		setDefaults(TradeActionCreator.CONFIRM_TRADE, buySellDefault,
			LotsType.LOTS_ENTERED, priceTypeDefault, orderTypeDefault);
	}

	@Override
	public boolean canChangeBuySell() {
		return true;
	}

	@Override
	public boolean canChangeOrderType() {
		return true;
	}

	@Override
	public boolean canChangePriceType() {
		return false;
	}

	@Override
	public boolean canChangeLotsType() {
		return false;
	}

	@Override
	public boolean canChangeTradeAction() {
		return false;
	}

	@Override
	public TradeInitiator getBuySellLinked() {
		return null;
	}


}

/*
 * Builds twelve shared options initiators, one per clickable bid or offer cell, and lists them in
 * ALL. Bid entries sell with price type 0 and offer entries buy with price type 1; volume entries
 * use order type 1 and price entries use order type 2. The plain, call and put variants carry
 * identical settings and differ only in their key.
 */
package com.peltalor.tools.options.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public final class OptionsTradeInitiators {

	// Arguments: key, buy/sell, price type, order type
	public final static TradeInitiator CLICK_ON_BID_VOLUME_INITIATOR =
	 new OptionsTradeInitiator ("OPT_CLICK_ON_BID_VOLUME_INITIATOR", BuySell.SELL, 0, 1);
	
	/**
	 * This mirrors the bid constant above, with BUY instead of SELL and price type 1 instead of 0.
	 */
	public final static TradeInitiator CLICK_ON_OFFER_VOLUME_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_OFFER_VOLUME_INITIATOR", BuySell.BUY, 1, 1);

	/**
	 * Price cells differ from volume cells only in order type, 2 rather than 1.
	 */
	public final static TradeInitiator CLICK_ON_BID_PRICE_INITIATOR =
	 new OptionsTradeInitiator ("OPT_CLICK_ON_BID_PRICE_INITIATOR", BuySell.SELL, 0, 2);
	
	public final static TradeInitiator CLICK_ON_OFFER_PRICE_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_OFFER_PRICE_INITIATOR", BuySell.BUY, 1, 2);

	/**
	 * Call entries repeat the plain settings exactly; only the key string tells them apart.
	 */
	public final static TradeInitiator CLICK_ON_CALL_BID_VOLUME_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_CALL_BID_VOLUME_INITIATOR", BuySell.SELL, 0, 1);
		
	public final static TradeInitiator CLICK_ON_CALL_OFFER_VOLUME_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_CALL_OFFER_VOLUME_INITIATOR", BuySell.BUY, 1, 1);

	public final static TradeInitiator CLICK_ON_CALL_BID_PRICE_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_CALL_BID_PRICE_INITIATOR", BuySell.SELL, 0, 2);
		
	public final static TradeInitiator CLICK_ON_CALL_OFFER_PRICE_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_CALL_OFFER_PRICE_INITIATOR", BuySell.BUY, 1, 2);

	/**
	 * Put entries likewise copy the plain settings under their own keys.
	 */
	public final static TradeInitiator CLICK_ON_PUT_BID_VOLUME_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_PUT_BID_VOLUME_INITIATOR", BuySell.SELL, 0, 1);
		
	public final static TradeInitiator CLICK_ON_PUT_OFFER_VOLUME_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_PUT_OFFER_VOLUME_INITIATOR", BuySell.BUY, 1, 1);

	public final static TradeInitiator CLICK_ON_PUT_BID_PRICE_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_PUT_BID_PRICE_INITIATOR", BuySell.SELL, 0, 2);
		
	public final static TradeInitiator CLICK_ON_PUT_OFFER_PRICE_INITIATOR =
		new OptionsTradeInitiator ("OPT_CLICK_ON_PUT_OFFER_PRICE_INITIATOR", BuySell.BUY, 1, 2);
		
	/**
	 * Ordered by constant name, not by declaration; it must stay below the constants because
	 * static fields initialize in textual order.
	 */
	public final static TradeInitiator[] ALL =
		{
		 CLICK_ON_BID_PRICE_INITIATOR,
		 CLICK_ON_BID_VOLUME_INITIATOR,
		 CLICK_ON_CALL_BID_PRICE_INITIATOR,
		 CLICK_ON_CALL_BID_VOLUME_INITIATOR,
		 CLICK_ON_CALL_OFFER_PRICE_INITIATOR,
		 CLICK_ON_CALL_OFFER_VOLUME_INITIATOR,
		 CLICK_ON_OFFER_PRICE_INITIATOR,
		 CLICK_ON_OFFER_VOLUME_INITIATOR,
		 CLICK_ON_PUT_BID_PRICE_INITIATOR,
		 CLICK_ON_PUT_BID_VOLUME_INITIATOR,
		 CLICK_ON_PUT_OFFER_PRICE_INITIATOR,
		 CLICK_ON_PUT_OFFER_VOLUME_INITIATOR
		};
}

/*
 * Shared bid-side dime initiator whose id is the localized bid-dime button label; it keeps the
 * inherited BUY defaults.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class BidDimeTradeInitiator extends DimeTradeInitiator
{

        public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

        public static BidDimeTradeInitiator INSTANCE = new
BidDimeTradeInitiator();
       
        private BidDimeTradeInitiator()
        {
                super(
uiBundle.getString("SettingsBidDimeButton"));
        }
       
        /**
         * Looked up on each call, so the mutual INSTANCE references of the bid and offer classes
         * do not depend on class initialization order.
         */
        public TradeInitiator getBuySellLinked()
        {
                return
OfferDimeTradeInitiator.INSTANCE;
        }       
}

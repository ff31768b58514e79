/*
 * Shared offer-side dime initiator whose id is the localized offer-dime button label; it is linked
 * to the bid-side instance as its buy/sell partner.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class OfferDimeTradeInitiator extends DimeTradeInitiator
{

        public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

        public static OfferDimeTradeInitiator INSTANCE = new
OfferDimeTradeInitiator();
       
        private OfferDimeTradeInitiator()
        {
                super(
uiBundle.getString("SettingsOfferDimeButton"));
        }
       
        public TradeInitiator getBuySellLinked()
        {
                return
BidDimeTradeInitiator.INSTANCE;
        }
       
        /**
         * Same values as the inherited defaults except SELL instead of BUY, since buy/sell cannot
         * be changed on a dime initiator and must come from here.
         */
        @Override
        public
        void setDefaults()
        {
                setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.SELL,LotsType.LOTS_ENTERED,-1,2);
        }
       
}

/*
 * Shared base for the ladder click initiators: it lets the user change order type, lots type,
 * buy/sell and trade action, but not price type, and reports its buy/sell partner from the link
 * field.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DOMEClickOnLadder extends TradeInitiator 
{

        public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

        /**
         * Package access lets classes in this package set the partner that getBuySellLinked
         * returns.
         */
        TradeInitiator link;
       
        public DOMEClickOnLadder(String id)
        {
                super(id);
        }

        @Override
        public boolean canChangeOrderType()
        {
                return true;
        }

        @Override
        public boolean canChangeLotsType()
        {
                return true;
        }

        @Override
        public boolean canChangeBuySell()
        {
                return true;
        }

        @Override
        public boolean canChangeTradeAction()
        {
                return true;
        }

        @Override
        public boolean canChangePriceType()
        {
                return false;
        }

        @Override
        public TradeInitiator getBuySellLinked()
        {
                return link;
        }
}

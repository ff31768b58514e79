/*
 * Supplies the INSTANCE used for a right click on the Bid column on the odd line of each pair. Its
 * default takes no trade action, with SELL side and entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQRightClickBidVolumeTradeInitiator extends HQVolumeTradeInitiator
{
    public static final HQVolumeTradeInitiator INSTANCE = new HQRightClickBidVolumeTradeInitiator();
    
	public HQRightClickBidVolumeTradeInitiator()
	{
		super("RCLICK_ON_BID_VOLUME_INITIATOR");	
	}

    public void setDefaults()
    {
        // The final argument is 2, as in the right-click bid price default, whereas the left-click
        // bid volume default uses 1.
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}

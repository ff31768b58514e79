/*
 * Supplies the INSTANCE used for a right click on the Offer column on the odd line of each pair.
 * Its default takes no trade action, with BUY side and entered lots.
 */
package com.peltalor.tools.hotquotes.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class HQRightClickOfferVolumeTradeInitiator extends HQVolumeTradeInitiator
{
    public static final HQVolumeTradeInitiator INSTANCE = new HQRightClickOfferVolumeTradeInitiator();
    
	public HQRightClickOfferVolumeTradeInitiator()
	{
		super("RCLICK_ON_OFFER_VOLUME_INITIATOR");	
	}
	
    public void setDefaults()
    {
        // The final argument is 2, as for the right-click offer price, not 1 as for the left-click
        // offer volume.
        setDefaults(TradeActionCreator.NO_ACTION, BuySell.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }

}

/*
 * A position snapshot for one trader account and tradable. Lots are copied as numbers, while
 * prices and profit figures become strings.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.tools.ws.WsUtil;

public class PositionData {
    public String tradableId;
    public String traderAccount;
    public String currency;
    public int netPosition;
    public int bought;
    public int sold;
    public int netChangeOnDay;
    public String openPandL;
    public String cumulativePandL;
    public String averagePrice;


    public PositionData() {
    }

    public PositionData( final TraderPosition pos ) {
	final Tradable tb = pos.getTradable();

	tradableId = tb.getCode();
	traderAccount = pos.getTraderAccount().getFullDisplayName();
	
	bought = pos.getBoughtLots();
	sold = pos.getSoldLots();
	// For example, 7 bought and 3 sold give 4, and 2 bought and 5 sold give -3.
	netPosition = bought - sold;

        netChangeOnDay = pos.getNetChangeOnDay();

        final PriceFormat pf = tb.getPriceFormat();

        // The raw average is turned back into a Price and formatted with the tradable's own price
        // format.
        averagePrice = pf.format( pf.getPriceFor( pos.getAveragePrice() ));

    if (tb.getCommodity() != null) {
        currency = tb.getCommodity().getCurrency();
    } else {
        currency = null;
    }
	// Uses WsUtil.formatDouble, so 125.5 gives "125.5" and 40.0 gives "40".
	openPandL = WsUtil.formatDouble( pos.getOpenPL() );
	cumulativePandL = WsUtil.formatDouble( pos.getCumulativePL() );
    }

    @Override
    public boolean equals( final Object obj ) {
	if(obj instanceof PositionData) {
	    final PositionData other = (PositionData)obj;

	    // Identity is the account and tradable pair. Both fields must be non-null on both objects,
	    // which the no-argument constructor does not provide.
	    return other.traderAccount.equals(this.traderAccount) && other.tradableId.equals(this.tradableId);
	}
	return false;
    }

    
    /**
     * Consistent with equals: based on the trader account and the tradable.
     **/  
    @Override
    public int hashCode() {
        return traderAccount.hashCode() + tradableId.hashCode();
    }    
	
}

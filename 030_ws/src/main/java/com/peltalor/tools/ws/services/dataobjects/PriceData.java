/*
 * Market data for one tradable, read by index from Tradable.getPrice and formatted with the
 * tradable's price format. A missing price leaves its string "" and its volume 0. A null tradable
 * leaves everything at these defaults, with a null tradableId.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;

public class PriceData {
    
    public String tradableId;
    public String lastPrice = "";
    public int lastVolume;
    public String bidPrice = "";
    public int bidVolume;
    public String offerPrice="";
    public int offerVolume;
    public String impliedBidPrice="";
    public int impliedBidVolume;
    public String impliedOfferPrice="";
    public int impliedOfferVolume;
    public String highPrice="";
    public String lowPrice="";
    public String openingPrice="";
    public String closingPrice="";
    public int totalVolume;
    public String change="";
    public String YDSP = "";
    
    public PriceData() {
    }
    
    public PriceData(final Tradable tradable) {
        if(tradable != null) { 
            tradableId = tradable.getCode();

            // Index 5 fills lastPrice and lastVolume, and is read again below to compute change.
            Price price = tradable.getPrice(5);
            PriceFormat pf = tradable.getPriceFormat();

            if(price != null) {
                lastPrice = pf.format(price);
                lastVolume = price.getVolume();
            }

            price = tradable.getPrice(0);

            if(price!= null) {
                bidPrice = pf.format(price);
                bidVolume = price.getVolume();
            }

            price = tradable.getPrice(1);

            if(price!= null) {
                offerPrice = pf.format(price);
                offerVolume = price.getVolume();
            }

            price = tradable.getPrice(2);

            if(price!= null) {
                impliedBidPrice = pf.format(price);
                impliedBidVolume = price.getVolume();
            }

            price = tradable.getPrice(3);

            if(price!= null) {
                impliedOfferPrice = pf.format(price);
                impliedOfferVolume = price.getVolume();
            }

            price = tradable.getPrice(26);

            if(price!= null) highPrice = pf.format(price);

            price = tradable.getPrice(27);

            if(price!= null) lowPrice = pf.format(price);

            price = tradable.getPrice(28);

            if(price!= null) openingPrice = pf.format(price);

            price = tradable.getPrice(29);

            if(price!= null) closingPrice = pf.format(price);

            // Only the volume of index 25 is used. Its price is not formatted.
            price = tradable.getPrice(25);

            if(price!= null) totalVolume = price.getVolume();

            price = tradable.getPrice(5);
            final Price price2 = tradable.getPrice(77);
            
            // Both indices must be present. For example, 101.5 at index 5 and 100.25 at index 77
            // give 1.25, formatted back through the price format.
            if(price != null && price2 != null) {
                change = pf.format(pf.getPriceFor(price.getPrice() - price2.getPrice()));
            }

            // Index 77, the base of change, is also reported on its own.
            price = tradable.getPrice(77);
            
            if(price != null) YDSP = pf.format(price);
        }
    }
}

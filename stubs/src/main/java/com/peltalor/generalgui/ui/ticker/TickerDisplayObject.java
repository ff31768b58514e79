// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.TickerDisplayObject (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import java.util.Date;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** One row of a ticker: a trade, an RFQ, a new strategy or a block trade on a market. */
public class TickerDisplayObject {

    public static final int TYPE_TRADE = 0;
    public static final int TYPE_RFQ = 1;
    public static final int TYPE_STRATEGY_CREATED = 2;
    public static final int TYPE_RFQ_TRADABLE = 3;
    public static final int TYPE_RFQ_INDICATIVE_BUY = 4;
    public static final int TYPE_RFQ_INDICATIVE_SELL = 5;
    public static final int TYPE_RFQ_INDICATIVE_BOTH = 6;
    public static final int TYPE_EFS = 7;
    public static final int TYPE_EFP = 8;
    public static final int TYPE_BLOCK_TRADE = 9;

    /** bestGuess: the trade probably hit the bid (a sell). */
    public static final int GUESS_SELL = 1;
    /** bestGuess: the trade probably lifted the offer (a buy). */
    public static final int GUESS_BUY = 2;

    public Tradable market;
    public Price price;
    public Integer volume;
    public Date date;
    public int type;
    /** 0 unknown, 1 probable sell, 2 probable buy. */
    public int bestGuess;
    /** The underlying shown for options (its display name), or null. */
    public Object underlying;
    public SubscriptionItem subscription;

    public TickerDisplayObject(Tradable market, Price price, int volume, Date date, int type, SubscriptionItem subscription) {
        this.market = market;
        this.price = price;
        this.volume = Integer.valueOf(volume);
        this.date = date != null ? date : new Date();
        this.type = type;
        this.subscription = subscription;
    }

    public Integer getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "Ticker[" + type + " " + market + " " + volume + "@" + price + "]";
    }
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import java.util.Date;

import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

/** The position carried in from the day before, shown as the first adjustment of the day. */
public class StartOfDayPositionAdjustment extends PositionAdjustment {

    public StartOfDayPositionAdjustment(Tradable tradable, TraderAccount account, int boughtLots, int soldLots,
            Price price, Date timestamp) {
        super(tradable, account, boughtLots, soldLots, price, 2, timestamp);
    }
}

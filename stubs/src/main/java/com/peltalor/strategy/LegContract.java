// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

/** A contract as the strategy library sees it: exchange, commodity, date and kind of one leg. */
public class LegContract {

    private final Tradable tradable;
    private final String exchange;
    private final String commodity;
    private final String dateRawString;
    private final LegType legType;

    public LegContract(Tradable tradable) {
        this.tradable = tradable;
        this.exchange = tradable.getExchange() == null ? null : tradable.getExchange().getName();
        this.commodity = tradable.getCommodity() == null ? null : tradable.getCommodity().getName();
        DeliveryMonth dm = tradable instanceof Contract ? ((Contract) tradable).getDeliveryMonth() : null;
        String date = dm != null ? dm.getMonthCode() : tradable.getCode();
        if (tradable instanceof Option) {
            Option o = (Option) tradable;
            date = date + " " + o.getStrikePrice().getStringValue() + (o.isCall() ? "C" : "P");
            legType = o.isCall() ? LegType.CALL : LegType.PUT;
        } else if (tradable.getType() == Tradable.Type.STRATEGY) {
            legType = LegType.STRATEGY;
        } else {
            legType = LegType.FUTURE;
        }
        this.dateRawString = date;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /** The exchange name. */
    public String getExchange() {
        return exchange;
    }

    /** The commodity name. */
    public String getCommodity() {
        return commodity;
    }

    public String getCommodityName() {
        return commodity;
    }

    /** The delivery as written in strategy names, e.g. H27 or H27 4500C. */
    public String getDateRawString() {
        return dateRawString;
    }

    public LegType getLegType() {
        return legType;
    }

    /** Sort key for the contract order checks: delivery month, then strike. */
    int sortKey() {
        DeliveryMonth dm = tradable instanceof Contract ? ((Contract) tradable).getDeliveryMonth() : null;
        return dm == null ? 0 : dm.getDeliveryYear() * 12 + dm.getDeliveryMonth();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LegContract && ((LegContract) o).tradable == tradable;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(tradable);
    }

    @Override
    public String toString() {
        return exchange + "/" + commodity + "/" + dateRawString;
    }
}

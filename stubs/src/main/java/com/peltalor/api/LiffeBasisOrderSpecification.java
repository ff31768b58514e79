// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** A basis trade (futures against a cash bond), type 43. */
public class LiffeBasisOrderSpecification extends OrderSpecification {
    private final String isinCode;
    private final String cashPrice;
    private final String methodology;
    private final String referenceNo;

    public LiffeBasisOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, OrderType orderType,
            Price price, int lots, int openClose, String reference, String isinCode, String cashPrice, String methodology,
            String referenceNo) {
        super(buySell, tradable, account, orderType, price, null, lots, false, openClose, null, reference);
        this.isinCode = isinCode;
        this.cashPrice = cashPrice;
        this.methodology = methodology;
        this.referenceNo = referenceNo;
    }

    /** The exchange's basis order type (43) for the tradable. */
    public static OrderType getBasisOrderType(Tradable tradable) {
        return CrossOrderSpecification.wholesaleType(tradable, 43);
    }

    /** The exchange's EFS (exchange for swap) order type (46) for the tradable. */
    public static OrderType getEFSOrderType(Tradable tradable) {
        return CrossOrderSpecification.wholesaleType(tradable, 46);
    }

    public String getIsinCode() { return isinCode; }

    public String getCashPrice() { return cashPrice; }

    public String getMethodology() { return methodology; }

    public String getReferenceNo() { return referenceNo; }
}

// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Order snapshot of a basis trade, with its cash-leg details. */
public class LiffeBasisOrderInfo extends OrderInfo {
    protected String isinCode;
    protected String cashPrice;
    protected String methodology;
    protected String referenceNo;

    public String getIsinCode() { return isinCode; }

    public String getCashPrice() { return cashPrice; }

    public String getMethodology() { return methodology; }

    public String getReferenceNo() { return referenceNo; }
}

// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** A price given to a PRICE algo tag, with the format it is shown in. */
public class AlgoPrice extends AlgoValue<Price> {
    private final PriceFormat format;

    public AlgoPrice(AlgoTag tag, Price price, PriceFormat format) {
        super(tag, price);
        this.format = format;
    }

    public PriceFormat getPriceFormat() { return format; }
}

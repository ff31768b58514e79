// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Client-held stop: becomes a market order when the last trade reaches the stop price (id 6). */
public class SyntheticStopOrderType extends OrderType {
    public SyntheticStopOrderType(String exchangeName) {
        super("Synthetic Stop", exchangeName, 6, new OrderPriceType[] {OrderPriceType.STOP_PRICE}, 1);
    }
}

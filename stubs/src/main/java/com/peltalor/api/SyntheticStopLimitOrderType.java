// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Client-held stop-limit: becomes a limit order when the last trade reaches the stop price (id 7). */
public class SyntheticStopLimitOrderType extends OrderType {
    public SyntheticStopLimitOrderType(String exchangeName) {
        super("Synthetic Stop Limit", exchangeName, 7, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE}, 1);
    }
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.exchange;

import com.peltalor.api.Exchange;

/** The exchange of synthetic (client side) tradables such as prism strategies. */
public class SyntheticExchange extends Exchange {

    public SyntheticExchange(String name, String fullDisplayName) {
        super(name, fullDisplayName, ExchangeBehaviour.NORMAL, false);
    }
}

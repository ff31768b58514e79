// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.exchange;

import javax.swing.ListModel;

/** Serves tradables that exist only on the client side (synthetic strategies). */
public interface SyntheticExchangeManager {
    ListModel getTradables();
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.exchange;

import com.peltalor.api.PrismStrategy;

/** A synthetic exchange manager whose strategies the user may change or remove. */
public interface ClientSideExchangeManager extends SyntheticExchangeManager {
    boolean isRemovable(PrismStrategy strategy);

    boolean isModifiable(PrismStrategy strategy);
}

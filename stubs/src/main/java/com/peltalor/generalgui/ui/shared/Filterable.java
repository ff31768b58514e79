// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.List;

/** A window whose contents the host can narrow to a tradable, commodity or exchange selection. */
public interface Filterable {

    void filterOnTradable(Tradable tradable);

    void filterOnTradables(List<Tradable> tradables);

    void filterOnCommodity(Commodity commodity);

    void filterOnCommodities(List commodities);

    void filterOnExchange(Exchange exchange);

    void filterOnExchanges(List exchanges);
}

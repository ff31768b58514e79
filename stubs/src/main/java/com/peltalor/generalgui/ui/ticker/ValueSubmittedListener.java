// Stand-in for the host's interface com.peltalor.generalgui.ui.ticker.ValueSubmittedListener (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import java.util.List;

import com.peltalor.api.Commodity;

/** Receives what a ticker model accepted: new rows and commodities chosen for it. */
public interface ValueSubmittedListener {

    /** A new row the ticker model accepted. */
    void updateTickerPanel(TickerDisplayObject tdo);

    /** Commodities chosen to subscribe to. */
    void addCommodities(List<Commodity> commodities);
}

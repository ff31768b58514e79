// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf.widget.extintegration;

import java.util.List;
import java.util.Map;

/** An outside source of instruments and live prices for the chart widget. */
public interface ExtPriceProvider {

    /** The instruments offered, by exchange name. */
    Map<String, List<Instrument>> getInstruments();

    /** Starts pushing prices of this contract to the widget. */
    void subscribePrice(InstrumentExpiry instrument);

    void unsubscribePrice(InstrumentExpiry instrument);
}

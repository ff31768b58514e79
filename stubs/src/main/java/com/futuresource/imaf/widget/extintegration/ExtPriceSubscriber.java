// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf.widget.extintegration;

import java.util.Map;

/** Receives prices pushed by an external price provider. */
public interface ExtPriceSubscriber {

    /** The fields of a price update. */
    enum ExtField {
        LAST, VOLUME, LASTTRADETIME, TRADESIZE, OPEN, LOW, HIGH, BID, ASK, QUOTETIME
    }

    void updatePrice(InstrumentExpiry instrument, Map<ExtField, Object> values);
}

/*
 * Update entry holding price data for changed or snapshotted tradables.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.update.UpdateData;

public class PriceSubscribeUpdate extends UpdateData {
    public PriceData[] priceUpdates;
}

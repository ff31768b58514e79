// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.DeliveryMonth;

/** A delivery month and whether the ticker shows it (ticked). */
public class DeliveryMonthFilterData {

    private final DeliveryMonth deliveryMonth;
    private boolean filtered;

    public DeliveryMonthFilterData(DeliveryMonth deliveryMonth, boolean filtered) {
        this.deliveryMonth = deliveryMonth;
        this.filtered = filtered;
    }

    public DeliveryMonth getDeliveryMonth() {
        return deliveryMonth;
    }

    /** True when the month is ticked (shown). */
    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    @Override
    public String toString() {
        return String.valueOf(deliveryMonth);
    }
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.Calendar;
import java.util.Date;

/** A single-month contract of a commodity (a future or an option). */
public abstract class Contract extends AbstractTradable implements Expirable {

    protected final DeliveryMonth deliveryMonth;
    protected Date expiryDate;

    protected Contract(String code, String name, Commodity commodity, DeliveryMonth deliveryMonth) {
        super(code, name, commodity == null ? null : commodity.getExchange(), commodity);
        this.deliveryMonth = deliveryMonth;
        if (deliveryMonth != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(deliveryMonth.getDeliveryYear(), deliveryMonth.getDeliveryMonth(), 15);
            expiryDate = c.getTime();
        }
    }

    public DeliveryMonth getDeliveryMonth() {
        return deliveryMonth;
    }

    /** The delivery month as text, e.g. "Mar27". */
    @Override
    public String getDate() {
        return deliveryMonth == null ? null : deliveryMonth.getShortDisplayName();
    }

    /** The expiry date (mid delivery month unless set otherwise). */
    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setDate(Date d) {
        expiryDate = d;
    }
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A future: one commodity, one delivery month. */
public class Future extends Contract implements Underlying {

    public Future(String code, String name, Commodity commodity, DeliveryMonth deliveryMonth) {
        super(code, name, commodity, deliveryMonth);
    }

    public Type getType() {
        return Type.FUTURE;
    }

    @Override
    public String getShortDisplayName() {
        if (shortDisplayName != null) {
            return shortDisplayName;
        }
        return deliveryMonth != null ? deliveryMonth.getShortDisplayName() : getName();
    }

    @Override
    public String getFullDisplayName() {
        if (fullDisplayName != null) {
            return fullDisplayName;
        }
        return getExchange().getName() + " " + getCommodity().getName() + " "
                + (deliveryMonth != null ? deliveryMonth.getShortDisplayName() : getCode());
    }
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.io.IOException;

/**
 * An option: a call (subtype 0) or a put (subtype 1) at a strike on an underlying. Each call is
 * paired with the put of the same strike and month (its partner).
 */
public class Option extends Contract {

    public static final int CALL = 0;
    public static final int PUT = 1;

    private final double strike;
    private final boolean call;
    private final Underlying underlying;
    private final double strikeTickSize;
    private Option partner;

    public Option(String code, String name, Commodity commodity, DeliveryMonth deliveryMonth, double strike,
            boolean call, Underlying underlying, double strikeTickSize) {
        super(code, name, commodity, deliveryMonth);
        this.strike = strike;
        this.call = call;
        this.underlying = underlying;
        this.strikeTickSize = strikeTickSize > 0 ? strikeTickSize : 1;
    }

    public Type getType() {
        return Type.OPTION;
    }

    @Override
    public int getSubtype() {
        return call ? CALL : PUT;
    }

    public boolean isCall() {
        return call;
    }

    public double getStrike() {
        return strike;
    }

    /** The strike as a price on the strike grid. */
    public Price getStrikePrice() {
        return new Price(strike, 0, strikeTickSize, (int) Math.round(1 / Math.min(1, strikeTickSize)));
    }

    public Price getDecimalStrikePrice() {
        return getStrikePrice();
    }

    public Underlying getUnderlying() {
        return underlying;
    }

    /** The option of the other kind at the same strike and month. */
    public Option getPartner() throws IOException {
        if (partner == null) {
            throw new IOException("No partner option for " + getCode());
        }
        return partner;
    }

    public void setPartner(Option partner) {
        this.partner = partner;
    }

    public Option getCallOption() throws IOException {
        return call ? this : partner;
    }

    public Option getPutOption() throws IOException {
        return call ? partner : this;
    }

    @Override
    public String getShortDisplayName() {
        if (shortDisplayName != null) {
            return shortDisplayName;
        }
        return (deliveryMonth != null ? deliveryMonth.getShortDisplayName() + " " : "")
                + getStrikePrice().getStringValue() + (call ? " C" : " P");
    }

    @Override
    public String getFullDisplayName() {
        if (fullDisplayName != null) {
            return fullDisplayName;
        }
        return getExchange().getName() + " " + getCommodity().getName() + " " + getShortDisplayName();
    }

    /** By month, then strike, calls before puts. */
    public int compareTo(Option o) {
        if (deliveryMonth != null && o.deliveryMonth != null) {
            int c = deliveryMonth.compareTo(o.deliveryMonth);
            if (c != 0) {
                return c;
            }
        }
        int c = Double.compare(strike, o.strike);
        if (c != 0) {
            return c;
        }
        return Integer.compare(getSubtype(), o.getSubtype());
    }
}

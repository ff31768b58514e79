// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A weekly delivery inside a month. */
public class DeliveryWeek extends DeliveryMonth {

    private final int week;

    public DeliveryWeek(Commodity commodity, int year, int month, int week) {
        super(commodity, year, month);
        this.week = week;
    }

    /** The week of the month, 1 for the first. */
    public int getDeliveryWeek() {
        return week;
    }

    @Override
    public String getShortDisplayName() {
        return super.getShortDisplayName() + " W" + week;
    }

    @Override
    protected int sortKey() {
        return (getDeliveryYear() * 12 + getDeliveryMonth()) * 10 + week;
    }
}

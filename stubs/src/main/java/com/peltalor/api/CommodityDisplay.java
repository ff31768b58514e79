// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** Which name of a commodity the screens show. */
public enum CommodityDisplay {
    SHORT_NAME("Short name"), FULL_NAME("Full name"), CODE("Code");

    private final String label;

    CommodityDisplay(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

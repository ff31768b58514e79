// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.Comparator;

/**
 * Orders tradables as the screens list them: by exchange, commodity, kind (futures, options,
 * strategies), delivery date, then name.
 */
public class TradableComparator implements Comparator<Tradable> {

    public int compare(Tradable a, Tradable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        int c = cmp(a.getExchange() == null ? null : a.getExchange().getName(),
                b.getExchange() == null ? null : b.getExchange().getName());
        if (c != 0) {
            return c;
        }
        c = cmp(a.getCommodity() == null ? null : a.getCommodity().getName(),
                b.getCommodity() == null ? null : b.getCommodity().getName());
        if (c != 0) {
            return c;
        }
        c = a.getType().compareTo(b.getType());
        if (c != 0) {
            return c;
        }
        if (a.getExpiryDate() != null && b.getExpiryDate() != null) {
            c = a.getExpiryDate().compareTo(b.getExpiryDate());
            if (c != 0) {
                return c;
            }
        }
        if (a instanceof Option && b instanceof Option) {
            c = Double.compare(((Option) a).getStrike(), ((Option) b).getStrike());
            if (c != 0) {
                return c;
            }
        }
        return cmp(a.getName(), b.getName());
    }

    private static int cmp(String x, String y) {
        if (x == null) {
            return y == null ? 0 : -1;
        }
        return y == null ? 1 : x.compareTo(y);
    }
}

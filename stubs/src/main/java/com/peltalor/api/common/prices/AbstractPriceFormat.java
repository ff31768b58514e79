// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingPreferences;

/** A price format on a fixed grid: a price increment (tick size) and ticks per point. */
public abstract class AbstractPriceFormat extends PriceFormat {

    protected final int ticksPerPoint;
    protected final double priceIncrement;

    protected AbstractPriceFormat(int ticksPerPoint, double priceIncrement) {
        this.ticksPerPoint = ticksPerPoint > 0 ? ticksPerPoint : 100;
        this.priceIncrement = priceIncrement > 0 ? priceIncrement : 1.0 / this.ticksPerPoint;
    }

    /** The tick size: the smallest step between two prices. */
    public double getPriceIncrement() {
        return priceIncrement;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    public Price getPriceFor(double value, int volume, RoundingPreferences rounding) {
        RoundingPreferences r = rounding == null ? RoundingPreferences.ROUND_NEAREST : rounding;
        double steps = r.roundSteps(value / priceIncrement);
        double v = Math.round(steps * priceIncrement * 1e8) / 1e8;
        return new Price(v, volume, priceIncrement, ticksPerPoint);
    }

    public Price getPriceFor(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().replace(",", "");
        if (t.length() == 0) {
            return null;
        }
        try {
            int q = t.indexOf('\'');
            if (q > 0) {
                double whole = Double.parseDouble(t.substring(0, q));
                double frac = Double.parseDouble(t.substring(q + 1));
                return getPriceFor(whole + Math.signum(whole == 0 ? 1 : whole) * frac / ticksPerPoint);
            }
            return getPriceFor(Double.parseDouble(t));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

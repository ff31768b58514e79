// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common.prices;

import java.util.HashMap;
import java.util.Map;

import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;

/** Fractional prices (ticks per point a power of two): shown as whole'ticks, e.g. 112'16 of 32. */
public class FractionalPriceFormat extends AbstractPriceFormat {

    private static final Map<String, FractionalPriceFormat> INSTANCES = new HashMap<String, FractionalPriceFormat>();

    public FractionalPriceFormat(int ticksPerPoint, double priceIncrement) {
        super(ticksPerPoint, priceIncrement);
    }

    public static synchronized FractionalPriceFormat getInstance(int ticksPerPoint, double priceIncrement) {
        String key = ticksPerPoint + "/" + priceIncrement;
        FractionalPriceFormat f = INSTANCES.get(key);
        if (f == null) {
            f = new FractionalPriceFormat(ticksPerPoint, priceIncrement);
            INSTANCES.put(key, f);
        }
        return f;
    }

    /**
     * True for a grid quoted in fractions: ticks per point a power of two of 16 or more (32nds,
     * 64ths ...) with the tick a whole number of those ticks. Quarter-point grids stay decimal.
     */
    public static boolean suits(int ticksPerPoint, double tickSize) {
        return ticksPerPoint >= 16 && Integer.bitCount(ticksPerPoint) == 1
                && Math.abs(tickSize * ticksPerPoint - Math.rint(tickSize * ticksPerPoint)) < 1e-9;
    }

    @Override
    public Price getPriceFor(double value, int volume, RoundingPreferences rounding) {
        Price p = super.getPriceFor(value, volume, rounding);
        return new FractionalPrice(p.getPrice(), volume, priceIncrement, ticksPerPoint);
    }

    public String format(Price price) {
        if (price == null) {
            return "";
        }
        FractionalPrice f = price instanceof FractionalPrice ? (FractionalPrice) price
                : new FractionalPrice(price.getPrice(), price.getVolume(), priceIncrement, ticksPerPoint);
        int width = String.valueOf(ticksPerPoint - 1).length();
        return (f.isNegative() ? "-" : "") + f.getWholeNumber() + "'"
                + String.format("%0" + width + "d", f.getNumerator());
    }

    @Override
    public String format(Price price, boolean fractional, boolean lcd) {
        if (price == null) {
            return "";
        }
        if (!fractional) {
            return DecimalPriceFormat.getInstance(ticksPerPoint, priceIncrement).format(price);
        }
        if (lcd) {
            FractionalPrice f = new FractionalPrice(price.getPrice(), price.getVolume(), priceIncrement, ticksPerPoint);
            if (f.getNumerator() == 0) {
                return (f.isNegative() ? "-" : "") + f.getWholeNumber();
            }
            return (f.isNegative() ? "-" : "") + f.getWholeNumber() + " " + f.getLCDNumerator() + "/"
                    + f.getLCDDenominator();
        }
        return format(price);
    }
}

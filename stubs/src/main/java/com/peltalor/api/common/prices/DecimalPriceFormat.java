// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common.prices;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.peltalor.api.Price;

/** Decimal prices: as many decimals as the tick size needs. */
public class DecimalPriceFormat extends AbstractPriceFormat {

    private static final Map<String, DecimalPriceFormat> INSTANCES = new HashMap<String, DecimalPriceFormat>();

    private final int decimals;

    public DecimalPriceFormat(int ticksPerPoint, double priceIncrement) {
        super(ticksPerPoint, priceIncrement);
        this.decimals = Math.max(0, BigDecimal.valueOf(this.priceIncrement).stripTrailingZeros().scale());
    }

    public static synchronized DecimalPriceFormat getInstance(int ticksPerPoint, double priceIncrement) {
        String key = ticksPerPoint + "/" + priceIncrement;
        DecimalPriceFormat f = INSTANCES.get(key);
        if (f == null) {
            f = new DecimalPriceFormat(ticksPerPoint, priceIncrement);
            INSTANCES.put(key, f);
        }
        return f;
    }

    public int getDecimals() {
        return decimals;
    }

    public String format(Price price) {
        if (price == null) {
            return "";
        }
        return String.format(java.util.Locale.ENGLISH, "%." + decimals + "f", price.getPrice());
    }

    public String format(Price price, boolean fractional, boolean lcd) {
        if (price == null) {
            return "";
        }
        if (fractional && ticksPerPoint >= 16 && ticksPerPoint <= 128 && decimals > 0
                && Integer.bitCount(ticksPerPoint) == 1) {
            double v = price.getPrice();
            long whole = (long) Math.floor(Math.abs(v));
            long frac = Math.round((Math.abs(v) - whole) * ticksPerPoint);
            int width = String.valueOf(ticksPerPoint - 1).length();
            return (v < 0 ? "-" : "") + whole + "'" + String.format("%0" + width + "d", frac);
        }
        return format(price);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.math.BigDecimal;
import java.text.NumberFormat;

/** Price helpers that honour the tick size the user configured for a contract. */
public final class PriceUtils {

    private PriceUtils() {
    }

    /** The tick size set in the contract settings, or 0 when there is none. */
    private static double configuredTickSize(Tradable tradable) {
        if (tradable == null) {
            return 0;
        }
        String s = GUISettings.getContractSettings().getTickSize(tradable, true);
        if (s == null || s.trim().length() == 0) {
            return 0;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return d > 0 ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isTickSizeOverridden(Tradable tradable) {
        return configuredTickSize(tradable) > 0;
    }

    /** The configured tick size, else the contract's own. */
    public static double getTickSize(Tradable tradable) {
        double d = configuredTickSize(tradable);
        if (d > 0) {
            return d;
        }
        return tradable == null ? 0 : tradable.getTickSize();
    }

    /**
     * Moves the price onto the configured tick grid (rounding the given way); prices of contracts
     * without a configured tick size are returned as they are.
     */
    public static Price adjustToConfiguredTickSize(Price price, Tradable tradable, RoundingPreferences rounding,
                                                   boolean keepVolume) {
        double tick = configuredTickSize(tradable);
        if (price == null || tick <= 0) {
            return price;
        }
        double steps = price.getPrice() / tick;
        double rounded;
        if (rounding == RoundingPreferences.ROUND_UP) {
            rounded = Math.ceil(steps - 1e-9);
        } else if (rounding == RoundingPreferences.ROUND_DOWN) {
            rounded = Math.floor(steps + 1e-9);
        } else {
            rounded = Math.rint(steps);
        }
        return priceFor(tradable, clean(rounded * tick), keepVolume ? price.getVolume() : 0, rounding);
    }

    /** The price n ticks away (configured tick size when there is one). */
    public static Price addTicks(int ticks, Price price, Tradable tradable) {
        if (price == null) {
            return null;
        }
        double tick = configuredTickSize(tradable);
        if (tick <= 0) {
            return price.addTicks(ticks);
        }
        return priceFor(tradable, clean(price.getPrice() + ticks * tick), price.getVolume(),
                        RoundingPreferences.ROUND_NEAREST);
    }

    public static Price getAveragePrice(double averagePrice, Tradable tradable) {
        return priceFor(tradable, averagePrice, 0, RoundingPreferences.ROUND_NEAREST);
    }

    /** An average for buys is rounded up and for sells down (to the nearest tradable price). */
    public static Price getAveragePrice(double averagePrice, Tradable tradable, BuySell buySell) {
        RoundingPreferences r = buySell == BuySell.BUY ? RoundingPreferences.ROUND_UP
            : buySell == BuySell.SELL ? RoundingPreferences.ROUND_DOWN : RoundingPreferences.ROUND_NEAREST;
        return priceFor(tradable, averagePrice, 0, r);
    }

    /** The average with two more decimals than the tick size shows. */
    public static String getFormattedAveragePrice(double averagePrice, Tradable tradable) {
        int decimals = 2;
        double tick = getTickSize(tradable);
        if (tick > 0) {
            decimals = Math.max(0, new BigDecimal(Double.toString(tick)).stripTrailingZeros().scale()) + 2;
        }
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(Math.min(decimals, 8));
        nf.setMaximumFractionDigits(Math.min(decimals, 8));
        return nf.format(averagePrice);
    }

    /** The average with two more decimals than the tick size shows (the side does not change it). */
    public static String getFormattedAveragePrice(double averagePrice, Tradable tradable, BuySell buySell) {
        return getFormattedAveragePrice(averagePrice, tradable);
    }

    /**
     * A price format for the tradable on a tick grid of tickSize: the tradable's own format when
     * the tick is its own, otherwise a decimal format with that tick.
     */
    public static PriceFormat getMatchingPriceFormat(Tradable tradable, double tickSize, boolean decimal) {
        if (tradable == null || tickSize <= 0) {
            return null;
        }
        if (Math.abs(tradable.getTickSize() - tickSize) < 1e-11) {
            return tradable.getPriceFormat();
        }
        com.peltalor.api.Session session = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
            .getSession();
        if (session == null) {
            return tradable.getPriceFormat();
        }
        int ticksPerPoint = (int) Math.max(1, Math.round(1.0 / tickSize));
        return session.getRefDataManager().getPriceFormat(ticksPerPoint, tickSize);
    }

    private static Price priceFor(Tradable tradable, double value, int volume, RoundingPreferences rounding) {
        if (tradable == null) {
            return null;
        }
        PriceFormat pf = tradable.getPriceFormat();
        return pf == null ? null : pf.getPriceFor(value, volume, rounding);
    }

    private static double clean(double d) {
        return new BigDecimal(d).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}

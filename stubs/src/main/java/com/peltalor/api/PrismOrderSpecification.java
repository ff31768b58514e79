// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.HashMap;
import java.util.Map;

/** An order on a prism strategy, with its zone settings and per-leg overrides (keyed by tradable code). */
public class PrismOrderSpecification extends OrderSpecification {
    private final int depthLevel;
    private final int hotZoneSize;
    private final Map<String, Integer> hotRecalc;
    private final Map<String, Integer> coldRecalc;
    private final Map<String, Integer> offsetTicks;
    private final Map<String, Integer> volumeProtection;
    private final boolean hiddenInColdzone;
    private boolean suspendedWhileHung;

    public PrismOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, OrderType orderType, Price price,
            int lots, boolean inactive, int openClose, String reference, int depthLevel, int hotZoneSize,
            Map<String, Integer> hotRecalc, Map<String, Integer> coldRecalc, Map<String, Integer> offsetTicks,
            Map<String, Integer> volumeProtection, boolean hiddenInColdzone) {
        super(buySell, tradable, account, orderType, price, null, lots, inactive, openClose, null, reference);
        this.depthLevel = depthLevel;
        this.hotZoneSize = hotZoneSize;
        this.hotRecalc = copy(hotRecalc);
        this.coldRecalc = copy(coldRecalc);
        this.offsetTicks = copy(offsetTicks);
        this.volumeProtection = copy(volumeProtection);
        this.hiddenInColdzone = hiddenInColdzone;
    }

    private static Map<String, Integer> copy(Map<String, Integer> m) {
        return m == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(m);
    }

    public int getDepthLevel() { return depthLevel; }

    public int getHotZoneSize() { return hotZoneSize; }

    public Map<String, Integer> getHotRecalcValues() { return hotRecalc; }

    public Map<String, Integer> getColdRecalcValues() { return coldRecalc; }

    public Map<String, Integer> getOffsetTicksValues() { return offsetTicks; }

    public Map<String, Integer> getVolumeProtectionValues() { return volumeProtection; }

    public boolean isHiddenInColdzone() { return hiddenInColdzone; }

    public boolean isSuspendedWhileHung() { return suspendedWhileHung; }

    public void setSuspendedWhileHung(boolean b) { suspendedWhileHung = b; }
}

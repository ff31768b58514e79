// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Snapshot of a prism order, with its zone settings. */
public class PrismOrderInfo extends OrderInfo {
    protected int hotZoneSize;
    protected boolean hiddenInColdzone;
    protected boolean suspendWhileHung;

    protected java.util.Map<String, Integer> hotRecalc = new java.util.HashMap<String, Integer>();
    protected java.util.Map<String, Integer> coldRecalc = new java.util.HashMap<String, Integer>();
    protected java.util.Map<String, Integer> offsetTicks = new java.util.HashMap<String, Integer>();

    private static int forLeg(java.util.Map<String, Integer> m, Tradable t, int otherwise) {
        Integer v = t == null ? null : m.get(t.getCode());
        return v == null ? otherwise : v.intValue();
    }

    /** The order's hot-zone recalculation for a leg, or the given default when it has none. */
    public int getHotRecalcForLeg(Tradable t, int otherwise) { return forLeg(hotRecalc, t, otherwise); }

    public int getColdRecalcForLeg(Tradable t, int otherwise) { return forLeg(coldRecalc, t, otherwise); }

    public int getOffsetTicksForLeg(Tradable t, int otherwise) { return forLeg(offsetTicks, t, otherwise); }

    public int getHotZoneSize() { return hotZoneSize; }

    public boolean isHiddenInColdzone() { return hiddenInColdzone; }

    public boolean isSuspendWhileHung() { return suspendWhileHung; }

    public PrismOrderInfo clone() { return (PrismOrderInfo) super.clone(); }
}

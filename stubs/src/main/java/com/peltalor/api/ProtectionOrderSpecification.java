// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

/** An order with protection: up to three profit targets and a stop-loss (type 134). */
public class ProtectionOrderSpecification extends OrderSpecification {

    public enum StopType { STOP, TRAILING_STOP }

    /** One profit target: ticks from the fill, and the volume it takes. */
    public static class ProtectionTarget {
        private final int tick;
        private final int volume;

        public ProtectionTarget(int tick, int volume) {
            this.tick = tick;
            this.volume = volume;
        }

        public int getTick() { return tick; }

        public int getVolume() { return volume; }

        public int[] getProtectionTarget() { return new int[] {tick, volume}; }
    }

    private final StopType stopType;
    private final int lossLimit;
    private final List<ProtectionTarget> targets = new ArrayList<ProtectionTarget>();
    private int frequency;

    public ProtectionOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, OrderType orderType,
            Price price, int lots, boolean inactive, int openClose, String reference, StopType stopType, int lossLimit) {
        super(buySell, tradable, account, orderType, price, null, lots, inactive, openClose, null, reference);
        this.stopType = stopType;
        this.lossLimit = lossLimit;
    }

    public StopType getStopType() { return stopType; }

    /** Stop-loss distance in ticks from the fill. */
    public int getLossLimit() { return lossLimit; }

    public int getFrequency() { return frequency; }

    private int tickType;

    /** How targets are given: 0 price ticks, 1 (or more) other tick kinds the ticket defines. */
    public int getTickType() { return tickType; }

    public void setTickType(int t) { tickType = t; }

    public void setFrequency(int frequency) { this.frequency = frequency; }

    public void setProfitTarget1(int[] target) { setTarget(0, target); }

    public void setProfitTarget2(int[] target) { setTarget(1, target); }

    public void setProfitTarget3(int[] target) { setTarget(2, target); }

    private void setTarget(int index, int[] target) {
        ProtectionTarget t = new ProtectionTarget(target[0], target.length > 1 ? target[1] : 0);
        while (targets.size() <= index) {
            targets.add(null);
        }
        targets.set(index, t);
    }

    public int getNumbOfProfitTargets() {
        int n = 0;
        for (ProtectionTarget t : targets) {
            if (t != null) {
                n++;
            }
        }
        return n;
    }

    /** Target 1 to 3. */
    public ProtectionTarget getProtectionAttributeItem(int index) {
        return index >= 1 && index <= targets.size() ? targets.get(index - 1) : null;
    }
}

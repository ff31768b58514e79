// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Settings of a protection order: lock-ins and the loss order's type. */
public class ProtectionSpecification implements Cloneable {
    private boolean profitLockEnabled;
    private int profitLockIn;
    private boolean lossLockEnabled;
    private int lossLockIn;
    private int stopLimitDelta;
    private int lossProtectionOrderType = 3;

    public ProtectionSpecification() {
    }

    public ProtectionSpecification(int lossProtectionOrderType) {
        this.lossProtectionOrderType = lossProtectionOrderType;
    }

    public boolean isProfitLockEnabled() { return profitLockEnabled; }

    public void setProfitLockEnabled(boolean b) { profitLockEnabled = b; }

    public int getProfitLockIn() { return profitLockIn; }

    public void setProfitLockIn(int ticks) { profitLockIn = ticks; }

    public boolean isLossLockEnabled() { return lossLockEnabled; }

    public void setLossLockEnabled(boolean b) { lossLockEnabled = b; }

    public int getLossLockIn() { return lossLockIn; }

    public void setLossLockIn(int ticks) { lossLockIn = ticks; }

    public int getStopLimitDelta() { return stopLimitDelta; }

    public void setStopLimitDelta(int ticks) { stopLimitDelta = ticks; }

    /** Order type id used for the loss (stop) leg: 3 stop, 4 stop-limit. */
    public int getLossProtectionOrderType() { return lossProtectionOrderType; }

    public void setLossProtectionOrderType(int id) { lossProtectionOrderType = id; }

    /** Copies every setting from another specification. */
    public void setDefaultValues(ProtectionSpecification other) {
        if (other == null) {
            return;
        }
        profitLockEnabled = other.profitLockEnabled;
        profitLockIn = other.profitLockIn;
        lossLockEnabled = other.lossLockEnabled;
        lossLockIn = other.lossLockIn;
        stopLimitDelta = other.stopLimitDelta;
        lossProtectionOrderType = other.lossProtectionOrderType;
    }

    public ProtectionSpecification clone() {
        try {
            return (ProtectionSpecification) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

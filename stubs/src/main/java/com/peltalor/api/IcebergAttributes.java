// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** How an iceberg order shows its volume: a fixed clip, or a random clip between two sizes. */
public class IcebergAttributes {
    private final boolean fixedClipSize;
    private final int fixedClip;
    private final int minimumRandomClipSize;
    private final int maximumRandomClipSize;
    private final boolean limitFAS;

    public IcebergAttributes(boolean fixedClipSize, int fixedClip, int minimumRandomClipSize, int maximumRandomClipSize,
            boolean limitFAS) {
        this.fixedClipSize = fixedClipSize;
        this.fixedClip = fixedClip;
        this.minimumRandomClipSize = minimumRandomClipSize;
        this.maximumRandomClipSize = maximumRandomClipSize;
        this.limitFAS = limitFAS;
    }

    public boolean getIsFixedClipSize() { return fixedClipSize; }

    public int getFixedClipSize() { return fixedClip; }

    public int getMinimumRandomClipSize() { return minimumRandomClipSize; }

    public int getMaximumRandomClipSize() { return maximumRandomClipSize; }

    public boolean isLimitFAS() { return limitFAS; }
}

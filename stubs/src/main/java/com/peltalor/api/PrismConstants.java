// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Defaults for prism strategy legs. */
public final class PrismConstants {

    /** How a leg's volume is rounded after applying its ratio. */
    public enum VolumeRounding { Default, Up, Down, Nearest }

    public static final Boolean DEFAULT_PRINCIPAL = Boolean.FALSE;
    public static final Boolean DEFAULT_IMPLIED = Boolean.FALSE;

    private PrismConstants() {
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

/** Where a click-to-trade takes its lots from. */
public enum LotsType {
    /** The lots entered in the window (the order handler's lots). */
    LOTS_ENTERED("Entered lots"),
    /** The entire volume shown at the clicked price. */
    LOTS_ENTIRE("Entire volume");

    private final String displayName;

    LotsType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return displayName;
    }
}

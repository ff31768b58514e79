// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** A tradable name renderer for grids whose rows never expand: it shows the name without a drill-down mark. */
public class NoExpansionTradableNameRenderer extends TradableNameRenderer {
}

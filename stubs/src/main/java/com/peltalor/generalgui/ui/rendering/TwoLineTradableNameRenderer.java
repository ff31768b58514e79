// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** The tradable name renderer of the two-line grids. */
public class TwoLineTradableNameRenderer extends TradableNameRenderer {
}

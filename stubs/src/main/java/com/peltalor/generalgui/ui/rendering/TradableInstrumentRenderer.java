// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** Renders one part of a tradable's name (exchange, instrument, type or maturity) given as text. */
public class TradableInstrumentRenderer extends TradableNameRenderer {
}

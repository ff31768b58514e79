// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

/** A trading tool whose windows open on the desktop (every {@link AbstractTradingTool} is one). */
public interface DesktopTradingTool extends TradingTool {
}

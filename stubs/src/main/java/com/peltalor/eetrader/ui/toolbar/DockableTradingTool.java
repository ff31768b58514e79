// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import javax.swing.Action;

import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;

/** A trading tool whose window can be embedded (docked) in another window. */
public interface DockableTradingTool extends TradingTool {

    /** The action that embeds the tool's window in the owner, or takes it out again. */
    Action getEmbedAction(DockAreaOwner owner);
}

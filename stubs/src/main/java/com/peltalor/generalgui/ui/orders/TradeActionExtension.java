// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.swingext.TimerPanel;

/** A trade action that is a window (a ticket) and follows the deactivation of a tabbed container. */
public interface TradeActionExtension extends TradeAction {

    void addComponentDeactivatePropertyListeners(TimerPanel container);

    void removeComponentDeactivatePropertyListeners(TimerPanel container);
}

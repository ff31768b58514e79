// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.TickerTool (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.settings.GUIColor;

/** Base of the ticker tools (list ticker, scroll ticker): a trading tool with colours of its own. */
public abstract class TickerTool extends AbstractTradingTool {

    protected TickerTool() {
        super();
    }

    /** @param inMenu whether the tool is offered in the tools menu */
    protected TickerTool(boolean inMenu) {
        super(inMenu);
    }

    @Override
    public GUIColor[] getColors() {
        return new GUIColor[0];
    }
}

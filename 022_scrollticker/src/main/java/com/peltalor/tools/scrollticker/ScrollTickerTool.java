/*
 * Opens scroll ticker windows. activate() builds and shows a new ScrollTickerWindow on every call.
 * activate(TradingContext) calls it and then adds each commodity of the context; a null context or
 * a null commodity list adds nothing.
 */
package com.peltalor.tools.scrollticker;

import com.peltalor.api.Commodity;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.TickerTool;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The scroll ticker tool: each activation opens a new scroll ticker window, subscribed to the
 * commodities of the context.
 */
public class ScrollTickerTool extends TickerTool {

    public static final String TOOL_NAME = "ScrollTicker";

    public ScrollTickerTool() {
        super(true);
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public ManagedWindow activate() {
        ScrollTickerWindow window = new ScrollTickerWindow(this);
        window.setVisible(true);
        return window;
    }

    public ManagedWindow activate(TradingContext cxt) {
        // The cast holds because activate() always returns a ScrollTickerWindow.
        ScrollTickerWindow window = (ScrollTickerWindow) activate();
        if (cxt != null && cxt.getCommodities() != null) {
            for (Commodity commodity : cxt.getCommodities()) {
                window.addCommodity(commodity);
            }
        }
        return window;
    }
}

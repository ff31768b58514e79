package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;

import javax.swing.JComponent;

/**
 * In single ticket mode, when a trading tab component holder is activated,
 * points the TradeTicketModel at that tab's order handler.
 */
public class TabEventHandler implements TabbableComponent.TabEventListener {

    private TradeTicketModel ticketModel;

    public TabEventHandler(TradeTicketModel model) {
        ticketModel = model;
    }

    @Override
	public void componentActivated(JComponent c, boolean active) {
        // Only activations matter, and only in single ticket mode. Other component types are
        // ignored.
        if (active && StaticTicketModel.getInstance().isSingleTicket() && c instanceof TradingTabComponentHolder) {
            TradingTabComponentHolder compHolder = (TradingTabComponentHolder) c;
            ticketModel.setMaster(compHolder.getOrderHandler());
        }
    }

}

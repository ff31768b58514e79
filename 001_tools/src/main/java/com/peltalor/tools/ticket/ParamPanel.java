package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

import javax.swing.JComponent;

/**
 * Part of the trade ticket to capture order type specifics. Will get passed in the current {@link com.peltalor.api.OrderType} and the current {@link TradeTicketModel}
 * 
 */
public interface ParamPanel
{

    /**
     * Method which will get passed in the current {@link OrderType} and the current {@link TradeTicketModel}
     * In general this method gets called at the creation of the panel and whenever the {@link OrderType} changes
     * @param t The current OrderType
     * @param model The ticket model
     * @return The component for the paramter part of the GUI
     */
    JComponent createControl(OrderType t, TradeTicketModel model);

}

/*
 * Red label that shows a warning while the ticket's lots exceed its max lots and is empty
 * otherwise. It listens only to the maxLots and lots properties, refreshing its text on each
 * change, and dispose removes both registrations.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * This displays a warning as the number of actual lots placed goes over the
 * max lots.
 */
public class BrokerInterventionErrorLabel extends JLabel implements PropertyChangeListener, Disposable
{
    private TradeTicketModel ticketModel;

    public BrokerInterventionErrorLabel(TradeTicketModel ticketModel)
    {
        this.ticketModel = ticketModel;
        ticketModel.addPropertyChangeListener("maxLots", this);
        ticketModel.addPropertyChangeListener("lots", this);
        setForeground(Color.RED.darker());
    }

    /**
     * Sets the text
     */
    private void setText()
    {
        // Strictly greater: lots equal to max lots, such as 10 of 10, shows no warning, while 11
        // of 10 does.
        if (this.ticketModel.getLots() > this.ticketModel.getMaxLots())
        {
            setText("Order will exceed maximum lots");
        }
        else
        {
            setText("");
        }

    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent arg0)
    {
        // The text is set only here, so the label stays empty until the first maxLots or lots
        // change.
        setText();
    }

    /**
     * @see com.peltalor.util.Disposable#dispose()
     */
    @Override
    public void dispose()
    {
        ticketModel.removePropertyChangeListener("maxLots", this);
        ticketModel.removePropertyChangeListener("lots", this);
    }

}

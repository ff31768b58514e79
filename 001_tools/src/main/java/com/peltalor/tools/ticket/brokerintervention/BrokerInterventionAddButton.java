/*
 * Add button that enables itself only while the ticket may take another order specification, and
 * asks the action panel to add a row when clicked. It listens to ticket-model property changes and
 * to the spec list's data events, recomputing its enabled state on each. That state is first
 * computed when one of these events arrives, not in the constructor.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This is the "Add" button for the BrokerIntervention.
 */
public class BrokerInterventionAddButton extends JButton implements PropertyChangeListener, ActionListener, ListDataListener
{
    private TradeTicketModel ticketModel;
    
    private BrokerInterventionActionPanel panel;

    public BrokerInterventionAddButton(TradeTicketModel model, BrokerInterventionActionPanel panel)
    {
        this.ticketModel = model;
        this.panel = panel;
        model.addPropertyChangeListener("maxLots", this);
        model.getBrokerInterventionOrderSpecs().addListDataListener(this);
        addActionListener(this);
        
        setIcon(ImageManager.getImageIcon(this.getClass(), "/com/peltalor/generalgui/images/add.gif"));
        setBackground(Color.GREEN);
        setText("Add");
        model.addPropertyChangeListener(this);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Row handling, including detaching the grid's selection listener, lives in the panel's
        // addRow.
        this.panel.addRow();
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        updateEnableState();
    }

    /**
     * Disabled when the spec list already holds more than 3 entries or the ticket's lots have
     * reached its max lots; for example with max lots 10, lots 10 disables it, while lots 7 leaves
     * it enabled if the list has at most 3 entries.
     */
    private void updateEnableState()
    {
        boolean enable = true;
        if (this.ticketModel.getBrokerInterventionOrderSpecs().getSize() > 3)
        {
            enable = false;
        }
        if (this.ticketModel.getLots() >= this.ticketModel.getMaxLots())
        {
            enable = false;
        }
        setEnabled(enable);
    }

    /**
     * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
     */
    @Override
    public void intervalAdded(ListDataEvent e)
    {
        // Adding or removing specs changes the list size that updateEnableState checks.
        updateEnableState();
    }

    /**
     * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
     */
    @Override
    public void intervalRemoved(ListDataEvent e)
    {
        updateEnableState();
    }

    /**
     * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
     */
    @Override
    public void contentsChanged(ListDataEvent e)
    {
        updateEnableState();
    }

}

/*
 * Button that fills the ticket's lots up to its max lots, labelled with how many lots remain. It
 * refreshes label, color, icon and enabled state whenever the ticket's maxLots or lots change.
 * When lots are already entered, a click first asks the action panel to add a row and then sets
 * lots to max lots; with no lots entered it only sets them.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * This adds the remaining quantity to the broker intervention cancels.
 */
public class BrokerInterventionRemainingButton extends JButton implements ActionListener, PropertyChangeListener,
    Disposable
{

    private TradeTicketModel ticketModel;

    private Color defaultBackgroud;

    private BrokerInterventionActionPanel panel;

    private static final Icon ADD_ICON =
        ImageManager.getImageIcon(BrokerInterventionRemainingButton.class,
            "/com/peltalor/generalgui/images/add.gif");

    public BrokerInterventionRemainingButton(TradeTicketModel model, BrokerInterventionActionPanel panel)
    {
        this.ticketModel = model;
        this.panel = panel;
        model.addPropertyChangeListener("maxLots", this);
        model.addPropertyChangeListener("lots", this);
        addActionListener(this);
        // The look-and-feel background is saved so the Set Remaining state can restore it after
        // the green Add Remaining state.
        defaultBackgroud = this.getBackground();
        setText();
    }

    /**
     * Sets the text of the button.
     */
    private void setText()
    {
        boolean enable = true;
        // Remaining is max lots minus lots: max 10 with lots 4 gives 6 and shows Add Remaining 6
        // in green; lots 0 shows Set Remaining 10; lots 10 shows Complete; lots 12 shows Add
        // Remaining -2, disabled.
        int remaining = this.ticketModel.getMaxLots() - this.ticketModel.getLots();
        if (remaining == 0)
        {
            enable = false;
            this.setText("Complete");
        }
        else if (remaining < 0)
        {
            enable = false;
            this.setText("Add Remaining " + remaining);
        }
        else if (this.ticketModel.getLots() != 0)
        {
            this.setText("Add Remaining " + remaining);
            setBackground(Color.GREEN);
            this.setIcon(ADD_ICON);
        }
        else
        {
            this.setText("Set Remaining " + remaining);
            this.setBackground(defaultBackgroud);
            this.setIcon(null);
        }
        // Apart from the text, the button is also disabled once the spec list holds more than 3
        // entries or lots reach max lots.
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
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // addRow runs before setLots, so the panel passes on the lots already entered before the
        // ticket's lots change.
        if (this.ticketModel.getLots() != 0)
        {
            this.panel.addRow();
        }
        this.ticketModel.setLots(this.ticketModel.getMaxLots());
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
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

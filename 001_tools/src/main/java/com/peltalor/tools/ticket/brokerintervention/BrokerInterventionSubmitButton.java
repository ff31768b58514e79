/*
 * Submit button whose label shows the broker intervention volume the ticket reports as specified,
 * enabled only while the ticket reports the intervention complete. It refreshes on maxLots and
 * lots changes. A click submits through the table model using its current row, then terminates the
 * ticket if close-after-action is set.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.api.BuySell;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

public class BrokerInterventionSubmitButton extends JButton implements ActionListener, PropertyChangeListener,
    Disposable
{

    private TradeTicketModel ticketModel;

    private BrokerInterventionTableModel tableModel;

    public BrokerInterventionSubmitButton(TradeTicketModel model, BrokerInterventionTableModel tableModel)
    {
        this.ticketModel = model;
        this.tableModel = tableModel;
        model.addPropertyChangeListener("maxLots", this);
        model.addPropertyChangeListener("lots", this);
        addActionListener(this);
        setText();
    }

    /**
     * Sets the text of the button.
     */
    private void setText()
    {
        int lots = ticketModel.getBrokerInterventionVolumeSpecified();
        setText("Submit " + (lots));
        if (ticketModel.isBrokerInterventionComplete())
        {
            // Enabled color follows the order side: blue for BUY, red otherwise; gray when
            // disabled.
            setBackground(ticketModel.getOrder().getBuySell() == BuySell.BUY ? new Color(100, 100, 255)
                : Color.RED);
            setEnabled(true);
        }
        else
        {
            setEnabled(false);
            setBackground(Color.GRAY);
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Submission goes through the table model, which detaches its list while the ticket model
        // processes the specs.
        tableModel.submit(tableModel.getCurrentRow());
        if (ticketModel.getCloseAfterAction())
        {
            ticketModel.terminate();
        }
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

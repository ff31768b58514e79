/*
 * Binds a lots spinner to a TradeTicketModel. It registers as the model's listener, shows the
 * model's lots, and caps its LotsDocument at the model's maximum. As model properties change, it
 * keeps that cap and the arrow buttons current. dispose drops the model listener and clears the
 * order handler.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TicketLotsSpinner extends LotsSpinnerWithBigButtons implements AmendableComponent, PropertyChangeListener {

    private TradeTicketModel model;
    private LotsDocument document;

    public TicketLotsSpinner(TradeTicketModel model, boolean hooverSensitive, int tabOrder) {
        super(model, hooverSensitive);
        this.setValues(tabOrder, model);

       this.document.setMaxValue(this.model.getMaxLots());
    }


    private void setValues(final int tabOrder, final TradeTicketModel model) {
        this.tabOrder = tabOrder;
        this.model = model;
        this.model.addPropertyChangeListener(this);
        this.setValue(this.model.getLots());
        // The superclass text component must use a LotsDocument, otherwise this cast throws
        // ClassCastException.
        this.document = (LotsDocument) this.getTextComponent().getDocument();
        this.document.setMaxValue(this.model.getMaxLots());
    }

    public int getTabOrder() {
        return this.tabOrder;
    }

    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("selectedTradable")) {
            setTradable((Tradable) evt.getNewValue());
        }

        if (evt.getPropertyName().equals("lots")) {
            document.setMaxValue(model.getMaxLots());
        }

        if (evt.getPropertyName().equals("maxLots")) {
            document.setMaxValue(model.getMaxLots());
        }

        // disable spinner buttons at limits
        setEnableStateOnSpinners();
        super.propertyChange(evt);
    }

    private void setEnableStateOnSpinners() {
        // Up is allowed only below the maximum and down only above zero, and neither while the
        // spinner is disabled; lots 10 with a maximum of 10 disables up.
        setUpEnabled(this.isEnabled() && (model.getLots() < model.getMaxLots()));
        setDownEnabled(this.isEnabled() && (model.getLots() > 0));
    }

    public void dispose() {
        model.removePropertyChangeListener(this);
        this.setOrderHandler(null);
    }
}

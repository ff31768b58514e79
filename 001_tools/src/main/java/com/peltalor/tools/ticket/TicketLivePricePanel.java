package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.TrackingPrice;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A class which builds a specialised LivePricePanel for the ticket.
 */
public class TicketLivePricePanel extends LivePricePanel implements PropertyChangeListener, AmendableComponent {

    private TradeTicketModel model;

    public TicketLivePricePanel(boolean impliedsEnabled, boolean trackingEnabled, TradeTicketModel model) {
        // A null model falls back to TrackingPrice.NONE for the panel, but propertyChange below
        // still uses model without a null check.
        super(impliedsEnabled, trackingEnabled, (model != null ? model.getTrackingPrice() : TrackingPrice.NONE));
        this.model = model;

        // The panel listens to its own property events, so hover and tracker choices made in the
        // superclass get forwarded to the model.
        this.addPropertyChangeListener(this);
    }

    public int getTabOrder() {
        return -1;
    }

    public String getName() {
        return "TicketLivePricePanel";
    }

    @Override
    public void dispose() {
        // Removes the self-listener added in the constructor before the superclass tears the panel
        // down.
        this.removePropertyChangeListener(this);
        super.dispose();
    }

    public void propertyChange(PropertyChangeEvent evt) {

        final String propertyName = evt.getPropertyName();

        // user has hovered over a level or quote
        if (propertyName.equals("priceSelected")) {
            Price p = (Price) evt.getNewValue();
            // user has got his mouse off a quote
            if (p == null) {
                // default to zero
                if (model.getSelectedTradable() != null) {
                    // Moving off a quote puts a zero price into the model. With no selected
                    // tradable, null is passed on instead.
                    p = model.getSelectedTradable().getPriceFormat().getPriceFor(0.0);
                }
            }
            // Only price index 0 is driven by hovering.
            model.setPrice(0, p);
        }
        // user has selected a tracking price
        else if (propertyName.equals("trackerSelected")) {
            model.setTrackingPrice((TrackingPrice) evt.getNewValue());
        }
    }
}

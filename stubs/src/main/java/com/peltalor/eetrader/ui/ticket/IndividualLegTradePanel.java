// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.ticket;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * A trade panel that, for a strategy, also has one price field per leg (block and cross trades of
 * strategies carry the leg prices). For an outright it is a plain trade panel.
 */
public class IndividualLegTradePanel extends TradePanel {

    private static final long serialVersionUID = 1L;

    private final JPanel legPanel = new JPanel(new GridLayout(0, 1));
    private final List<PriceField> legFields = new ArrayList<PriceField>();
    private final List<Price> legPrices = new ArrayList<Price>();

    public IndividualLegTradePanel(ResourceBundle ticketBundle, OrderHandler orderHandler) {
        super(ticketBundle, orderHandler, true);
        legPanel.setBorder(BorderFactory.createTitledBorder(text("Legs", "Leg prices")));
        centre.add(legPanel, java.awt.BorderLayout.CENTER);
        buildLegs();
    }

    public void setTradable(Tradable tradable) {
        this.tradable = tradable;
        buildLegs();
        super.setTradable(tradable);
    }

    private void buildLegs() {
        legPanel.removeAll();
        legFields.clear();
        legPrices.clear();
        if (tradable instanceof Strategy) {
            List<StrategyLeg> legs = ((Strategy) tradable).getLegs();
            for (int i = 0; i < legs.size(); i++) {
                final int index = i;
                StrategyLeg leg = legs.get(i);
                Tradable legTradable = leg.getTradable();
                String name = legTradable == null ? "Leg " + (i + 1) : legTradable.getShortDisplayName();
                PriceField f = new PriceField(name, new PriceField.Listener() {
                    public void priceEntered(PriceField field, Price price) {
                        setLegPrice(index, price);
                    }
                });
                f.setTradable(legTradable);
                legFields.add(f);
                legPrices.add(null);
                legPanel.add(f);
            }
        }
        legPanel.setVisible(!legFields.isEmpty());
        revalidate();
        repaint();
    }

    /** Sets the price of leg index (0 based). */
    public void setLegPrice(int index, Price price) {
        if (index < 0 || index >= legPrices.size()) {
            return;
        }
        legPrices.set(index, price);
        legFields.get(index).showPrice(price);
        fireChange();
    }

    /** The leg prices, one a leg in the strategy's order (null where none was entered). */
    public List<Price> getLegPrices() {
        return new ArrayList<Price>(legPrices);
    }

    /** True when every leg has a price (always true for an outright). */
    public boolean isLegPricesComplete() {
        for (Price p : legPrices) {
            if (p == null) {
                return false;
            }
        }
        return true;
    }
}

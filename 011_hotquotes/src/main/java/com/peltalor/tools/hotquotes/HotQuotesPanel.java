/*
 * A hot quotes tab: a contract table panel with a one-line and a two-line grid over the same
 * tradables, plus a toggle between aggregated and non-aggregated order depth. When the toggle is
 * selected, order depth is non-aggregated. Its listener pushes the mode into both grids and into
 * the shared trade initiators, and its state is saved and restored under the preference key
 * IsAggregate. The toggle is visible only while the tradable list holds a tradable from a MATBA
 * exchange, and it is rechecked whenever that list gains or loses entries.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.hotquotes.tradeinitiators.HQHitTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQTakeTradeInitiator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.event.ListDataEvent;
import javax.swing.table.TableColumn;

public class HotQuotesPanel extends ContractTablePanel {
    
    /**
     * When this toggle is selected, order depth is non-aggregated.
     */
    private AbstractButton aggregateButton;
    
    public HotQuotesPanel(OrderHandler orderHandler, ContractTableTool tool) {

        // set panel
        super(orderHandler, tool, SelectorTreeModel.SelectorType.ALL);

        // create the grids.
        this.oneLineGrid = new HotQuotesGrid(tradableMappedListModel, tool, this, orderHandler);
        
        // Both grids must exist before initialise, which loads the grids and the tabs.
        this.twoLineGrid = new TwoLineHotQuotesGrid(tradableMappedListModel, this, tool);
        
        // call initalise to load grids and tabs
        initialise();
        
        // The toggle is created only after initialise has run and is added to the left bar last.
        createAggregateButton();
        leftBar.add(aggregateButton);
        
    }
    
    @Override
    public void loadState(Preferences node) throws BackingStoreException {  
        super.loadState(node);
        
        // The stored flag is the toggle's selected state, so true means non-aggregated; setting it
        // fires the item listener whenever the state actually changes.
        if (aggregateButton != null) {
            aggregateButton.setSelected(node.getBoolean("IsAggregate", false));
        }
    }
    
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        
        if (aggregateButton != null) {
            node.putBoolean("IsAggregate", aggregateButton.isSelected());
        }
    }
    
    /**
     * Inverts the toggle, since selected means non-aggregated; with no button it reports
     * aggregated.
     */
    public boolean isAggregate() {
        boolean isAggregate = true;
        if (aggregateButton != null) {
            isAggregate = !aggregateButton.isSelected();
        }
        
        return isAggregate;
    }
    
    @Override
    public void intervalAdded(ListDataEvent e) {
        // Events from any other list model are ignored and not passed to super; after a change to
        // tradableList, the toggle's visibility is rechecked.
        if(e.getSource() == tradableList) {
            super.intervalAdded(e);
            checkAggregateButton();
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        if(e.getSource() == tradableList) {
            super.intervalRemoved(e);
            checkAggregateButton();
        }
    }
    
    /**
     * The ten initiators are static singletons, so this flag applies to every panel that uses
     * them, not only to this one.
     */
    protected void setTradeInitiators(boolean isAggregate) {
        HQLeftClickOfferPriceTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQLeftClickOfferVolumeTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQRightClickOfferPriceTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQRightClickOfferVolumeTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQLeftClickBidPriceTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQLeftClickBidVolumeTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQRightClickBidPriceTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQRightClickBidVolumeTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQTakeTradeInitiator.INSTANCE.setAggregate(isAggregate);
        HQHitTradeInitiator.INSTANCE.setAggregate(isAggregate);
    }
    
    private void setAggregatedOrderDepth(boolean cond) {
        oneLineGrid.setAggregatedOrderDepth(cond);
        twoLineGrid.setAggregatedOrderDepth(cond);
    }

    private void createAggregateButton() {
        this.aggregateButton = new JToggleButton();
        aggregateButton.setToolTipText(compBundle.getString("tt_nonaggregated_orders"));
        // When selected, both grids and the initiators switch to non-aggregated depth and the
        // tooltip shows the aggregated text. When deselected, aggregated mode returns and the firm
        // ID columns are dropped from the one-line grid only.
        aggregateButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                setAggregatedOrderDepth(!aggregateButton.isSelected());
                if (aggregateButton.isSelected()) {
                    aggregateButton.setToolTipText(compBundle.getString("tt_aggregated_orders"));
                    setTradeInitiators(false);
                } else {
                    aggregateButton.setToolTipText(compBundle.getString("tt_nonaggregated_orders"));
                    setTradeInitiators(true);
                    
                    // Remove firm id visibility
                    removeFirmIDColumns();
                }
            }
        });     
        
        ButtonUtils.configureRolloverButton(aggregateButton, ImageManager.getLocalizedImageIcon(compBundle, "OrderDepth_image"));
        // A new toggle starts unselected, so this fires the listener only when the tool is set to
        // non-aggregated; otherwise the grids and initiators are left untouched here.
        aggregateButton.setSelected(tool.isNonAggregated());
        
        // Check if necessary to Hide Aggregate button
        checkAggregateButton();
    }
    
    private void removeFirmIDColumns() {
        ArrayList<TableColumn> columns = oneLineGrid.getScrollableColumns();
        // The loop walks backwards so that removing by index does not shift columns it has not yet
        // visited. For [Bid, BidFirmID, OfferFirmID, Offer], index 3 stays, indexes 2 and 1 are
        // removed, and [Bid, Offer] is left.
        for (int i = columns.size()-1 ; i >= 0 ; i--) {
            TableColumn column = columns.get(i);
            if ("BidFirmID".equals(column.getIdentifier()) || "OfferFirmID".equals(column.getIdentifier())) {
                columns.remove(i);
            }
        }
        
        // The edited list is handed back so the grid applies it.
        oneLineGrid.setScrollableColumns(columns);
    }
    
    private void checkAggregateButton() {
        boolean isVisible = false;
        // The loop stops at the first MATBA tradable and skips null tradables and those with no
        // exchange; an empty list leaves the toggle hidden.
        for (int i = 0; i < tradableList.getSize(); i++) {
            Tradable tradable = (Tradable) tradableList.getElementAt(i);
            if (tradable != null) {   
                Exchange exchange = tradable.getExchange();
                if (exchange != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.MATBA) {
                    isVisible = true;
                    break;
                }
            }
        }
        
        aggregateButton.setVisible(isVisible);
    }
    
    public String getHelpId() {
        return HotQuotesFrame.HELP_ID;
    }

    @Override
    public void dispose() {
        super.dispose();
    }
    
}

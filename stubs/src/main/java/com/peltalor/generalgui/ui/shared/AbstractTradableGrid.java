// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;

import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * A grid of tradables that trades on clicks: a left or right click on a cell asks the subclass for
 * the trade initiator of that cell, selects the row's tradable in the order handler and activates
 * the initiator's trade action at the cell's price.
 */
public abstract class AbstractTradableGrid extends Grid {

    private static final Logger logger = Logger.getLogger(AbstractTradableGrid.class);

    private OrderHandler orderHandler;
    private TradeAction overridingTradeAction;

    public AbstractTradableGrid(GridDefinition definition, TableModel model) {
        super(definition, model);
        addGridListener(new GridListener() {
            public void gridRowSelectionChanged(GridEvent evt) {
                handleGridRowSelectionChange(evt);
            }

            public void gridFocusCellChanged(GridEvent evt) {
            }

            public void gridActiveCellChanged(GridEvent evt) {
            }

            public void gridCellClicked(GridEvent evt) {
            }

            public void gridCellDoubleClicked(GridEvent evt) {
            }
        });
    }

    /** Left and right clicks on a cell trade through handleGridClick. */
    /** Cell clicks reach handleCellClick (the Grid calls it only when asked to). */
    protected boolean isCellClickHookEnabled() {
        return true;
    }

    protected void handleCellClick(GridEvent evt) {
        super.handleCellClick(evt);
        if (evt.getType() == GridEvent.LEFT_CLICK || evt.getType() == GridEvent.RIGHT_CLICK) {
            handleGridClick(evt.getModelRow(), evt.getModelColumn(), evt.getType() == GridEvent.RIGHT_CLICK);
        }
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    /** An action (e.g. a docked ticket) that takes every click instead of the initiators' actions. */
    public void setTradeAction(TradeAction action) {
        this.overridingTradeAction = action;
    }

    public TradeAction getTradeAction() {
        return overridingTradeAction;
    }

    /** The model's initiator for a left click on the cell (null when it has none). */
    protected TradeInitiator getLeftClickTradeInitiator(int modelRow, int modelColumn) {
        TableModel m = super.getModel();
        return m instanceof AbstractTradableTableModel
            ? ((AbstractTradableTableModel) m).getLeftClickTradeInitiator(modelRow, modelColumn) : null;
    }

    /** The model's initiator for a right click on the cell (null when it has none). */
    protected TradeInitiator getRightClickTradeInitiator(int modelRow, int modelColumn) {
        TableModel m = super.getModel();
        return m instanceof AbstractTradableTableModel
            ? ((AbstractTradableTableModel) m).getRightClickTradeInitiator(modelRow, modelColumn) : null;
    }

    /** The price ticker to show on a cell, or null for none. */
    protected PriceTicker.TickerType getTickerType(int row, int column) {
        return null;
    }

    protected void handleGridRowSelectionChange(GridEvent evt) {
        if (orderHandler == null || getSelectedRow() < 0) {
            return;
        }
        Tradable t = getTradableAt(viewRowToModelRow(getSelectedRow()), 0);
        if (t != null) {
            orderHandler.setSelectedTradable(t);
        }
    }

    protected boolean isMenuAvailable(int viewRow, int viewCol) {
        return true;
    }

    /** The tradable shown at the cell (from an AbstractTradableTableModel), or null. */
    protected Tradable getTradableAt(int modelRow, int modelColumn) {
        TableModel m = getModel();
        if (m instanceof AbstractTradableTableModel && modelRow >= 0) {
            return ((AbstractTradableTableModel) m).getTradable(modelRow, modelColumn);
        }
        return null;
    }

    /** Trades on a click: the cell's initiator makes the trade action for the cell's price. */
    protected void handleGridClick(int modelRow, int modelColumn, boolean right) {
        if (orderHandler == null || modelRow < 0 || modelColumn < 0) {
            return;
        }
        TradeInitiator initiator = right ? getRightClickTradeInitiator(modelRow, modelColumn)
            : getLeftClickTradeInitiator(modelRow, modelColumn);
        if (initiator == null) {
            return;
        }
        Tradable tradable = getTradableAt(modelRow, modelColumn);
        if (tradable != null) {
            orderHandler.setSelectedTradable(tradable);
        }
        Object value = getModel().getValueAt(modelRow, modelColumn);
        Price price = value instanceof Price ? (Price) value : null;
        TradeAction action = overridingTradeAction;
        if (action == null) {
            action = initiator.getTradeAction(orderHandler, price);
        } else {
            action.populate(orderHandler, initiator, price);
        }
        try {
            action.activate(DesktopController.getInstance().getActiveDesktop());
        } catch (OrderException e) {
            logger.warn("trade failed", e);
            message(e.getLocalizedMessage());
        }
    }

    /** Tells the user something (a dialog over the grid). */
    protected void message(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    /** The grid font the user chose in the display settings. */
    public Font getDefaultFontFromSettings() {
        return GUISettings.getDisplaySettings().getDefaultFont();
    }

    public void dispose() {
        orderHandler = null;
        overridingTradeAction = null;
    }

    /** The grid's model: every tradable grid shows an AbstractTradableTableModel. */
    public AbstractTradableTableModel getModel() {
        return (AbstractTradableTableModel) super.getModel();
    }

    /** The tradable of the (first) selected row, or null when no row is selected. */
    public Tradable getSelectedTradable() {
        int row = getSelectedRow();
        return row < 0 ? null : getTradableAt(viewRowToModelRow(row), 0);
    }

    /** Selects the row showing the tradable; null (or a tradable not shown) clears the selection. */
    public void setSelectedTradable(Tradable tradable) {
        AbstractTradableTableModel m = getModel();
        for (int row = 0; tradable != null && row < m.getRowCount(); row++) {
            if (m.getTradable(row) == tradable) {
                setSelectedRow(modelRowToViewRow(row));
                return;
            }
        }
        clearRowSelection();
    }
}

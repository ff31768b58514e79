// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.ContractTableGrid (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.util.MappedListModel;

/**
 * The one-line grid of a contract table: one row per tradable of the panel's list. A left or
 * right click on a price or volume cell trades through the column's trade initiator (or the docked
 * ticket); a click in the first column expands the row into depth rows; a right click where no
 * initiator is set opens the tradable's context menu (a working-order cell's click goes to the grid).
 */
public abstract class ContractTableGrid extends AbstractTradableGrid {

    private static final long serialVersionUID = 1L;

    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** The grid's colour rule (the one named in the grid definition, or a new one). */
    protected ContractTableColorRule colorRule;
    protected ContractTablePanel contractTablePanel;
    protected ContractTableTool tool;
    protected OrderHandler orderHandler;
    /** A docked ticket that takes the clicks instead of the initiators' actions. */
    protected TradeAction overridingTradeAction;
    /** The context menu, built on first use. */
    protected JPopupMenu popupMenu;
    protected ListModel tradables;
    private final String gridName;

    public ContractTableGrid(MappedListModel tradables, ContractTableTool tool, ContractTablePanel panel,
            OrderHandler orderHandler, GridDefinition definition, String name, AbstractContractTableModel model) {
        this(definition, model, tradables, panel, tool, orderHandler, name);
    }

    protected ContractTableGrid(GridDefinition definition, AbstractContractTableModel model, ListModel tradables,
            ContractTablePanel panel, ContractTableTool tool, OrderHandler orderHandler, String name) {
        super(definition, model);
        this.tradables = tradables;
        this.contractTablePanel = panel;
        this.tool = tool;
        this.gridName = name;
        ContractTableColorRule rule = super.colorRule instanceof ContractTableColorRule
                ? (ContractTableColorRule) super.colorRule : new ContractTableColorRule();
        this.colorRule = rule;
        setColorRule(rule);
        if (orderHandler != null) {
            setOrderHandler(orderHandler);
        }
    }

    /** The key the grid's state is stored under. */
    public String getGridName() {
        return gridName;
    }

    public AbstractContractTableModel getContractTableModel() {
        return getModel() instanceof AbstractContractTableModel ? (AbstractContractTableModel) getModel() : null;
    }

    public ContractTablePanel getContractTablePanel() {
        return contractTablePanel;
    }

    @Override
    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
        super.setOrderHandler(orderHandler);
    }

    @Override
    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    @Override
    public void setTradeAction(TradeAction action) {
        this.overridingTradeAction = action;
        super.setTradeAction(action);
    }

    public void setAggregatedOrderDepth(boolean aggregated) {
        AbstractContractTableModel m = getContractTableModel();
        if (m != null) {
            m.setAggregatedOrderDepth(aggregated);
        }
    }

    public void setImpliedPrices(boolean implied) {
        AbstractContractTableModel m = getContractTableModel();
        if (m != null) {
            m.setImpliedPrices(implied);
        }
    }

    /** The model row of the active (selected) cell, -1 when none. */
    public int getActiveCellRow() {
        int row = getSelectedRow();
        return row < 0 ? -1 : viewRowToModelRow(row);
    }

    /** Whether the column (by model column name) may be shown; all by default. */
    public boolean isColumnEnabled(Object name) {
        return true;
    }

    // ------------------------------------------------------------------ hooks of the subclasses

    protected int getBidPriceColumn() {
        return -1;
    }

    protected int getOfferPriceColumn() {
        return -1;
    }

    protected int getBidVolumeColumn() {
        return -1;
    }

    protected int getOfferVolumeColumn() {
        return -1;
    }

    /** Whether the model column is the last traded price column. */
    protected boolean isLastColumn(int modelColumn) {
        return false;
    }

    // ------------------------------------------------------------------ clicks

    @Override
    protected TradeInitiator getLeftClickTradeInitiator(int modelRow, int modelColumn) {
        AbstractContractTableModel m = getContractTableModel();
        return m == null ? null : m.getLeftClickTradeInitiator(modelRow, modelColumn);
    }

    @Override
    protected TradeInitiator getRightClickTradeInitiator(int modelRow, int modelColumn) {
        AbstractContractTableModel m = getContractTableModel();
        return m == null ? null : m.getRightClickTradeInitiator(modelRow, modelColumn);
    }

    @Override
    protected void handleCellClick(GridEvent evt) {
        int row = evt.getModelRow();
        int col = evt.getModelColumn();
        if (evt.getType() == GridEvent.RIGHT_CLICK && row >= 0 && getRightClickTradeInitiator(row, col) == null
                && !(col >= 0 && getModel().getValueAt(row, col) instanceof com.peltalor.api.Order)) {
            AWTEvent e = evt.getEvent();
            if (e instanceof MouseEvent) {
                raisePopupMenu((MouseEvent) e);
                return;
            }
        }
        super.handleCellClick(evt);
    }

    /** A left click in the first column expands or collapses the row's depth rows. */
    @Override
    protected void handleGridClick(int modelRow, int modelColumn, boolean rightMouseClick) {
        AbstractContractTableModel m = getContractTableModel();
        if (!rightMouseClick && modelColumn == 0 && m != null && modelRow >= 0 && m.getTradable(modelRow) != null) {
            m.toggleExpanded(modelRow);
            return;
        }
        super.handleGridClick(modelRow, modelColumn, rightMouseClick);
    }

    /** The tradables of the selected rows. */
    public List<Tradable> getSelectedTradables() {
        List<Tradable> list = new ArrayList<Tradable>();
        AbstractContractTableModel m = getContractTableModel();
        if (m != null) {
            for (int viewRow : getSelectedRows()) {
                Tradable t = m.getTradable(viewRowToModelRow(viewRow));
                if (t != null && !list.contains(t)) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /** Shows the context menu of the selected tradables at the mouse. */
    public void raisePopupMenu(MouseEvent e) {
        if (popupMenu == null) {
            ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);
            popupMenu = new TradableContextMenu(getOrderHandler(), parent, true);
        }
        if (popupMenu instanceof TradableContextMenu) {
            ((TradableContextMenu) popupMenu).setItems(getSelectedTradables());
        }
        if (e != null && e.getComponent() != null && e.getComponent().isShowing()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void dispose() {
        AbstractContractTableModel m = getContractTableModel();
        if (m != null) {
            m.dispose();
        }
        super.dispose();
        orderHandler = null;
        overridingTradeAction = null;
    }

    /**
     * "Roll": opens a trade ticket on the selected strategy (a calendar spread moves a position
     * from the near to the far month), with the grid's order handler. Does nothing when the
     * selection is not a strategy.
     */
    public static class RollAction extends BasicAction {

        private static final long serialVersionUID = 1L;

        private final ContractTableGrid grid;

        public RollAction(ContractTableGrid grid) {
            super(bundle.containsKey("RollAction") ? bundle.getString("RollAction") : "Roll");
            this.grid = grid;
        }

        /** The selected strategy, or null. */
        public Tradable getRollTradable() {
            List<Tradable> selected = grid.getSelectedTradables();
            for (Tradable t : selected) {
                if (t instanceof Strategy || t.getType() == Tradable.Type.STRATEGY) {
                    return t;
                }
            }
            return null;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Tradable t = getRollTradable();
            OrderHandler handler = grid.getOrderHandler();
            if (t == null || handler == null) {
                return;
            }
            handler.setSelectedTradable(t);
            Object tool = ToolBarModel.getInstance().getTool("TradeTicket");
            if (tool instanceof TradingTool) {
                final TradingTool ticket = (TradingTool) tool;
                final TradingContext cxt = new TradingContext(handler, t, ticket.isFloating());
                SwingUtilities.invokeLater(() -> ShowManagedWindow.getInstance().showManagedWindow(ticket.activate(cxt)));
            }
        }
    }
}

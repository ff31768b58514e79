// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.model;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.api.model.AbstractTradableTableModel;

/**
 * The table model of a contract table (hot quotes, strategies): one row per tradable of the list
 * model (a null element is a blank line with an optional title), each row expandable into depth
 * rows. The rows follow their tradables' prices (see AbstractTradableTableModel) and the
 * positions of the order handler's account. Implied prices and aggregated (price level) or non-aggregated (order by order) depth are
 * switches of the model.
 */
public abstract class AbstractContractTableModel extends AbstractTradableTableModel
        implements TraderPositionListener {

    private static final long serialVersionUID = 1L;

    public static final int BID = 0;
    public static final int OFFER = 1;

    /** The column descriptions (the same array as columnInfos). */
    protected ColumnInfo<TradeInitiator>[] columnInfo;
    /** The order handler whose account the model shows positions and orders for. */
    protected OrderHandler orderHandler;

    private boolean impliedPrices = GUISettings.getGeneralSettings().getImplieds();
    private boolean aggregatedOrderDepth = true;
    private final Map<TableRowEntry, String> blankLineTitles = new IdentityHashMap<TableRowEntry, String>();

    public AbstractContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfo) {
        this(listModel, columnInfo, false);
    }

    protected AbstractContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfo, boolean twoLine) {
        super(listModel, columnInfo, twoLine);
        this.columnInfo = columnInfo;
    }

    // ------------------------------------------------------------------ switches

    public boolean getImpliedPrices() {
        return impliedPrices;
    }

    public void setImpliedPrices(boolean impliedPrices) {
        if (this.impliedPrices != impliedPrices) {
            this.impliedPrices = impliedPrices;
            fireTableDataChanged();
        }
    }

    public boolean isAggregatedOrderDepth() {
        return aggregatedOrderDepth;
    }

    public void setAggregatedOrderDepth(boolean aggregated) {
        if (aggregatedOrderDepth != aggregated) {
            aggregatedOrderDepth = aggregated;
            fireTableDataChanged();
        }
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    // ------------------------------------------------------------------ rows

    /** The rows showing the tradable. */
    public int[] getRowsOf(Tradable tradable) {
        List<Integer> rows = new ArrayList<Integer>();
        synchronized (this) {
            for (int r = 0; r < rowMap.size(); r++) {
                if (rowMap.get(r).getObject() == tradable) {
                    rows.add(r);
                }
            }
        }
        int[] a = new int[rows.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = rows.get(i);
        }
        return a;
    }

    /** "Future", "Option", "Strategy" ... for the instrument type column. */
    public String getGenericTypeDescription(Tradable tradable) {
        if (tradable == null) {
            return "";
        }
        Tradable.Type type = tradable.getType();
        if (type == null) {
            return tradable.getTypeDescription() == null ? "" : tradable.getTypeDescription();
        }
        String s = type.name().toLowerCase();
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The implied best bid (bid true) or offer, or null when the best price is not implied. */
    protected Price getImpliedPrice(Tradable tradable, boolean bid) {
        Price p = tradable.getPrice(bid ? BID : OFFER, true);
        return p != null && p.isImplied() ? p : null;
    }

    @Override
    public TradeInitiator getLeftClickTradeInitiator(int row, int column) {
        ColumnInfo<TradeInitiator> c = getColumnInfo(column);
        return c == null ? null : c.leftClick;
    }

    @Override
    public TradeInitiator getRightClickTradeInitiator(int row, int column) {
        ColumnInfo<TradeInitiator> c = getColumnInfo(column);
        return c == null ? null : c.rightClick;
    }

    /** Whether the cell shows anything (depth rows show only the depth columns in subclasses). */
    @Override
    public boolean isCellVisible(int row, int column) {
        return row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount();
    }

    /** The title of a blank line row (null element of the list), "" when none. */
    public String getBlankLineTitle(int row) {
        TableRowEntry e = getTableRowEntry(row);
        if (e == null) {
            return "";
        }
        String s = blankLineTitles.get(e);
        return s == null ? "" : s;
    }

    public void setBlankLineTitle(int row, String title) {
        TableRowEntry e = getTableRowEntry(row);
        if (e != null) {
            blankLineTitles.put(e, title);
            fireTableRowsUpdated(row, row);
        }
    }

    // ------------------------------------------------------------------ compound model hooks

    @Override
    protected void tableRowEntryRemoved(TableRowEntry entry) {
        super.tableRowEntryRemoved(entry);
        blankLineTitles.remove(entry);
    }

    /** Expanding a tradable row shows getDomChildCount() depth rows; blank lines don't expand. */
    @Override
    protected int drillDown(int tableRowIndex) {
        TableRowEntry e = getTableRowEntry(tableRowIndex);
        if (e == null || !(e.getObject() instanceof Tradable)) {
            return -1;
        }
        return Math.max(0, getDomChildCount());
    }

    // ------------------------------------------------------------------ events

    /** Position changes repaint the tradable's rows. */
    public void positionChanged(TraderPositionEvent evt) {
        Tradable t = evt.getTradable();
        for (int row : getRowsOf(t)) {
            fireTableRowsUpdated(row, row);
        }
    }

    /** Stops listening to the order handler and to the positions of the selected account. */
    public void removeAllListeners() {
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener("selectedAccount", this);
            TraderAccount account = orderHandler.getSelectedAccount();
            if (account != null) {
                for (int r = 0; r < getRowCount(); r++) {
                    Tradable t = getTradable(r);
                    if (t != null) {
                        t.removeTraderPositionListener(account, this);
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        removeAllListeners();
        super.dispose();
    }
}

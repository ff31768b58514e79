// Stand-in for the host's class com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.peltalor.api.BuySell;
import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * The trade initiators page of a tool: one row per initiator (the clicks that start a trade) with
 * what it does (trade action), the side and the lots. Cells the initiator does not allow to change
 * are read only. Edits are applied (and stored by the initiators) on commit; reset puts every
 * initiator back to its defaults.
 */
public class TradeInitiatorSettingsScreen extends SettingsScreen {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Click", "Action", "Buy/Sell", "Lots" };

    private final DesktopTradingTool tool;
    private final TradeInitiator[] initiators;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private final InitiatorModel model = new InitiatorModel();

    public TradeInitiatorSettingsScreen(DesktopTradingTool tool) {
        this.tool = tool;
        TradeInitiator[] t = tool == null ? null : tool.getTradeInitiators();
        initiators = t == null ? new TradeInitiator[0] : t;
        setName(uiText("TradeInitiatorTab"));
        setLayout(new BorderLayout());
        load();
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<Object>(TradeActionCreator.values())));
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<Object>(BuySell.values())));
        table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBox<Object>(LotsType.values())));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public DesktopTradingTool getTool() {
        return tool;
    }

    public TradeInitiator[] getTradeInitiators() {
        return initiators.clone();
    }

    /** Shows the initiators' current settings. */
    @Override
    public void load() {
        rows.clear();
        for (TradeInitiator ti : initiators) {
            rows.add(new Object[] { ti, ti.getTradeActionCreator(), ti.getBuySell(), ti.getLotsType() });
        }
        model.fireTableDataChanged();
        super.load();
    }

    /** Applies the edits to the initiators (which store them). */
    @Override
    public void commit() {
        for (Object[] r : rows) {
            TradeInitiator ti = (TradeInitiator) r[0];
            if (ti.canChangeTradeAction() && r[1] instanceof TradeActionCreator && ti.supportsTradeActionCreator((TradeActionCreator) r[1])) {
                ti.setTradeActionCreator((TradeActionCreator) r[1]);
            }
            if (ti.canChangeBuySell() && r[2] instanceof BuySell) {
                ti.setBuySell((BuySell) r[2]);
            }
            if (ti.canChangeLotsType() && r[3] instanceof LotsType) {
                ti.setLotsType((LotsType) r[3]);
            }
        }
        super.commit();
        load();
    }

    @Override
    public void abort() {
        load();
        super.abort();
    }

    @Override
    public void resetToDefaults(boolean globalReset) {
        for (TradeInitiator ti : initiators) {
            ti.restoreDefaults();
        }
        load();
        super.resetToDefaults(globalReset);
    }

    private final class InitiatorModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            Object v = rows.get(row)[column];
            return column == 0 ? uiText(((TradeInitiator) v).getName()) : v;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            TradeInitiator ti = (TradeInitiator) rows.get(row)[0];
            switch (column) {
            case 1:
                return ti.canChangeTradeAction();
            case 2:
                return ti.canChangeBuySell();
            case 3:
                return ti.canChangeLotsType();
            default:
                return false;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column > 0 && value != null) {
                rows.get(row)[column] = value;
                fireTableCellUpdated(row, column);
            }
        }
    }
}

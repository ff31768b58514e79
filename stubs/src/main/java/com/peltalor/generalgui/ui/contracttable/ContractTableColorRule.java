// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.ContractTableColorRule (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;

/**
 * Colours of a contract table: bid columns in the bid colours and offer columns in the offer
 * colours of the display settings (implied prices in the implied colours), the last price in the
 * last colours, the name column in the tradable's contract colours; the row of the order
 * handler's selected tradable is highlighted.
 */
public class ContractTableColorRule implements ColorRule {

    private OrderHandler orderHandler;

    public ContractTableColorRule() {
    }

    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    private static AbstractContractTableModel model(JTable table) {
        TableModel m = table.getModel();
        if (m instanceof MappedTableModel) {
            m = ((MappedTableModel) m).getModel();
        }
        return m instanceof AbstractContractTableModel ? (AbstractContractTableModel) m : null;
    }

    public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus) {
        GUIDisplaySettings ds = GUISettings.getDisplaySettings();
        Color[] colors = new Color[] { Color.black, Color.white };
        AbstractContractTableModel m = model(tbl);
        if (m == null) {
            return colors;
        }
        int modelColumn = tbl.convertColumnIndexToModel(column);
        int modelRow = row;
        if (tbl.getRowSorter() != null && row >= 0 && row < tbl.getRowCount()) {
            modelRow = tbl.convertRowIndexToModel(row);
        }
        String name = m.getColumnName(modelColumn);
        Tradable t = modelRow >= 0 && modelRow < m.getRowCount() ? m.getTradable(modelRow) : null;
        boolean implied = value instanceof com.peltalor.api.Price && ((com.peltalor.api.Price) value).isImplied();
        if (name != null && (name.startsWith("Bid") || name.startsWith("AccumBid") || name.equals("Hit")
                || name.startsWith("ImpliedBid") || name.startsWith("ImplieBid"))) {
            colors[0] = ds.getColor(implied ? 8 : 0);
            colors[1] = ds.getColor(implied ? 9 : 1);
        } else if (name != null && (name.startsWith("Offer") || name.startsWith("AccumOffer") || name.equals("Take")
                || name.startsWith("ImplieOffer"))) {
            colors[0] = ds.getColor(implied ? 20 : 12);
            colors[1] = ds.getColor(implied ? 21 : 13);
        } else if (name != null && name.startsWith("Last")) {
            colors[0] = ds.getColor(24);
        } else if (modelColumn == 0 && t != null) {
            Color bg = GUISettings.getContractSettings().getBackground(t);
            Color fg = GUISettings.getContractSettings().getForeground(t);
            if (bg != null) {
                colors[1] = bg;
            }
            if (fg != null) {
                colors[0] = fg;
            }
        }
        if (m.getDrilldownIndex(modelRow) > 0) {
            colors[1] = blend(colors[1], Color.lightGray);
        }
        if (isSelected || (t != null && orderHandler != null && orderHandler.getSelectedTradable() == t)) {
            colors[1] = blend(colors[1], tbl.getSelectionBackground() != null ? tbl.getSelectionBackground() : Color.gray);
        }
        return colors;
    }

    private static Color blend(Color a, Color b) {
        return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
    }
}

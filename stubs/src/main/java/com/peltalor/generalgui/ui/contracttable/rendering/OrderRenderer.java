// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

/** Shows a working order as "working lots @ price" (empty when there is none). */
public class OrderRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public OrderRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        if (value instanceof Order) {
            OrderInfo info = ((Order) value).getOrderInfo();
            if (info != null) {
                Price p = info.getPrice();
                GUIDisplaySettings ds = GUISettings.getDisplaySettings();
                String price = p == null ? "" : p.getStringValue(ds.getFractionalPricesRequired(), ds.getLCDFractionalPricesRequired());
                setText(info.getWorkingLots() + " @ " + price);
            }
        }
        return this;
    }
}

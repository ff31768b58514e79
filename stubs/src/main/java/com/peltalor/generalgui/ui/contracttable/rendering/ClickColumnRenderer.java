// Stand-in for the host's renderers of the contract table's hit/take columns (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * Shows a click-to-trade cell: the label ("Hit", "Take") and the price it would trade at. In a
 * two-line grid the second line of a pair shows the volume.
 */
public abstract class ClickColumnRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final String label;
    private final boolean twoLine;

    protected ClickColumnRenderer(String label, boolean twoLine) {
        this.label = label;
        this.twoLine = twoLine;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        setText(text(value, row));
        return this;
    }

    protected String text(Object value, int row) {
        if (twoLine && (row & 1) == 1) {
            return value instanceof Price && ((Price) value).getVolume() > 0 ? String.valueOf(((Price) value).getVolume()) : "";
        }
        if (value instanceof Price) {
            Price p = (Price) value;
            if (p.getVolume() <= 0) {
                return label;
            }
            GUIDisplaySettings ds = GUISettings.getDisplaySettings();
            return label + " " + p.getStringValue(ds.getFractionalPricesRequired(), ds.getLCDFractionalPricesRequired());
        }
        return value == null ? label : label + " " + value;
    }
}

// Stand-in for the host's class com.peltalor.generalgui.ui.settings.PriceColorSettingsTableModel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The price colours of {@link GUIDisplaySettings} as a table: number, name, colour (column 2).
 * Edits are held until {@link #commit()} writes them to the display settings.
 */
public class PriceColorSettingsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final GUIDisplaySettings settings = GUISettings.getDisplaySettings();
    private final Map<Integer, Color> edits = new HashMap<Integer, Color>();

    @Override
    public int getRowCount() {
        return GUIDisplaySettings.PRICE_COLOR_COUNT;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return "No.";
        case 1:
            return "Description";
        default:
            return "Colour";
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case 0:
            return Integer.class;
        case 1:
            return String.class;
        default:
            return Color.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        switch (column) {
        case 0:
            return Integer.valueOf(row);
        case 1:
            return settings.getColorName(row);
        default:
            return getColor(row);
        }
    }

    public Color getColor(int row) {
        Color c = edits.get(row);
        return c != null ? c : settings.getColor(row);
    }

    public void setColor(int row, Color color) {
        edits.put(row, color);
        fireTableRowsUpdated(row, row);
    }

    /** Whether the colour shown differs from the default. */
    public boolean isModifiedColor(int row) {
        Color c = getColor(row);
        return c != null && !c.equals(settings.getDefaultColor(row));
    }

    public void revertColor(int row) {
        edits.put(row, settings.getDefaultColor(row));
        fireTableRowsUpdated(row, row);
    }

    public void revertToDefaults() {
        for (int i = 0; i < getRowCount(); i++) {
            edits.put(i, settings.getDefaultColor(i));
        }
        fireTableDataChanged();
    }

    public void commit() {
        for (Map.Entry<Integer, Color> e : edits.entrySet()) {
            settings.setColor(e.getKey(), e.getValue());
        }
        edits.clear();
        fireTableDataChanged();
    }

    public void abort() {
        edits.clear();
        fireTableDataChanged();
    }
}

// Stand-in for the host's class com.peltalor.generalgui.ui.settings.ColorSettingsScreen (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;

/**
 * The "Colours" page of a tool: one row per {@link GUIColor} of the tool (description and
 * swatch). Edits are kept until commit, which sets them on the colours (firing their change
 * events); abort drops them; reset shows the defaults.
 */
public class ColorSettingsScreen extends SettingsScreen {

    private static final long serialVersionUID = 1L;

    private final GUIColor[] colors;
    private final Map<GUIColor, Color> edits = new HashMap<GUIColor, Color>();
    private final ColorTableModel model = new ColorTableModel();
    private final JTable table = new JTable(model);

    public ColorSettingsScreen(DesktopTradingTool tool) {
        GUIColor[] c = tool == null ? null : tool.getColors();
        colors = c == null ? new GUIColor[0] : c;
        setName("Colours");
        setLayout(new BorderLayout());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus,
                    int row, int col) {
                super.getTableCellRendererComponent(t, "", sel, focus, row, col);
                setBackground(value instanceof Color ? (Color) value : Color.white);
                return this;
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    chooseColor();
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton modify = new JButton(bundle.containsKey("Modify") ? bundle.getString("Modify") : "Modify...");
        modify.addActionListener(e -> chooseColor());
        JButton reset = new JButton(bundle.containsKey("Reset") ? bundle.getString("Reset") : "Reset");
        reset.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row >= 0) {
                setEdit(colors[row], colors[row].getDefaultColor());
            }
        });
        buttons.add(modify);
        buttons.add(reset);
        add(buttons, BorderLayout.SOUTH);
        if (colors.length == 0) {
            add(new JLabel("No colours"), BorderLayout.NORTH);
        }
    }

    public GUIColor[] getColors() {
        return colors.clone();
    }

    /** The colour shown for the row: the pending edit, else the current colour. */
    public Color getShownColor(int row) {
        GUIColor c = colors[row];
        Color e = edits.get(c);
        return e != null ? e : c.getColor();
    }

    /** Records an edit for the colour (applied on commit). */
    public void setEdit(GUIColor color, Color value) {
        edits.put(color, value);
        model.fireTableDataChanged();
    }

    private void chooseColor() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        Color chosen = JColorChooser.showDialog(this, uiText(colors[row].getDescription()), getShownColor(row));
        if (chosen != null) {
            setEdit(colors[row], chosen);
        }
    }

    @Override
    public void load() {
        edits.clear();
        model.fireTableDataChanged();
        super.load();
    }

    @Override
    public void commit() {
        for (Map.Entry<GUIColor, Color> e : edits.entrySet()) {
            e.getKey().setColor(e.getValue());
        }
        edits.clear();
        model.fireTableDataChanged();
        super.commit();
    }

    @Override
    public void abort() {
        edits.clear();
        model.fireTableDataChanged();
        super.abort();
    }

    @Override
    public void resetToDefaults(boolean globalReset) {
        for (GUIColor c : colors) {
            edits.put(c, c.getDefaultColor());
        }
        model.fireTableDataChanged();
        super.resetToDefaults(globalReset);
    }

    private class ColorTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return colors.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Description" : "Colour";
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? String.class : Color.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? uiText(colors[row].toString()) : getShownColor(row);
        }
    }
}

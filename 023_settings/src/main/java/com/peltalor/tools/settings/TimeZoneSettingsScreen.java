/*
 * Shows and edits a table of exchange names and their time zones, read from and saved through the
 * shared TimeZoneConverter. init adds one inner panel. Its load rebuilds the table, the shared
 * CellEditor and the buttons each time it runs, and commit, abort and resetToDefaults use the
 * fields that load sets, so load has to run first. Cells equal to STAS can't be edited or removed
 * and are drawn in blue. The editor writes names in upper case, and its stopCellEditing rejects a
 * name already in the table by restoring the old value or dropping the row, reporting through
 * setWarning.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.TimeZone;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * User interface for TimeZone Exchange settings.
 * @see com.peltalor.generalgui.ui.settings.SettingsScreen
 *
 */
public class TimeZoneSettingsScreen extends SettingsScreen {
    private static final String STAS = "STAS";
    private static final Dimension TIMEZONE_TABLE_SIZE = new Dimension(300, 300);

    /**
     * These fields are shared by the inner panel, its two actions and the editor; load replaces
     * all of them except layout.
     */
    private javax.swing.JTable table;
    private TimeZoneConverter timeZoneConverter;
    private CellEditor cellEditor;
    private DefaultTableModel model;
    private javax.swing.GroupLayout layout;

    public TimeZoneSettingsScreen() {
        super(new java.awt.BorderLayout());
    }

    /**
     * Builds the single settings panel, fills the screen with it and registers it with the
     * inherited SettingsScreen.
     */
    public void init() {
        TimeZoneSettingsPanel p = new TimeZoneSettingsPanel();
        this.add(p,BorderLayout.CENTER);
        registerPanel(p);
    }

    class TimeZoneSettingsPanel extends SettingsPanel {

        private TimeZoneSettingsPanel() {
            // The layout is kept on the outer screen so that each load can set new groups on the
            // same layout object.
            TimeZoneSettingsScreen.this.layout = new javax.swing.GroupLayout(this);
            setLayout(TimeZoneSettingsScreen.this.layout);
            TimeZoneSettingsScreen.this.layout.setAutoCreateGaps(true);
        }

        public void load() {
            // Clears the components from any earlier load, since each call builds a new table and
            // new buttons.
            removeAll();
            TimeZoneSettingsScreen.this.timeZoneConverter = TimeZoneConverter.getTimeZoneConverter();
            TimeZoneSettingsScreen.this.table = new javax.swing.JTable() {
                public boolean isCellEditable(int rowIndex, int vColIndex) {
                    // A cell is read-only only while its current value equals STAS; every other
                    // name or zone cell can be edited.
                    return !TimeZoneSettingsScreen.this.table.getValueAt(rowIndex, vColIndex).equals(STAS);
                }
            };
            TimeZoneSettingsScreen.this.model = TimeZoneSettingsScreen.this.timeZoneConverter.getTimeZoneModel();
            TimeZoneSettingsScreen.this.table.setModel(TimeZoneSettingsScreen.this.model);
            TimeZoneSettingsScreen.this.table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            // Row height follows the default font, e.g. a 12-point font gives 22-pixel rows.
            TimeZoneSettingsScreen.this.table.setRowHeight(FontManager.getDefaultFontSize()+10);
            TimeZoneSettingsScreen.this.cellEditor = new CellEditor();
            CellRenderer cellRenderer = new CellRenderer();
            // Every column shares one editor and one renderer; both pick their widget from the
            // cell value's type, String or TimeZone, not from the column index.
            for (int i = 0; i < TimeZoneSettingsScreen.this.table.getColumnModel().getColumnCount(); i++) {
            	TimeZoneSettingsScreen.this.table.getColumnModel().getColumn(i).setCellEditor(TimeZoneSettingsScreen.this.cellEditor);
            	TimeZoneSettingsScreen.this.table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }
            javax.swing.JScrollPane tableScrollPane = new javax.swing.JScrollPane(TimeZoneSettingsScreen.this.table);
            tableScrollPane.setPreferredSize(TIMEZONE_TABLE_SIZE);
            JButton addButton = new JButton(new addAction());
            addButton.setToolTipText(bundle.getString("addTip"));
            JButton removeButton = new JButton(new removeAction());
            removeButton.setToolTipText(bundle.getString("removeTip"));

            // Horizontally the table spans the panel with the two buttons side by side, centred,
            // below it; vertically the table sits above the button row.
            TimeZoneSettingsScreen.this.layout.setHorizontalGroup(
                TimeZoneSettingsScreen.this.layout.createParallelGroup(GroupLayout.Alignment.CENTER,
                true)
                .addComponent(tableScrollPane)
                .addGroup(TimeZoneSettingsScreen.this.layout.createSequentialGroup()
                .addComponent(addButton)
                .addComponent(removeButton)));

            TimeZoneSettingsScreen.this.layout.setVerticalGroup(
                TimeZoneSettingsScreen.this.layout.createSequentialGroup()
                .addComponent(tableScrollPane)
                .addGroup(TimeZoneSettingsScreen.this.layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                true)
                .addComponent(addButton)
                .addComponent(removeButton)));
            validate();
            setVisible(true);
        }

        public void commit() {
            // Ends any edit in progress first, so the typed value reaches the model and passes the
            // duplicate check before the model is saved.
            TimeZoneSettingsScreen.this.cellEditor.stopCellEditing();
            TimeZoneSettingsScreen.this.timeZoneConverter.saveTimeZones(TimeZoneSettingsScreen.this.table.getModel());
        }

        public void abort() {
            // Drops only an edit in progress; values already written to the model stay.
            TimeZoneSettingsScreen.this.cellEditor.cancelCellEditing();
        }

        public void resetToDefaults(boolean globalReset) {
            // Restores the converter's defaults, then reloads so a new table is built on the
            // default model.
            TimeZoneSettingsScreen.this.timeZoneConverter.setToDefault();
            load();
        }

        private class addAction extends BasicAction {
            addAction() {
                super(bundle.getString("add"),null,ImageManager.getLocalizedImageIcon(bundle,"Add_image"));
            }

            public void actionPerformed(ActionEvent e) {
                // Commits any open edit first so the check below sees the last row's final name.
                TimeZoneSettingsScreen.this.cellEditor.stopCellEditing();
                // Refuses a second new row while the last row still holds the default name in
                // upper case, the form the editor stores when the default is accepted unchanged.
                if (TimeZoneSettingsScreen.this.model.getValueAt(TimeZoneSettingsScreen.this.model.getRowCount()-1,0).equals(bundle.getString("newExchange").toUpperCase())) {
                    setWarning(bundle.getString("duplicateExchangeName")+": "+bundle.getString("newExchange"));
                    return;
                }
                // New rows start with the default name and the UTC zone.
                TimeZoneSettingsScreen.this.model.addRow(new Object[] {bundle.getString("newExchange"),TimeZone.getTimeZone("UTC")});
                // Scrolls to, selects and starts editing the new row's name cell, then focuses the
                // text field with its text selected so typing replaces the default name.
                int row = TimeZoneSettingsScreen.this.table.getRowCount()-1;
                Rectangle rect = TimeZoneSettingsScreen.this.table.getCellRect(row,0,true);
                TimeZoneSettingsScreen.this.table.scrollRectToVisible(rect);
                TimeZoneSettingsScreen.this.table.clearSelection();
                TimeZoneSettingsScreen.this.table.changeSelection(row,0,true,false);
                TimeZoneSettingsScreen.this.table.editCellAt(row,0);
                TimeZoneSettingsScreen.this.cellEditor.grabFocus();
            }
        }

        private class removeAction extends BasicAction {
            removeAction() {
                super(bundle.getString("remove"),null,ImageManager.getLocalizedImageIcon(bundle,"Remove_image"));
            }

            public void actionPerformed(ActionEvent e) {
                // Acts only when a row is selected; a row with STAS in either column is kept and a
                // warning shown instead.
                if (TimeZoneSettingsScreen.this.table.getSelectedRow() > -1) {
                    // Cancelling clears the editor's stored row, so a later stopCellEditing can't
                    // act on a removed or shifted row.
                    TimeZoneSettingsScreen.this.cellEditor.cancelCellEditing();
                    if (TimeZoneSettingsScreen.this.table.getValueAt(TimeZoneSettingsScreen.this.table.getSelectedRow(),0).equals(STAS) || TimeZoneSettingsScreen.this.table.getValueAt(TimeZoneSettingsScreen.this.table.getSelectedRow(),1).equals(STAS)) {
                        setWarning(bundle.getString("stasTip"));
                        return;
                    }
                    TimeZoneSettingsScreen.this.model.removeRow(TimeZoneSettingsScreen.this.table.getSelectedRow());
                }
            }
        }
    }

    private class CellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
        /**
         * Draws String cells as their text, in blue when it equals STAS, and any other cell as its
         * TimeZone ID, e.g. a UTC zone shows as "UTC".
         */
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			this.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            Color foreground = table.getForeground();
            if (table.getValueAt(row,column) instanceof String) {
                String text = (String)table.getValueAt(row,column);
                setText(text);
                if (text.equals(STAS)) {
                    foreground = Color.BLUE;
                }
            } else {
                TimeZone timeZone =(TimeZone)table.getValueAt(row,column);
                setText(timeZone.getID());
            }
            setForeground(foreground);
            String toolTipText = null;
            // The one renderer is reused for every cell, so the tooltip is cleared for cells that
            // aren't STAS.
            if (value.equals(STAS)) {
                toolTipText = bundle.getString("stasTip");
            }
            setToolTipText(toolTipText);
			return this;
		}
    }

    /**
     * Edits one cell at a time, with a text field for names and a combo box of every available
     * zone ID for zones, and records the edited row, column and prior value so a duplicate name
     * can be undone.
     */
    private class CellEditor extends javax.swing.AbstractCellEditor implements javax.swing.table.TableCellEditor {
        javax.swing.JTextField textField = new javax.swing.JTextField();
        javax.swing.JComboBox comboBox = new javax.swing.JComboBox();
        /**
         * editRow of -1 means no edit is active; rollBack holds the cell's value from before the
         * edit.
         */
        boolean editingExchange = false;
        Object rollBack = null;
        int editRow = -1;
        int editCol = -1;

        CellEditor() {
			String[] ids = TimeZone.getAvailableIDs();
			// Sorting lists the zone IDs alphabetically in the combo box.
			java.util.Arrays.sort(ids);
            for (int i = 0; i < ids.length; i++) {
                comboBox.addItem(ids[i]);
            }
        }

        public java.awt.Component getTableCellEditorComponent(javax.swing.JTable table,Object value,boolean isSelected,int row,int column) {
            editRow = row;
            editCol = column;
            rollBack = value;
            if (table.getValueAt(row,column) instanceof String) {
                textField.setText((String)table.getValueAt(row,column));
                editingExchange = true;
                return textField;
            } else {
                comboBox.setSelectedItem(((TimeZone)table.getValueAt(row,column)).getID());
                editingExchange = false;
                return comboBox;
            }
        }

        public Object getCellEditorValue() {
            // Names come back upper-cased, e.g. "abc" becomes "ABC"; a zone is looked up again
            // from the chosen ID.
            return editingExchange ? textField.getText().toUpperCase() : TimeZone.getTimeZone((String)comboBox.getSelectedItem());
        }

        public void grabFocus() {
            // Queued on the event thread so focus moves only after the current event, which
            // started the edit, has finished.
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    textField.selectAll();
                    textField.grabFocus();
                }
            });
        }

        public void cancelCellEditing() {
            // Clearing editRow makes a later stopCellEditing skip its duplicate check.
            editRow = -1;
            super.cancelCellEditing();
        }

        public boolean stopCellEditing() {
            boolean b = true;
            // Runs only for an active edit whose row still exists, for example not after a row removal.
            if (editRow > -1 && editRow < model.getRowCount()) {
                // The superclass tells the listeners editing stopped; JTable then writes the value
                // into the model, so the loop below compares against the stored value.
                b = super.stopCellEditing();
                // Compares the new name with both columns of every other row. On a match it warns,
                // then restores the old value if neither the new nor the old name is the default
                // new-exchange name, ignoring case; otherwise it removes the row, e.g. a fresh row
                // renamed to an existing name is dropped.
                for (int i = 0; i < table.getRowCount(); i++) {
                    Object o = cellEditor.getCellEditorValue();
                    // Only name edits are checked; a zone value is never a String.
                    if (o instanceof String) {
                        if (i != editRow && (o.equals(table.getValueAt(i,0)) || o.equals(table.getValueAt(i,1)))) {
                            setWarning(bundle.getString("duplicateExchangeName")+": "+o);
                            if (!((String)o).equalsIgnoreCase(bundle.getString("newExchange")) && !((String)rollBack).equalsIgnoreCase(bundle.getString("newExchange"))) {
                                table.setValueAt(rollBack,editRow,editCol);
                            } else {
                                model.removeRow(editRow);
                            }
                        }
                    }
                }
                editRow = -1;
            }
            return b;
        }
    }

    private void setWarning(String text) {
        // Walks up the containers to the nearest JWTWindowPane and shows the text there; with no
        // such ancestor the warning is not shown.
        java.awt.Container parent = getParent();
        while (parent != null) {
            if (parent instanceof JWTWindowPane) {
                ((JWTWindowPane) parent).setText(text,3);
                break;
            }
            parent = parent.getParent();
        }
    }

}

package com.peltalor.tools.prism;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class AccountEditor extends BasicCellEditor implements ActionListener, Disposable {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static Logger logger = Logger.getLogger(AccountEditor.class);
    /**
     * The cast holds because the constructor always hands an AccountSelectionWidget to the super
     * constructor; the field is initialised after that call returns.
     */
    private AccountSelectionWidget accountWidget = (AccountSelectionWidget) super.getComponent();

    private LegTableModel tableModel;
    private int row;

    public AccountEditor() {
        super(new AccountSelectionWidget(bundle.getString("StrategyTableLegAccount"), bundle.getString("StrategyTableNoAccount"), null));
        // Popup selections arrive here as actions, so editing can end without the table seeing a
        // click or key.
        accountWidget.addActionListener(this); // handle changes to the account selected via the widget itself ie. the popup mechanism
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        return accountWidget.getAccount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {

        // Remembered for the edit session; the model is re-read each time because one editor may
        // serve several tables.
        this.row = row;
        tableModel = (LegTableModel)jTable.getModel();

        // set the combo value to the one stored in the model
        accountWidget.setAccount((TraderAccount)value);
        // compute the location of the popup relative to the desktop, just below the edited cell
        Rectangle cell = jTable.getCellRect(row, column, true);
        // Screen coordinates are needed because the popup is placed relative to the desktop, not
        // the table; the cell offset is added so it appears just below the edited cell.
        Point popupLocation = jTable.getLocationOnScreen();
        popupLocation.x += cell.x;
        popupLocation.y += cell.y + cell.height;
        accountWidget.setPopupVisible(DesktopUtils.getParentManagedWindow(jTable),popupLocation,true);
        return accountWidget;
    }

    /*
     * Handles selections via the popup.
     */
    public void actionPerformed(ActionEvent e) {
        // Only the popup's selection command ends the edit; other commands from the widget are
        // ignored.
        if (e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION")) {
            // user selected an option via the popup 
            super.stopCellEditing();
        }
    }

    /*
     * Implement Disposable interface.
     */
    public void dispose() {
        if (accountWidget != null) {
            accountWidget.dispose();
        }
    }

    // override to ensure popup removed
    public boolean stopCellEditing() {
        // Hidden before the base class stops editing so the popup never outlives the edit, whether
        // editing ends via selection or via the table.
        accountWidget.setPopupVisible(null, null, false); // remove the popup if it is still visible
        return super.stopCellEditing();
    }

}

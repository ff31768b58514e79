package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.PricingValue;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.tools.prism.templatemanager.editors.AsciiOnlyCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.ColourEditor;
import com.peltalor.tools.prism.templatemanager.editors.PricingCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.PrismGroupCellEditor;
import com.peltalor.tools.prism.templatemanager.editors.SavingEditor;
import com.peltalor.tools.prism.templatemanager.models.StrategyTableModel;
import com.peltalor.tools.prism.templatemanager.renderers.ColourRenderer;
import com.peltalor.tools.prism.templatemanager.renderers.IconRenderer;
import com.peltalor.util.font.FontManager;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

/**
 * A table to hold prism strategies
 */

public class StrategyTable extends JTable {
    
    private static final long serialVersionUID = -1;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(StrategyTable.class);

    /** Passed when a row is deleted */
    public static final String TEMPLATE_DELETED = "TemplateDeleted";
    /** Passed when a new row is inserted */
    public static final String TEMPLATE_INSERTED = "TemplateInserted";
    /** Passed when a row is updated */
    public static final String TEMPLATE_UPDATED = "TemplateUpdated";
    /** Passed whenever the data in the table changes */
    public static final String TABLE_UPDATED = "TableUpdated";
   
    /* Creates the table and adds custom cellEditors and renderers */
    public StrategyTable(final StrategyTableModel strategyTableModel) {

        super(strategyTableModel);
        // Makes a focus change end the cell edit, so half-typed values are not left in an open
        // editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        /* Only allow one row to be selected at a time */
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initialiseEditors();
        initialiseRenderers();
        // set the row height to be a bit higher than the default font size
        this.setRowHeight(FontManager.getDefaultFontSize() + 5);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (e != null && e.getFirstRow() != -1) {
            // Runs before the event is forwarded, so a duplicate name is renamed first. With no
            // selection this reads row -1.
            ensureRowNameUniqueness(this.getSelectedRow());
            if (e.getType() == TableModelEvent.UPDATE) {
                int row = this.getSelectedRow();
                if (row == -1) {
                    // can be -1 when copying
                    return;
                }
                StrategyTableModel stm = (StrategyTableModel) this.getModel();
                // Column 3 holds pricing. A value the selected template's legs cannot support is
                // reset to the default.
                ArrayList list = stm.getPrismTemplate(row).getPricingOptions();
                Object value = this.getModel().getValueAt(row, 3);
                if (value != null) {
                    if (!list.contains(value)) {
                        if (value != PricingValue.PRICINGVALUE_DEFAULT) {
                            // invalid pricing value set
                            setValueAt(PricingValue.PRICINGVALUE_DEFAULT, row, 3);
                        }
                    }
                }
            }
            switch (e.getType()) {
                case TableModelEvent.DELETE:
                    // The affected first row is sent as the new value, with -1 as the old value,
                    // so listeners always see a change.
                    firePropertyChange(TEMPLATE_DELETED, -1, e.getFirstRow());
                    break;
                case TableModelEvent.UPDATE:
                    firePropertyChange(TEMPLATE_UPDATED, -1, e.getFirstRow());
                    break;
                case TableModelEvent.INSERT:
                    firePropertyChange(TEMPLATE_INSERTED, -1, e.getFirstRow());
                    break;
                default:
                    // ignore
            }
        } else {
            // Reached also when e is null, which then throws here.
            firePropertyChange(TABLE_UPDATED, e.getFirstRow(), e.getLastRow());
        }
    }

    /** ensures that the name in the row is unique (modifies it if not unique) */
    private void ensureRowNameUniqueness(int row) {
        String newName = (String) getModel().getValueAt(row, 1);
        if (newName != null) {
            newName = newName.trim();
            // see if there are any other identical names in the table
            HashSet names = new HashSet();
            // Other rows' names are compared untrimmed against the trimmed new name.
            for (int i = 0 ; i < this.getRowCount() ; i++) {
                if (i != row) {
                    names.add(this.getValueAt(i, 1));
                }
            }
            String tmpNewName = newName;
            if (names.contains(newName)) {
                int i = 2;
                // Suffixes start at 2. For example, if "Spread" and "Spread (2)" are taken, the
                // row becomes "Spread (3)".
                while (names.contains(newName)) {
                    newName = tmpNewName + " (" + i + ")";
                    i++;
                }
                // super.setValueAt is used for the rename; a renamed row is not otherwise flagged.
                super.setValueAt(newName, row, 1);
            }
        }
    }

    /**
	 * Sets our custom cell editors relating to table columns.
	 */
	private void initialiseEditors() {
        /* set the editor for the prism group */
        getColumnModel().getColumn(0).setCellEditor(new PrismGroupCellEditor(new JComboBox()));

        /* set the editor for the prism name */
        getColumnModel().getColumn(1).setCellEditor(new AsciiOnlyCellEditor(new JTextField()));

        /* set the editor for the pricing */
        getColumnModel().getColumn(3).setCellEditor(new PricingCellEditor(new JComboBox()));
        
        /* set the editor for the hot zone size (between 0 & 100) */
        getColumnModel().getColumn(4).setCellEditor(new IntegerTextEditor(0, 100));

        /* set the local colour editor for the colors column */
        getColumnModel().getColumn(5).setCellEditor(new ColourEditor());
        
        /* set the editor for the colour depth (between 1 & 10) */
        getColumnModel().getColumn(6).setCellEditor(new IntegerTextEditor(1, 10));
        
        /* set the save editor for the save column */
		String imagePath = bundle.getString("StrategyTableColCommitImage");
		getColumnModel().getColumn(10).setCellEditor(new SavingEditor(ImageManager.getImageIcon(TemplateManagerWindow.class, imagePath)));
    }

	/**
	 * Sets our custom cell renders relating to table columns.
	 */
	private void initialiseRenderers() {

		/* set the colours column cell colour renderer */
		getColumnModel().getColumn(5).setCellRenderer(new ColourRenderer(this));

		/* set the save render for the save column */
		String imagePath = bundle.getString("StrategyTableColCommitImage");
        LocalImageIcon icon = ImageManager.getImageIcon(TemplateManagerWindow.class, imagePath);
        Icon grayIcon = null;
        if (icon != null) {
            // A greyed copy of the save icon is built for rows where saving is not allowed; it
            // stays null if the image is missing.
            Image grayImage = GrayFilter.createDisabledImage(icon.getImage());
            grayIcon = new ImageIcon(grayImage);
        }
        getColumnModel().getColumn(10).setCellRenderer(new IconRenderer(icon, grayIcon));
	}

}

package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.tools.prism.templatemanager.StrategyTable;
import com.peltalor.tools.prism.templatemanager.models.StrategyTableModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/** 
 * This class implements a table cell editor with a button that saves
 * the Prism strategy of the edited row
 * <p>
 */
//*******************************************************************************************************
public
class SavingEditor
extends AbstractCellEditor
implements TableCellEditor {
	
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";				//$NON-NLS-1$

    private static Logger logger = Logger.getLogger(SavingEditor.class);

	private JButton			button;
	private Icon			icon;
	private Icon			disabledIcon;
	private Boolean			savedState;
	private JTable			table;
	private int				row;

	//*******************************************************************************************************
	public
	SavingEditor ( LocalImageIcon icon ) {

        this.icon = icon;

		// Without an icon the button shows text and disabledIcon stays null, which is why the icon
		// is only swapped when icon is set.
		if ( icon == null ) {
			logger.error ( "Save Icon is null" );
			button = new JButton ( "Save" );
		}
		else {
			Image grayImage = GrayFilter.createDisabledImage ( icon.getImage() );
			disabledIcon = new ImageIcon ( grayImage );
			button = new JButton ( icon );
		}
		button.addActionListener(
			new ActionListener() {
				public
				void actionPerformed ( ActionEvent ae ) {
					// Unboxes savedState, so a null cell value throws here; the cell value is
					// expected to be a Boolean.
					if ( savedState ) {
						StrategyTable st = (StrategyTable) table;
						StrategyTableModel stm = (StrategyTableModel) st.getModel();
						// A template with an error state is not saved, and editing stays active
						// because the return skips fireEditingStopped.
						String errorState = stm.getPrismTemplate(row).getErrorState();
						if (errorState!=null) {
							MessagePoster.alert(errorState, ProMarkMessageSubTypes.PRISM, 3);
							return;
						}
						stm.savePrismStrategy(row);
					}

					// Also reached when savedState is false, which just ends editing without
					// saving.
					fireEditingStopped();
				}
			}
		);
	}

	//*******************************************************************************************************
	/**
	 * Return the saved state of the cell being edited
	 */
	public
	Object getCellEditorValue ( ) {
		return savedState;
	}

	//*******************************************************************************************************
	/**
	 * Returns the cell editor to perform the actual editing
	 *
	 * @param table      the table to be edited
	 * @param value      the initial value to be edited
	 * @param isSelected true if the cell is to be rendered with highlighting
	 * @param row        the row of the cell being edited
	 * @param column     the column of the cell being edited
	 * @return the component for editing
	 */
	public
	Component getTableCellEditorComponent (
		JTable table, Object value,
		boolean isSelected, int row, int column
	) {

		// table and row are kept for the button listener, which runs later and saves that row.
		savedState = (Boolean) value;
		this.table = table;
		this.row = row;

        if ( icon != null ) {
            button.setIcon(savedState ? icon : disabledIcon);
        }

        // Unboxing here also requires a non-null Boolean cell value.
        button.setEnabled(savedState);
		return button;
	}
}

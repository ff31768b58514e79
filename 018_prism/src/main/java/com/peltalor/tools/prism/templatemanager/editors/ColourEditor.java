package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.swingext.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** 
 * This class implements a table cell editor to change a colour value using a colour chooser dialog
 * <p>
 */
//*******************************************************************************************************
public
class ColourEditor
extends AbstractCellEditor
implements TableCellEditor, ActionListener
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";				//$NON-NLS-1$

	private Color			theColour;

	private JButton			button;
	private JColorChooser	colorChooser;
	private JDialog			dialog;

	//*******************************************************************************************************
	public
	ColourEditor ( ) {
		button = new JButton();
		button.addActionListener ( this );
		button.setBorderPainted ( false );

		colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel());
		// The dialog is modal and this editor is its OK listener, so OK arrives here as a second
		// action event; cancel passes no listener and leaves theColour unchanged.
		dialog = JColorChooser.createDialog ( button, "Select Colour", true, colorChooser, this, null );
		GuiUtils.configureJDialogWorkarounds(dialog);
	}

	//*******************************************************************************************************
	/**
	 * Handles events from the editor button and from the dialog's OK button.
	 */
	public
	void actionPerformed ( ActionEvent ae ) {
		if ( button == ae.getSource() ) {
			// Blocks until the modal dialog closes, so by the next line theColour already holds
			// the OK choice if one was made.
			dialog.setVisible(true);
			// Make the renderer reappear.
			fireEditingStopped();
		}
		else { // User pressed dialog's "OK" button.
			// Only reached from the dialog's OK button, since the editor button is the only other
			// source registered.
			theColour = colorChooser.getColor();
		}
	}

	//*******************************************************************************************************
	/**
	 * Return the colour currently selected
	 */
	public
	Object getCellEditorValue ( ) {
		return theColour;
	}

	//*******************************************************************************************************
	/**
	 * Returns the cell editor to perform the actual editing
	 *
	 * @param table         the table to be edited
	 * @param currentColour the initial value to be edited
	 * @param isSelected    true if the cell is to be rendered with highlighting
	 * @param row           the row of the cell being edited
	 * @param column        the column of the cell being edited
	 * @return the component for editing
	 */
	public
	Component getTableCellEditorComponent (
		JTable table, Object currentColour,
		boolean isSelected, int row, int column
	) {
		// The cast fails with ClassCastException if the column holds anything but a Color; a null
		// value passes and gives the button no background.
		theColour = (Color) currentColour;
		button.setBackground(theColour);
		// Seeds the chooser so cancelling or pressing OK unchanged keeps the cell's current
		// colour.
		colorChooser.setColor(theColour);
		return button;
	}
}

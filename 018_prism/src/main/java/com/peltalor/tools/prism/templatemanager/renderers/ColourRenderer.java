/*
 * Paints a table cell as a solid block of the colour it holds. A one-pixel line border shows
 * whether the cell has focus or is selected.
 */
package com.peltalor.tools.prism.templatemanager.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/** 
 * This class implements a table cell renderer to display a colour value
 * as the cell background
 * <p>
 */
//*******************************************************************************************************
public
class ColourRenderer
extends JLabel
implements TableCellRenderer {
	
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";				//$NON-NLS-1$

    Border		selectedBorder;
    Border		focusedBorder;
    Border		unselectedBorder;

	//*******************************************************************************************************
	public
	ColourRenderer ( JTable table ) {
		super();
		// Opaque is needed so the per-cell background is actually painted.
		setOpaque(true);
		// The borders take their colours from the table given at construction. With a null table
		// they stay null, and cells are drawn without a border.
		if (table != null) {
			selectedBorder = BorderFactory.createLineBorder ( table.getSelectionBackground(), 1 );
			unselectedBorder = BorderFactory.createLineBorder ( table.getBackground(), 1 );
			focusedBorder = BorderFactory.createLineBorder ( table.getSelectionForeground(), 1 );
		}
	}

	//*******************************************************************************************************
	public
	Component getTableCellRendererComponent (
		JTable table, Object colour,
		boolean isSelected, boolean hasFocus,
		int row, int column
	) {
		// The cell value must be a Color, or this cast throws ClassCastException.
		setBackground((Color) colour);
		// Focus wins over selection: a focused cell gets the selection-foreground border even when
		// it is also selected.
		setBorder( hasFocus ? focusedBorder : isSelected ? selectedBorder : unselectedBorder);
		return this;
	}
}

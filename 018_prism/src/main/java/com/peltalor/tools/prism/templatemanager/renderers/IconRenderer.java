/*
 * Renders a Boolean table cell as a centred icon on the table's normal or selection background.
 * The same label is reconfigured and returned for every cell.
 */
package com.peltalor.tools.prism.templatemanager.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** 
 * This class implements a table cell renderer that shows an enabled or
 * disabled icon depending on a boolean cell value
 * <p>
 */
//*******************************************************************************************************
public
class IconRenderer
extends JLabel
implements TableCellRenderer
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";				//$NON-NLS-1$

    private Icon			icon;
    private Icon			disabledIcon;

	//*******************************************************************************************************
	public
	IconRenderer ( Icon icon, Icon disabledIcon ) {
		super();

		this.icon = icon;
		this.disabledIcon = disabledIcon;

		// Opaque is needed so the per-cell background is actually painted.
		setOpaque(true);
		setIcon ( icon );
		setHorizontalAlignment ( JLabel.CENTER );
	}

	//*******************************************************************************************************
	public
	Component getTableCellRendererComponent (
		JTable table, Object enabled,
		boolean isSelected, boolean hasFocus,
		int row, int column
	) {
		Color normal = table.getBackground();
		// Only selection changes the background; focus is not shown.
		setBackground( isSelected ? table.getSelectionBackground() : normal);
		// The value must be a non-null Boolean: null throws NullPointerException on unboxing, and
		// other types throw ClassCastException.
		setIcon ( ((Boolean)enabled).booleanValue() ? icon : disabledIcon );
		// For false the label is also disabled, so the look and feel may paint a greyed form of
		// disabledIcon.
		setEnabled ( (Boolean) enabled );

		return this;
	}
}

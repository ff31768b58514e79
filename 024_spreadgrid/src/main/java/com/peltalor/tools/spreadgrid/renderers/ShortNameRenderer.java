/*
 * Renders tradable names centred in table cells by reapplying centre alignment after the parent
 * renderer sets attributes or a value, so whatever alignment the parent applies is replaced. The
 * size and inset overrides only delegate to the parent.
 */
package com.peltalor.tools.spreadgrid.renderers;

import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ShortNameRenderer extends TradableNameRenderer
{
    protected void setAttributes( JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        super.setAttributes( tbl, value, isSelected, hasFocus, row, column );

        this.setAlignment(SwingConstants.CENTER);
    }
    
    public void setValue( Object value )
    {
        super.setValue( value );

        this.setAlignment(SwingConstants.CENTER);
    }

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	public void setExtraInsets (Insets newInsets) {
		super.setExtraInsets(newInsets);
	}
}

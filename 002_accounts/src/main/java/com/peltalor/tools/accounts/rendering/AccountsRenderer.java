/*
 * Draws account table cells like the default renderer, but shows the cell matching the session's
 * default trader account in blue with a tooltip. The match compares the text of the default
 * account with the text of the cell value.
 */
package com.peltalor.tools.accounts.rendering;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AccountsRenderer extends DefaultTableCellRenderer {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private final Color SYSTEM_DEFAULT_ACCOUNT_COLOUR = Color.BLUE;
	
	public AccountsRenderer() {
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JComponent renderedComponent = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Looked up on every cell paint, so a changed default account shows at the next repaint.
		TraderAccount defaultTraderAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
		boolean isSystemDefaultAccount = false;
		if(defaultTraderAccount!=null){
			// When a default account exists, value must be non-null because its toString is
			// called.
			isSystemDefaultAccount = defaultTraderAccount.toString().equals(value.toString());
		}
		// The renderer component is shared by all cells, so foreground and tooltip are reset each
		// time. Otherwise the blue and the tooltip would carry over to later cells.
		renderedComponent.setForeground(table.getForeground());
		renderedComponent.setToolTipText(null);
		if(isSystemDefaultAccount){
			renderedComponent.setForeground(SYSTEM_DEFAULT_ACCOUNT_COLOUR);
			renderedComponent.setToolTipText(bundle.getString("systemDefaultAccountTip"));
		}	
		return renderedComponent;
	}
}

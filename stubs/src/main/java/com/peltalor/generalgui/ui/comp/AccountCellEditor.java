// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.peltalor.api.TraderAccount;

/** Table cell editor choosing a trader account of the session (empty entry: no account). */
public class AccountCellEditor extends AbstractCellEditor implements TableCellEditor {
	private final AccountSelectionWidget widget = new AccountSelectionWidget("Account", "", null, false);

	public AccountCellEditor() {
		widget.addActionListener(e -> {
			if (widget.isShowing()) stopCellEditing();
		});
	}

	public Object getCellEditorValue() {
		return widget.getAccount();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		widget.setAccount(value instanceof TraderAccount ? (TraderAccount) value : null);
		return widget;
	}

	public boolean stopCellEditing() {
		widget.setPopupVisible(false);
		return super.stopCellEditing();
	}
}

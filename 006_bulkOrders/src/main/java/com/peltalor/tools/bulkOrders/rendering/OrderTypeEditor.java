/*
 * Edits a row's order type with a combo box whose choices come from the exchange of that row's
 * tradable. One combo is built per exchange and cached. The combo last handed out is kept in
 * currentCombo, and getCellEditorValue reads its selection. A selection in any cached combo calls
 * actionPerformed, which reports editing stopped to the single stored listener. stopCellEditing
 * and cancelCellEditing notify no one themselves.
 */
package com.peltalor.tools.bulkOrders.rendering;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class OrderTypeEditor implements TableCellEditor, ActionListener {

	public final static String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
	
	/**
	 * Keyed by Exchange and never cleared, so each combo keeps the order types it was built with
	 * for the editor's whole life.
	 */
	private HashMap<Exchange, JComboBox> combosForExchange = new HashMap<Exchange, JComboBox>();
	
	/**
	 * Set only when the row has a tradable; rows without one leave it pointing at the previously
	 * used combo.
	 */
	private JComboBox currentCombo;
	
	CellEditorListener listener; 
	
	/**
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *           java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The table's model must be a MappedTableModel wrapping a BulkOrderModel, otherwise a cast
		// throws. The row index is passed to getTradable unchanged.
		MappedTableModel model = (MappedTableModel)table.getModel();
		BulkOrderModel realmodel = (BulkOrderModel)model.getModel();
		
		JComboBox result = null;
		
		Tradable tradable = realmodel.getTradable(row);
		// When the row has no tradable, the method returns null.
		if (tradable != null) {
			Exchange exchange = tradable.getExchange();
			// one combo per exchange, holding that exchange's order types
			result = combosForExchange.get(exchange);
			if (result == null) {
				DefaultComboBoxModel cmbModel =  new DefaultComboBoxModel ();
				// The order types are copied into a new combo model at build time, so later
				// changes to the exchange's list do not reach a cached combo.
				ListModel orderTypes = exchange.getOrderTypes();
				for (int i = 0; i < orderTypes.getSize(); i++) {
					cmbModel.addElement(orderTypes.getElementAt(i));
				}
				result  = new JComboBox(cmbModel);
				// The editor listens to every combo it builds, so a selection in any of them ends
				// editing through actionPerformed.
				result.addActionListener(this);
				combosForExchange.put(exchange, result);
			}
			
			currentCombo = result;
		}
		
		return result;
	}

	/**
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		return currentCombo.getSelectedItem();
	}

	/**
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	/**
	 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	/**
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		
		// Returns true without notifying the listener; the listener is only told that editing
		// stopped from actionPerformed.
		return true;
	}

	/**
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing() {

	}

	/**
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void addCellEditorListener(CellEditorListener listener) {
		this.listener = listener;

	}

	/**
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void removeCellEditorListener(CellEditorListener listener) {
		

	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		
		if(listener != null){
			// The event's source is the combo's ActionEvent, not this editor.
			ChangeEvent event = new ChangeEvent(actionEvent);
			listener.editingStopped(event);
		}
	}
}

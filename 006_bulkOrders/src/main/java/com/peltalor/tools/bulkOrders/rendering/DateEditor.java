/*
 * Edits a table cell's Date with one DateSelectionWidget, which is created on first use and reused
 * for every later cell. The table gets the widget from getTableCellEditorComponent. Any property
 * change on the widget calls stopCellEditing, which tells the stored listener that editing
 * stopped, so the table then reads the date through getCellEditorValue. Only one listener is held:
 * adding one replaces the previous one, and removing clears it whatever argument is passed.
 */
package com.peltalor.tools.bulkOrders.rendering;

import com.peltalor.generalgui.ui.comp.DateSelectionWidget;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits dates with a {@link DateSelectionWidget}.
 */
public class DateEditor implements TableCellEditor, PropertyChangeListener {

	
	/**
	 * Holds only the most recently added listener; while it is null, stopCellEditing returns false
	 * and cancelCellEditing does nothing.
	 */
	CellEditorListener listener; 
	
	DateSelectionWidget dateSelector;
	/**
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *           java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		try{
			
			if(dateSelector==null)
			{
				// A value that is not a Date makes the cast throw, and the empty catch below then
				// makes the method return null instead of a component; a null value casts without
				// error.
				dateSelector = new DateSelectionWidget("Date",(Date)value);
				// The listener is registered only when the widget is created, so reusing the
				// widget for later cells does not stack listeners.
				dateSelector.addPropertyChangeListener(this);
			}
			else
				dateSelector.setDate((Date)value);
				
			return dateSelector;
		}catch(Exception ex)
		{}
		return null;
	}
	
	/**
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		if(dateSelector!=null)
			return dateSelector.getDate();
		return null;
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
		// With no listener, the stop request is reported as refused by returning false.
		if(listener != null){
			ChangeEvent event = new ChangeEvent(this);
			listener.editingStopped(event);
			return true;
		}
		return false;
	}

	/**
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing() {
		if(listener != null){
			ChangeEvent event = new ChangeEvent(this);
			listener.editingCanceled(event);
		}
	}

	/**
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void addCellEditorListener(CellEditorListener l) {
		listener = l;
	}

	/**
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void removeCellEditorListener(CellEditorListener l) {
		// Clears whatever listener is held, even when l is a different listener.
		listener = null;
	}
	
	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Reacts to every property name, so picking a date commits it at once.
		stopCellEditing();
	}
}

/*
 * Acts as a combo box cell editor whose choices are rebuilt each time editing starts. The choices
 * are the group names of the session's synthetic exchange manager, when that manager is a
 * PrismManager. getTableCellEditorComponent fills the combo model from getPrismGroupList, then
 * DefaultCellEditor selects the cell value and returns the box.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import com.peltalor.api.PrismManager;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public
class PrismGroupCellEditor
extends DefaultCellEditor
{

	public
	PrismGroupCellEditor ( JComboBox field ) {
		super ( field );
	}



	/**
	 * Returns the editor component after refilling its combo box with the current Prism groups.
	 */
	public
	Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column ) {

		ArrayList<String> pgList = getPrismGroupList(row);
		JComboBox jcm = (JComboBox) getComponent();
		// The combo box passed to the constructor must use a DefaultComboBoxModel, or this cast
		// throws ClassCastException.
		DefaultComboBoxModel model = (DefaultComboBoxModel) jcm.getModel();
		// Clearing first stops names from piling up as duplicates across edits.
		model.removeAllElements();
		for(int i=0;i<pgList.size();i++) {
			model.addElement(pgList.get(i));
		}
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	private
	ArrayList<String> getPrismGroupList(int row) {

		ArrayList<String> pgList = new ArrayList<String>();
		SyntheticExchangeManager syntheticManager = SessionContext.getSessionContext().getSession().getRefDataManager().getSyntheticExchangeManager(4);

		List<String> groups = null;
		// A null manager, or one of another type, leaves groups null, so the combo box ends up
		// empty.
		if (syntheticManager!=null && syntheticManager instanceof PrismManager) {
			groups = ((PrismManager)syntheticManager).getGroups();
		}
		if (groups!=null) {
			for (String name : groups) {
				pgList.add(name);
			}
		}

		return pgList;
	}
}

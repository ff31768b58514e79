/*
 * Renders strategy templates in a list by their display name, and greys out each template whose
 * isContractOrderValid rejects the current leg contracts held by the list's model.
 */
package com.peltalor.tools.strategy;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyTemplate;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class StrategyTypeListCellRenderer extends DefaultListCellRenderer {

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets the default colours and selection look first, so values that are not
		// templates render as plain text.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		if (value instanceof StrategyTemplate) {
			StrategyTemplate template = (StrategyTemplate) value;
			setText(template.getDisplayName());
			
			// The list's model is cast to StrategyTypeListModel; a list with any other model type
			// throws ClassCastException here.
			StrategyTypeListModel stListModel = (StrategyTypeListModel)list.getModel();
			List<LegContract> lcList = stListModel.getLegContracts();
			// With null or empty legs, the foreground set by the superclass is kept.
			if(null != lcList && !lcList.isEmpty()) {
				if (template.isContractOrderValid(lcList)) {
					setForeground(list.getForeground());
				} else {
					setForeground(Color.GRAY);
				}
			}

		}
		
		return this;
	}
}

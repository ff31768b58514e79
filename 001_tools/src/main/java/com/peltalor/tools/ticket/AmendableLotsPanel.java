/*
 * A LotsPanel that also counts as an AmendableComponent; getTabOrder returns -1, and the string
 * constructor passes false to LotsPanel.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LotsPanel;

public class AmendableLotsPanel extends LotsPanel implements AmendableComponent {
	
	public AmendableLotsPanel() {
	}
	
	public AmendableLotsPanel(String buttonValues) {
		super(buttonValues, false);
	}
	
	public int getTabOrder() {
		return -1;
	}
}

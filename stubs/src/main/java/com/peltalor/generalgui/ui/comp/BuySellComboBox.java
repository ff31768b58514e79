// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.util.ResourceBundle;

import javax.swing.JComboBox;

/** Combo box offering the localised "Buy" and "Sell" texts. */
public class BuySellComboBox extends JComboBox<String> {
	/** Style where nothing is selected at first (a filter: no buy/sell restriction). */
	public static final int NO_INITIAL_SELECTION = 1;

	public BuySellComboBox(int style) {
		ResourceBundle b = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
		addItem(b.getString("BuyText"));
		addItem(b.getString("SellText"));
		if (style == NO_INITIAL_SELECTION) setSelectedIndex(-1);
	}
}

/*
 * Settings page that puts an empty grid panel at its top and names itself "General"; it holds no
 * controls.
 */
package com.peltalor.tools.ws;

import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class WebServerScreen extends SettingsScreen {

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.settings.SettingsScreen#init()
	 */
	public void init() {
		setLayout(new BorderLayout());
		add(new JPanel(new GridLayout()),BorderLayout.NORTH);

		this.setName("General");
	}

}

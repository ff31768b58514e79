/*
 * A settings screen with one titled panel where the chart server domain and user name are edited;
 * the panel is both registered with the screen and added to it.
 */
package com.peltalor.tools.charts;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.LabelEditLayout;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class ChartsSettingsScreen extends SettingsScreen
{
	public ChartsSettingsScreen()
	{
		ChartsDataServerLoginPanel eSignalLoginPanel = new ChartsDataServerLoginPanel(
				"Chart Server Login");
		setName("General");
		setLayout(new FlowLayout(FlowLayout.LEFT));
		registerPanel(eSignalLoginPanel);
		add(eSignalLoginPanel);
	}

	public void init()
	{
	}

	private class ChartsDataServerLoginPanel extends SettingsPanel
	{
		private String title;

		public static final int NUM_COLUMNS = 15;
		private JTextField userNameFld;
		private JTextField domainFld;

		public ChartsDataServerLoginPanel(String title)
		{
			this.title = title;
			buildGUI();
		}

		public void load()
		{
			userNameFld.setText(generalSettings.getChartsUsername());
			domainFld.setText(generalSettings.getChartsDomain());
		}

		public void commit()
		{
			// Saves the text as typed, without trimming, unlike the OK button of the login dialog
			// in ChartsWindow, which trims both values.
			generalSettings.setChartsDomain(domainFld.getText());
			generalSettings.setChartsUsername(userNameFld.getText());
		}

		public void abort()
		{
		}

		/**
		 * Clears both fields whatever globalReset says. buildGUI calls it, so new fields start
		 * empty until load fills them from the settings.
		 */
		public void resetToDefaults(boolean globalReset)
		{
			userNameFld.setText("");
			domainFld.setText("");
		}

		private void buildGUI()
		{
			userNameFld = new JTextField(NUM_COLUMNS);
			domainFld = new JTextField(NUM_COLUMNS);

			setLayout(new LabelEditLayout());
			// Domain is placed above user name, in the same order as the login dialog in
			// ChartsWindow, with labels read from the bundle.
			add(domainFld, bundle.getString("ChartsDataServerDomain"));
			add(userNameFld, bundle.getString("ChartsDataServerUserName"));

			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
			resetToDefaults(false);
		}
	}
}

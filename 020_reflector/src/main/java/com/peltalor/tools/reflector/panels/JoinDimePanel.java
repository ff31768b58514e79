/*
 * Builds a panel with a single centred button whose caption comes from the shared UI resource
 * bundle; the button starts disabled and no listener is attached here.
 */
package com.peltalor.tools.reflector.panels;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class JoinDimePanel extends JPanel
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	public static final String COPYRIGHT =
		"Copyright (c) Example Trading Software 2000-2005";
	private JButton dimeButton = null;
	public JoinDimePanel()
	{
		// Must run before buildGUI, which adds dimeButton and would otherwise add null.
		initialiseComponents();
		buildGUI();
	}
	private void buildGUI()
	{
		setLayout(new java.awt.FlowLayout(FlowLayout.CENTER));
		add(dimeButton);
	}
	private void initialiseComponents()
	{
		dimeButton = new JButton(bundle.getString("DOMEDime"));
		dimeButton.setEnabled(false);
	}
}

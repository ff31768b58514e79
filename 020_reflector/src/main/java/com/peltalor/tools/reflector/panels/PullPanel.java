/*
 * Builds a titled box of three buttons whose actions come from the OrderHandler under the names
 * PullContractBids, PullContractAll and PullContractOffers. The All button spans two rows and two
 * columns and grows with the panel, while Bids and Offers sit on the lower row to either side of
 * it. An empty panel fills the top-left cell so the Bids button lines up under it.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PullPanel
	extends JPanel
{
    public static final String COPYRIGHT= 
		"Copyright (c) Sample Software Limited 2000-2005";

	/** The resource bundle for display representations */
	private static final ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The order handler for futher information */
	private OrderHandler orderHandler = null;

	/**
	 * Construct the panel.
	 */
	public PullPanel(OrderHandler oh)
	{
		// The handler must be set before buildGUI, because the handler supplies the action for
		// each button.
		orderHandler = oh;
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("DOMEPull")));

		buildGUI();
	}

	/**
	 * Build the gui
	 */
	private void buildGUI()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		setLayout(gbl);

		gbc.gridx = 0;
		gbc.gridy = 0;

		// The empty panel takes the top-left cell so that Bids lands on row 1, level with Offers.
		add(new JPanel(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;

		JButton bidButton =
			new JButton(orderHandler.getAction("PullContractBids"));

		// A button built from an Action takes the Action's name as its text, and setText replaces
		// that with the localized label.
		bidButton.setText(bundle.getString("DOMEBids"));

		add(bidButton, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		// All covers columns 1 to 2 and rows 0 to 1, and it alone has weight, so it takes all
		// extra space.
		gbc.gridwidth = 2;
		gbc.gridheight = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;

		JButton allButton =
			new JButton(orderHandler.getAction("PullContractAll"));

		allButton.setMinimumSize(new Dimension(30,50));
		allButton.setText(bundle.getString("DOMEAll"));
		allButton.setBackground(Color.red);
		add(allButton, gbc);

		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		JButton offerButton =
			new JButton(orderHandler.getAction("PullContractOffers"));

		offerButton.setText(bundle.getString("DOMEOffers"));

		// Bids copies the preferred size of Offers so the two side buttons match in size.
		bidButton.setPreferredSize(offerButton.getPreferredSize());

		add(offerButton, gbc);
	}
}

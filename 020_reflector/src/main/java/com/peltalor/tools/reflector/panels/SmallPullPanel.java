/*
 * Builds a trash-icon button that runs the order handler's action named by the given string, with
 * localized text centred under the icon. PullContractBids gives a 45 by 60 button with blue text
 * and the DOMEBids label, and PullContractOffers gives the same size with red text and the
 * DOMEOffers label. Any other action gives a 60 by 60 button with a red background, black text and
 * the DOMEAll label.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Pull button for bids, offers or all orders of the contract
 */
public class SmallPullPanel extends JButton {

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private OrderHandler orderHandler = null;
	
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Limited 2000-2005";
	
	public SmallPullPanel(OrderHandler oh, String action) {
		// The icon and text are set after the action is attached, so they replace any the action
		// supplied.
		super(oh.getAction(action));
		
		Icon icon = com.peltalor.swingext.ImageManager.getLocalizedImageIcon(bundle,"trash_image");
		this.setIcon(icon);
		
		orderHandler = oh;
		
		if("PullContractBids".equals(action)) {
			setMinimumSize(new Dimension(45, 60));
			setPreferredSize(new Dimension(45, 60));
			setForeground(Color.BLUE);
			buildGUI("DOMEBids");
		}
		else if("PullContractOffers".equals(action)) {
			setMinimumSize(new Dimension(45, 60));
			setPreferredSize(new Dimension(45, 60));
			setForeground(Color.RED);
			buildGUI("DOMEOffers");
		}
		else {
			setMinimumSize(new Dimension(60, 60));
			setPreferredSize(new Dimension(60, 60));
			setBackground(Color.RED);
			setForeground(Color.BLACK);
			buildGUI("DOMEAll");
		}
	}

	private void buildGUI(String text) {
		//set text under the icon
		this.setVerticalTextPosition(AbstractButton.BOTTOM);
		this.setHorizontalTextPosition(AbstractButton.CENTER);
		
		//set margin to default
		this.setMargin(new Insets(1, 1, 1, 1));
		
		this.setText(bundle.getString(text));
	}

}

/*
 * Renders a placeholder row stating that no underlying is available. It holds a transparent spacer
 * followed by a yellow, centred label whose text comes from the resource bundle. The grid panel,
 * delivery month and mouse listener given to the constructor are only stored.
 */
package com.peltalor.tools.options;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NoUnderlyingBar extends JPanel {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private DeliveryMonth deliveryMonth;
	private OptionsGridPanel optionsGridPanel;
	private MouseListener eventDelegator;

	private static final String NO_UNDERLYING_TEXT = bundle.getString("OptionsNoUnderlying");

	public NoUnderlyingBar(OptionsGridPanel optionsGridPanel, DeliveryMonth deliveryMonth, MouseListener eventDelegator) {
		super();
		this.optionsGridPanel = optionsGridPanel;
		this.deliveryMonth = deliveryMonth;
		this.eventDelegator = eventDelegator;
		setupPanel();
	}

	private void setupPanel() {
		// The spacer is added before the label, so it takes the first of the two entries given to
		// SandwichLayout.
		setLayout(new SandwichLayout(new int[] {6, 94}, 5, 0));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		JPanel blank = new JPanel();
		blank.setOpaque(false);
		add(blank);
		JLabel label = new JLabel(NO_UNDERLYING_TEXT, JLabel.CENTER);
		label.setBackground(Color.YELLOW);
		// A JLabel paints its background only when it is opaque, so without this the yellow would
		// not show.
		label.setOpaque(true);
		add(label);
	}
}

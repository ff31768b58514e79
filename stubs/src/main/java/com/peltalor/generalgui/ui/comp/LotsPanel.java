// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Lots buttons, in rows as wide as the panel, built from a ":"-separated value list ("1:2:5:10"). A left click fires
 * LOTS_VALUE_PROPERTY with the button's value, a right click with its negative;
 * OrderHandlerLotsPropertyListener adds that change to an order handler's lots.
 */
public class LotsPanel extends JPanel {
	public static final String LOTS_VALUE_PROPERTY = "lotsValue";
	public static final String DEFAULT_BUTTONS = "1:2:3:4:5:10:20:50:100";
	private static final String VALUE = "lotsButtonValue";

	/** Adds each lots change a panel fires to the handler's lots (never below 0). */
	public static class OrderHandlerLotsPropertyListener implements PropertyChangeListener {
		private final OrderHandler orderHandler;

		public OrderHandlerLotsPropertyListener(OrderHandler orderHandler) {
			this.orderHandler = orderHandler;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (orderHandler == null || !LOTS_VALUE_PROPERTY.equals(evt.getPropertyName())) return;
			Object v = evt.getNewValue();
			if (v instanceof Number) {
				orderHandler.setLots(Math.max(0, orderHandler.getLots() + ((Number) v).intValue()));
			}
		}
	}

	private final boolean toggle;
	private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();

	public LotsPanel() {
		this(DEFAULT_BUTTONS, false);
	}

	/** @param toggle buttons stay selected (a choice of one value) instead of acting once */
	public LotsPanel(boolean toggle) {
		this(DEFAULT_BUTTONS, toggle);
	}

	public LotsPanel(String buttonValues, boolean toggle) {
		super(new FlowLayout(FlowLayout.LEFT, 1, 1));
		this.toggle = toggle;
		setButtons(buttonValues);
	}

	/** Rebuilds the buttons from a ":"-separated value list; a bad list gives the default buttons. */
	public void setButtons(String buttonValues) {
		List<Integer> values = parse(buttonValues);
		if (values.isEmpty()) values = parse(DEFAULT_BUTTONS);
		String selected = getSelectedText();
		if (buttons.size() == values.size()) {
			for (int i = 0; i < values.size(); i++) configure(buttons.get(i), values.get(i));
		} else {
			removeAll();
			buttons.clear();
			for (Integer v : values) {
				AbstractButton b = toggle ? new JToggleButton() : new JButton();
				b.setMargin(new java.awt.Insets(1, 2, 1, 2));
				b.setFocusable(false);
				configure(b, v);
				b.addActionListener(e -> firePropertyChange(LOTS_VALUE_PROPERTY, null, b.getClientProperty(VALUE)));
				b.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON3 && b.isEnabled()) {
							Integer value = (Integer) b.getClientProperty(VALUE);
							firePropertyChange(LOTS_VALUE_PROPERTY, null, Integer.valueOf(-value.intValue()));
						}
					}
				});
				buttons.add(b);
				add(b);
			}
		}
		if (selected != null) {
			for (AbstractButton b : buttons) if (b.getText().equals(selected)) b.setSelected(true);
		}
		revalidate();
		repaint();
	}

	private static void configure(AbstractButton b, Integer v) {
		b.setText(v.toString());
		b.putClientProperty(VALUE, v);
	}

	private static List<Integer> parse(String s) {
		List<Integer> l = new ArrayList<Integer>();
		if (s == null) return l;
		StringTokenizer st = new StringTokenizer(s, ":, ");
		while (st.hasMoreTokens()) {
			try {
				l.add(Integer.decode(st.nextToken().trim()));
			} catch (NumberFormatException e) {
				return new ArrayList<Integer>();
			}
		}
		return l;
	}

	/** The buttons, in order. */
	public AbstractButton[] getButtons() {
		return buttons.toArray(new AbstractButton[0]);
	}

	/** Text of the selected (toggle) button, null when none. */
	public String getSelectedText() {
		for (AbstractButton b : buttons) if (b.isSelected()) return b.getText();
		return null;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (AbstractButton b : buttons) b.setEnabled(enabled);
	}
}

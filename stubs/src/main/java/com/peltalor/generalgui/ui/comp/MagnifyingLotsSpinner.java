// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Lots spinner bound to an order handler's lots. While its number field has the focus a small
 * window above it shows the lots in a large font (the magnifier).
 */
public class MagnifyingLotsSpinner extends JSpinner implements PropertyChangeListener {
	private OrderHandler orderHandler;
	private JWindow popup;
	private final JLabel magnified = new JLabel("", JLabel.CENTER);
	private boolean updating;

	public MagnifyingLotsSpinner(OrderHandler orderHandler) {
		this(orderHandler, null);
	}

	public MagnifyingLotsSpinner(OrderHandler orderHandler, Font font) {
		super(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		this.orderHandler = orderHandler;
		if (font != null) setFont(font);
		magnified.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() * 3));
		if (orderHandler != null) {
			orderHandler.addPropertyChangeListener(this);
			setLotsQuietly(orderHandler.getLots());
		}
		addChangeListener(e -> {
			magnified.setText(String.valueOf(getValue()));
			if (!updating && this.orderHandler != null) this.orderHandler.setLots(((Number) getValue()).intValue());
		});
		getTextField().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				showPopup();
			}

			public void focusLost(FocusEvent e) {
				hidePopup();
			}
		});
	}

	private JTextField getTextField() {
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}

	private void setLotsQuietly(int lots) {
		updating = true;
		try {
			setValue(Integer.valueOf(Math.max(0, lots)));
		} finally {
			updating = false;
		}
	}

	/** True while the number field has the keyboard focus. */
	public boolean hasNumberFocus() {
		return getTextField().isFocusOwner();
	}

	private void showPopup() {
		if (!isShowing()) return;
		if (popup == null) {
			popup = new JWindow(SwingUtilities.getWindowAncestor(this));
			popup.getContentPane().add(magnified);
		}
		magnified.setText(String.valueOf(getValue()));
		popup.pack();
		java.awt.Point p = getLocationOnScreen();
		popup.setLocation(p.x, p.y - popup.getHeight());
		popup.setVisible(true);
	}

	/** Closes the magnifier. */
	public void hidePopup() {
		if (popup != null) popup.setVisible(false);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("lots".equals(evt.getPropertyName()) && orderHandler != null && evt.getSource() == orderHandler) {
			if (orderHandler.getLots() != ((Number) getValue()).intValue()) setLotsQuietly(orderHandler.getLots());
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) hidePopup();
	}

	public void dispose() {
		hidePopup();
		if (popup != null) popup.dispose();
		if (orderHandler != null) orderHandler.removePropertyChangeListener(this);
		orderHandler = null;
	}
}

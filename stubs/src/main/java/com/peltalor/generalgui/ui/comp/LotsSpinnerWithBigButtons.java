// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Lots spinner bound to an order handler: steps of 1 and 10, reset to 0, never below 0 nor above
 * the document's maximum. The value is written to the handler's lots and follows its "lots" event.
 */
public class LotsSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener {
	/** Digits only, at most maxValue. */
	public static class LotsDocument extends PlainDocument {
		private int maxValue = Integer.MAX_VALUE;

		public void setMaxValue(int maxValue) {
			this.maxValue = maxValue <= 0 ? Integer.MAX_VALUE : maxValue;
		}

		public int getMaxValue() {
			return maxValue;
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) return;
			for (char c : str.toCharArray()) if (!Character.isDigit(c)) return;
			String next = getText(0, getLength());
			next = next.substring(0, offs) + str + next.substring(offs);
			try {
				if (Long.parseLong(next) > maxValue) return;
			} catch (NumberFormatException e) {
				return;
			}
			super.insertString(offs, str, a);
		}
	}

	private OrderHandler orderHandler;
	private Tradable tradable;
	private int value;
	private boolean updating;

	public LotsSpinnerWithBigButtons(OrderHandler orderHandler, boolean hooverSensitive) {
		super(hooverSensitive);
		setOrderHandler(orderHandler);
	}

	public JTextComponent createTextComponent() {
		JTextField f = new JTextField(5);
		f.setDocument(new LotsDocument());
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setFont(font);
		return f;
	}

	public void setOrderHandler(OrderHandler handler) {
		if (orderHandler != null) orderHandler.removePropertyChangeListener(this);
		orderHandler = handler;
		if (handler != null) {
			handler.addPropertyChangeListener(this);
			setTradable(handler.getSelectedTradable());
			setValue(handler.getLots());
		}
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public Tradable getTradable() {
		return tradable;
	}

	/** The lots shown (null when the field is empty). */
	public Integer getValue() {
		String t = getTextComponent().getText().trim();
		if (t.length() == 0) return null;
		try {
			return Integer.valueOf(t);
		} catch (NumberFormatException e) {
			return Integer.valueOf(value);
		}
	}

	public void setValue(int lots) {
		int max = ((LotsDocument) getTextComponent().getDocument()).getMaxValue();
		lots = Math.max(0, Math.min(max, lots));
		int old = value;
		value = lots;
		updating = true;
		try {
			getTextComponent().setText(Integer.toString(lots));
		} finally {
			updating = false;
		}
		if (orderHandler != null && orderHandler.getLots() != lots) orderHandler.setLots(lots);
		firePropertyChange("lots", old, lots);
	}

	private int current() {
		Integer v = getValue();
		return v == null ? 0 : v.intValue();
	}

	protected void tickUp() {
		setValue(current() + 1);
	}

	protected void tickDown() {
		setValue(current() - 1);
	}

	protected void tickUpFast() {
		setValue(current() + 10);
	}

	protected void tickDownFast() {
		setValue(current() - 10);
	}

	protected void reset() {
		setValue(0);
	}

	protected void handleEditingCompleted() {
		setValue(current());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (updating || orderHandler == null || evt.getSource() != orderHandler) return;
		if ("lots".equals(evt.getPropertyName()) && orderHandler.getLots() != current()) {
			setValue(orderHandler.getLots());
		} else if ("selectedTradable".equals(evt.getPropertyName())) {
			setTradable(orderHandler.getSelectedTradable());
		}
	}

	public void dispose() {
		setOrderHandler(null);
	}
}

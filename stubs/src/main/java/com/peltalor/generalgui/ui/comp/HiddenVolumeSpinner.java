// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/** Spinner of the hidden volume of an order, kept in the order handler ("hiddenVolume"). */
public class HiddenVolumeSpinner extends SpinnerWithBigButtons implements PropertyChangeListener {
	private final OrderHandler orderHandler;
	private boolean updating;

	public HiddenVolumeSpinner(OrderHandler orderHandler) {
		super(true);
		this.orderHandler = orderHandler;
		if (orderHandler != null) {
			orderHandler.addPropertyChangeListener("hiddenVolume", this);
			show(orderHandler.getHiddenVolume());
		}
	}

	public JTextComponent createTextComponent() {
		JTextField f = new JTextField(5);
		f.setDocument(new LotsSpinnerWithBigButtons.LotsDocument());
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setFont(font);
		return f;
	}

	private void show(int v) {
		updating = true;
		try {
			getTextComponent().setText(Integer.toString(v));
		} finally {
			updating = false;
		}
	}

	public int getValue() {
		try {
			return Integer.parseInt(getTextComponent().getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int v) {
		v = Math.max(0, v);
		show(v);
		if (orderHandler != null && v != orderHandler.getHiddenVolume()) orderHandler.setHiddenVolume(v);
	}

	protected void tickUp() { setValue(getValue() + 1); }
	protected void tickDown() { setValue(getValue() - 1); }
	protected void tickUpFast() { setValue(getValue() + 10); }
	protected void tickDownFast() { setValue(getValue() - 10); }
	protected void reset() { setValue(0); }
	protected void handleEditingCompleted() { setValue(getValue()); }

	public void propertyChange(PropertyChangeEvent evt) {
		if (!updating && orderHandler != null && orderHandler.getHiddenVolume() != getValue()) show(orderHandler.getHiddenVolume());
	}

	public void dispose() {
		if (orderHandler != null) orderHandler.removePropertyChangeListener("hiddenVolume", this);
	}
}

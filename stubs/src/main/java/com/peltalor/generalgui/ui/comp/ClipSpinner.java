// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/** Spinner of an iceberg order's clip size (or minimum clip size), kept in the order handler. */
public class ClipSpinner extends SpinnerWithBigButtons implements PropertyChangeListener {
	private final OrderHandler orderHandler;
	private final boolean minClip;
	private boolean updating;

	public ClipSpinner(OrderHandler orderHandler, boolean minClip) {
		super(true);
		this.orderHandler = orderHandler;
		this.minClip = minClip;
		if (orderHandler != null) {
			orderHandler.addPropertyChangeListener(minClip ? "minclipsize" : "clipsize", this);
			show(handlerValue());
		}
	}

	public JTextComponent createTextComponent() {
		JTextField f = new JTextField(5);
		f.setDocument(new LotsSpinnerWithBigButtons.LotsDocument());
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setFont(font);
		return f;
	}

	private int handlerValue() {
		return minClip ? orderHandler.getMinClipSize() : orderHandler.getClipSize();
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
		if (orderHandler != null && v != handlerValue()) {
			if (minClip) orderHandler.setMinClipSize(Integer.valueOf(v));
			else orderHandler.setClipSize(Integer.valueOf(v));
		}
	}

	protected void tickUp() { setValue(getValue() + 1); }
	protected void tickDown() { setValue(getValue() - 1); }
	protected void tickUpFast() { setValue(getValue() + 10); }
	protected void tickDownFast() { setValue(getValue() - 10); }
	protected void reset() { setValue(0); }
	protected void handleEditingCompleted() { setValue(getValue()); }

	public void propertyChange(PropertyChangeEvent evt) {
		if (updating || orderHandler == null) return;
		String n = evt.getPropertyName();
		if ((minClip ? "minclipsize" : "clipsize").equals(n) && handlerValue() != getValue()) show(handlerValue());
	}

	public void dispose() {
		if (orderHandler != null) orderHandler.removePropertyChangeListener(minClip ? "minclipsize" : "clipsize", this);
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Text field of an order's reference. The plain reference is kept in the order handler (and
 * follows its "reference" events); another reference kind is kept in the field and fired as
 * "reference" from it.
 */
public class ReferenceField extends JTextField implements PropertyChangeListener {
	public static final int DEFAULT_MAX_INPUT = 25;

	private final OrderHandler orderHandler;
	private final OrderHandler.Reference referenceType;
	private final FixedInputPlainDocument document = new FixedInputPlainDocument(DEFAULT_MAX_INPUT);
	private boolean updating;

	public ReferenceField(OrderHandler orderHandler) {
		this(orderHandler, null);
	}

	public ReferenceField(OrderHandler orderHandler, OrderHandler.Reference referenceType) {
		this.orderHandler = orderHandler;
		this.referenceType = referenceType;
		setDocument(document);
		if (bindsHandler()) {
			if (orderHandler.getReference() != null) setText(orderHandler.getReference());
			orderHandler.addPropertyChangeListener(this);
		}
		document.addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	private boolean bindsHandler() {
		return orderHandler != null && referenceType == null;
	}

	public OrderHandler.Reference getReferenceType() {
		return referenceType;
	}

	private void edited() {
		if (updating) return;
		if (bindsHandler()) {
			updating = true;
			try {
				orderHandler.setReference(getText());
			} finally {
				updating = false;
			}
		}
		firePropertyChange("reference", null, getText());
	}

	/** At most this many characters. */
	public void setMaxInput(int max) {
		document.setMaxInput(max);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (updating || !"reference".equals(evt.getPropertyName())) return;
		String r = orderHandler.getReference();
		if (r == null) r = "";
		if (!r.equals(getText())) {
			updating = true;
			try {
				setText(r);
			} finally {
				updating = false;
			}
		}
	}
}

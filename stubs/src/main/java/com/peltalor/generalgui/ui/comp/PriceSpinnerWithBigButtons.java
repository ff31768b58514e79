// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * Price spinner: the buttons move the price by one or ten ticks of the tradable, "0" clears it,
 * typed text is read with the tradable's price format. Every change fires "PRICE_EVENT".
 */
public class PriceSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener {
	public static final String PRICE_EVENT = "PRICE_EVENT";

	/** The entry field's document. */
	public static class PriceDocument extends PlainDocument {
		private final PriceSpinnerWithBigButtons spinner;

		public PriceDocument(PriceSpinnerWithBigButtons spinner) {
			this.spinner = spinner;
		}

		public PriceSpinnerWithBigButtons getSpinner() {
			return spinner;
		}
	}

	/** Reads the typed text into the spinner's price as the user types. */
	public static class LocalDocumentListener implements DocumentListener {
		private final PriceSpinnerWithBigButtons spinner;

		public LocalDocumentListener(PriceSpinnerWithBigButtons spinner) {
			this.spinner = spinner;
		}

		public void insertUpdate(DocumentEvent e) {
			spinner.textEdited();
		}

		public void removeUpdate(DocumentEvent e) {
			spinner.textEdited();
		}

		public void changedUpdate(DocumentEvent e) {
		}
	}

	private Tradable tradable;
	private Price value;
	private boolean showing;

	public PriceSpinnerWithBigButtons(boolean hooverSensitive) {
		super(hooverSensitive);
	}

	public PriceSpinnerWithBigButtons(String title, Font font, boolean hooverSensitive) {
		super(hooverSensitive);
		setTitle(title);
		if (font != null) setEditFont(font);
	}

	public JTextComponent createTextComponent() {
		JTextField f = new JTextField(7);
		PriceDocument doc = new PriceDocument(this);
		doc.setDocumentFilter(getPriceDocumentFilter());
		doc.addDocumentListener(new LocalDocumentListener(this));
		f.setDocument(doc);
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setFont(font);
		return f;
	}

	/** Lets through the characters a price can be written with. */
	public DocumentFilter getPriceDocumentFilter() {
		return new DocumentFilter() {
			private boolean ok(String s) {
				if (s == null) return true;
				for (char c : s.toCharArray()) {
					if (!Character.isDigit(c) && ".-+/' ".indexOf(c) < 0) return false;
				}
				return true;
			}

			public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
				if (ok(s)) super.insertString(fb, offset, s, a);
			}

			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
				if (ok(s)) super.replace(fb, offset, length, s, a);
			}
		};
	}

	void textEdited() {
		if (showing) return;
		Price p = parse(getTextComponent().getText());
		if (p != null || getTextComponent().getText().trim().length() == 0) {
			Price old = value;
			value = p;
			firePropertyChange(PRICE_EVENT, old, p);
		}
	}

	private Price parse(String text) {
		if (tradable == null || text == null || text.trim().length() == 0) return null;
		try {
			return tradable.getPriceFormat().getPriceFor(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String format(Price p) {
		if (p == null) return "";
		return p.getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(),
				GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
	}

	public Tradable getTradable() {
		return tradable;
	}

	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public Price getValue() {
		return value;
	}

	/** Shows the price and makes it the value. */
	public void setValue(Price p) {
		setValueInSpinner(p);
	}

	/** Shows the price and makes it the value, firing PRICE_EVENT when it changed. */
	public void setValueInSpinner(Price p) {
		Price old = value;
		value = p;
		showing = true;
		try {
			getTextComponent().setText(format(p));
		} finally {
			showing = false;
		}
		firePropertyChange(PRICE_EVENT, old, p);
	}

	/** A step, a reset or an edit produced this price. */
	protected void setPrice(Price p) {
		setValueInSpinner(p);
	}

	private void step(int ticks) {
		if (value != null) setPrice(value.addTicks(ticks));
	}

	protected void tickUp() {
		step(1);
	}

	protected void tickDown() {
		step(-1);
	}

	protected void tickUpFast() {
		step(10);
	}

	protected void tickDownFast() {
		step(-10);
	}

	protected void reset() {
		setPrice(null);
	}

	protected void handleEditingCompleted() {
		Price p = parse(getTextComponent().getText());
		setPrice(p);
	}

	/** Takes the typed text now (as when the field loses the focus). */
	public void commit() {
		commitEditing();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The base spinner is not bound to a model; subclasses react to their model's events.
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.text.ParseException;

import javax.swing.JTextField;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/** Text field of a price, read and written with the tradable's price format. */
public class PriceField extends JTextField {
	private Tradable tradable;
	private boolean allowsEmptyField;

	public PriceField() {
		setHorizontalAlignment(JTextField.RIGHT);
	}

	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public Tradable getTradable() {
		return tradable;
	}

	/** Whether an empty field is a valid value (null). */
	public void setAllowsEmptyField(boolean allows) {
		allowsEmptyField = allows;
	}

	public boolean getAllowsEmptyField() {
		return allowsEmptyField;
	}

	/** Shows a price (a Price is formatted; anything else is shown as text; null clears). */
	public void setValue(Object value) {
		if (value instanceof Price) setText(PriceSpinnerWithBigButtons.format((Price) value));
		else setText(value == null ? "" : value.toString());
	}

	/** The typed price; null for an empty field when that is allowed. */
	public Price getValue() throws ParseException {
		String t = getText().trim();
		if (t.length() == 0) {
			if (allowsEmptyField) return null;
			throw new ParseException("No price", 0);
		}
		if (tradable == null) throw new ParseException("No contract to read the price for", 0);
		Price p;
		try {
			p = tradable.getPriceFormat().getPriceFor(t);
		} catch (RuntimeException e) {
			throw new ParseException(t, 0);
		}
		if (p == null) throw new ParseException(t, 0);
		return p;
	}
}

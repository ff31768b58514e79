// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A plain document holding at most a fixed number of characters. */
public class FixedInputPlainDocument extends PlainDocument {
	private int maxInput;

	public FixedInputPlainDocument(int maxInput) {
		this.maxInput = maxInput;
	}

	public void setMaxInput(int maxInput) {
		this.maxInput = maxInput;
	}

	public int getMaxInput() {
		return maxInput;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) return;
		int room = maxInput - getLength();
		if (room <= 0) return;
		super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
	}
}

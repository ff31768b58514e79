/*
 * Keeps a table cell's text field to printable ASCII by putting a document filter on the field's
 * document when the editor is built. Both insertString and replace pass the incoming text through
 * asciiOnly before it reaches the document, so typed and pasted characters outside codes 32 to 126
 * are dropped without notice. The field's document must be an AbstractDocument, or the
 * constructor's cast throws ClassCastException.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text cell editor that takes printable ASCII characters only: anything else typed or pasted
 * is dropped.
 */
public class AsciiOnlyCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -1;

	public AsciiOnlyCellEditor(JTextField field) {
		super(field);
		((AbstractDocument) field.getDocument()).setDocumentFilter(new AsciiFilter());
	}

	/** The text without its non-ASCII and control characters. */
	static String asciiOnly(String text) {
		// Null passes through as null, so a replace with no new text, a plain deletion, still
		// reaches the superclass.
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// For example, 'A' (65) is kept, while tab (9), DEL (127) and 'é' (233) are dropped.
			if (ch >= 32 && ch < 127)
				sb.append(ch);
		}
		return sb.toString();
	}

	private static class AsciiFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			super.insertString(fb, offset, asciiOnly(text), attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			super.replace(fb, offset, length, asciiOnly(text), attrs);
		}
	}
}

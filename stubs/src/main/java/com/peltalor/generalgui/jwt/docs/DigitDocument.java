// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.docs;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document that takes digits only, up to maxLength of them (no limit when not given). */
public class DigitDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public DigitDocument() {
        this(-1);
    }

    public DigitDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null || str.isEmpty()) {
            return;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return;
            }
        }
        if (maxLength > 0 && getLength() + str.length() > maxLength) {
            return;
        }
        super.insertString(offs, str, a);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field for forms; can turn everything typed into upper case. */
public class FormTextField extends JTextField {
    private boolean upperCaseOnly;

    public FormTextField() {
        super();
        setDocument(new CaseDocument());
    }

    public FormTextField(int columns) {
        super(columns);
        setDocument(new CaseDocument());
    }

    public FormTextField(String text, int columns) {
        super(columns);
        setDocument(new CaseDocument());
        setText(text);
    }

    public void setUpperCaseOnly(boolean b) {
        upperCaseOnly = b;
        if (b && getText() != null) {
            setText(getText().toUpperCase());
        }
    }

    public boolean isUpperCaseOnly() {
        return upperCaseOnly;
    }

    private final class CaseDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            super.insertString(offs, str != null && upperCaseOnly ? str.toUpperCase() : str, a);
        }
    }
}

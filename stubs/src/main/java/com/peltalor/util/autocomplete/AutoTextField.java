// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.autocomplete;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that completes what is typed with the most recent remembered text (from an
 * AutoSource) starting with it; the completed part is selected so typing on replaces it. The
 * text is remembered when Enter is pressed or the field loses the focus. When strict, only
 * texts that start a remembered one can be typed.
 */
public class AutoTextField extends JTextField {

    private final AutoSource source;
    private int maxInput = -1;
    private boolean strict;
    private boolean completing;

    public AutoTextField(AutoSource source) {
        this.source = source;
        ((AbstractDocument) getDocument()).setDocumentFilter(new CompletionFilter());
        addActionListener(e -> remember());
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                remember();
            }
        });
    }

    /** The longest text that may be typed (negative or 0 means no limit). */
    public void setMaxInput(int maxInput) {
        this.maxInput = maxInput;
    }

    public int getMaxInput() {
        return maxInput;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean isStrict() {
        return strict;
    }

    public AutoSource getAutoSource() {
        return source;
    }

    private void remember() {
        if (source != null && !getText().trim().isEmpty()) {
            source.add(getText());
        }
    }

    private class CompletionFilter extends DocumentFilter {

        private boolean allowed(String newText) {
            if (maxInput > 0 && newText.length() > maxInput) {
                return false;
            }
            return !strict || source == null || newText.isEmpty() || source.getFirstMatch(newText, false) != null;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, string, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            String current = fb.getDocument().getText(0, fb.getDocument().getLength());
            String add = text == null ? "" : text;
            String newText = current.substring(0, offset) + add + current.substring(offset + length);
            if (!allowed(newText)) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.replace(fb, offset, length, text, attrs);
            if (completing || source == null || !AutoComboTextField.isAutoComplete() || add.isEmpty()
                    || offset + add.length() != newText.length() || !hasFocus()) {
                return;
            }
            String match = source.getFirstMatch(newText, false);
            if (match != null && match.length() > newText.length()) {
                String rest = match.substring(newText.length());
                if (maxInput > 0 && newText.length() + rest.length() > maxInput) {
                    return;
                }
                completing = true;
                try {
                    super.insertString(fb, newText.length(), rest, attrs);
                } finally {
                    completing = false;
                }
                final int start = newText.length();
                final int end = newText.length() + rest.length();
                SwingUtilities.invokeLater(() -> {
                    if (getDocument().getLength() == end) {
                        select(start, end);
                    }
                });
            }
        }
    }
}

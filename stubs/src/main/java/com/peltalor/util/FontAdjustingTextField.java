// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field that shrinks its font when the text does not fit its width. */
public class FontAdjustingTextField extends JTextField {

    private static final int MIN_FONT_SIZE = 6;
    private Font baseFont;
    private boolean adjusting;

    public FontAdjustingTextField() {
        super();
        baseFont = getFont();
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                adjustFont();
            }
        });
        final DocumentListener docListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                adjustFont();
            }

            public void removeUpdate(DocumentEvent e) {
                adjustFont();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        };
        getDocument().addDocumentListener(docListener);
        // follow a document set later
        addPropertyChangeListener("document", ev -> {
            if (ev.getOldValue() instanceof javax.swing.text.Document) {
                ((javax.swing.text.Document) ev.getOldValue()).removeDocumentListener(docListener);
            }
            if (ev.getNewValue() instanceof javax.swing.text.Document) {
                ((javax.swing.text.Document) ev.getNewValue()).addDocumentListener(docListener);
            }
        });
    }

    @Override
    public void setFont(Font f) {
        if (!adjusting) {
            baseFont = f;
        }
        super.setFont(f);
        if (!adjusting) {
            adjustFont();
        }
    }

    /** Uses the set font, or a smaller one as long as the text is wider than the field. */
    protected void adjustFont() {
        if (adjusting || baseFont == null || getWidth() <= 0) {
            return;
        }
        Insets in = getInsets();
        int avail = getWidth() - in.left - in.right - 2;
        String text = getText();
        Font f = baseFont;
        while (f.getSize2D() > MIN_FONT_SIZE && getFontMetrics(f).stringWidth(text) > avail) {
            f = f.deriveFont(f.getSize2D() - 1f);
        }
        if (!f.equals(getFont())) {
            adjusting = true;
            try {
                super.setFont(f);
            } finally {
                adjusting = false;
            }
        }
    }
}

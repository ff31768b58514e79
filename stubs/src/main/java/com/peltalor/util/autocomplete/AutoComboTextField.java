// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.autocomplete;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * An editable combo box used as a text field: as the user types, its list offers the
 * remembered texts (from an AutoSource) that start with what was typed.
 */
public class AutoComboTextField extends JComboBox<String> {

    private static boolean autoComplete = true;

    private final AutoSource source;
    private final DefaultComboBoxModel<String> listModel = new DefaultComboBoxModel<String>();
    private final JTextField field;
    private boolean caseSensitive = true;
    private boolean updating;

    public AutoComboTextField(AutoSource source) {
        this.source = source;
        setModel(listModel);
        setEditable(true);
        field = (JTextField) getEditor().getEditorComponent();
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Turns the offering of remembered texts on or off for all such fields. */
    public static void setAutoComplete(boolean on) {
        autoComplete = on;
    }

    public static boolean isAutoComplete() {
        return autoComplete;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public AutoSource getAutoSource() {
        return source;
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        updating = true;
        try {
            field.setText(text);
        } finally {
            updating = false;
        }
    }

    public Document getDocument() {
        return field.getDocument();
    }

    private void textChanged() {
        if (updating || !autoComplete || source == null) {
            return;
        }
        SwingUtilities.invokeLater(this::offerMatches);
    }

    /** Fills the list with the matches of the current text and shows it when there are any. */
    protected void offerMatches() {
        if (updating) {
            return;
        }
        String text = field.getText();
        int caret = field.getCaretPosition();
        List<String> matches = source.getMatches(text, caseSensitive);
        updating = true;
        try {
            listModel.removeAllElements();
            for (String m : matches) {
                if (!m.equals(text)) {
                    listModel.addElement(m);
                }
            }
            listModel.setSelectedItem(null);
            if (!field.getText().equals(text)) {
                field.setText(text);
            }
            field.setCaretPosition(Math.min(caret, field.getText().length()));
        } finally {
            updating = false;
        }
        if (isShowing() && isEditable()) {
            setPopupVisible(listModel.getSize() > 0 && !text.isEmpty());
        }
    }
}

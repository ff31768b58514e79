// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * An editor component with a small "..." button beside it; the button calls showHelper(value)
 * (subclasses open a chooser) and the helper ends with helperComplete(value).
 */
public class EditorHelper extends JPanel {
    private final JComponent editor;
    private final JButton helperButton = new JButton("...");
    private Object value;

    public EditorHelper(JComponent editor) {
        super(new BorderLayout());
        this.editor = editor;
        add(editor, BorderLayout.CENTER);
        helperButton.setMargin(new Insets(0, 2, 0, 2));
        add(helperButton, BorderLayout.EAST);
        helperButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelper(getValue());
            }
        });
    }

    public JComponent getEditor() {
        return editor;
    }

    /** The editor's current value (its text for a text component). */
    public Object getValue() {
        if (editor instanceof JTextComponent) {
            return ((JTextComponent) editor).getText();
        }
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        if (editor instanceof JTextComponent) {
            ((JTextComponent) editor).setText(value == null ? "" : value.toString());
        }
    }

    /** Opens the helper; subclasses show their chooser here. */
    protected void showHelper(Object currentValue) {
        helperComplete(currentValue);
    }

    /** Ends the helper with a value. */
    protected void helperComplete(Object newValue) {
        Object old = value;
        value = newValue;
        firePropertyChange("value", old, newValue);
        editor.requestFocusInWindow();
    }

    public void setHelperVisible(boolean visible) {
        helperButton.setVisible(visible);
        revalidate();
    }

    public boolean isHelperVisible() {
        return helperButton.isVisible();
    }

    public void setHelperButtonToolTipText(String text) {
        helperButton.setToolTipText(text);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        editor.setEnabled(b);
        helperButton.setEnabled(b);
    }
}

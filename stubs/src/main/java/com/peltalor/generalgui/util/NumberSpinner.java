// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

/**
 * A spinner of whole numbers. Its text is selected when it gets the focus; with
 * commitOnValidEdit the value changes as soon as a valid number is typed (not only on Enter).
 */
public class NumberSpinner extends JSpinner {
    private static final long serialVersionUID = 1L;

    public NumberSpinner(SpinnerNumberModel model, boolean commitOnValidEdit) {
        super(model);
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this, "#");
        setEditor(editor);
        final JFormattedTextField field = editor.getTextField();
        if (field.getFormatter() instanceof DefaultFormatter) {
            ((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(commitOnValidEdit);
        }
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                SwingUtilities.invokeLater(field::selectAll);
            }
        });
    }

    public static JSpinner createNumberSpinner(SpinnerNumberModel model, boolean commitOnValidEdit) {
        return new NumberSpinner(model, commitOnValidEdit);
    }
}

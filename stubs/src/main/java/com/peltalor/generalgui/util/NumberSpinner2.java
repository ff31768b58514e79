// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import java.awt.Font;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

/** A number spinner for whole numbers (ST_INTEGER) or decimals (ST_FLOAT), in a given font. */
public class NumberSpinner2 extends JSpinner {
    private static final long serialVersionUID = 1L;

    public enum SpinnerType {
        ST_INTEGER, ST_FLOAT
    }

    private final SpinnerType type;

    public NumberSpinner2(SpinnerType type, SpinnerNumberModel model, Font font) {
        super(model);
        this.type = type == null ? SpinnerType.ST_INTEGER : type;
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this, this.type == SpinnerType.ST_FLOAT ? "0.0########" : "#");
        setEditor(editor);
        JFormattedTextField field = editor.getTextField();
        if (field.getFormatter() instanceof DefaultFormatter) {
            ((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(true);
        }
        if (font != null) {
            setFont(font);
            field.setFont(font);
        }
    }

    public SpinnerType getSpinnerType() {
        return type;
    }

    public static JSpinner create(SpinnerType type, SpinnerNumberModel model, Font font) {
        return new NumberSpinner2(type, model, font);
    }
}

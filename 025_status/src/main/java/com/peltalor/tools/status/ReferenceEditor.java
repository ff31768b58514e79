/*
 * Table cell editor that edits a cell as text in one JTextField, whose document is a
 * FixedInputPlainDocument built with 25; the field's text is the edited value.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.FixedInputPlainDocument;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.JTextField;

public class ReferenceEditor extends BasicCellEditor implements ActionListener, Disposable {
    JTextField textField = new JTextField();

    public ReferenceEditor() {
        textField.setDocument( new FixedInputPlainDocument( 25 ) );
    }

    public Object getCellEditorValue() {
        return textField.getText();
    }

    public void actionPerformed( ActionEvent e ) {
    }

    public void dispose() {
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
        // The value is cast to String, so any other type throws ClassCastException.
        textField.setText( ( String )value );
        return textField;
    }
}

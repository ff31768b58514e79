package com.peltalor.tools.prism.templatemanager;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;

/**
 * Cancels a table's cell edit once the editor component loses focus
 * after the table itself has lost focus.
 */
public final class TableFocusListener implements FocusListener {

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    public void focusGained(FocusEvent e) {
        // no action
    }

    public void focusLost(FocusEvent e) {
        // The source must be a JTable that this listener was attached to.
        final JTable t = (JTable)e.getSource();
        if(!t.isEditing()) {
            return;
        }
        final Component editor = t.getEditorComponent();
        // The listener removes itself after one use, so repeated table focus losses do not stack
        // listeners on one editor.
        FocusListener tmpEditorFocusListener = new FocusListener() {
            public void focusLost(FocusEvent e) {
                // The edit is cancelled rather than stopped, so values typed into the editor are
                // discarded.
                t.editingCanceled(null);
                editor.removeFocusListener(this);
            }
            public void focusGained(FocusEvent e) {
                // no action
            }
        };
        editor.addFocusListener(tmpEditorFocusListener);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/** The host's dialog base class: a plain JDialog that disposes itself when closed. */
public class PatsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public PatsDialog() {
        super((Frame) null);
        init();
    }

    public PatsDialog(Frame owner) {
        super(owner);
        init();
    }

    public PatsDialog(Dialog owner) {
        super(owner);
        init();
    }

    public PatsDialog(Window owner) {
        super(owner);
        init();
    }

    public PatsDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public PatsDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public PatsDialog(Frame owner, String title) {
        super(owner, title);
        init();
    }

    public PatsDialog(Dialog owner, String title) {
        super(owner, title);
        init();
    }

    public PatsDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public PatsDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public PatsDialog(Window owner, String title, ModalityType modality) {
        super(owner, title, modality);
        init();
    }

    private void init() {
        // Unlike JDialog, whose default close operation is HIDE_ON_CLOSE, this stub disposes the
        // dialog when it is closed instead of only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}

// Stand-in for the host's class com.peltalor.generalgui.ui.ButtonUtils (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** Small helpers that give buttons the flat, roll-over look of the host's toolbars. */
public class ButtonUtils {

    private ButtonUtils() {
    }

    /** Flat button showing the icon; the border appears while the mouse is over the button. */
    public static void configureRolloverButton(AbstractButton button, Icon icon) {
        configureRolloverButton(button, icon, -1, null);
    }

    /**
     * Flat roll-over button. size > 0 makes the button square of that size; rolloverIcon (may be null)
     * is shown while the mouse is over it.
     */
    public static void configureRolloverButton(AbstractButton button, Icon icon, int size, Icon rolloverIcon) {
        if (button == null) {
            return;
        }
        if (icon != null) {
            button.setIcon(icon);
        }
        if (rolloverIcon != null) {
            button.setRolloverIcon(rolloverIcon);
        }
        button.setRolloverEnabled(true);
        button.setFocusable(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        if (size > 0) {
            Dimension d = new Dimension(size, size);
            button.setPreferredSize(d);
            button.setMinimumSize(d);
            button.setMaximumSize(d);
        }
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (button.isEnabled()) {
                    button.setBorderPainted(true);
                    button.setContentAreaFilled(true);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
            }
        });
    }

    /** Makes an ordinary button flat: no focus ring, a thin margin, text hidden when it has an icon. */
    public static void prepareButton(AbstractButton button) {
        if (button == null) {
            return;
        }
        button.setFocusable(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        if (button.getIcon() != null) {
            if (button.getToolTipText() == null && button.getText() != null && !button.getText().isEmpty()) {
                button.setToolTipText(button.getText());
            }
            button.setText("");
            configureRolloverButton(button, button.getIcon());
        }
    }

    /** A button for the action, prepared like the host's toolbar buttons. */
    public static AbstractButton createNewButton(Action action) {
        JButton button = new JButton(action);
        prepareButton(button);
        return button;
    }
}

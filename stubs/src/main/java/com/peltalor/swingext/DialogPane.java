// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * An option pane whose dialog can put the mouse pointer on a chosen place when it opens: the
 * dialog centre (CENTER_MOUSE) or one of its buttons (YES_BUTTON, NO_BUTTON, OK_BUTTON,
 * CANCEL_BUTTON). The button constants are also options: getValue() gives back the chosen one.
 */
public class DialogPane extends JOptionPane {
    public static final String YES_BUTTON = GuiUtils.getResourceBundle().getString("Yes");
    public static final String NO_BUTTON = GuiUtils.getResourceBundle().getString("No");
    public static final String OK_BUTTON = GuiUtils.getResourceBundle().getString("OK");
    public static final String CANCEL_BUTTON = GuiUtils.getResourceBundle().getString("Cancel");
    public static final Object CENTER_MOUSE = new Object() {
        public String toString() {
            return "CENTER_MOUSE";
        }
    };

    private Object mouseLocation;

    public DialogPane() {
        super();
    }

    public DialogPane(Object message) {
        super(message);
    }

    public DialogPane(Object message, int messageType) {
        super(message, messageType);
    }

    public DialogPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon) {
        super(message, messageType, optionType, icon);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        super(message, messageType, optionType, icon, options);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /** Where the mouse goes when the dialog opens (CENTER_MOUSE, a button constant, or null for nowhere). */
    public void setMouseLocation(Object location) {
        this.mouseLocation = location;
    }

    public Object getMouseLocation() {
        return mouseLocation;
    }

    public JDialog createDialog(Component parent, String title) throws HeadlessException {
        final JDialog dialog = super.createDialog(parent, title);
        if (mouseLocation != null) {
            dialog.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    movePointer(dialog);
                }
            });
        }
        return dialog;
    }

    private void movePointer(JDialog dialog) {
        Component target = dialog;
        if (mouseLocation != CENTER_MOUSE) {
            AbstractButton b = findButton(dialog.getContentPane(), String.valueOf(mouseLocation));
            if (b == null && mouseLocation == YES_BUTTON) {
                b = findButton(dialog.getContentPane(), uiManagerText("OptionPane.yesButtonText", YES_BUTTON));
            } else if (b == null && mouseLocation == NO_BUTTON) {
                b = findButton(dialog.getContentPane(), uiManagerText("OptionPane.noButtonText", NO_BUTTON));
            }
            if (b != null) {
                target = b;
            }
        }
        if (!target.isShowing()) {
            return;
        }
        Point p = new Point(target.getWidth() / 2, target.getHeight() / 2);
        SwingUtilities.convertPointToScreen(p, target);
        try {
            new Robot().mouseMove(p.x, p.y);
        } catch (AWTException e) {
            // no pointer control here
        } catch (SecurityException e) {
            // no pointer control here
        }
    }

    private static String uiManagerText(String key, String fallback) {
        Object o = javax.swing.UIManager.get(key);
        return o == null ? fallback : o.toString();
    }

    private static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}

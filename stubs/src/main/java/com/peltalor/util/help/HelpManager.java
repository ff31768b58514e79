// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Knows the help topic of components. F1 in a component with help shows its topic (the help
 * pages themselves are not shipped).
 */
public class HelpManager {

    private static final String F1_ACTION = "showHelp";

    private final Map<Component, String> helpIds = new WeakHashMap<Component, String>();

    public synchronized void enableHelpForComponent(Component component, String helpId) {
        if (component == null) {
            return;
        }
        helpIds.put(component, helpId);
        if (component instanceof JComponent) {
            final JComponent c = (JComponent) component;
            c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), F1_ACTION);
            c.getActionMap().put(F1_ACTION, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    showHelp(c);
                }
            });
        }
    }

    public synchronized void disableHelpForComponent(Component component) {
        helpIds.remove(component);
    }

    /** The topic of the component, or of its nearest parent that has one. */
    public synchronized String getHelpId(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            String id = helpIds.get(c);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    public void showHelp(Component component) {
        String id = getHelpId(component);
        JOptionPane.showMessageDialog(component, "Help topic: " + (id == null ? "(none)" : id)
                + "\nThe help pages are not part of this build.", "Help", JOptionPane.INFORMATION_MESSAGE);
    }
}

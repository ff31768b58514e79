// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;

import org.apache.log4j.Logger;

/**
 * Logs what the user does with important buttons (pull all and the like): every action of a
 * registered button is written to the "EventLog" log4j category with the button's name.
 */
public class EventLogger {

    private static final EventLogger INSTANCE = new EventLogger();
    private static final Logger eventLog = Logger.getLogger("EventLog");

    private final Map<AbstractButton, ActionListener> registered =
            Collections.synchronizedMap(new WeakHashMap<AbstractButton, ActionListener>());

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public void registerForActionEventLogging(final Component component) {
        if (!(component instanceof AbstractButton) || registered.containsKey(component)) {
            return;
        }
        final AbstractButton button = (AbstractButton) component;
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logEvent(button, e);
            }
        };
        registered.put(button, l);
        button.addActionListener(l);
    }

    public void unregisterForActionEventLogging(Component component) {
        ActionListener l = registered.remove(component);
        if (l != null) {
            ((AbstractButton) component).removeActionListener(l);
        }
    }

    protected void logEvent(AbstractButton button, ActionEvent e) {
        String name = button.getName() != null ? button.getName()
                : (button.getText() != null && !button.getText().isEmpty() ? button.getText() : button.getActionCommand());
        eventLog.info("Action " + name + " (" + e.getActionCommand() + ")");
    }
}

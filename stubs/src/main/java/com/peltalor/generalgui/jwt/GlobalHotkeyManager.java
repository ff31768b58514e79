// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Application-wide hot keys: a key stroke bound here runs its action wherever the focus is, while
 * the manager is enabled. A few keys are reserved by the host and can't be bound.
 */
public class GlobalHotkeyManager {

    private static final GlobalHotkeyManager INSTANCE = new GlobalHotkeyManager();

    private final Map<KeyStroke, Action> bindings = new LinkedHashMap<KeyStroke, Action>();
    private final Set<KeyStroke> reserved = new HashSet<KeyStroke>();
    private boolean enabled = true;
    private boolean dispatcherInstalled;

    protected GlobalHotkeyManager() {
        // F1 is help, Alt+F4 closes the application window
        reserved.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        reserved.add(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_DOWN_MASK));
    }

    public static GlobalHotkeyManager getInstance() {
        return INSTANCE;
    }

    /** Binds the key stroke to the action; false when the key is reserved or already bound. */
    public synchronized boolean register(KeyStroke keyStroke, Action action) {
        if (keyStroke == null || action == null || isReserved(keyStroke) || isKeyStrokeInUse(keyStroke)) {
            return false;
        }
        bindings.put(normalise(keyStroke), action);
        installDispatcher();
        return true;
    }

    /** Removes the binding of the key stroke (nothing happens for null or an unbound key). */
    public synchronized void remove(KeyStroke keyStroke) {
        if (keyStroke != null) {
            bindings.remove(normalise(keyStroke));
        }
    }

    public synchronized boolean isKeyStrokeInUse(KeyStroke keyStroke) {
        return keyStroke != null && bindings.containsKey(normalise(keyStroke));
    }

    public boolean isReserved(KeyStroke keyStroke) {
        return keyStroke != null && reserved.contains(normalise(keyStroke));
    }

    public synchronized Action getAction(KeyStroke keyStroke) {
        return keyStroke == null ? null : bindings.get(normalise(keyStroke));
    }

    public synchronized Set<KeyStroke> getKeyStrokes() {
        return Collections.unmodifiableSet(new HashSet<KeyStroke>(bindings.keySet()));
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** While disabled (a dialog that records keys is open, say) no hot key runs. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Runs the action bound to the key stroke; true when one ran. */
    public boolean dispatch(KeyStroke keyStroke, Object source) {
        Action action;
        synchronized (this) {
            if (!enabled) {
                return false;
            }
            action = getAction(keyStroke);
        }
        if (action == null || !action.isEnabled()) {
            return false;
        }
        action.actionPerformed(new ActionEvent(source == null ? this : source, ActionEvent.ACTION_PERFORMED,
                String.valueOf(action.getValue(Action.ACTION_COMMAND_KEY))));
        return true;
    }

    private static KeyStroke normalise(KeyStroke k) {
        return KeyStroke.getKeyStroke(k.getKeyCode(), k.getModifiers());
    }

    private void installDispatcher() {
        if (dispatcherInstalled || GraphicsEnvironment.isHeadless()) {
            return;
        }
        dispatcherInstalled = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() != KeyEvent.KEY_PRESSED) {
                    return false;
                }
                return dispatch(KeyStroke.getKeyStrokeForEvent(e), e.getSource());
            }
        });
    }
}

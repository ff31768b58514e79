// Stand-in for the host's class com.peltalor.generalgui.ui.settings.HotkeyController (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;

/**
 * Application-wide hot keys. Tools register themselves and are activated by their shortcut key
 * (bound in the host's GlobalHotkeyManager, activation through ToolBarModel);
 * named actions (e.g. "showToolbar") are triggered by the key stroke stored for them in the
 * general settings. A pressed hot key is reported to the {@link HotkeyListener}s (the host opens
 * the tool or runs the action).
 */
public class HotkeyController implements KeyEventDispatcher {

    /** Told when a registered hot key is pressed. */
    public interface HotkeyListener {
        /** tool is the registered tool, or null for a named action. */
        void hotkeyPressed(String key, TradingTool tool);
    }

    private static HotkeyController instance;

    private final CopyOnWriteArrayList<TradingTool> tools = new CopyOnWriteArrayList<TradingTool>();
    private final Map<String, Runnable> actions = new LinkedHashMap<String, Runnable>();
    private final Map<KeyStroke, String> actionKeys = new LinkedHashMap<KeyStroke, String>();
    private final CopyOnWriteArrayList<HotkeyListener> listeners = new CopyOnWriteArrayList<HotkeyListener>();
    private boolean installed;

    private HotkeyController() {
    }

    public static synchronized HotkeyController getInstance() {
        if (instance == null) {
            instance = new HotkeyController();
        }
        return instance;
    }

    private synchronized void install() {
        if (!installed) {
            try {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
                installed = true;
            } catch (RuntimeException e) {
                // headless: no keyboard
            }
        }
    }

    /**
     * Registers the tool: its shortcut key is bound in the host's global hot keys (pressing it
     * activates the tool with the current selection) and reported to the listeners.
     */
    public void registerTool(final TradingTool tool) {
        if (tool != null) {
            tools.addIfAbsent(tool);
            KeyStroke ks = tool.getShortcutKey();
            if (ks != null) {
                GlobalHotkeyManager.getInstance().register(ks, new AbstractAction(tool.getToolName()) {
                    private static final long serialVersionUID = 1L;

                    public void actionPerformed(ActionEvent e) {
                        ToolBarModel.getInstance().activateTool(tool);
                    }
                });
            }
            install();
        }
    }

    public void unregisterTool(TradingTool tool) {
        tools.remove(tool);
    }

    /** Registers a named action whose key stroke is the general setting of that name. */
    public synchronized void registerAction(String key, Runnable action) {
        actions.put(key, action);
        loadUserDefinedHotkeys();
        install();
    }

    public void addHotkeyListener(HotkeyListener l) {
        listeners.addIfAbsent(l);
    }

    public void removeHotkeyListener(HotkeyListener l) {
        listeners.remove(l);
    }

    /** Re-reads the key strokes of the named actions from the general settings. */
    public synchronized void loadUserDefinedHotkeys() {
        actionKeys.clear();
        GUIGeneralSettings gs = GUISettings.getGeneralSettings();
        for (String key : actions.keySet()) {
            KeyStroke ks = gs.getHotkey(key);
            if (ks != null && ks.getKeyCode() != KeyEvent.VK_UNDEFINED) {
                actionKeys.put(ks, key);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getID() != KeyEvent.KEY_PRESSED) {
            return false;
        }
        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
        String actionKey;
        Runnable action;
        synchronized (this) {
            actionKey = actionKeys.get(ks);
            action = actionKey == null ? null : actions.get(actionKey);
        }
        if (actionKey != null) {
            if (action != null) {
                action.run();
            }
            for (HotkeyListener l : listeners) {
                l.hotkeyPressed(actionKey, null);
            }
            return true;
        }
        for (TradingTool tool : tools) {
            KeyStroke toolKey = tool.getShortcutKey();
            if (toolKey != null && toolKey.equals(ks)) {
                for (HotkeyListener l : listeners) {
                    l.hotkeyPressed(tool.getToolName(), tool);
                }
                // the global hot key binding activates the tool; only report here
                return false;
            }
        }
        return false;
    }
}

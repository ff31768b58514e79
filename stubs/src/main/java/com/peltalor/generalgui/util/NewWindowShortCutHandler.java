// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.util.Disposable;

/**
 * Keyboard short cuts for the tabs of a window: Ctrl+1 to Ctrl+9 select tab 1 to 9,
 * Ctrl+PageDown and Ctrl+PageUp the next and the previous tab. dispose() takes them away.
 */
public class NewWindowShortCutHandler implements Disposable {

    private static final String PREFIX = "newWindowTab.";

    private TabbableComponent tabs;

    public NewWindowShortCutHandler(TabbableComponent tabs) {
        this.tabs = tabs;
        if (tabs == null) {
            return;
        }
        InputMap im = tabs.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        for (int i = 1; i <= 9; i++) {
            final int index = i - 1;
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, InputEvent.CTRL_DOWN_MASK), PREFIX + i);
            tabs.getActionMap().put(PREFIX + i, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    select(index);
                }
            });
        }
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK), PREFIX + "next");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), PREFIX + "previous");
        tabs.getActionMap().put(PREFIX + "next", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                step(1);
            }
        });
        tabs.getActionMap().put(PREFIX + "previous", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                step(-1);
            }
        });
    }

    private void select(int index) {
        if (tabs != null && index >= 0 && index < tabs.getTabCount()) {
            tabs.setSelectedIndex(index);
        }
    }

    private void step(int delta) {
        if (tabs == null || tabs.getTabCount() == 0) {
            return;
        }
        int n = tabs.getTabCount();
        select(((tabs.getSelectedIndex() + delta) % n + n) % n);
    }

    public void dispose() {
        if (tabs == null) {
            return;
        }
        InputMap im = tabs.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        for (int i = 1; i <= 9; i++) {
            im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, InputEvent.CTRL_DOWN_MASK));
            tabs.getActionMap().remove(PREFIX + i);
        }
        im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK));
        im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK));
        tabs.getActionMap().remove(PREFIX + "next");
        tabs.getActionMap().remove(PREFIX + "previous");
        tabs = null;
    }
}

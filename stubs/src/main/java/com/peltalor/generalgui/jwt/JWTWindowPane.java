// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.font.ScreenAdapter;

/**
 * The base class of the tools' windows: a managed window (an internal frame on the desktop) with an
 * order handler, an optional floating parent (the window it was floated from) and a short-lived
 * status text shown in the title bar.
 */
public abstract class JWTWindowPane extends AbstractManagedWindow {

    private static final long serialVersionUID = 1L;

    /** True on very high resolution screens, where windows open larger. */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    /** The order handler the window trades through (may be null). */
    protected OrderHandler orderHandler;

    private ManagedWindow floatingParent;
    private String statusText;
    private Timer statusTimer;

    protected JWTWindowPane() {
        super();
    }

    // ---------------------------------------------------------------- order handler

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public void setOrderHandler(OrderHandler orderHandler) {
        OrderHandler old = this.orderHandler;
        this.orderHandler = orderHandler;
        firePropertyChange("orderHandler", old, orderHandler);
    }

    // ---------------------------------------------------------------- floating

    /** A floated window follows the selection of the window it was floated from. */
    public void setFloatingParent(ManagedWindow parent) {
        this.floatingParent = parent;
    }

    public ManagedWindow getFloatingParent() {
        return floatingParent;
    }

    public boolean isFloating() {
        return floatingParent != null;
    }

    // ---------------------------------------------------------------- hooks

    /** The name the window's settings are stored under; null when the window has none. */
    protected String getToolName() {
        return null;
    }

    /** Whether the window shows the tradable (used when tradables are updated or removed). */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        return false;
    }

    /** Hook for subclasses that build their content lazily. */
    protected void init() {
    }

    // ---------------------------------------------------------------- status text

    /**
     * Shows a short message in the window's title bar for the given number of seconds (0 or less:
     * until the next message).
     */
    public void setText(String text, int seconds) {
        statusText = text;
        updateTitle();
        if (statusTimer != null) {
            statusTimer.stop();
            statusTimer = null;
        }
        if (text != null && seconds > 0) {
            statusTimer = new Timer(seconds * 1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    statusText = null;
                    updateTitle();
                }
            });
            statusTimer.setRepeats(false);
            statusTimer.start();
        }
    }

    public String getText() {
        return statusText;
    }

    public void setWindowName(String name) {
        super.setWindowName(name);
        updateTitle();
    }

    private void updateTitle() {
        String base = name == null ? "" : name;
        if (statusText != null && statusText.length() > 0) {
            setTitle(base.length() == 0 ? statusText : base + " - " + statusText);
        } else {
            setTitle(base);
        }
    }

    // ---------------------------------------------------------------- fonts

    /** Sets the font on the component and everything inside it. */
    public void setFontForAllSubComp(Component component, Font font) {
        if (component == null || font == null) {
            return;
        }
        component.setFont(font);
        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                setFontForAllSubComp(c, font);
            }
        }
    }

    /**
     * Sets newFont on the component and everything inside it whose font differs from it; parts
     * whose font differs from oldFont only in style keep their style.
     */
    public void setFontForAllSubCompWithComparison(Component component, Font newFont, Font oldFont) {
        if (component == null || newFont == null) {
            return;
        }
        Font current = component.getFont();
        if (current == null || !current.equals(newFont)) {
            if (current != null && oldFont != null && current.getStyle() != oldFont.getStyle()) {
                component.setFont(newFont.deriveFont(current.getStyle()));
            } else {
                component.setFont(newFont);
            }
        }
        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                setFontForAllSubCompWithComparison(c, newFont, oldFont);
            }
        }
    }

    /** Empties the window's content (not the frame itself). */
    public void removeAll() {
        if (getContentPane() != null && isRootPaneCheckingEnabled()) {
            getContentPane().removeAll();
        } else {
            super.removeAll();
        }
    }

    /** What the window offers a tool floated from it: its order handler and selected tradable. */
    public Object getSelectedObject(boolean floating) {
        return new com.peltalor.generalgui.ui.shared.TradingContext(orderHandler,
                orderHandler == null ? null : orderHandler.getSelectedTradable(), floating);
    }
}

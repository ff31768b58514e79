// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.Timer;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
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
    private final JWTStatusBar statusBar;
    private final JPanel outerPane;
    private Container contentPane;

    protected JWTWindowPane() {
        super();
        // The window's content sits above a status line; getContentPane() is the content part.
        statusBar = new JWTStatusBar();
        contentPane = new JPanel(new BorderLayout());
        outerPane = new JPanel(new BorderLayout());
        outerPane.add(contentPane, BorderLayout.CENTER);
        outerPane.add(statusBar, BorderLayout.SOUTH);
        super.setContentPane(outerPane);
    }

    public Container getContentPane() {
        return contentPane != null ? contentPane : super.getContentPane();
    }

    public void setContentPane(Container c) {
        if (outerPane == null || c == null) {
            super.setContentPane(c);
            return;
        }
        outerPane.remove(contentPane);
        contentPane = c;
        outerPane.add(c, BorderLayout.CENTER);
        outerPane.revalidate();
    }

    /** The window's status line (messages, help button). */
    public JWTStatusBar getStatusBar() {
        return statusBar;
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

    /** The window's tabs (a {@link TabbableComponent} in its content part) are kept under "tabs". */
    protected void saveContent(Preferences node) throws BackingStoreException {
        for (Component c : getContentPane().getComponents()) {
            if (c instanceof TabbableComponent) {
                ((TabbableComponent) c).saveState(node.node("tabs"));
            }
        }
    }

    protected void loadContent(Preferences node) throws BackingStoreException {
        for (Component c : getContentPane().getComponents()) {
            if (c instanceof TabbableComponent && node.nodeExists("tabs")) {
                ((TabbableComponent) c).loadState(node.node("tabs"));
            }
        }
    }

    // ---------------------------------------------------------------- status text

    /**
     * Shows a short message in the window's status line for the given number of seconds (0 or
     * less: until the next message).
     */
    public void setText(String text, int seconds) {
        statusText = text;
        statusBar.setText(text);
        if (statusTimer != null) {
            statusTimer.stop();
            statusTimer = null;
        }
        if (text != null && seconds > 0) {
            statusTimer = new Timer(seconds * 1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    statusText = null;
                    statusBar.setText(null);
                }
            });
            statusTimer.setRepeats(false);
            statusTimer.start();
        }
    }

    public String getText() {
        return statusText;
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

    private boolean lazyInitDone;

    /** A window that reaches a desktop with nothing in its content part builds itself in init() first. */
    public void addNotify() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            if (getContentPane().getComponentCount() == 0) {
                init();
            }
        }
        super.addNotify();
    }

    /** A box layout made for the window itself lays out its content part, where add puts the components. */
    public void setLayout(java.awt.LayoutManager manager) {
        if (manager instanceof javax.swing.BoxLayout && ((javax.swing.BoxLayout) manager).getTarget() == this
                && isRootPaneCheckingEnabled()) {
            manager = new javax.swing.BoxLayout(getContentPane(), ((javax.swing.BoxLayout) manager).getAxis());
        }
        super.setLayout(manager);
    }

    /** The host calls this when the user closes the window; by default the window closes. */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        close(true);
    }

    /** The close button goes through windowClosing, so a window may ask first or stay open. */
    public void doDefaultCloseAction() {
        if (getDefaultCloseOperation() != DISPOSE_ON_CLOSE) {
            super.doDefaultCloseAction();
            return;
        }
        fireWindowEvent(java.awt.event.WindowEvent.WINDOW_CLOSING);
        java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(this);
        windowClosing(w == null ? null : new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
    }

    /**
     * What the window offers a tool opened from it: its selected tradable, with its own order handler
     * for a tool floated from it, else with a fresh handler on that tradable.
     */
    public Object getSelectedObject(boolean floating) {
        OrderHandler handler = orderHandler;
        if (!floating && orderHandler != null) {
            handler = new com.peltalor.generalgui.ui.orders.DefaultOrderHandler();
            handler.setSelectedTradable(orderHandler.getSelectedTradable());
        }
        return new com.peltalor.generalgui.ui.shared.TradingContext(handler,
                orderHandler == null ? null : orderHandler.getSelectedTradable(), floating);
    }
}

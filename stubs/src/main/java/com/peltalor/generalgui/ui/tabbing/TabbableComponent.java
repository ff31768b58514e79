// Stand-in for the host's class com.peltalor.generalgui.ui.tabbing.TabbableComponent (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.BasicAction;

/**
 * A panel of tabs whose contents ({@link TabComponentHolder}s) are made by {@link TabCreator}s.
 * <p>
 * With user tabs (the three-argument constructor) the first tab is made at once by the first
 * creator under the default name and the user adds, renames and closes tabs with the tab actions.
 * Without user tabs (four-argument constructor with false) there is one tab per creator, each
 * made when it is first shown. While tabbing mode is off and there is a single tab, its content is
 * shown without a tab strip.
 */
public class TabbableComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Makes the content of a tab. */
    public interface TabCreator {
        String getName();

        TabComponentHolder createTab(String name);
    }

    /** Told when a tab's content is activated or deactivated. */
    public interface TabEventListener {
        void componentActivated(JComponent c, boolean active);
    }

    private static final Map<Component, TabbableComponent> OWNERS = new WeakHashMap<Component, TabbableComponent>();

    private static final class Tab {
        String title;
        final TabCreator creator;
        TabComponentHolder holder;

        Tab(String title, TabCreator creator) {
            this.title = title;
            this.creator = creator;
        }
    }

    private final List<TabCreator> creators = new ArrayList<TabCreator>();
    private final List<Tab> tabs = new ArrayList<Tab>();
    private final Object owner;
    private final boolean userTabs;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final List<TabEventListener> tabEventListeners = new CopyOnWriteArrayList<TabEventListener>();
    private final List<TabbableComponentAccountListener> accountListeners = new CopyOnWriteArrayList<TabbableComponentAccountListener>();
    private final List<Action> tabActions = new ArrayList<Action>();
    private boolean tabbingMode;
    private int currentIndex = -1;
    private boolean adjusting;
    private TraderAccount defaultAccount;

    public TabbableComponent(List<TabCreator> creators, String defaultTabName, Object owner) {
        this(creators, defaultTabName, owner, true);
    }

    /**
     * @param userTabs true: the first creator makes the first tab (named defaultTabName) and the
     *                 user may add tabs; false: one tab per creator, the first named defaultTabName
     *                 when given.
     */
    public TabbableComponent(List<TabCreator> creators, String defaultTabName, Object owner, boolean userTabs) {
        super(new BorderLayout());
        this.owner = owner;
        this.userTabs = userTabs;
        if (creators != null) {
            this.creators.addAll(creators);
        }
        tabActions.add(new NewTabAction());
        tabActions.add(new RenameTabAction());
        tabActions.add(new CloseTabAction());
        tabActions.add(new TabbingModeAction());
        // a dock area's window also gets the first dockable tool's embed action (the embedded ticket)
        if (owner instanceof DockAreaOwner && !ToolBarModel.getInstance().getDockableTools().isEmpty()) {
            tabActions.add(ToolBarModel.getInstance().getDockableTools().get(0).getEmbedAction((DockAreaOwner) owner));
        }
        tabbedPane.addChangeListener(e -> {
            if (!adjusting) {
                select(tabbedPane.getSelectedIndex());
            }
        });
        if (userTabs) {
            if (!this.creators.isEmpty()) {
                TabCreator first = this.creators.get(0);
                tabs.add(new Tab(defaultTabName != null ? defaultTabName : first.getName(), first));
            }
        } else {
            for (int i = 0; i < this.creators.size(); i++) {
                TabCreator c = this.creators.get(i);
                String title = (i == 0 && defaultTabName != null) ? defaultTabName : c.getName();
                tabs.add(new Tab(title, c));
            }
        }
        rebuild();
        if (!tabs.isEmpty()) {
            select(0);
        }
    }

    // ------------------------------------------------------------------ lookup

    /** The TabbableComponent the component lives in (also for tab contents not yet shown), or null. */
    public static TabbableComponent getTabbableParent(Component c) {
        Component p = c;
        while (p != null) {
            if (p instanceof TabbableComponent) {
                return (TabbableComponent) p;
            }
            synchronized (OWNERS) {
                TabbableComponent t = OWNERS.get(p);
                if (t != null) {
                    return t;
                }
            }
            p = p.getParent();
        }
        return null;
    }

    public Object getOwner() {
        return owner;
    }

    // ------------------------------------------------------------------ tabs

    private TabComponentHolder holder(Tab tab) {
        if (tab.holder == null) {
            tab.holder = tab.creator.createTab(tab.title);
            if (tab.holder != null) {
                JComponent comp = tab.holder.getComponent();
                synchronized (OWNERS) {
                    if (comp != null) {
                        OWNERS.put(comp, this);
                    }
                    if (tab.holder instanceof Component) {
                        OWNERS.put((Component) tab.holder, this);
                    }
                }
                tab.holder.setTabActions(tabActions.toArray(new Action[0]));
                rebuild();
            }
        }
        return tab.holder;
    }

    private boolean showStrip() {
        return tabbingMode || tabs.size() > 1;
    }

    /** Lays the tabs out again: a tab strip, or the single content on its own. */
    private void rebuild() {
        adjusting = true;
        try {
            removeAll();
            tabbedPane.removeAll();
            if (showStrip()) {
                for (Tab t : tabs) {
                    JComponent c = t.holder != null ? t.holder.getComponent() : null;
                    tabbedPane.addTab(t.title, c != null ? c : new JPanel());
                }
                if (currentIndex >= 0 && currentIndex < tabs.size()) {
                    tabbedPane.setSelectedIndex(currentIndex);
                }
                add(tabbedPane, BorderLayout.CENTER);
            } else if (tabs.size() == 1 && tabs.get(0).holder != null && tabs.get(0).holder.getComponent() != null) {
                add(tabs.get(0).holder.getComponent(), BorderLayout.CENTER);
            }
        } finally {
            adjusting = false;
        }
        revalidate();
        repaint();
    }

    private void select(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        TabComponentHolder old = (currentIndex >= 0 && currentIndex < tabs.size()) ? tabs.get(currentIndex).holder : null;
        TabComponentHolder now = holder(tabs.get(index));
        int oldIndex = currentIndex;
        currentIndex = index;
        if (showStrip() && tabbedPane.getSelectedIndex() != index) {
            adjusting = true;
            try {
                tabbedPane.setSelectedIndex(index);
            } finally {
                adjusting = false;
            }
        }
        if (oldIndex != index || old != now) {
            if (old != null && old != now) {
                fireActivated(old, false);
            }
            if (now != null) {
                fireActivated(now, true);
            }
            firePropertyChange("currentTab", old, now);
        }
    }

    private void fireActivated(TabComponentHolder h, boolean active) {
        JComponent c = h.getComponent();
        TabEventListener own = h.getTabEventListener();
        if (own != null && !tabEventListeners.contains(own)) {
            own.componentActivated(c, active);
        }
        for (TabEventListener l : tabEventListeners) {
            l.componentActivated(c, active);
        }
    }

    /** Adds a tab made by the creator, named after it, and selects it. */
    public void addTabCreator(TabCreator creator) {
        if (!creators.contains(creator)) {
            creators.add(creator);
        }
        addTab(creator, creator.getName());
    }

    /** Adds a tab made by the creator under the name, selects it and returns its content. */
    public TabComponentHolder addTab(TabCreator creator, String name) {
        Tab t = new Tab(name, creator);
        tabs.add(t);
        holder(t);
        rebuild();
        select(tabs.size() - 1);
        return t.holder;
    }

    /** Closes the tab (its content is disposed); the last tab cannot be closed. */
    public boolean closeTab(int index) {
        if (index < 0 || index >= tabs.size() || tabs.size() <= 1) {
            return false;
        }
        Tab t = tabs.remove(index);
        if (t.holder != null) {
            if (index == currentIndex) {
                fireActivated(t.holder, false);
            }
            t.holder.dispose();
        }
        currentIndex = -1;
        rebuild();
        select(Math.min(index, tabs.size() - 1));
        return true;
    }

    public TabComponentHolder getCurrentTab() {
        if (currentIndex < 0 || currentIndex >= tabs.size()) {
            return null;
        }
        return holder(tabs.get(currentIndex));
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    public void setSelectedIndex(int index) {
        select(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    private int indexOf(Component c) {
        for (int i = 0; i < tabs.size(); i++) {
            TabComponentHolder h = tabs.get(i).holder;
            if (h != null && (h == c || h.getComponent() == c)) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the tab whose content is the component. */
    public void setCurrentTab(Component c) {
        int i = indexOf(c);
        if (i >= 0) {
            select(i);
        }
    }

    public void setTabTitle(Component c, String title) {
        int i = indexOf(c);
        if (i >= 0) {
            tabs.get(i).title = title;
            if (showStrip() && i < tabbedPane.getTabCount()) {
                tabbedPane.setTitleAt(i, title);
            }
        }
    }

    /** The content of the tab with the title (made now if not shown yet), or null. */
    public TabComponentHolder getTabComponent(String name) {
        if (name == null) {
            return null;
        }
        for (Tab t : tabs) {
            if (name.equals(t.title) || (t.holder != null && name.equals(t.holder.getName()))) {
                return holder(t);
            }
        }
        return null;
    }

    /** The contents of the tabs made so far. */
    public List<TabComponentHolder> getTabComponents() {
        List<TabComponentHolder> list = new ArrayList<TabComponentHolder>();
        for (Tab t : tabs) {
            if (t.holder != null) {
                list.add(t.holder);
            }
        }
        return list;
    }

    /** The order handler of the tab at the index (trading or order tabs), else null. */
    public OrderHandler getOrderHandler(int index) {
        if (index < 0 || index >= tabs.size()) {
            return null;
        }
        TabComponentHolder h = tabs.get(index).holder;
        if (h instanceof TradingTabComponentHolder) {
            return ((TradingTabComponentHolder) h).getOrderHandler();
        }
        if (h instanceof OrderTabComponentHolder) {
            return ((OrderTabComponentHolder) h).getOrderHandler();
        }
        return null;
    }

    public boolean isTabbingMode() {
        return tabbingMode;
    }

    public void setTabbingMode(boolean tabbingMode) {
        if (this.tabbingMode != tabbingMode) {
            this.tabbingMode = tabbingMode;
            rebuild();
            firePropertyChange("tabbingMode", !tabbingMode, tabbingMode);
        }
    }

    public void addTabEventListener(TabEventListener l) {
        if (l != null && !tabEventListeners.contains(l)) {
            tabEventListeners.add(l);
        }
    }

    public void removeTabEventListener(TabEventListener l) {
        tabEventListeners.remove(l);
    }

    /** New tab, rename tab, close tab, tabbing on/off and, in a dock area's window, the embed action (BasicActions). */
    public List<Action> getTabActions() {
        return Collections.unmodifiableList(tabActions);
    }

    /** Binds ctrl+T (new tab), ctrl+W (close tab) and ctrl+R (rename tab) in the window. */
    public void installShortCuts() {
        InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK), "newTab");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK), "closeTab");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), "renameTab");
        getActionMap().put("newTab", tabActions.get(0));
        getActionMap().put("renameTab", tabActions.get(1));
        getActionMap().put("closeTab", tabActions.get(2));
    }

    // ------------------------------------------------------------------ state

    /** Stores each tab's name ("tab" + position) and its content's state (child node by position), the selected tab and the tabbing mode. */
    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt("selectedTab", currentIndex);
        node.putBoolean("tabbingMode", tabbingMode);
        for (int i = 0; i < tabs.size(); i++) {
            node.put("tab" + i, tabs.get(i).title);
            if (tabs.get(i).holder != null) {
                tabs.get(i).holder.saveState(node.node(String.valueOf(i)));
            }
        }
    }

    /** Names the tabs as stored, makes the missing ones with the first creator and gives each stored content its state. */
    public void loadState(Preferences node) throws BackingStoreException {
        for (int i = 0; node.get("tab" + i, null) != null; i++) {
            String title = node.get("tab" + i, null);
            if (i < tabs.size()) {
                tabs.get(i).title = title;
            } else {
                addTab(creators.get(0), title);
            }
            if (node.nodeExists(String.valueOf(i))) {
                holder(tabs.get(i)).loadState(node.node(String.valueOf(i)));
            }
        }
        tabbingMode = node.getBoolean("tabbingMode", tabbingMode);
        rebuild();
        select(node.getInt("selectedTab", currentIndex));
    }

    // ------------------------------------------------------------------ default account

    public TraderAccount getTabbedWindowDefaultAccount() {
        return defaultAccount;
    }

    public void setTabbedWindowDefaultAccount(TraderAccount account, boolean isLoadState) {
        TraderAccount old = defaultAccount;
        defaultAccount = account;
        if (old != account) {
            for (TabbableComponentAccountListener l : accountListeners) {
                l.accountChanged();
            }
            firePropertyChange("tabbedWindowDefaultAccount", old, account);
        }
    }

    public void addDefaultAccountListener(TabbableComponentAccountListener l) {
        if (l != null && !accountListeners.contains(l)) {
            accountListeners.add(l);
        }
    }

    public void removeDefaultAccountListener(TabbableComponentAccountListener l) {
        accountListeners.remove(l);
    }

    // ------------------------------------------------------------------ docking

    private TabComponentHolder tabFor(String tabName) {
        TabComponentHolder h = getTabComponent(tabName);
        return h != null ? h : getCurrentTab();
    }

    /** Docks into the named (null = current) tab when it owns a dock area. */
    public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
        TabComponentHolder h = tabFor(tabName);
        if (h instanceof DockAreaOwner) {
            return ((DockAreaOwner) h).dock(null, type, mw);
        }
        return false;
    }

    public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
        TabComponentHolder h = tabFor(tabName);
        if (h instanceof DockAreaOwner) {
            ((DockAreaOwner) h).undock(null, mw, removeInteraction);
        }
    }

    /** Gives a trading tab the docked ticket as its trade action; true when there is nothing to refuse. */
    public boolean setTradeAction(TabComponentHolder holder, TradingDockable dockable) {
        if (holder instanceof TradingTabComponentHolder && dockable instanceof TradeAction) {
            return ((TradingTabComponentHolder) holder).setTradeAction((TradeAction) dockable);
        }
        return true;
    }

    /** Links an order tab to the docked order ticket; true when there is nothing to refuse. */
    public boolean setOrderDock(TabComponentHolder holder, OrderHandlingDockable dockable) {
        if (holder instanceof OrderTabComponentHolder) {
            return ((OrderTabComponentHolder) holder).setOrderDockable(dockable);
        }
        return true;
    }

    // ------------------------------------------------------------------ actions

    private final class NewTabAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        NewTabAction() {
            super("New Tab");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (creators.isEmpty()) {
                return;
            }
            TabCreator creator = creators.get(0);
            if (creators.size() > 1 || !userTabs) {
                Object[] names = new Object[creators.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = creators.get(i).getName();
                }
                Object chosen = JOptionPane.showInputDialog(TabbableComponent.this, "Tab kind", "New Tab",
                        JOptionPane.PLAIN_MESSAGE, null, names, names[0]);
                if (chosen == null) {
                    return;
                }
                for (TabCreator c : creators) {
                    if (chosen.equals(c.getName())) {
                        creator = c;
                    }
                }
            }
            String name = JOptionPane.showInputDialog(TabbableComponent.this, "Tab name", creator.getName());
            if (name != null && name.trim().length() > 0) {
                addTab(creator, name.trim());
                setTabbingMode(true);
            }
        }
    }

    private final class RenameTabAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        RenameTabAction() {
            super("Rename Tab");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TabComponentHolder h = getCurrentTab();
            if (h == null) {
                return;
            }
            String name = JOptionPane.showInputDialog(TabbableComponent.this, "Tab name", tabs.get(currentIndex).title);
            if (name != null && name.trim().length() > 0) {
                if (h instanceof Component) {
                    ((Component) h).setName(name.trim());
                }
                tabs.get(currentIndex).title = name.trim();
                rebuild();
            }
        }
    }

    private final class CloseTabAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        CloseTabAction() {
            super("Close Tab");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            closeTab(currentIndex);
        }
    }

    private final class TabbingModeAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        TabbingModeAction() {
            super("Show Tabs");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setTabbingMode(!tabbingMode);
        }
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The registry of the host's tools, one entry a tool name, as a list model. The host listens for
 * {@link #toolbarChange()} / {@link #menuChange()} and rebuilds its toolbar / menu from
 * {@link #getToolBarTools()} / {@link #getMenuTools()}. Buttons and hot keys activate a tool
 * through {@link #activateTool(TradingTool)}, which the host points at its own activation (current
 * selection, window shown on the desktop).
 */
public class ToolBarModel extends DefaultListModel<Tool> {

    private static final long serialVersionUID = 1L;

    private static final ToolBarModel INSTANCE = new ToolBarModel();

    /** How a tool is activated (the host installs one that uses its current selection). */
    public interface ToolActivator {
        ManagedWindow activate(TradingTool tool);
    }

    private final EventListenerList toolbarListeners = new EventListenerList();
    private final EventListenerList menuListeners = new EventListenerList();
    private ToolActivator activator;

    protected ToolBarModel() {
    }

    public static ToolBarModel getInstance() {
        return INSTANCE;
    }

    /** The tool registered under the name, or null. */
    public synchronized Tool getTool(String toolName) {
        if (toolName == null) {
            return null;
        }
        for (int i = 0; i < getSize(); i++) {
            Tool t = getElementAt(i);
            if (t != null && toolName.equals(t.getToolName())) {
                return t;
            }
        }
        return null;
    }

    /** Registers the tool unless a tool of the same name is there already (the first one wins). */
    public synchronized boolean register(Tool tool) {
        if (tool == null || getTool(tool.getToolName()) != null) {
            return false;
        }
        addElement(tool);
        return true;
    }

    /** A tool added (a ticket template's, by its part): the host's toolbar and menu show it. */
    @Override
    public void addElement(Tool tool) {
        super.addElement(tool);
        toolbarChange();
        menuChange();
    }

    /** A tool removed (a ticket template's): the host's toolbar and menu drop it. */
    @Override
    public boolean removeElement(Object tool) {
        boolean removed = super.removeElement(tool);
        toolbarChange();
        menuChange();
        return removed;
    }

    /** All registered tools, in registration order. */
    public synchronized List<Tool> getTools() {
        List<Tool> list = new ArrayList<Tool>();
        for (int i = 0; i < getSize(); i++) {
            list.add(getElementAt(i));
        }
        return list;
    }

    /** The supported tools placed in the toolbar, by toolbar location (ties: registration order). */
    public List<TradingTool> getToolBarTools() {
        return placed(false);
    }

    /** The supported tools placed in the menu, by menu location (ties: registration order). */
    public List<TradingTool> getMenuTools() {
        return placed(true);
    }

    private synchronized List<TradingTool> placed(final boolean menu) {
        List<TradingTool> list = new ArrayList<TradingTool>();
        for (Tool t : getTools()) {
            if (t instanceof TradingTool) {
                TradingTool tt = (TradingTool) t;
                int loc = menu ? tt.getMenuLocation() : tt.getToolbarLocation();
                if (loc >= 0 && tt.isToolSupported()) {
                    list.add(tt);
                }
            }
        }
        Collections.sort(list, new Comparator<TradingTool>() {
            public int compare(TradingTool a, TradingTool b) {
                int la = menu ? a.getMenuLocation() : a.getToolbarLocation();
                int lb = menu ? b.getMenuLocation() : b.getToolbarLocation();
                return la < lb ? -1 : (la == lb ? 0 : 1);
            }
        });
        return list;
    }

    /** The registered tools that can be docked into other windows. */
    public synchronized List<DockableTradingTool> getDockableTools() {
        List<DockableTradingTool> list = new ArrayList<DockableTradingTool>();
        for (Tool t : getTools()) {
            if (t instanceof DockableTradingTool) {
                list.add((DockableTradingTool) t);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- toolbar / menu changes

    public void addToolbarChangeListener(ChangeListener l) {
        toolbarListeners.add(ChangeListener.class, l);
    }

    public void removeToolbarChangeListener(ChangeListener l) {
        toolbarListeners.remove(ChangeListener.class, l);
    }

    public void addMenuChangeListener(ChangeListener l) {
        menuListeners.add(ChangeListener.class, l);
    }

    public void removeMenuChangeListener(ChangeListener l) {
        menuListeners.remove(ChangeListener.class, l);
    }

    /** The tools' toolbar placement changed: the host rebuilds its toolbar. */
    public void toolbarChange() {
        fire(toolbarListeners);
    }

    /** The tools' menu placement changed: the host rebuilds its menu. */
    public void menuChange() {
        fire(menuListeners);
    }

    private void fire(EventListenerList listeners) {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    // ---------------------------------------------------------------- activation

    public synchronized void setToolActivator(ToolActivator activator) {
        this.activator = activator;
    }

    /**
     * Activates the tool: through the host's activator when one is installed, else with an empty
     * trading context, showing the returned window on the active desktop.
     */
    public ManagedWindow activateTool(TradingTool tool) {
        if (tool == null) {
            return null;
        }
        ToolActivator a;
        synchronized (this) {
            a = activator;
        }
        if (a != null) {
            return a.activate(tool);
        }
        ManagedWindow w = tool.activate(new TradingContext(null, null, false));
        if (w != null && w.getDesktop() == null) {
            DesktopController.getInstance().getActiveDesktop().addWindow(w);
        }
        return w;
    }
}

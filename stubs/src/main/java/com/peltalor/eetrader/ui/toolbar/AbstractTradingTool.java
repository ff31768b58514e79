// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.font.ScreenAdapter;

/**
 * The base class of the tools. The constructor flags say whether the tool is in the menu and in
 * the toolbar by default, and whether it can be launched for a whole commodity. The user's menu /
 * toolbar placement, shortcut key, floating flag and colours are kept in java.util.prefs by
 * {@link #saveState(Preferences)} / {@link #loadState(Preferences)}. Names, tool tips and icons
 * come from the host bundle (keys toolName + "_name", "_short", "Tip", "_image").
 */
public abstract class AbstractTradingTool implements DesktopTradingTool {

    /** The host bundle the tools read their texts and images from. */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** True on very high resolution screens. */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    public static final String MENU_LOCATION_KEY = "menuLocation";
    public static final String TOOLBAR_LOCATION_KEY = "toolbarLocation";
    public static final String SHORTCUT_KEY = "shortcutKey";
    public static final String FLOATING_KEY = "floating";
    public static final String COLORS_NODE = "colors";

    /** Listeners of the tool's properties; subclasses fire through it. */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final boolean defaultInMenu;
    private final boolean defaultInToolbar;
    private final boolean canLaunchWithCommodity;
    private int menuLocation;
    private int toolbarLocation;
    private KeyStroke shortcutKey;
    private boolean shortcutKeySet;
    private boolean floating;
    private Session session;

    protected AbstractTradingTool() {
        this(false, false, false);
    }

    protected AbstractTradingTool(boolean inMenu) {
        this(inMenu, false, false);
    }

    protected AbstractTradingTool(boolean inMenu, boolean inToolbar) {
        this(inMenu, inToolbar, false);
    }

    protected AbstractTradingTool(boolean inMenu, boolean inToolbar, boolean canLaunchWithCommodity) {
        this.defaultInMenu = inMenu;
        this.defaultInToolbar = inToolbar;
        this.canLaunchWithCommodity = canLaunchWithCommodity;
        this.menuLocation = inMenu ? 0 : -1;
        this.toolbarLocation = inToolbar ? 0 : -1;
    }

    // ---------------------------------------------------------------- names, texts, icon

    public String getToolName() {
        return getClass().getSimpleName();
    }

    /** The name shown to the user (bundle key toolName + "_name", else the tool name). */
    public String getLocalizedName() {
        String s = text(getToolName(), "_name");
        return s != null ? s : String.valueOf(getToolName());
    }

    /** The short name shown on the toolbar button (bundle key toolName + "_short", else the name). */
    public String getLocalizedShortName() {
        String s = text(getToolName(), "_short");
        return s != null ? s : getLocalizedName();
    }

    public String getTooltip() {
        String s = text(getToolName(), "Tip");
        return s != null ? s : getLocalizedName();
    }

    /** The tool's icon (bundle key toolName + "_image"; a placeholder when the art is missing). */
    public OverLayedIcon getIcon() {
        String path = text(getToolName(), "_image");
        Icon base = ImageManager.getImageIcon(getClass(), path != null ? path : "images/" + getToolName() + ".png");
        return new OverLayedIcon(base, getLocalizedShortName());
    }

    private static String text(String toolName, String suffix) {
        if (toolName == null) {
            return null;
        }
        String key = toolName + suffix;
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    public String toString() {
        return getLocalizedName();
    }

    // ---------------------------------------------------------------- capabilities

    public boolean isEnabled() {
        return true;
    }

    public boolean isToolSupported() {
        return true;
    }

    public boolean needsTradable() {
        return false;
    }

    public boolean isFloatable() {
        return true;
    }

    public boolean canLaunchWithCommodity() {
        return canLaunchWithCommodity;
    }

    public TradeInitiator[] getTradeInitiators() {
        return null;
    }

    public GUIColor[] getColors() {
        return null;
    }

    public JMenu getSettingsMenu() {
        return null;
    }

    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** A new order handler for a window of this tool. */
    public OrderHandler createOrderHandler() {
        return new DefaultOrderHandler();
    }

    // ---------------------------------------------------------------- activation

    public ManagedWindow activate() {
        return null;
    }

    public ManagedWindow activate(TradingContext context) {
        return activate();
    }

    public ManagedWindow activate(Tradable tradable) {
        return activate();
    }

    public ManagedWindow activate(ArrayList tradables) {
        return activate();
    }

    /** A {@link TradingToolButton} that activates the tool. */
    public AbstractButton getToolBarButton(DesktopController desktopController) {
        return new TradingToolButton(this, bundle, desktopController);
    }

    // ---------------------------------------------------------------- placement

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        boolean old = this.floating;
        this.floating = floating;
        propertyChangeSupport.firePropertyChange(FLOATING_KEY, old, floating);
    }

    public int getMenuLocation() {
        return menuLocation;
    }

    public void setMenuLocation(int location) {
        int old = menuLocation;
        menuLocation = location;
        propertyChangeSupport.firePropertyChange(MENU_LOCATION_KEY, old, location);
    }

    public int getToolbarLocation() {
        return toolbarLocation;
    }

    public void setToolbarLocation(int location) {
        int old = toolbarLocation;
        toolbarLocation = location;
        propertyChangeSupport.firePropertyChange(TOOLBAR_LOCATION_KEY, old, location);
    }

    public int getDefaultMenuLocation() {
        return defaultInMenu ? 0 : -1;
    }

    public int getDefaultToolbarLocation() {
        return defaultInToolbar ? 0 : -1;
    }

    public boolean isInMenu() {
        return getMenuLocation() >= 0;
    }

    public boolean isInToolbar() {
        return getToolbarLocation() >= 0;
    }

    // ---------------------------------------------------------------- shortcut key

    public KeyStroke getShortcutKey() {
        if (shortcutKeySet || readingDefaultShortcutKey) {
            return shortcutKeySet ? shortcutKey : null;
        }
        // Tools whose default asks getShortcutKey() for a user-set key get null there, not a loop.
        readingDefaultShortcutKey = true;
        try {
            return getDefaultShortcutKey();
        } finally {
            readingDefaultShortcutKey = false;
        }
    }

    private transient boolean readingDefaultShortcutKey;

    public void setShortcutKey(KeyStroke keyStroke) {
        KeyStroke old = getShortcutKey();
        shortcutKey = keyStroke;
        shortcutKeySet = true;
        propertyChangeSupport.firePropertyChange(SHORTCUT_KEY, old, keyStroke);
    }

    public KeyStroke getDefaultShortcutKey() {
        return null;
    }

    // ---------------------------------------------------------------- state

    /** Stores placement, shortcut key, floating flag and colours under the node. */
    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt(MENU_LOCATION_KEY, getMenuLocation());
        node.putInt(TOOLBAR_LOCATION_KEY, getToolbarLocation());
        node.putBoolean(FLOATING_KEY, isFloating());
        if (shortcutKeySet) {
            node.put(SHORTCUT_KEY, shortcutKey == null ? "" : shortcutKey.toString());
        }
        GUIColor[] colors = getColors();
        if (colors != null) {
            Preferences colorNode = node.node(COLORS_NODE);
            for (GUIColor c : colors) {
                if (c != null) {
                    c.saveState(colorNode);
                }
            }
        }
    }

    /** Reads what {@link #saveState(Preferences)} stored; missing keys keep the defaults. */
    public void loadState(Preferences node) throws BackingStoreException {
        menuLocation = node.getInt(MENU_LOCATION_KEY, getDefaultMenuLocation());
        toolbarLocation = node.getInt(TOOLBAR_LOCATION_KEY, getDefaultToolbarLocation());
        floating = node.getBoolean(FLOATING_KEY, floating);
        String key = node.get(SHORTCUT_KEY, null);
        if (key != null) {
            shortcutKey = key.length() == 0 ? null : KeyStroke.getKeyStroke(key);
            shortcutKeySet = true;
        }
        GUIColor[] colors = getColors();
        if (colors != null && node.nodeExists(COLORS_NODE)) {
            Preferences colorNode = node.node(COLORS_NODE);
            for (GUIColor c : colors) {
                if (c != null) {
                    c.loadState(colorNode);
                }
            }
        }
    }

    // ---------------------------------------------------------------- property changes

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(property, listener);
    }
}

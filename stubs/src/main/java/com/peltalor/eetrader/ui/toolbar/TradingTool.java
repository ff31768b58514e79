// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * A tool of the trading front end: it opens windows for a trading context, has a toolbar button
 * and a menu entry (locations below 0 mean "not there"), an optional shortcut key, colours, trade
 * initiators and settings screens, and keeps its state in java.util.prefs.
 */
public interface TradingTool extends Tool {

    ManagedWindow activate(TradingContext context);

    ManagedWindow activate(Tradable tradable);

    ManagedWindow activate(ArrayList tradables);

    boolean needsTradable();

    TradeInitiator[] getTradeInitiators();

    GUIColor[] getColors();

    JMenu getSettingsMenu();

    /** The tool's toolbar button (null: the host makes a plain one). */
    AbstractButton getToolBarButton(DesktopController desktopController);

    void setSession(Session session);

    /** Whether the user may place the tool in the toolbar or the menu. */
    boolean isFloatable();

    /** Whether the tool's windows share the order handler of the window they are opened from. */
    boolean isFloating();

    int getMenuLocation();

    void setMenuLocation(int location);

    int getToolbarLocation();

    void setToolbarLocation(int location);

    int getDefaultMenuLocation();

    int getDefaultToolbarLocation();

    KeyStroke getShortcutKey();

    void setShortcutKey(KeyStroke keyStroke);

    KeyStroke getDefaultShortcutKey();

    void loadState(Preferences node) throws BackingStoreException;

    void saveState(Preferences node) throws BackingStoreException;

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}

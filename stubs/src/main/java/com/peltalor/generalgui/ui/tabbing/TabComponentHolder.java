// Stand-in for the host's interface com.peltalor.generalgui.ui.tabbing.TabComponentHolder (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;

/** The content of one tab of a {@link TabbableComponent}. */
public interface TabComponentHolder {

    String getName();

    /** The component shown in the tab. */
    JComponent getComponent();

    /** The tab is closed for good. */
    void dispose();

    void saveState(Preferences node) throws BackingStoreException;

    void loadState(Preferences node) throws BackingStoreException;

    /** The tab actions (new, rename, close tab ...) the content may show. */
    void setTabActions(Action[] tabActions);

    /** Told when this tab is activated/deactivated (may be null). */
    TabbableComponent.TabEventListener getTabEventListener();
}

// Stand-in for the host's interface com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.tabbing;

/** Told when the tabbed window's default account changes (read it with getTabbedWindowDefaultAccount()). */
public interface TabbableComponentAccountListener {
    void accountChanged();
}

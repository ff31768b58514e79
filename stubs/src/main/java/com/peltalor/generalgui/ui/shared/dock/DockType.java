// Stand-in for the host's class com.peltalor.generalgui.ui.shared.dock.DockType (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared.dock;

/** The edge of a dock area a docked window is placed at. */
public enum DockType {
    TOP, BOTTOM, LEFT, RIGHT
}

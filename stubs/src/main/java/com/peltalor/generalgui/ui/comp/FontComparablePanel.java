// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Font;

/** A panel that sets a new font on all of its parts itself when the window's font changes. */
public interface FontComparablePanel {
	void setFontForAll(Font font);
}

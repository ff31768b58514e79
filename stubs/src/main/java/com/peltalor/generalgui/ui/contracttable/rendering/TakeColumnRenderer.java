// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

/** Renders the "Take" column. */
public class TakeColumnRenderer extends ClickColumnRenderer {

    private static final long serialVersionUID = 1L;

    public TakeColumnRenderer() {
        super("Take", false);
    }
}

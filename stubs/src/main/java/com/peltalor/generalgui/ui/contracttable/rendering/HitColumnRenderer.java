// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

/** Renders the "Hit" column. */
public class HitColumnRenderer extends ClickColumnRenderer {

    private static final long serialVersionUID = 1L;

    public HitColumnRenderer() {
        super("Hit", false);
    }
}

// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

/** Renders the "Hit" column of a two-line grid (volume on the second line). */
public class TwoLineHitColumnRenderer extends ClickColumnRenderer {

    private static final long serialVersionUID = 1L;

    public TwoLineHitColumnRenderer() {
        super("Hit", true);
    }
}

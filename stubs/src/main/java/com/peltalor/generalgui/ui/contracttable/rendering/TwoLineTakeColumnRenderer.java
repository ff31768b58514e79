// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable.rendering;

/** Renders the "Take" column of a two-line grid (volume on the second line). */
public class TwoLineTakeColumnRenderer extends ClickColumnRenderer {

    private static final long serialVersionUID = 1L;

    public TwoLineTakeColumnRenderer() {
        super("Take", true);
    }
}

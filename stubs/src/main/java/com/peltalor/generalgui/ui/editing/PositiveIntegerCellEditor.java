// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.editing;

/** Cell editor for whole numbers of at least 1; the value given back is an Integer. */
public class PositiveIntegerCellEditor extends IntegerTextEditor {

    public PositiveIntegerCellEditor() {
        super(1, Integer.MAX_VALUE);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.render;

/**
 * Shows the row object's text; child rows are indented, parent rows of compound objects get a
 * "+" (collapsed) or "-" (expanded) mark.
 */
public class CompoundObjectNameRenderer extends AbstractCompoundObjectTableCellRenderer {
    protected void setValue(Object value) {
        String text = value == null ? "" : value.toString();
        if (childRow) {
            text = "    " + text;
        } else if (compoundRow) {
            text = (expandedRow ? "- " : "+ ") + text;
        }
        setText(text);
    }
}

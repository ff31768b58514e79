// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows Number cells right aligned with a DecimalFormat pattern. */
public class DecimalRenderer extends DefaultTableCellRenderer {
    private final DecimalFormat format;

    public DecimalRenderer(String pattern) {
        format = new DecimalFormat(pattern);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        if (value instanceof Number) {
            setText(format.format(((Number) value).doubleValue()));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}

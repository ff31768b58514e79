// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows Date (or Long milliseconds) cells with a SimpleDateFormat pattern. */
public class DateRenderer extends DefaultTableCellRenderer {
    private final SimpleDateFormat format;

    public DateRenderer() {
        this("dd/MM/yyyy HH:mm:ss");
    }

    public DateRenderer(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    protected void setValue(Object value) {
        if (value instanceof Date) {
            setText(format.format((Date) value));
        } else if (value instanceof Long) {
            setText(format.format(new Date(((Long) value).longValue())));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}

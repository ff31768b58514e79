// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** A time of day to the minute, HH:mm (a non-date value as its text). */
public class MinuteTimeTableCellRenderer extends InsetCellRenderer {
	private final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm");

	public void setValue(Object value) {
		setText(value instanceof java.util.Date ? format.format((java.util.Date) value) : value == null ? "" : value.toString());
	}
}

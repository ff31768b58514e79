// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

/** A date in the medium date format (a non-date value as its text). */
public class MediumDateTableCellRenderer extends InsetCellRenderer {
	private final java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);

	public void setValue(Object value) {
		setText(value instanceof java.util.Date ? format.format((java.util.Date) value) : value == null ? "" : value.toString());
	}
}

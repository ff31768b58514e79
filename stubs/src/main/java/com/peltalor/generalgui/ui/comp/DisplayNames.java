// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.lang.reflect.Method;

/** Finds the text to show for a reference-data object (short display name, else name, else toString). */
final class DisplayNames {
	private DisplayNames() {
	}

	static String of(Object value) {
		if (value == null) return "";
		for (String getter : new String[] { "getShortDisplayName", "getName" }) {
			try {
				Method m = value.getClass().getMethod(getter);
				m.setAccessible(true);
				Object r = m.invoke(value);
				if (r != null) return r.toString();
			} catch (Exception e) {
				// try the next getter
			}
		}
		return value.toString();
	}
}

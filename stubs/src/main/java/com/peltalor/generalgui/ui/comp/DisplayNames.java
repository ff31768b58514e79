// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

/** The text a selection widget shows for a reference-data object. */
final class DisplayNames {
	private DisplayNames() {
	}

	static String of(Object value) {
		String s = null;
		if (value == null) return "";
		if (value instanceof Tradable) s = ((Tradable) value).getShortDisplayName();
		else if (value instanceof Commodity) s = ((Commodity) value).getShortDisplayName();
		else if (value instanceof Exchange) s = ((Exchange) value).getName();
		else if (value instanceof TraderAccount) s = ((TraderAccount) value).getName();
		else if (value instanceof OrderType) s = ((OrderType) value).getShortDisplayName();
		return s != null ? s : value.toString();
	}
}

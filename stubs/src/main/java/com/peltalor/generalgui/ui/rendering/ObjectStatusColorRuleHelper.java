// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Color;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Tradable;

/**
 * Colour-rule helper greying out rows of objects whose tradable has expired or been purged
 * (colors[0] is the foreground, colors[1] the background; changed in place).
 */
public class ObjectStatusColorRuleHelper {
	public static final Color EXPIRED_FOREGROUND = Color.GRAY;
	public static final Color PURGED_FOREGROUND = Color.LIGHT_GRAY;

	public void overrideColors(Tradable tradable, Color[] colors) {
		if (tradable == null || colors == null || colors.length == 0) return;
		ExpiryStatus s = tradable.getExpiryStatus();
		if (s == ExpiryStatus.EXPIRED) colors[0] = EXPIRED_FOREGROUND;
		else if (s == ExpiryStatus.PURGED) colors[0] = PURGED_FOREGROUND;
	}

	public void overrideColors(Order order, Color[] colors) {
		if (order != null) overrideColors(order.getTradable(), colors);
	}

	public void overrideColors(Fill fill, Color[] colors) {
		if (fill != null) overrideColors(fill.getTradable(), colors);
	}

	public void overrideColors(PositionAdjustment adjustment, Color[] colors) {
		if (adjustment != null) overrideColors(adjustment.getTradable(), colors);
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Color;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * Colour-rule helper for prices (colors[0] foreground, colors[1] background, changed in place):
 * a price that changed within the last few seconds is coloured by its direction (up blue,
 * down red); an indicative price has a grey foreground.
 */
public class PriceColorRuleHelper {
	/** How long a change stays coloured, in ms. */
	public static final long CHANGE_COLOUR_TIME = 3000;
	public static final Color UP_BACKGROUND = new Color(0, 120, 255);
	public static final Color DOWN_BACKGROUND = new Color(220, 40, 40);
	public static final Color CHANGE_FOREGROUND = Color.WHITE;
	public static final Color INDICATIVE_FOREGROUND = Color.GRAY;

	private OrderHandler orderHandler;

	public void setOrderHandler(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	public void overridePriceColors(Price price, Tradable tradable, Color[] colors) {
		if (price == null || colors == null || colors.length < 2) return;
		if (price.isIndicative()) {
			colors[0] = INDICATIVE_FOREGROUND;
			return;
		}
		boolean recent = System.currentTimeMillis() - price.getChangeTime() < CHANGE_COLOUR_TIME;
		int direction = price.getDirection();
		if (recent && direction != 0) {
			colors[0] = CHANGE_FOREGROUND;
			colors[1] = direction > 0 ? UP_BACKGROUND : DOWN_BACKGROUND;
		}
	}
}

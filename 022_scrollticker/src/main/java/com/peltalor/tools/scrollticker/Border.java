package com.peltalor.tools.scrollticker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * A Border class that draws simple borders around components.
 * This class is not connected to Swing.
 */
public class Border {
	public static final int NONE = 0;
	public static final int CLEAR = 1;
	public static final int LINE = 2;
	public static final int RAISED = 3;
	public static final int LOWERED = 4;
	public static final int ETCHED = 5;
	public static final int FRAME = 6;
	public static final int TEXTBOX = 7;
	public static final int GRID = 8;

	/**
	 * Margin in pixels per unit width for each type, indexed by the type constants. A type outside
	 * 0 to 8 throws an exception in the margin getters.
	 */
	protected static final int[] WIDTHS = new int[]{0, 1, 1, 1, 1, 2, 4, 2, 1};

	public static final Border emptyBorder = new Border(NONE);
	public static final Border clearBorder = new Border(CLEAR);
	public static final Border blackLine = new Border(LINE);
	public static final Border raisedBorder = new Border(RAISED);
	public static final Border loweredBorder = new Border(LOWERED);
	public static final Border etchedBorder = new Border(ETCHED);
	public static final Border frameBorder = new Border(FRAME);
	public static final Border textBoxBorder = new Border(TEXTBOX);

	protected Color color = SystemColor.controlText;
	protected int type = LOWERED;
	/**
	 * For LINE, ETCHED, RAISED, LOWERED and GRID, this is the number of nested rings drawn. Every
	 * margin is multiplied by it.
	 */
	protected int width = 1;

	public Border(int type) {
		this.type = type;
	}

	public Border(int type, int width) {
		this.type = type;
		this.width = width;
	}

	/**
	 * Set the border colour
	 *
	 * @param value the border colour
	 */
	public final void setColor(Color value) {
		color = value;
	}

	/**
	 * Get the border colour
	 *
	 * @return the border colour
	 */
	public final Color getColor() {
		return color;
	}

	/**
	 * Draw the border
	 *
	 * @param g    graphics context to use
	 * @param rect the rectangle to draw the border inside
	 */
	public void paint(Graphics g, Rectangle rect) {
		int i;
		switch (type) {
			case NONE:
			case CLEAR:
				return;

			case LINE:
				g.setColor(color);
				for (i = 0; i < width; i++) {
					g.drawRect(rect.x + i, rect.y + i, rect.width - i - 1, rect.height - i - 1);
				}
				return;

			case ETCHED:
				for (i = 0; i < width; i++) {
					int doubled = i << 1;
					AWTUtil.draw3DRect(g, rect.x + i, rect.y + i, rect.width - i - 1, rect.height - i - 1, false);
					AWTUtil.draw3DRect(g,
							rect.x + doubled + 1,
							rect.y + doubled + 1,
							rect.width - doubled - 3,
							rect.height - doubled - 3, true);
				}
				return;

			case FRAME:
				AWTUtil.draw3DRect(g, rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3, true);
				g.drawRect(rect.x + 2, rect.y + 2, rect.width - 5, rect.height - 5);
				g.drawRect(rect.x + 3, rect.y + 3, rect.width - 7, rect.height - 7);
				// Darkens the colour left by the first bevel for the outer bevel. The graphics
				// context keeps this darker colour afterwards.
				g.setColor(g.getColor().darker());
				AWTUtil.draw3DRect(g, rect, true);
				return;

			case TEXTBOX:
				AWTUtil.draw3DRect(g, rect, false);
				g.setColor(g.getColor().darker().darker());
				AWTUtil.draw3DRect(g, rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3, false);
				return;

			case GRID:
				g.setColor(color);
				g.drawLine(rect.x, rect.y + rect.height - 1, rect.x, rect.y + 1);
				g.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y);
				// GRID draws only the left and top lines and then falls through to the bevel loop
				// below, because it breaks instead of returning.
				break;

			default:
				break;
		}

		// Reached by RAISED, LOWERED, GRID and unknown types. Each ring is inset by one pixel.
		for (i = 0; i < width; i++) {
			AWTUtil.draw3DRect(g, rect.x + i, rect.y + i, rect.width - i - 1, rect.height - i - 1, type == RAISED);
		}
	}

	/**
	 * Shrink a rectangle by the amount of space used by the border. Use this when computing the client rectangle (not
	 * forgetting to set the graphics clip to match.
	 *
	 * @param value the rectangle to adjust
	 */
	public final void adjustRectangle(Rectangle value) {
		value.x += getLeftMargin();
		value.y += getTopMargin();
		value.width -= getWidthMargin();
		value.height -= getHeightMargin();
	}

	/**
	 * Return the amount of extra space used on the left for the border
	 *
	 * @return left margin value
	 */
	public final int getLeftMargin() {
		return WIDTHS[type] * width;
	}

	/**
	 * Return the amount of extra space used on the right for the border
	 *
	 * @return right margin value
	 */
	public final int getRightMargin() {
		// GRID uses no right or bottom margin because it only draws its left and top edges.
		return (type == GRID) ? 0 : WIDTHS[type] * width;
	}

	/**
	 * Return the amount of extra space horizontally for the border
	 *
	 * @return horizontal margin size
	 */
	public final int getWidthMargin() {
		return getLeftMargin() + getRightMargin();
	}

	/**
	 * Return the amount of extra space used on the top for the border
	 *
	 * @return top margin value
	 */
	public int getTopMargin() {
		return WIDTHS[type] * width;
	}

	/**
	 * Return the amount of extra space used on the bottom for the border
	 *
	 * @return bottom margin value
	 */
	public int getBottomMargin() {
		return (type == GRID) ? 0 : WIDTHS[type] * width;
	}

	/**
	 * Return the amount of extra space vertically for the border
	 *
	 * @return vertical margin size
	 */
	public final int getHeightMargin() {
		return getTopMargin() + getBottomMargin();
	}

	public final Insets getInsets() {
		return new Insets(getTopMargin(),
				getLeftMargin(),
				getBottomMargin(),
				getRightMargin());
	}

}

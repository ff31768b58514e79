package com.peltalor.tools.reflector;

import com.peltalor.tools.reflector.model.RflrLowerTableModel;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.model.RflrUpperTableModel;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Package private layout manager for reflector panel. Provides methods to
 * adjust the number of rows displayed, scrolling the contents and calculating
 * a location suitable for a popup menu
 *
 */
class RflrPanelLayout implements LayoutManager2
{
	/**
	 * Default number of rows in a table
	 */
	private int numberOfRows = 10;

	/**
	 * Value describing the tables current scroll
	 */
	private int slot = 0;

	/*
	 * Component constraint index values
	 */
	private static final int TOP_LEFT_INDEX = 0;
	private static final int TOP_CENTER_INDEX = 1;
	private static final int TOP_RIGHT_INDEX = 2;
	private static final int CENTER_UPPER_INDEX = 3;
	private static final int CENTER_MIDDLE_INDEX = 4;
	private static final int CENTER_LOWER_INDEX = 5;
	private static final int BOTTOM_LEFT_INDEX = 6;
	private static final int BOTTOM_CENTER_INDEX = 7;
	private static final int BOTTOM_RIGHT_INDEX = 8;
	private static final int RIGHT_SIDE_INDEX = 9;
	private static final int COMPONENT_COUNT = 10;

	/*
	 * Each essential table must contain this amount of columns
	 */
	private static final int TABLE_COLUMN_COUNT = 5;

	/*
	 * Component constraints
	 */
	public static final Integer TOP_LEFT_COMPONENT = Utils.internInt(TOP_LEFT_INDEX);
	public static final Integer TOP_CENTER_COMPONENT = Utils.internInt(TOP_CENTER_INDEX);
	public static final Integer TOP_RIGHT_COMPONENT = Utils.internInt(TOP_RIGHT_INDEX);
	public static final Integer CENTER_MIDDLE_COMPONENT = Utils.internInt(CENTER_MIDDLE_INDEX);
	public static final Integer CENTER_UPPER_COMPONENT = Utils.internInt(CENTER_UPPER_INDEX);
	public static final Integer CENTER_LOWER_COMPONENT = Utils.internInt(CENTER_LOWER_INDEX);
	public static final Integer BOTTOM_LEFT_COMPONENT = Utils.internInt(BOTTOM_LEFT_INDEX);
	public static final Integer BOTTOM_CENTER_COMPONENT = Utils.internInt(BOTTOM_CENTER_INDEX);
	public static final Integer BOTTOM_RIGHT_COMPONENT = Utils.internInt(BOTTOM_RIGHT_INDEX);
	public static final Integer RIGHT_SIDE_COMPONENT = Utils.internInt(RIGHT_SIDE_INDEX);

	/**
	 * Container being laid out
	 */
	private Container target;

	/**
	 * Components to layout, by index
	 */
	private java.awt.Component[] components;

	/**
	 * Number of non-null components
	 */
	private int componentCount;

	/**
	 * Creates a RflrPanelLayout for the supplied container
	 *
	 * @param target Container to lay out
	 * @exception IllegalArgumentException If target is null
	 */
	public RflrPanelLayout(Container target)
	{
		// The layout is bound to exactly one container, and checkContainer rejects any other, so a
		// null target could never be matched.
		if (target == null)
			throw new IllegalArgumentException("Illegal target");

		this.target = target;
		components = new java.awt.Component[COMPONENT_COUNT];
	}

	/**
	 * Adds specified component to target
	 *
	 * @param comp Component to add
	 * @param constraint Constraint used to position the component
	 * @exception IllegalArgumentException If constraint is invalid
	 */
	public void addLayoutComponent(java.awt.Component comp, Object constraint)
	{
		if (comp == null)
			throw new IllegalArgumentException("Illegal component");

		if (!(constraint instanceof Integer))
			throw new IllegalArgumentException("Illegal constraint");

		// Constraints are the Integer constants declared above, and the value is used directly as
		// the slot index in components.
		int index = ((Integer) constraint).intValue();

		if (index < 0 || index > RIGHT_SIDE_INDEX)
			throw new IllegalArgumentException("Illegal constraint");

		// Both center slots must be JTables with exactly five columns, because the layout reads
		// columns 0 to 4 of the upper table's column model to size the outer rows.
		if (index == CENTER_UPPER_INDEX || index == CENTER_LOWER_INDEX)
		{
			if (!(comp instanceof JTable))
				throw new IllegalArgumentException("Center must be a table");

			int count = ((JTable) comp).getColumnCount();

			if (count != TABLE_COLUMN_COUNT)
				throw new IllegalArgumentException("Incorrect table column count: " + count);
		}

		// Adding to an occupied slot replaces that component without changing the count, so the
		// count stays equal to the number of filled slots.
		if (components[index] == null)
			componentCount++;

		components[index] = comp;
	}

	/**
	 * Adds specified component to target
	 *
	 * @param name Constraint used to position the component, in string format
	 * @param comp Component to add
	 * @exception IllegalArgumentException If string cannot be converted to a valid constraint.
	 */
	public void addLayoutComponent(String name, java.awt.Component comp)
	{
		// A String name is never an Integer, so this call always throws IllegalArgumentException.
		addLayoutComponent(comp, name);
	}

	/**
	 * Removes specified component from layout.
	 *
	 * @param comp Component to remove
	 */
	public void removeLayoutComponent(java.awt.Component comp)
	{
		// Only one slot should match, but every slot holding the same component is cleared and
		// counted down.
		if (comp != null)
			for (int i = 0; i < COMPONENT_COUNT; i++)
				if (comp == components[i])
				{
					components[i] = null;

					componentCount--;
				}
	}

	/**
	 * Returns minimum layout size of target dependent on minimum size of components.
	 *
	 * @param cont Container to lay out
	 * @return Minimum size of target
	 */
	public Dimension minimumLayoutSize(Container cont)
	{
		checkContainer(cont);

		// checkComponents accepts nine or ten filled slots, so only the right side slot is
		// optional; every other slot is dereferenced below without a null check.
		checkComponents();

		Dimension tlMin = components[TOP_LEFT_INDEX].getMinimumSize();
		Dimension tcMin = components[TOP_CENTER_INDEX].getMinimumSize();
		Dimension trMin = components[TOP_RIGHT_INDEX].getMinimumSize();

		Dimension clMin = components[CENTER_LOWER_INDEX].getMinimumSize();
		Dimension cmMin = components[CENTER_MIDDLE_INDEX].getMinimumSize();
		Dimension cuMin = components[CENTER_UPPER_INDEX].getMinimumSize();

		Dimension blMin = components[BOTTOM_LEFT_INDEX].getMinimumSize();
		Dimension bcMin = components[BOTTOM_CENTER_INDEX].getMinimumSize();
		Dimension brMin = components[BOTTOM_RIGHT_INDEX].getMinimumSize();

		Dimension rightSideMin = null;
		
		if (components[RIGHT_SIDE_INDEX] != null)
			rightSideMin = components[RIGHT_SIDE_INDEX].getMinimumSize();
		
		int cornerMinWidth = Math.max(Math.max(tlMin.width, trMin.width), Math.max(blMin.width, brMin.width));
		int centerMinWidth = Math.max(tcMin.width, bcMin.width);

		int topMinHeight = Math.max(tlMin.height, Math.max(tcMin.height, trMin.height));
		int bottomMinHeight = Math.max(blMin.height, Math.max(bcMin.height, brMin.height));
		
		int rightSideMinWidth = 0;
		
		if (rightSideMin != null)
			rightSideMinWidth = rightSideMin.width;

		// The width is the narrower of the lower table and the three-column row. For example, a
		// lower table of 300 with corners of 80 and center of 60 gives 220 plus the right side
		// width.
		return new Dimension(rightSideMinWidth + Math.min(clMin.width, (2 * cornerMinWidth) + centerMinWidth),
			clMin.height + cmMin.height + cuMin.height + topMinHeight + bottomMinHeight);
	}

	/**
	 * Returns maximum layout size for target. There is
	 * no upper limit so this returns integer maximum size.
	 *
	 * @param cont Container to check
	 * @return Maximum size of target
	 */
	public Dimension maximumLayoutSize(Container cont)
	{
		checkContainer(cont);

		checkComponents();

		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Gets preferred size of target, this will be based on the preferred size of the 
	 * grid columns being displayed
	 *
	 * @param cont Container to lay out
	 * @return Preferred size of the target
	 */
	public Dimension preferredLayoutSize(Container cont)
	{
		checkContainer(cont);

		checkComponents();

		JTable upperTable = (JTable) components[CENTER_UPPER_INDEX];

		Dimension tlPref = components[TOP_LEFT_INDEX].getPreferredSize();
		Dimension tcPref = components[TOP_CENTER_INDEX].getPreferredSize();
		Dimension trPref = components[TOP_RIGHT_INDEX].getPreferredSize();

		Dimension blPref = components[BOTTOM_LEFT_INDEX].getPreferredSize();
		Dimension bcPref = components[BOTTOM_CENTER_INDEX].getPreferredSize();
		Dimension brPref = components[BOTTOM_RIGHT_INDEX].getPreferredSize();

		Dimension rightSidePref = null;
		
		int rightSidePrefWidth = 0;
		
		if (components[RIGHT_SIDE_INDEX] != null)
		{
			rightSidePref = components[RIGHT_SIDE_INDEX].getPreferredSize();
			
			rightSidePrefWidth = rightSidePref.width;
		}
		
		TableColumnModel tcm = upperTable.getColumnModel();

		// Columns 0+1 sit under the left corner and columns 3+4 under the right corner, so both
		// corners take the wider pair to stay symmetric around column 2.
		int outsideColPrefWidth = Math.max(tcm.getColumn(0).getPreferredWidth() + tcm.getColumn(1).getPreferredWidth(),
			tcm.getColumn(3).getPreferredWidth() + tcm.getColumn(4).getPreferredWidth());

		int cornerPrefWidth = Math.max(Math.max(tlPref.width, trPref.width), Math.max(blPref.width, brPref.width));

		cornerPrefWidth = Math.max(cornerPrefWidth, outsideColPrefWidth);

		int centerPrefWidth = Math.max(Math.max(tcPref.width, bcPref.width), tcm.getColumn(2).getPreferredWidth());

		int topPrefHeight = Math.max(tlPref.height, Math.max(tcPref.height, trPref.height));
		int bottomPrefHeight = Math.max(blPref.height, Math.max(bcPref.height, brPref.height));

		// The preferred heights of both tables and the middle component are counted.
		return new Dimension(rightSidePrefWidth + (2 * cornerPrefWidth) + centerPrefWidth,
			topPrefHeight + bottomPrefHeight + upperTable.getPreferredSize().height
				+ components[CENTER_MIDDLE_INDEX].getPreferredSize().height
				+ components[CENTER_LOWER_INDEX].getPreferredSize().height);
	}

	/**
	 * This is unused
	 * 
	 * @param cont Container to layout
	 */
	public void invalidateLayout(Container cont)
	{
		checkContainer(cont);
	}

	/**
	 * Gets alignment of this layout
	 *
	 * @param cont Container to check
	 * @return Alignment of this layout
	 */
	public float getLayoutAlignmentX(Container cont)
	{
		checkContainer(cont);

		return 0.5f;
	}

	/**
	 * Gets alignment of this layout
	 *
	 * @param cont Container to check
	 * @return Alignment of this layout
	 */
	public float getLayoutAlignmentY(Container cont)
	{
		checkContainer(cont);

		return 0.5f;
	}

	/**
	 * Layout the container being layed out.
	 *
	 * @param cont Container to lay out
	 */
	public void layoutContainer(Container cont)
	{
		checkContainer(cont);

		checkComponents();

		RflrTable upperTable = (RflrTable) components[CENTER_UPPER_INDEX];
		RflrTable lowerTable = (RflrTable) components[CENTER_LOWER_INDEX];

		Dimension tlPref = components[TOP_LEFT_INDEX].getPreferredSize();
		Dimension tcPref = components[TOP_CENTER_INDEX].getPreferredSize();
		Dimension trPref = components[TOP_RIGHT_INDEX].getPreferredSize();

		Dimension cmPref = components[CENTER_MIDDLE_INDEX].getPreferredSize();

		Dimension blPref = components[BOTTOM_LEFT_INDEX].getPreferredSize();
		Dimension bcPref = components[BOTTOM_CENTER_INDEX].getPreferredSize();
		Dimension brPref = components[BOTTOM_RIGHT_INDEX].getPreferredSize();

		int rightSidePrefWidth = 0;
		
		Dimension rightSidePref = null;
		
		if (components[RIGHT_SIDE_INDEX] != null)
		{
			rightSidePref = components[RIGHT_SIDE_INDEX].getPreferredSize();
			
			rightSidePrefWidth = rightSidePref.width;
		}
		
		TableColumnModel tcm = upperTable.getColumnModel();

		Dimension d = cont.getSize();
		Insets insets = cont.getInsets();

		// The right side component is laid out to the right of the tables, so its preferred width
		// is taken from the width the tables can use.
		d.width -= insets.left + insets.right + rightSidePrefWidth;
		d.height -= insets.top + insets.bottom;

		int topRowHeight = Math.max(tlPref.height, Math.max(tcPref.height, trPref.height));
		int bottomRowHeight = Math.max(blPref.height, Math.max(bcPref.height, brPref.height));

		// th is the height left for the two tables; each gets half, and the upper scrolls by +slot
		// while the lower scrolls by -slot.
		double th = d.height - topRowHeight - bottomRowHeight - cmPref.height;

		// setRowHeight also sets the model's row count and fix price, so the fix price checks
		// below depend on this call running first.
		int upperTableHeight = setRowHeight(upperTable, (int) (th / 2), slot);

		int lowerTableHeight = setRowHeight(lowerTable, (int) (th / 2), -slot);

		/*
		 * Deal with the greater complexity of the layout
		 */
		RflrUpperTableModel upperTableModel = (RflrUpperTableModel) upperTable.getModel();
		RflrLowerTableModel lowerTableModel = (RflrLowerTableModel) lowerTable.getModel();

		/*
		 * Only 1 fixed row remain
		 */
		if (upperTableModel.getFixPrice() != null)
			lowerTableModel.setRowCount(0);

		// When one table pins a fixed price the other table shows no rows, so only one fixed row
		// remains.
		if (lowerTableModel.getFixPrice() != null)
			upperTableModel.setRowCount(0);

		/*
		 * Make up for rounding errors on the following slot
		 */
		int roundingError = (int) (th - upperTableHeight - lowerTableHeight);

		upperTable.setBounds(insets.left, insets.top + topRowHeight, d.width, upperTableHeight);

		// Column widths are set from the table's new bounds before they are read below to size the
		// top and bottom rows.
		upperTable.sizeColumnsToFit(-1);

		lowerTable.setBounds(insets.left, insets.top + topRowHeight + upperTableHeight + cmPref.height, d.width, lowerTableHeight);

		lowerTable.sizeColumnsToFit(-1);

		int x = insets.left;
		int y = insets.top;

		// The top and bottom rows line up with the upper table's columns: left over columns 0+1,
		// center over 2, right over 3+4.
		int leftWidth = tcm.getColumn(0).getWidth() + tcm.getColumn(1).getWidth();
		int centerColumnWidth = tcm.getColumn(2).getWidth();
		int rightWidth = tcm.getColumn(3).getWidth() + tcm.getColumn(4).getWidth();

		components[TOP_LEFT_INDEX].setBounds(x, y, leftWidth, topRowHeight);

		x += leftWidth;

		components[TOP_CENTER_INDEX].setBounds(x, y, centerColumnWidth, topRowHeight);

		x += centerColumnWidth;

		components[TOP_RIGHT_INDEX].setBounds(x, y, rightWidth, topRowHeight);

		x = insets.left;
		y += topRowHeight + upperTableHeight;

		components[CENTER_MIDDLE_INDEX].setBounds(x, y, d.width, cmPref.height);

		y += lowerTableHeight + cmPref.height + roundingError;

		components[BOTTOM_LEFT_INDEX].setBounds(x, y, leftWidth, bottomRowHeight);

		x += leftWidth;

		// The bottom center cell is placed in line with its bottom row neighbours.
		components[BOTTOM_CENTER_INDEX].setBounds(x, y, centerColumnWidth, bottomRowHeight);

		x += centerColumnWidth;

		components[BOTTOM_RIGHT_INDEX].setBounds(x, y, rightWidth, bottomRowHeight);

		if (components[RIGHT_SIDE_INDEX] != null)
			components[RIGHT_SIDE_INDEX].setBounds(d.width, insets.top + topRowHeight, rightSidePrefWidth,
				y - roundingError - insets.top - topRowHeight);
	}

	/**
	 * Calculates the point based on the passed in column, whether it is correct to display
	 * menu for upper or lower table and if the menu might intersect the edge of the panel.
	 *
	 * @param component Component the menu is to be displayed for
	 * @param up Whether menu being displayed for upper table
	 * @param column Column the mouse was clicked on
	 * @return Point at which to display the menu
	 */
	Point getInsideMarketLocation(JComponent component, boolean up, int column)
	{
		RflrTable upperTable = (RflrTable) components[CENTER_UPPER_INDEX];
		RflrTable lowerTable = (RflrTable) components[CENTER_LOWER_INDEX];

		// The menu is placed against the opposite table: the lower table when the menu is for the
		// upper table, and the upper table otherwise.
		RflrTable refTable = (up) ? lowerTable : upperTable;

		Rectangle rect = refTable.getCellRect(0, 2, true);

		Point p = rect.getLocation();

		if (up)
		{
			p.y += refTable.getLocation().y;
		}
		else
		{
			// For the lower table the menu is placed below the upper table, at the upper table's
			// bottom edge.
			p.y += refTable.getLocation().y + refTable.getSize().height;
		}

		double cellX = refTable.getCellRect(0, column, true).getX();

		double orderStateWidth = refTable.getCellRect(0, 0, false).getWidth();

		// A click inside the first column's width moves the menu 30 pixels to the right.
		if (cellX < orderStateWidth)
			cellX += 30.0;
		else if (cellX > refTable.getWidth() - orderStateWidth - 30.0)
		{
			/* No adjustment near the right edge */
		}

		p.x = (int) (refTable.getLocation().x + cellX);

		return p;
	}

	/**
	 * Check target is the container provided.
	 *
	 * @param cont Container to check
	 * @exception IllegalArgumentException If cont is not the target
	 */
	private void checkContainer(Container cont)
	{
		if (cont != target)
			throw new IllegalArgumentException("DOMPricesPanelLayout cannot be shared");
	}

	/**
	 * Calculates how the table will be layed out and updates the tables models
	 * with that information.
	 *
	 * @param table Table that will be layed out
	 * @param maxTableHeight Height of panel available
	 * @param extra Adjustment to row count
	 * @return Height used by the table
	 */
	private int setRowHeight(RflrTable table, int maxTableHeight, int extra)
	{
		RflrTableModel model = (RflrTableModel) table.getModel();

		// For example, 105 pixels over 10 rows gives a row height of 10 with 5 pixels left over;
		// the leftover adds 5/10 = 0 extra rows, and extra then shifts the count by the scroll
		// slot.
		int rowHeight = maxTableHeight / numberOfRows;

		int roundingError = maxTableHeight - (rowHeight * numberOfRows);

		int actualRowCount;

		if (rowHeight > 0)
			actualRowCount = numberOfRows + (roundingError / rowHeight) + extra;
		else
			actualRowCount = numberOfRows + extra;

		// A table shows at most twice the normal row count; scrolling past that limit becomes an
		// offset with a fixed price.
		int doubleRowCount =  2 * numberOfRows;

		/*
		 * If scrolling too low (or high)
		 */
		if (actualRowCount <= 0)
		{
			// In a Nariyuki market the upper table keeps one row even when scrolled out of view,
			// while other tables collapse to zero height.
			if (isNariyukiMarket(model) && model instanceof RflrUpperTableModel)
			{
				actualRowCount = 1;

				model.setFixPrice(null);
				
				table.offset(0);
			}
			else
			{
				model.setFixPrice(null);
				
				return 0;
			}
		}
		/*
		 * Too few rows to satisfy maximum scroll
		 */
		else if (actualRowCount >= doubleRowCount && isNariyukiMarket(model) && model instanceof RflrLowerTableModel)
		{
			// The Nariyuki lower table keeps one row fewer than the cap, so its offset is one
			// larger than in the general case below.
			int offset = actualRowCount - doubleRowCount + 1;
			
			model.setFixPrice(offset);
			
			table.offset(offset);
			
			actualRowCount = doubleRowCount - 1;
		} 
		/*
		 * Extra row
		 */
		else if (actualRowCount > doubleRowCount)
		{
			model.setFixPrice(actualRowCount - doubleRowCount);
			
			table.offset(actualRowCount - doubleRowCount);
			
			actualRowCount = doubleRowCount;
		}
		else
		{
			model.setFixPrice(null);
			
			table.offset(0);
		}

		/*
		 * Slight adjustment to avoid being of zero height
		 */
		if (rowHeight < 1)
			rowHeight = 1;

		if (model instanceof RflrUpperTableModel)
			((RflrUpperTableModel) model).setRowCount(actualRowCount);

		if (model instanceof RflrLowerTableModel)
			((RflrLowerTableModel) model).setRowCount(actualRowCount);

		model.checkFarOrders();

		table.setRowHeight(rowHeight);

		// The returned height is whole rows only, which causes the rounding error that
		// layoutContainer adds to the bottom row.
		return rowHeight * actualRowCount;
	}

	/**
	 * Checks that the correct amount of components have been added to the target
	 *
	 * @exception IllegalArgumentException If all necessary components have not been added.
	 */
	private void checkComponents()
	{
		// Nine filled slots are accepted, leaving the right side slot optional.
		if (componentCount > COMPONENT_COUNT || componentCount < (COMPONENT_COUNT - 1))
			throw new IllegalArgumentException("Required components are missing");
	}

	/**
	 * Sets the number of rows the tables should normally display. The tables
	 * may show more rows if space is available.
	 *
	 * @param numbRows Number of rows
	 */
	void setNumberOfRows(int numbRows)
	{
		// Values outside 1 to 29 are ignored without an error, and the current count is kept.
		if (numbRows > 0 && numbRows < 30)
			numberOfRows = numbRows;
	}
	
	/**
	 * Gets the number of normal rows when tables have been scrolled
	 * 
	 * @return Number of rows
	 */
	int getNumberOfRows()
	{
		return numberOfRows;
	}
	
	/**
	 * Scroll the panel up to earlier prices by one slot
	 */
	void scrollUp()
	{
		// slot has no bounds; setRowHeight clamps its effect when the layout runs.
		slot--;
	}

	/**
	 * Scroll the panel down to later prices by one slot
	 */
	void scrollDown()
	{
		slot++;
	}
	
	/**
	 * Scroll up by the number of slots specified
	 * 
	 * @param steps Number of slots to move upwards
	 */
	void scrollUp(int steps)
	{
		slot -= steps;
	}

	/**
	 * Scroll down by the number of slots specified
	 * 
	 * @param steps Number of slots to move downwards
	 */
	void scrollDown(int steps)
	{
		slot += steps;
	}

	/**
	 * Restores the panel to it's unscrolled value
	 */
	void recenter()
	{
		RflrTable lowerTable = (RflrTable) components[CENTER_LOWER_INDEX];
		RflrTable upperTable = (RflrTable) components[CENTER_UPPER_INDEX];

		// Clearing the fix prices takes effect on the next layout, when setRowHeight recomputes
		// them from slot 0.
		slot = 0;

		((RflrTableModel) lowerTable.getModel()).setFixPrice(null);
		((RflrTableModel) upperTable.getModel()).setFixPrice(null);
	}
	
	/**
	 * Sets the offset of the panel to the value specified
	 * 
	 * @param offset The offset value to scroll to
	 */
	void setOffset(int offset)
	{
		this.slot = offset;
	}
	
	/**
	 * Gets the current offset of the panel
	 * @return offset
	 */
	int getOffset()
	{
		return slot;
	}
	
	/**
	 * Checks if the market underlying the model is a Nariyuki market. Asks the
	 * model for the underlying reflector model, if this is null then false will be returned
	 *
	 * @param model Model of the table to check
	 * @return Whether the table is for a Nariyuki market
	 */
	private boolean isNariyukiMarket(RflrTableModel model)
	{
		RflrModel rm = model.getRflrModel();

		return (rm != null) ? rm.isNariyukiMarket() : false;
	}
}

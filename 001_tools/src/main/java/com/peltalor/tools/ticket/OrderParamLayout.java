/*
 * Lays out a container's children in one of three roles, chosen by the constraint passed when each
 * child is added: spinners (LEFT_TO_RIGHT) in a row from the left, flat controls (any other
 * constraint, or a FlatLabelConstraint that also creates a JLabel), and one LAST_COMPONENT placed
 * after them. The public layoutContainer picks a spinner size and whether the last spinner gives
 * up its slot to the flat controls, then the private overload positions the spinners, asks
 * getLabelPlacement where labels fit, stacks the flat controls and places the last component.
 * Generated labels wait in labelsToBeAdded and are added to the container during the next layout,
 * under a constraint that addLayoutComponent ignores. Constraints are compared by reference, and
 * flat controls cannot be combined with a LAST_COMPONENT.
 */
package com.peltalor.tools.ticket;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 * <p/>
 * <tt>OrderParamLayout</tt> is a layout that will try to arrange for a number of 'Spinners' to fill the entire width of the panel it's laid out
 * in. Control that isn't spinnery - is attempted to be placed to the right of the spinnners - but if that leaves not enough space for the
 * spinners -the flatcontrols are put above each other.
 */

public class OrderParamLayout implements LayoutManager2
{
	public static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
	public static final String LAST_COMPONENT = "LAST_COMPONENT";

	/**
	 * The single LAST_COMPONENT child, or null; addLayoutComponent enforces at most one.
	 */
	private Component rightMost;

	/**
	 * Used as a minimum preferred width in spinner widths, and as the divisor when spinners are
	 * widened to fill 80% of the width.
	 */
	private int preferredSpinnerCount = 3;

	private static final String LABEL = "label";

	public static class FlatLabelConstraint
	{
		private String label;

		public FlatLabelConstraint(String label)
		{
			this.label = label;
		}
	}

	private List<Component> spinners = new ArrayList<Component>();
	private List<Component> flatComponents = new ArrayList<Component>();
	/**
	 * Labels created for FlatLabelConstraint children that the container does not hold yet;
	 * emptied on each layout pass.
	 */
	private List<Component> labelsToBeAdded = new ArrayList<Component>();
	/**
	 * Maps each labelled flat control to its generated label; controls added without a label have
	 * no entry.
	 */
	private Map<Component, JLabel> flatComponentLabels = new HashMap<Component, JLabel>();
	private int gap;

	public OrderParamLayout(int gap)
	{
		this.gap = gap;
	}

	public OrderParamLayout(int gap, int preferredSpinnerCount)
	{
		this.gap = gap;
		this.preferredSpinnerCount = preferredSpinnerCount;
	}

	public void addLayoutComponent(String string, Component component)
	{
		// Forwards to the two-argument form with the name as the constraint, so add(String,
		// Component) with LEFT_TO_RIGHT or LAST_COMPONENT also works.
		addLayoutComponent(component, string);
	}

	public void removeLayoutComponent(Component component)
	{
		// Removing a labelled flat control also drops its label from the pending queue, so the
		// label is not added later.
		JLabel label = flatComponentLabels.remove(component);

		if (label != null)
		{
			labelsToBeAdded.remove(label);
			flatComponentLabels.remove(label);
		}

		flatComponents.remove(component);
		spinners.remove(component);
		if (rightMost == component)
		{
			rightMost = null;
		}
	}

	public Dimension preferredLayoutSize(Container container)
	{
		// Takes the first spinner as representative, so at least one spinner must have been added
		// before this is called.
		Component spinner = spinners.get(0);
		Dimension d = spinner.getPreferredSize();
		// Example: spinner width 60, gap 4, three spinners gives 64*3+4 = 196; one flat control of
		// width 100 adds 104, giving 300.
		int preferedWidth = (int) ((d.getWidth() + gap) * spinners.size() + gap);
		if (flatComponents.size() > 0)
		{
			Dimension fd = flatComponents.get(0).getPreferredSize();
			preferedWidth += fd.width + gap;
		}
		if (rightMost != null)
		{
			preferedWidth += rightMost.getPreferredSize().width + gap;
		}

		// Floor of preferredSpinnerCount spinner widths plus one: with width 60 and count 3,
		// anything below 181 is raised to 181.
		if (preferedWidth < spinner.getPreferredSize().getWidth() * preferredSpinnerCount + 1)
		{
			preferedWidth = spinner.getPreferredSize().width * preferredSpinnerCount + 1;
		}

		return new Dimension(preferedWidth, d.height);
	}

	public Dimension minimumLayoutSize(Container container)
	{
		int width = 0;
		int height = 0;

		for (Component spinner : spinners)
		{
			Dimension minimumSize = spinner.getMinimumSize();
			if (height < minimumSize.getHeight())
				height = minimumSize.height;

			width += minimumSize.width;
		}

		// One gap before each spinner and one after the last, so n spinners take n+1 gaps.
		width += (spinners.size() + 1) * gap;

		return new Dimension(width, height);
	}

	public void layoutContainer(Container container)
	{

		Dimension d = container.getSize();
		final int spinCount = spinners.size();
		// Leaves a gap above and below the spinner row.
		final int spinHeight = d.height - 2 * gap;
		double totalControlWidth = d.getWidth() - (spinCount + 1) * gap;
		double preferredSpinWidth = 0;
		if (spinners.size() > 0)
		{
			Component spinner = spinners.get(0);
			preferredSpinWidth = spinner.getPreferredSize().getWidth();
		}
		// Example: width 300, gap 4, three spinners: 300-16 = 284, divided by 3 is 94, which the
		// next step caps at a preferred width of 60.
		Dimension spinDim = new Dimension((int) totalControlWidth / spinners.size(), spinHeight);
		boolean share = false;

		if (spinDim.width > preferredSpinWidth)
			spinDim.width = (int) preferredSpinWidth;

		double percentage = .8;

		// Widens spinners beyond their preferred size until preferredSpinnerCount of them fill 80%
		// of the width: 60*3 = 180 < 240, so each becomes 240/3 = 80.
		if (spinDim.width * preferredSpinnerCount < d.width * percentage)
		{
			spinDim.width = (int) (d.width * percentage / (double) preferredSpinnerCount);
		}

		if (flatComponents.size() > 0)
		{
			Component comp = this.flatComponents.get(0);
			double flatControlWidth = comp.getPreferredSize().getWidth();
			// Example: with a flat control 100 wide, (284-100)/3 = 61 is below 80, so spinners
			// take an equal share of the full width and share is set, meaning the last spinner's
			// slot goes to the flat controls.
			if ((totalControlWidth - flatControlWidth) / spinners.size() < spinDim.width)
			{
				spinDim = new Dimension((int) totalControlWidth / spinners.size(), spinHeight);
				share = true;
			}
		}

		layoutContainer(container, d, spinDim, share);
	}

	private int layoutFlatControlsWithoutLabels(Container container, int x0, int y0)
	{
		int x = x0;
		int y = y0;

		// Labels stay in the container but are hidden in this mode.
		setLabelsVisible(false);

		Dimension size;
		for (Component component : flatComponents)
		{
			size = component.getPreferredSize();
			// Each flat control stretches from x to the container's right edge and keeps its
			// preferred height.
			size.width = container.getBounds().width - x;
			component.setSize(size);
			component.setLocation(x, y);
			y += size.height + gap;
		}
		return y;
	}

	private void layoutContainer(Container container, Dimension bounds, Dimension spinnerSize, boolean shareLastSpinnerSize)
	{
		// Adding under LABEL makes addLayoutComponent skip the label, since it is already tracked
		// in flatComponentLabels.
		for (Component c : labelsToBeAdded)
		{
			container.add(c, LABEL);
		}
		labelsToBeAdded.clear();

		/*
		 * Simple layout of spinners first
		 */
		Component lastSpinner = null;
		int x = gap;
		for (Component spinner : spinners)
		{
			spinner.setSize(spinnerSize);
			lastSpinner = spinner;
			spinner.setLocation(x, gap);
			x += spinnerSize.width + gap;
		}

		int y = gap;

		if (shareLastSpinnerSize && lastSpinner != null)
		{
			// When sharing, x steps back to the start of the last spinner's slot, so the flat
			// controls occupy it and the last spinner is moved below them.
			x -= lastSpinner.getSize().width + gap;
		}

		/*
		 * Determine whether to put the flat control labels above each other or to the right of the controls.
		 */
		LabelMode labelMode = getLabelPlacement(bounds.width - x, bounds.height, shareLastSpinnerSize);

		int heightForSpinner;
		if (labelMode == LabelMode.NO_ROOM_FOR_LABELS)
		{
			// This first pass both places the controls and measures how much height is left below
			// them.
			int newY = layoutFlatControlsWithLabelsOnTop(container, x, y);
			heightForSpinner = container.getBounds().height - newY;

			// Labels are dropped when there is no shared spinner, or when the space left below the
			// controls is shorter than the last spinner's preferred height; otherwise the
			// labels-on-top layout is kept.
			if (lastSpinner != null && (!shareLastSpinnerSize || heightForSpinner < lastSpinner.getPreferredSize().height))
				y = layoutFlatControlsWithoutLabels(container, x, y);
			else
				y = layoutFlatControlsWithLabelsOnTop(container, x, y);
		}
		else if (labelMode == LabelMode.LABELS_TOP)
		{
			y = layoutFlatControlsWithLabelsOnTop(container, x, y);
		}
		else if (labelMode == LabelMode.LABELS_RIGHT)
		{
			y = layoutFlatControlsWithLabelsRight(x, y);
		}

		if (shareLastSpinnerSize && lastSpinner != null)
		{
			// The last spinner is placed below the stacked flat controls and stretched down to one
			// gap above the bottom edge.
			lastSpinner.setLocation(x, y);
			spinnerSize.height = container.getBounds().height - y - gap;
			lastSpinner.setSize(spinnerSize);
		}

		if (rightMost != null)
		{
			int w = rightMost.getPreferredSize().width;
			int h = bounds.height;
			// Width is clipped so the component ends at the container's right edge.
			if (w + x > bounds.width)
				w = bounds.width - x;
			int l = 0;

			if (rightMost.getPreferredSize().height < h)
			{
				// Centred vertically when shorter than the container: height 30 and preferred 20
				// give top 5 and height 20.
				l = (bounds.height - rightMost.getPreferredSize().height) / 2;
				h = rightMost.getPreferredSize().height;
			}

			rightMost.setBounds(x, l, w, h);
			rightMost.setSize(w, h);
		}
	}

	/**
	 * Puts each control's label on its own line above it; both keep preferred heights and are
	 * separated by gaps.
	 */
	private int layoutFlatControlsWithLabelsOnTop(Container container, int x0, int y0)
	{
		int x = x0;
		int y = y0;
		setLabelsVisible(true);

		Dimension size;
		for (Component component : flatComponents)
		{
			JLabel lbl = flatComponentLabels.get(component);
			if (lbl != null)
			{
				size = lbl.getPreferredSize();
				lbl.setSize(size);
				lbl.setLocation(x, y);
				y += size.height + gap;
			}

			size = component.getPreferredSize();
			size.width = container.getBounds().width - x;
			component.setSize(size);
			component.setLocation(x, y);
			y += size.height + gap;
		}
		return y;
	}

	private void setLabelsVisible(boolean b)
	{
		for (Component c : flatComponentLabels.values())
		{
			c.setVisible(b);
		}
	}

	private int layoutFlatControlsWithLabelsRight(int x0, int y0)
	{
		int x = x0;
		int y = y0;
		setLabelsVisible(true);
		int componentX = x;
		int widestComponentWidth = 0;

		// The control column starts one gap after the widest label's minimum width.
		for (Component component : flatComponentLabels.values())
		{
			if (x + component.getMinimumSize().width + gap > componentX)
				componentX = x + component.getMinimumSize().width + gap;
		}

		for (Component component : flatComponents)
		{
			Dimension dim = component.getPreferredSize();

			if (dim.width > widestComponentWidth)
				widestComponentWidth = dim.width;
		}

		Dimension size;
		// Every flat control gets the width of the widest preferred control, so the column has a
		// straight right edge.
		for (Component component : flatComponents)
		{
			JLabel lbl = flatComponentLabels.get(component);
			if (lbl != null)
			{
				lbl.setLocation(x, y);
				lbl.setSize(lbl.getMinimumSize());
			}

			size = component.getPreferredSize();
			size.width = widestComponentWidth;
			component.setSize(size);
			component.setLocation(componentX, y);
			y += size.height + gap;
		}
		return y;
	}

	public void addLayoutComponent(Component component, Object constraints)
	{
		if (constraints instanceof FlatLabelConstraint)
		{
			FlatLabelConstraint flatLabel = (FlatLabelConstraint) constraints;
			// Creates the label shown for this control and queues it; the container receives it at
			// the next layout.
			JLabel lbl = new JLabel(flatLabel.label);
			flatComponentLabels.put(component, lbl);
			labelsToBeAdded.add(lbl);
			flatComponents.add(component);
		}
		else if (constraints == LABEL)
		{
			// labels created by this layout are already tracked in flatComponentLabels
		}
		else if (constraints == LEFT_TO_RIGHT)
		{
			spinners.add(component);
		}
		else if (constraints == LAST_COMPONENT)
		{
			// Only one LAST_COMPONENT is accepted, and only while no flat controls exist.
			if (rightMost != null)
			{
				throw new IllegalArgumentException("Only one rightmost component is allowed");
			}
			if (flatComponents.size() > 0)
			{
				throw new IllegalArgumentException("Combination of flat and rightmost component not supported");
			}
			rightMost = component;
		}
		else
		{
			// Any other constraint, including null, makes the child a flat control.
			if (rightMost != null)
			{
				throw new IllegalArgumentException("Combination of flat and rightmost component not supported");
			}
			flatComponents.add(component);
		}
	}

	public Dimension maximumLayoutSize(Container target)
	{
		int width = 0;
		// Height is the smallest maximum height among spinners; with no spinners it remains
		// Integer.MAX_VALUE.
		int height = Integer.MAX_VALUE;

		for (Component spinner : spinners)
		{
			Dimension maximumSize = spinner.getMaximumSize();
			if (height > maximumSize.getHeight())
				height = maximumSize.height;

			width += maximumSize.width;
		}

		width += (spinners.size() + 1) * gap;

		int flatSize = 0;

		for (Component c : flatComponents)
		{
			Dimension maximumSize = c.getMaximumSize();
			if (flatSize > maximumSize.getWidth())
			{
				flatSize = maximumSize.width;
			}
		}

		width += flatSize;

		return new Dimension(width, height);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		// Asks enclosing layouts to centre this container vertically.
		return 0.5f;
	}

	public void invalidateLayout(Container target)
	{
	}

	private enum LabelMode
	{
		NO_ROOM_FOR_LABELS, LABELS_TOP, LABELS_RIGHT
	}

	/**
	 * LABELS_RIGHT when the widest label plus gap plus widest control fits the width, for example
	 * 50+4+100 = 154 < 160. LABELS_TOP only when not sharing and the stacked height fits: two
	 * controls 20 high with labels 14 high give 28+48+8 = 84. Otherwise NO_ROOM_FOR_LABELS.
	 */
	private LabelMode getLabelPlacement(int width, int height, boolean share)
	{
		int minComponentWidth = 0;
		int minLabelWidth = 0;
		int totalComponentHeight = 0;
		int totalLabelHeight = 0;

		for (Component flat : flatComponents)
		{
			Dimension minSize = flat.getPreferredSize();
			if (minSize.width > minComponentWidth)
				minComponentWidth = minSize.width;
			// Each control's height already includes one gap, and the check below adds another gap
			// per control.
			totalComponentHeight += minSize.height + gap;

			JLabel lbl = flatComponentLabels.get(flat);
			if (lbl != null)
			{
				minSize = lbl.getMinimumSize();
				if (minSize.getWidth() > minLabelWidth)
					minLabelWidth = minSize.width;
				totalLabelHeight += minSize.height;
			}
		}
		if (minLabelWidth + gap + minComponentWidth < width)
		{
			return LabelMode.LABELS_RIGHT;
		}
		else if (!share && totalLabelHeight + totalComponentHeight + flatComponents.size() * gap < height)
		{
			return LabelMode.LABELS_TOP;
		}

		return LabelMode.NO_ROOM_FOR_LABELS;
	}

	public int getPreferredSpinnerCount()
	{
		return preferredSpinnerCount;
	}

	public void setPreferredSpinnerCount(int preferredNumberOfSpinners)
	{
		this.preferredSpinnerCount = preferredNumberOfSpinners;
	}

}

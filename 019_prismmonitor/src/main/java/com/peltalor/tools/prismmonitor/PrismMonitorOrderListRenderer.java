/*
 * Renders each prism order in the list with one shared panel. On the left is a label with a
 * prism-shaped icon, the order's PATS id and the tradable's colour as background; on the right is
 * a zone component given the order. Hung orders are highlighted in orange, in the text when the
 * row is selected and in the background otherwise.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class PrismMonitorOrderListRenderer extends JPanel implements ListCellRenderer
{
	private static final Icon PRISM_SHAPED_ICON = new PrismShapedIcon();
	/**
	 * Fixed preferred size for the zone component, 42 wide by 16 high.
	 */
	private static final Dimension ZONE_COMPONENT_SIZE = new Dimension(42, 16);
	
	private JLabel leftComp;
	
	private PrismMonitorZoneComponent rightComp;
	
	public PrismMonitorOrderListRenderer()
	{
		setOpaque(true);
		
		leftComp = new JLabel(PRISM_SHAPED_ICON);		
		// The label's preferred size comes from the icon's dimensions alone.
		leftComp.setPreferredSize(new Dimension(
			PRISM_SHAPED_ICON.getIconWidth(), PRISM_SHAPED_ICON.getIconHeight()));
		leftComp.setHorizontalAlignment(JLabel.LEADING);
		
		rightComp = new PrismMonitorZoneComponent();
		rightComp.setPreferredSize(ZONE_COMPONENT_SIZE);
		
		setLayout(new BorderLayout(5, 0));
		add(leftComp, BorderLayout.CENTER);
		add(rightComp, BorderLayout.EAST);
	}
	
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		PrismOrder po = (PrismOrder)value;
		leftComp.setText(po.getOrderInfo().getPATSId());
		leftComp.setBackground(po.getTradable().getColour());
		
		rightComp.setOrder(po);
		
		boolean isHung = po.isPrismHung();
		
		// When selected, the row takes the list's selection background and hung orders get orange
		// text. When unselected, hung orders get an orange row background and plain list text.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			
			Color cl = isHung ? Color.ORANGE : list.getSelectionForeground();
				
			leftComp.setForeground(cl);
			rightComp.setForeground(cl);
		} else {
			setBackground(isHung ? Color.ORANGE : list.getBackground());
			
			leftComp.setForeground(list.getForeground());
			rightComp.setForeground(list.getForeground());
		}

		// The same panel is returned for every cell, so each call must set every piece of state
		// the cell shows.
		return this;
	}
}

/*
 * Shows an RflrTable inside a scrollable popup with a yellow-and-black border, and passes the
 * popup's mouse events to that table in the table's own coordinates. show() installs the table and
 * stores the up flag, the maximum height and the full height in fields. It then sizes and places
 * the popup. scrollInsideMarket() and isScrollAllowed() read those fields later, so they assume
 * show() has already run. Scrolling moves the viewport one table row height at a time.
 */
package com.peltalor.tools.reflector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class InsideMarketPopup extends JPopupMenu {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

	private JScrollPane insideScroll;
	private RflrTable table;
	
	boolean isUp;
	int maxheight;
	int height;
	
	InsideMarketPopup() {
		super();

		setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));
		
		insideScroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
								   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(insideScroll);
		pack();
	}


	protected void processMouseMotionEvent(MouseEvent e){

		if (table != null) {
			// The event is converted into the table's coordinates before the table handles it.
			// Consuming the original stops the popup from handling it as well.
			MouseEvent evt = (MouseEvent) SwingUtilities.convertMouseEvent(this, e, table);
			table.processMouseMotionEvent(evt);
			e.consume();
		}
	}


	protected void processMouseEvent(MouseEvent e){
		if (table != null) {
			MouseEvent evt = (MouseEvent) SwingUtilities.convertMouseEvent(this, e, table);
			table.processMouseEvent(evt);
			e.consume();
		}
	}

	
	public void setRflrTable(RflrTable table){
		
		if (this.table != null) {
			insideScroll.remove(this.table);
		}
		
		this.table = table;
		
		insideScroll.setViewportView(table);
	}


	public RflrTable getRflrTable(){
		return table;
	}
	
	
	public void show(RflrTable table, boolean up, int maxheight, Point p,
					 Component comp, int width, int height){

		setRflrTable(table);

		this.isUp = up;
		this.maxheight = maxheight;
		this.height = height;
		
		int upHeight = 0;
		if (up) {
			upHeight = height + 8;
		}

		// Example: height 200, maxheight 120 and up true give upHeight 128 and a view position y
		// of 80, so the last rows show, with a preferred height of 128. The local height is
		// clamped, but the field keeps 200.
		if (height > maxheight) {
			// need scrolling
			if (up) {
				upHeight = maxheight + 8;
				insideScroll.getViewport().setViewPosition(new Point(0, height - maxheight));
			}
			else {
				insideScroll.getViewport().setViewPosition(new Point(0,0));
			}
			
			height = maxheight;
		}
				
		Dimension dim = new Dimension(width, height + 8);
		setPreferredSize(dim);
		
		show(comp, (int) p.getX(), (int) p.getY() - upHeight);
	}


	public boolean scrollInsideMarket(boolean up){

		boolean scrolled = false;

		Point viewPos = insideScroll.getViewport().getViewPosition();
		
		if(up){
			viewPos.y -= getRflrTable().getRowHeight();
			insideScroll.getViewport().setViewPosition(viewPos);
			scrolled = true;
		}
		else if (!isUp || viewPos.y < height - maxheight - 8) {
			viewPos.y += getRflrTable().getRowHeight();
			insideScroll.getViewport().setViewPosition(viewPos);
			scrolled = true;
		}
		
		return scrolled;
	}


	public boolean isScrollAllowed(boolean direction){
		
		Point viewPos = insideScroll.getViewport().getViewPosition();

		if (!direction &&
			isUp &&
			viewPos.y >= height - maxheight - 8) {
			return false;
		}

		return true;
	}
}

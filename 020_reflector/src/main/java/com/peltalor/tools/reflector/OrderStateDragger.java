/*
 * Shows a window that never takes focus, paints a locked copy of an order state holder through a
 * renderer, and follows the mouse during a drag. setOrderStateHolder() must run first, because it
 * stores the copy, the start table, row, column and price, and clears the moved flag.
 * moveMouseTo() places the window using the grab offset from setOffset(), and setPrice() updates
 * the price shown. closeDragger() unlocks the copy and hides the window.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Price;
import com.peltalor.tools.reflector.model.OrderStateHolder;
import com.peltalor.tools.reflector.renderers.RflrOrderStateRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.JWindow;

public class OrderStateDragger extends JWindow {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

	private OrderStateHolder holder;
	private RflrOrderStateRenderer renderer;

	private int offsetX;
	private int offsetY;
	
	private boolean hasMoved = false;
	
	private JTable startTable;
	private int startRow;
	private Price startPrice;
	private Point mouseLocationOnScreen = new Point();

	private int startCol;

	private boolean validDropPosition = true;

	String price;
	Price dragPrice;
	
	public OrderStateDragger(int side, Font font) {

		renderer = new RflrOrderStateRenderer(side);
		renderer.setOpaque(true);
		renderer.setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		setFont(font);
		
		getContentPane().add(renderer);

		// the dragger never takes focus and is marked as an override redirect window
		setFocusableWindowState(false);
		setName("###overrideRedirect###");
	}


	public void setOrderStateHolder(OrderStateHolder holder, JTable table, int row, int col) {

		hasMoved = false;
		// The dragger locks and edits its own clone, not the holder that was passed in.
		this.holder = (OrderStateHolder) holder.clone();
		this.holder.setLocked(true);
		
		renderer.setValue(holder);

		startTable = table;
		startRow = row;
		startCol = col;
		
		// Both prices start out equal. Later setPrice() calls change only dragPrice, so startPrice
		// keeps the price where the drag began.
		dragPrice = startPrice = holder.getPrice();
		
		Font f = getFont();
		Font priceFont = f.deriveFont(Font.BOLD, 30);
		renderer.adjustFont(priceFont);
		renderer.repaint();
	}

	
	public void setSize(Dimension dim){
		renderer.setSize(dim);
		super.setSize(dim);	
	}

	
	public void setOffset(int x, int y){
		this.offsetX = x;
		this.offsetY = y;
	}

	public Point getMouseLocationOnScreen(){
		return mouseLocationOnScreen;
	}

	public void moveMouseTo(int x, int y){
		mouseLocationOnScreen.x = x;
		mouseLocationOnScreen.y = y;
		hasMoved = true;
		// The offset keeps the grab point under the cursor: an offset of (10, 5) with the mouse at
		// (300, 200) puts the window at (290, 195).
		setLocation(x - offsetX, y - offsetY);
	}

	public void setValidDropPosition(boolean valid){
		this.validDropPosition = valid;
		renderer.setValidDropPosition(valid);
	}

	public boolean isValidDropPosition(){
		return validDropPosition;
	}
	
	public void closeDragger(){
		holder.setLocked(false);
		super.setVisible(false);
	}

	public OrderStateHolder getOrderStateHolder() {
		return holder;
	}
	
	public void setPrice(Price p, String price) {
		dragPrice = p;
		
		// A null price string hides the window, but dragPrice has already been updated.
		if (price == null) {
			setVisible(false);
			return;
		}
		else {
			setVisible(true);
		}
		
		// The window repaints only when the text changes. The first non-null string always differs
		// from the field's initial null.
		if (!price.equals(this.price)) {
			this.price = price;
			holder.setPriceString(price);
			repaint();
		}
	}


	/**
	 * paint() is overridden to set the renderer's value before painting.
	 * @param g Graphics to paint on
	 */
	public void paint(Graphics g) {
		// Setting the value on every paint makes the renderer show the current copy, including any
		// price string that setPrice() stored.
		renderer.setValue(holder);
		super.paint(g);
	}


	public boolean hasNotMoved(){
		return !hasMoved;
	}


	public JTable getStartTable(){
		return startTable;
	}
	
	public int getStartRow(){
		return startRow;
	}

	// keep the start row in step when the table scrolls during a drag

	public void scrollUp(){
		startRow--;
	}

	public void scrollDown(){
		startRow++;
	}
	
	public int getStartCol(){
		return startCol;
	}


	public Price getStartPrice() {
		return startPrice;
	}

	public Price getDragPrice() {
		return dragPrice;
	}

	public Price getPrice() {
		return dragPrice;
	}
}

package com.peltalor.tools.reflector;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Grid of lots buttons; left-click fires a positive lots change and right-click a negative one,
 * through LOTS_VALUE_PROPERTY.
 */
public class RflrLotsKeypad extends JPanel implements ActionListener, PropertyChangeListener {

	final public static String LOTS_VALUE_PROPERTY = "lotsValue";
	private int buttonColumns = 2;
	final private static String VALUE_PROPERTY = "buttonValue";
	private String buttonText;

	private JPanel lotsButtonsPanel;
	
	// number of values expected in the lots buttons string
	private static final int BUTTON_COUNT = 15;
	private AbstractButton[] buttons;
	private OrderHandler orderHandler;
	private LotsRightClickListener lotsRightClickListener;
	
	
	/**
	 * Buttons at these positions are never created, so 6 of the 15 values are shown while all 15
	 * must still be parsed.
	 */
	private static final int[] SKIP_BUTTONS_INDICES = {2, 3, 5, 6, 7, 8, 12, 13, 14};
	
	/**
	 * Builds a lots dialogue that uses the lots buttons from the config for
	 * the contract in the passed in handler
	 * 
	 * @param orderHandler the order handler that this spreadsheet will be on
	 */
	public RflrLotsKeypad(OrderHandler orderHandler) {

		this(orderHandler, 
			 GUISettings.getContractSettings().getLotsButtons(orderHandler.getSelectedTradable()));	
	}
	

	/**
	 * Builds a lots dialogue that uses the passed in lots buttons
	 * 
	 * @param orderHandler the order handler that this spreadsheet will be on
	 * @param buttonValues a colon seperated string for the buttons - they are
	 * expected to be a string representation of numbers eg "1:5:10:20:50" 
	 * 
	 */
	public RflrLotsKeypad(OrderHandler orderHandler, String buttonValues) {
		super();

		buttons = new AbstractButton[BUTTON_COUNT];
		lotsRightClickListener = new LotsRightClickListener();
		
		this.orderHandler = orderHandler;
		
		addComponents();		
		setButtons(buttonValues);
		
		GUISettings.getSettings().addPropertyChangeListener("change_this", this);			
	}



	public void setButtons(String buttonValues) {
		
		StringTokenizer st = new StringTokenizer(buttonValues, ":");

		// Any count but exactly 15 tokens, including an empty string, falls back to the default
		// list.
		if (st.countTokens() != BUTTON_COUNT) {
			
			// something wrong with the buttonValues string so reset to default
			st = new StringTokenizer("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500", ":");			
		}
		
		int i = 0;
		
		buttonText = null;
				
		for (i = 0; i < BUTTON_COUNT; i++) {

			String value = st.nextToken();
			try {
			
				// Parsed before the skip check, so a bad value even at a skipped position resets
				// every button to the default.
				Integer intValue = Integer.decode(value);
				
				AbstractButton b = buttons[i];
				
				if(skipValue(i) || b == null)
					continue;
				
				b.setText(value);
				b.putClientProperty(VALUE_PROPERTY, intValue);
				
				// Keeps the selected button's text in step with its new value.
				if (b.isSelected()) {
					buttonText = value;
				}
			}
			catch (NumberFormatException ex) {
				
				// something wrong with the buttonValues string so reset to default
				setButtons("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500");
				return;
			} 
		}
		addLotsButtons(lotsButtonsPanel);
	}
	
	private boolean skipValue(int index){
		for (int i=0;i<SKIP_BUTTONS_INDICES.length;i++){
			if (SKIP_BUTTONS_INDICES[i] == index)
				return true;
		}
		return false;
	}
	
	private void addLotsButtons(Container container) {
		
		
		container.removeAll();
		
		for (int i=0; i < buttons.length; i++) {
			AbstractButton button = buttons[i];
			if (button != null) {
				container.add(button);
				// Removed before adding so rebuilding the panel never attaches the listener twice
				// to one button.
				button.removeMouseListener(lotsRightClickListener);
				button.addMouseListener(lotsRightClickListener);
			}
		}
	}

	
	protected void addComponents() {
		setLayout(new BorderLayout());
		
		lotsButtonsPanel = new JPanel(new GridLayout(0, buttonColumns));
		JPanel lowerPanel = new JPanel(new BorderLayout());
		
		add(lotsButtonsPanel, BorderLayout.CENTER);
		add(lowerPanel, BorderLayout.SOUTH);	

		Insets margin = new Insets(0,0,0,0);
		Dimension d = null;
			
		for(int i = 0; i < BUTTON_COUNT; i++){
			if(skipValue(i))
				continue;
			buttons[i] = createButton(i);
			buttons[i].setMargin(margin);
			
			// Every button gets the first button's preferred width and a height of 20.
			if (d == null) {
				// every button gets the first button's preferred width
				// and a height of 20
				d = buttons[i].getPreferredSize();
				d.height = 20;
			}
			buttons[i].addActionListener(this);
			
			buttons[i].setPreferredSize(d);
		}
		
		addLotsButtons(lotsButtonsPanel);
	}

	
	public void setEnabled(boolean cond) {
		for (AbstractButton button : buttons) {
			if (button != null) {
				button.setEnabled(cond);
			}
		}
	}

	
	public void propertyChange(PropertyChangeEvent evt) {
		setButtons(GUISettings.getContractSettings().getLotsButtons(orderHandler.getSelectedTradable()));
	}



	public void actionPerformed(ActionEvent evt) {
        AbstractButton button = (AbstractButton)evt.getSource();
        final Object value = button.getClientProperty(VALUE_PROPERTY);
    	
    	buttonText = button.getText();
    	
    	button.requestFocus();
    	
    	// Fired later on the event thread so focus handling finishes before listeners change the
    	// lots.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Old value is null so the event always fires, even when the same button is
				// pressed twice.
				firePropertyChange(LOTS_VALUE_PROPERTY, null, value);
			}});
	}


	public String getSelectedText() {
		return buttonText;
	}

	
	protected AbstractButton createButton(int index) {
        JButton button = new JButton("");
        button.setBorder(
        		BorderFactory.createCompoundBorder(
        		BorderFactory.createBevelBorder(BevelBorder.RAISED),
        		BorderFactory.createEmptyBorder()));
        button.setFont(new Font("Arial", Font.BOLD, 9));

        return button;
	}


	protected AbstractButton[] getButtons() {
		return buttons;
	}
	
	

	
	/**
	 * Property listener for the lots value fired by RflrLotsKeypad that
	 * updates the lots value on the order handler.
	 * 
	 *  It is static so that it holds no reference back to a RflrLotsKeypad.
	 */
	public static class OrderHandlerLotsPropertyListener implements PropertyChangeListener {

		private OrderHandler orderHandler;
		
		public OrderHandlerLotsPropertyListener(OrderHandler orderHandler){
			this.orderHandler = orderHandler;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals(LOTS_VALUE_PROPERTY)) {
				Integer change = (Integer) evt.getNewValue();
				int newValue = orderHandler.getLots();
				// A null change resets the lots to 0; otherwise the change is added. E.g. lots 5,
				// right-click on 10: -5, clamped to 0.
				newValue = change == null ? 0 : newValue + change.intValue();
				newValue = newValue < 0 ? 0 : newValue;
				
				orderHandler.setLots(newValue);
			}
		}


		public void setOrderHandler(OrderHandler orderHandler) {
			this.orderHandler = orderHandler;
		}
	}
	
	
	
	private class LotsRightClickListener extends MouseAdapter{
		
		
		public void mousePressed(MouseEvent e) {
							
			if(e.getButton() == MouseEvent.BUTTON3){
			
				AbstractButton button = (AbstractButton) e.getSource();
					
				// Negated so a right-click takes the button's value off the lots.
				final Integer value = -1 * ((Integer) button.getClientProperty(VALUE_PROPERTY));
								
		    	buttonText = button.getText();
		    	
		    	button.requestFocus();
		    	
		    	SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						firePropertyChange(LOTS_VALUE_PROPERTY, null, value);
					}});
			}
		}
	}
}

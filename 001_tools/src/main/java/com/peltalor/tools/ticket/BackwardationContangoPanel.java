/*
 * Three grouped radio buttons mirror the sign of the ticket model's price at priceIndex: null or
 * zero selects level, a negative price selects contango and a positive price selects
 * backwardation. Changes to the model property "price"+priceIndex redraw the buttons through
 * updateControl. A button click runs updateModel, which writes zero or the negated price back to
 * the model, and dispose removes the property listener.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BackwardationContangoPanel extends JPanel implements Disposable,
	PropertyChangeListener, ActionListener {

    private TradeTicketModel model;
    private int priceIndex;
    private JRadioButton backwardation;
    private JRadioButton level;
    private JRadioButton contango;
    
	public BackwardationContangoPanel(TradeTicketModel model, int priceIndex) {
        super();
        this.model = model;
        this.priceIndex = priceIndex;
        ButtonGroup bg = new ButtonGroup();
        backwardation = new JRadioButton("backward");
        contango = new JRadioButton("contango");
        level = new JRadioButton("level");
        setLayout(new CenterLayout(CenterLayout.Axis.CENTER_Y_AXIS));
        JPanel radioBtns = new JPanel();
        BoxLayout layout = new BoxLayout(radioBtns, BoxLayout.Y_AXIS);
        radioBtns.setLayout(layout);
        radioBtns.add(backwardation);
        radioBtns.add(level);
        radioBtns.add(contango);
        bg.add(backwardation);
        bg.add(level);
        bg.add(contango);
        
        add(radioBtns);
        
        registerListeners();
        
		// All three buttons share one handler; by the time it runs, the ButtonGroup has already
		// made the clicked button the only selection.
		contango.addActionListener(this);
		backwardation.addActionListener(this);
		level.addActionListener(this);

        // This second call registers the listener again; registerListeners drops any earlier copy
        // first, so each price change is handled once.
        registerListeners();        
	}

	private void registerListeners() {
		model.removePropertyChangeListener("price" + priceIndex, this);
		model.addPropertyChangeListener("price" + priceIndex, this);
	}
    
	private void deregisterListeners() {
		model.removePropertyChangeListener("price" + priceIndex, this);
	}
	
	public void dispose() {
		deregisterListeners();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		updateControl();
	}

	private void updateControl() {
		Price p = model.getPrice(priceIndex);
        // Without a selected tradable there is no price format to build zero from, so the buttons
        // stay as they are.
        if(model.getSelectedTradable()==null) return; 
		Price zero = model.getSelectedTradable().getPriceFormat().getPriceFor(0);
		if ((p == null) || p.equals(zero)) {
			level.setSelected(true);
		} else {
			if (p.getPrice()<0)  {
				contango.setSelected(true);
			} else  {
				backwardation.setSelected(true);
			}
		}
	}

	private void updateModel() {
		Price p = model.getPrice(priceIndex);
		if(model.getSelectedTradable()==null) return;
		PriceFormat priceFormat = model.getSelectedTradable().getPriceFormat();
		Price zero = priceFormat.getPriceFor(0);
		// With no non-zero price there is no sign to change, so any click snaps the selection back
		// to level.
		if ((p == null) || p.equals(zero)) {
			if (!level.isSelected()) {
				level.setSelected(true);
			}
			return;
		}
		// Only one button can be selected at a time, so after zeroing, neither of the sign checks
		// below fires.
		if(level.isSelected()){
			model.setPrice(priceIndex, zero);
		}
		// Example: a price of 2.5 with contango clicked becomes -2.5, and -2.5 with backwardation
		// clicked becomes 2.5; a click that matches the current sign changes nothing.
		Price reversePrice =  priceFormat.getPriceFor(-p.getPrice());
		if(p.getPrice()>0 && contango.isSelected()){
			model.setPrice(priceIndex, reversePrice);
		} else if (p.getPrice()<0 && backwardation.isSelected()){
			model.setPrice(priceIndex, reversePrice);
		}
		return ;
	}

	public void actionPerformed(ActionEvent e) {
		updateModel();
	}
}

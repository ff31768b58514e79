/*
 * Shows a compact label stating which price holds the reflector model reports: "HO " for held
 * order prices and "HP " for held lots prices. The constructor subscribes to both the order
 * handler and the model, builds a transparent panel around the label and fills it once. Later
 * property events refresh the label, and dispose unsubscribes from both sources.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HoldDetailsPanel extends JPanel implements Disposable, PropertyChangeListener
{
	private OrderHandler  orderH;
	private JLabel holdInfo;
	private RflrModel reflectorModel;

	public HoldDetailsPanel(OrderHandler orderHandler, RflrModel reflectorModel)
	{
		this.orderH = orderHandler;
		this.reflectorModel = reflectorModel;
		this.reflectorModel.addPropertyChangeListener(this);
		
        orderH.addPropertyChangeListener(this);
		JPanel infoPanel = new JPanel();
    	// two lines
    	infoPanel.setLayout(new GridLayout(2,1));
    	infoPanel.setOpaque(false);
    	this.add(infoPanel);
    	
		this.holdInfo = new JLabel("");
		holdInfo.setOpaque(false);
		infoPanel.add(holdInfo);
		
        infoPanel.setOpaque(false);
    	this.add(infoPanel);
    	
        this.setOpaque(false);
    	
        this.setFont(FontManager.getDefaultFont());
        holdInfo.setFont(FontManager.getDefaultFont());

    	// Fills the label at construction so it is correct before any property event arrives.
    	update();
	}

	public void dispose()
	{
		orderH.removePropertyChangeListener(this);
		reflectorModel.removePropertyChangeListener(this);
	}
	
    public void propertyChange(PropertyChangeEvent evt)
    {
    	// Only these three names refresh the label; any other property change is ignored.
    	if (evt.getPropertyName().equals("selectedTradable") || evt.getPropertyName().equals("ORDERPRICE_LOCK") || evt.getPropertyName().equals("LOTSPRICE_LOCK"))
        {
    		update();
        }
	}
    
    private void update() 
    {
    	boolean holdOrders = reflectorModel.isHoldOrderPrices();
    	boolean holdLots = reflectorModel.isHoldLotsPrices();
    	
    	// Both holds give "HO HP ", and neither gives an empty string, which leaves the label
    	// blank.
    	String text = (holdOrders?"HO ":"") + (holdLots?"HP ":"") ;
    	holdInfo.setText(text);
	}
}

/*
 * Shows an order as a header above a scrolling single-column list that holds one leg component per
 * leg of the order's strategy. setOrder updates the header and rebuilds the legs; the constructor
 * fills the panel through it.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Component that displays a Prism strategy details. 
 */
public class PrismMonitorStrategyPanel extends JPanel {

	private OrderHandler orderHandler;
	private PrismMonitorHeaderPanel headerPanel;
	private JPanel legPanel;
	
	PrismMonitorStrategyPanel(PrismOrder order, OrderHandler oHandler) {
		headerPanel = new PrismMonitorHeaderPanel(order);
		// Zero rows means the grid adds a row for each leg.
		legPanel = new JPanel(new GridLayout(0, 1, 0, 0));
		orderHandler = oHandler; 

		setOrder(order);
		
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		
		add(new JScrollPane(legPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
	}
	
	public void setOrder(PrismOrder order) {

		headerPanel.setOrder(order);	
		
		setLegComponents(legPanel, order, orderHandler);
	}
	
	/**
	 * Old leg components are disposed before removal, so every child must be Disposable or the
	 * cast fails. A null order leaves the panel empty. validate and repaint are needed because the
	 * children changed.
	 */
	private void setLegComponents(JPanel panel, PrismOrder order, OrderHandler oh) {
        for (int i=0; i < panel.getComponentCount(); i++) {
            ((Disposable)panel.getComponent(i)).dispose();
        }
		
        panel.removeAll();

        if (order != null) {
            PrismStrategy prism = order.getTradable();
            int legCount = prism.getSubObjectCount();

            for (int i = 0; i < legCount; i++) {
            	panel.add(new PrismMonitorLegComponent(
            			prism.getLeg(i), order, oh));
            }
        }
        
        validate();
        repaint();
    }
	
}

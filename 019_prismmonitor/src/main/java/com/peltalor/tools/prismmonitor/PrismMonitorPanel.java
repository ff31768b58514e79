/*
 * Shows one Prism order as a vertical split, with the strategy and leg view on top and the
 * hung-orders view below. Both halves share one order handler. setOrder passes each new order, or
 * null, to both halves.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class PrismMonitorPanel extends JPanel {

	private static final long serialVersionUID = 1253784832374910263L;
	private PrismMonitorStrategyPanel prismComp;
	private PrismMonitorHungComponent hungOrdersComp;
	
	/**
	 * This handler is created once and handed to both child views, so both act on orders through
	 * the same handler.
	 */
	private OrderHandler orderHandler = new DefaultOrderHandler();
	
	PrismMonitorPanel() {
		this(null);
	}
	
	PrismMonitorPanel(PrismOrder order) {
		initComponents(order);
	}
	
	public void setOrder(PrismOrder order) {
		prismComp.setOrder(order);
		hungOrdersComp.setOrder(order);
	}
	
	private void initComponents(PrismOrder order) {
		prismComp = new PrismMonitorStrategyPanel(order, orderHandler);
		hungOrdersComp = new PrismMonitorHungComponent(order, orderHandler);
		
		JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, prismComp, hungOrdersComp);
		jsp.setOneTouchExpandable(true);
		// The divider starts lower on a 4K display, which gives the upper view more height.
		jsp.setDividerLocation(PrismMonitorWindow.IS_4K_DISPLAY ? 500 : 175);
        
		setLayout(new BorderLayout());
		
		add(jsp, BorderLayout.CENTER);
	}

}

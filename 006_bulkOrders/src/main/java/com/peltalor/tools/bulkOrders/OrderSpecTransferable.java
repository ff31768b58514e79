/*
 * Carries order specifications through a data transfer. addOrderSpec adds each spec's tradable to
 * the superclass's tradable list and keeps the spec itself here. A receiver can then ask for text,
 * tradables or the specs.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderSpecification;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

class OrderSpecTransferable extends TradableListTransferable
{
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software Ltd 2000-2005";
	
	public OrderSpecTransferable() 
	{
		
	}

	//Defining public instance of DataFlavor
	public static final DataFlavor PATS_ORDERSPEC_FLAVOUR = 
		new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "PatsOrderSpec");

	private static DataFlavor[] flavors = 
		{ 
		DataFlavor.stringFlavor,
		PATS_TRADABLE_FLAVOUR, 
		PATS_ORDERSPEC_FLAVOUR 		
	};

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	/**
	 * Flavours are compared by identity, so only these exact DataFlavor instances match; an equal
	 * flavour built elsewhere is refused.
	 */
	public boolean isDataFlavorSupported( DataFlavor flavor )
	{
		return 
		(
			(flavor == DataFlavor.stringFlavor) || 
			(flavor == PATS_TRADABLE_FLAVOUR) || 
			(flavor == PATS_ORDERSPEC_FLAVOUR)
		);
	}
	
	public synchronized Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
	{
		if ( flavor == PATS_ORDERSPEC_FLAVOUR )
		{
			// Returns the live list rather than a copy, so later addOrderSpec calls show up in it.
			return orderSpecs;
		}
		
		// Text and tradable requests are answered by the superclass from the tradables added in
		// addOrderSpec.
		return super.getTransferData(flavor);
	}
	
	private ArrayList<OrderSpecification> orderSpecs = new ArrayList<OrderSpecification>();

	public void addOrderSpec(OrderSpecification spec) 
	{
		addTradable(spec.getTradable());
		orderSpecs.add(spec);
	} 
}

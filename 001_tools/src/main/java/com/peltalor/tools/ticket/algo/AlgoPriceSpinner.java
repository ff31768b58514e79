/*
 * Edits one algo price parameter of a trade ticket and keeps it in step with the TradeTicketModel
 * in both directions. User edits go through setPrice, which stores an AlgoPrice built with the
 * selected tradable's price format. Model events for this tag come back through propertyChange
 * into updateSpinnerFromModel. Flags set by each path stop the other from re-entering while it
 * runs. dispose must be called to remove the model listener added in the constructor.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoPrice;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AlgoPriceSpinner 
extends PriceSpinnerWithBigButtons
implements AmendableComponent, PropertyChangeListener
{
	AlgoTag tag;
	int tabOrder;
	private TradeTicketModel model;
	/**
	 * True while this spinner is writing to or reading from the model; propertyChange then drops
	 * every event, including the call to the superclass handler.
	 */
	private boolean ignoreUpdates = false;
	
	public AlgoPriceSpinner( AlgoTag tag, int newTabOrder, TradeTicketModel model )
	{
		super(true);
		
		this.tag = tag;
		this.tabOrder = newTabOrder;
		
		this.model = model;
		
		setTradable(model.getSelectedTradable());
		model.addPropertyChangeListener(this);
		
		AlgoValue algoValue = model.getAlgoValue(tag);
		if ( algoValue instanceof AlgoPrice )
		{
			AlgoPrice v = (AlgoPrice)algoValue;
			if ( v != null )
				setValue((Price)v.getValue());
		}
		
		setTitle(tag.getDisplayName());
		
		TicketUtil.setWideSpinnerSize(this);
		
		updateEnableState();
	}
	
	public int getTabOrder()
	{
		return tabOrder;
	}
	
	@Override
	public void dispose()
	{
		model.removePropertyChangeListener(this);
	}

	public void propertyChange( PropertyChangeEvent evt )
	{
		if (ignoreUpdates) 
			return;
		
		if ( evt.getPropertyName().equals(tag.getTag()))
			updateSpinnerFromModel();
		
		if ( evt.getPropertyName().equals("selectedTradable") )
			setTradable((Tradable) evt.getNewValue());
		
		super.propertyChange(evt);
	}

	/**
	 * Makes setPrice return at once if it is called again while model.setAlgoValue is running.
	 */
	boolean currentlyUpdatingModel = false;
	protected void setPrice(Price p)
	{
		if ( currentlyUpdatingModel )
			return;
		
		super.setPrice(p);
		
		// With no model or no selected tradable the spinner itself still updates and only the
		// model write is skipped, because the AlgoPrice needs the tradable's price format.
		if ( model == null )
			return;
		Tradable t = model.getSelectedTradable();
		if ( t == null )
			return;
		
		currentlyUpdatingModel = true;
		ignoreUpdates = true;
		model.setAlgoValue(new AlgoPrice(tag, getValue(), t.getPriceFormat()));
		currentlyUpdatingModel = false;
		ignoreUpdates = false;
	}

	private void updateSpinnerFromModel()
	{
		try
		{
			setTradable(model.getSelectedTradable());
			ignoreUpdates = true;
			AlgoPrice algoPrice = (AlgoPrice)model.getAlgoValue(tag);
			Price price = null;
			if (algoPrice != null)
				price = (Price)algoPrice.getValue();
			
			// Writes only on a real change: a null model value clears a non-null spinner, and an
			// equal price leaves the spinner untouched.
			if ( price != null && ! price.equals(getValue()) )
				setValue(price);
			if ( price == null && getValue() != null )
				setValue(null);
		}
		finally
		{
			ignoreUpdates = false;
		}
	}
	
	public AlgoTag getTag()
	{
		return tag;
	}
	
    /**
     * No order, or an order with no info, leaves every control enabled; otherwise the
     * amendable-fields mask decides. It runs only from the constructor, so later order changes are
     * not reflected here.
     */
    private void updateEnableState() {
        boolean enable = true;
        Order order = model.getOrder();

        // bit 4 of the amendable fields marks the algo fields as modifiable
        if (order != null && order.getOrderInfo() != null) {
            enable = (order.getOrderInfo().getAmendableFields() & 4) != 0;
        }

        for (Component comp : this.getComponents()) {
            comp.setEnabled(enable);
        }
        setEnabled(enable);

    }
}

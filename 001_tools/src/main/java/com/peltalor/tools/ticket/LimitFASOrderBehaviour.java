/*
 * Defines the limit FAS order type for the ticket. Its parameters, in display order, are the main
 * volume, the default price parameters, a hidden volume and the default date parameters. Buy and
 * sell are valid only with positive lots. Amendment is detected by comparing the order's iceberg
 * attributes with the ticket's lots and hidden volume.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;

import java.util.ArrayList;
import java.util.List;

public class LimitFASOrderBehaviour extends GenericOrderTypeBehaviour
{
	public LimitFASOrderBehaviour( OrderType orderType )
	{
		super( orderType );
	}

	/**
	 * A fresh list is built on each call, so the parameter objects are new each time.
	 */
	public List<OrderParameter> getParameters( final TradeTicketModel model )
	{
		List<OrderParameter> result = new ArrayList<OrderParameter>();

		result.add( getMainVolumeParameter() );
		result.addAll( geDefaulttPriceParameters(model) );
		result.add(getHiddenVolumeParameter());
		result.addAll( getDefaultDateParameters() );

		return result;
	}

	/**
	 * The volume parameters below are alterable unless the ticket's order is already completed;
	 * update refreshes that flag from the model.
	 */
	public OrderParameter getHiddenVolumeParameter()
    {
       return new OrderParameter( TicketUtil.HIDDEN, ParamType.HIDDEN_VOLUME_SPINNER )
       {
           public void update( TradeTicketModel model )
           {
        	  canBeAltered  = checkCanBeAltered(model); 
           }
       };
    }

	public OrderParameter getMainVolumeParameter()
	{
		return new OrderParameter( TicketUtil.VOLUME, ParamType.VOLUME_SPINNER )
				{
	               public void update( TradeTicketModel model )
	               {
	            	 
	            	   canBeAltered  = checkCanBeAltered(model);
	            	   
	               }
				};
	}

	/**
	 * Zero or negative lots make the ticket invalid; both sides use the same rule.
	 */
	public boolean isValidBuy( TradeTicketModel model )
	{
		if( model.getLots() > 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}

	public boolean isValidSell( TradeTicketModel model )
	{
		if( model.getLots() > 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * True only for a limit FAS iceberg whose stored max random clip differs from the ticket lots,
	 * or whose min random clip differs from the hidden volume. Example: stored max 100 and min 20
	 * against lots 100 and hidden 30 gives true. A null order info or missing iceberg attributes
	 * gives false.
	 */
	public boolean checkIfAmended( OrderInfo oi, TradeTicketModel model )
    {
		return
		oi != null &&
		oi.getIcebergAttributes() != null 
		&& oi.getIcebergAttributes().isLimitFAS()
		    
		&& ( (oi.getIcebergAttributes().getMaximumRandomClipSize() != model.getLots())
				|| oi.getIcebergAttributes().getMinimumRandomClipSize() != model.getHiddenVolume());
		
				
    }
	
	/**
	 * With no order or no order info the order counts as not completed, so a new ticket's volumes
	 * are editable.
	 */
	private boolean checkCanBeAltered(final TradeTicketModel model)
	{
		boolean completed = model.getOrder() != null && model.getOrder().getOrderInfo() != null && model.getOrder().getOrderInfo().isCompleted();
		     
		return !completed;
	}
}

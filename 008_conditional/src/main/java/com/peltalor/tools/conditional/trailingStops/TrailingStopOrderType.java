/*
 * Registers the trailing stop on an exchange as a synthetic order type and builds a TrailingStop
 * for each order spec, each with its own id.
 */
package com.peltalor.tools.conditional.trailingStops;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.CoOrderType;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public class TrailingStopOrderType extends CoOrderType
{

    public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
    private static Logger logger = Logger.getLogger( TrailingStopOrderType.class );

    public TrailingStopOrderType()
    {
        // The type offers only a stop price as its price field.
        super( "Tr.Stop", "conditional", 0x2716,
            new OrderPriceType[]{OrderPriceType.STOP_PRICE}, 1 );
    }

    private int trailingStopCount = 0;

    public ConditionalOrder createOrder( OrderSpecification spec, CoOrderManager m )
    {
        // Ids run "TS 0", "TS 1" and so on, in creation order for each instance of this type.
        return new TrailingStop( spec, "TS " + trailingStopCount ++ , m );
    }

    public void addToExchange(Exchange e)
    {
        e.addSyntheticOrderType( this );
    }

    public boolean isStop()
    {
        return true;
    }

    public ExpiryStatus getExpiryStatus()
    {
        return null;
    }

    /**
     * Listener registrations are ignored, so this type never reports property changes.
     */
    public void addPropertyChangeListener( PropertyChangeListener l )
    {
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l)
    {
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l)
    {
    }
}

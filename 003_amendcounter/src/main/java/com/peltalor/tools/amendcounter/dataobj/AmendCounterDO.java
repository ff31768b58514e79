package com.peltalor.tools.amendcounter.dataobj;

import com.peltalor.api.OrderStats;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A data object that profiles the Orders placed, amended, cancelled and filled for a single exchange.
 */
public class AmendCounterDO
{
    public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-" + ("2005");

    /**
     * The instance of our logger to use for all instance operations in this class.
     */
    private static Logger logger = Logger.getLogger(AmendCounterDO.class);
    /**
     * The unique key for this object
     */
    private String uniqueKey;
    /**
     * The exchange that this object represents
     */
    private String exchangeName;
    /**
     * The number of orders placed
     */
    private Integer placeCount;
    /**
     * The number of amend requests actioned
     */
    private Integer amendCount;
    /** The number of orders cancelled. */
    private Integer cancelCount;
    /**
     * The number of orders filled
     */
    private Integer fillCount;

    /**
     * Creates a new instance of AmendCounterDO
     *
     * @param key The unique key for this object
     */
    public AmendCounterDO(String key)
    {
        // The key is the exchange name; both fields are set from it, so the unique key and the
        // shown name are always the same.
        uniqueKey = key;
        exchangeName = key;
    }


    /**
     * The unique key for this object
     *
     * @return The unique key for this object
     */
    public String getUniqueKey()
    {
        return uniqueKey;
    }

   /**
    * Get the Exchange name
    *
    * @return the name of the exchange that this object represents
    */
    public String getExchangeName()
    {
        return exchangeName;
    }

    /**
     * Get the number of orders placed
     * 
     * @return The number of orders placed
     */
    public Integer getPlaceCount()
    {
        // Each count stays null until an update has supplied it, so a fresh row shows empty cells
        // rather than zeros.
        return placeCount;
    }

    
   /**
    * Get the amend count
    *
    * @return The number of amends that have been received
    */
    public Integer getAmendCount()
    {
        return amendCount;
    }

    
   /**
    * Get the cancel count
    *
    * @return The number of cancels received
    */
    public Integer getCancelCount()
    {
        return cancelCount;
    }

   /**
    * Get the fill count
    *
    * @return The number of orders filled
    */
    public Integer getFillCount()
    {
        return fillCount;
    }
    
   /**
    * Override equals to ensure we do the correct checks
    * 
    * @param obj The object to compare
    * @return true If these objects have the same unique key
    */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof AmendCounterDO)
        {
            AmendCounterDO acdo = (AmendCounterDO)obj;
            
            // A null key would throw NullPointerException here.
            return this.uniqueKey.equals(acdo.getUniqueKey());
        }

        return false;
    }
    
   /**
    * Update the values of this object to reflect the latest state!
    * 
    * @param data A map of order stat counters
    */
    public void update(Map<OrderStats.CounterType, Integer> data)
    {
        // A partial map updates only the counters it contains; counters it lacks keep their
        // previous values instead of being cleared.
        if(data.containsKey(OrderStats.CounterType.PLACE_COUNTER))
            this.placeCount = data.get(OrderStats.CounterType.PLACE_COUNTER);
        if(data.containsKey(OrderStats.CounterType.AMEND_COUNTER))
            this.amendCount = data.get(OrderStats.CounterType.AMEND_COUNTER);
        if(data.containsKey(OrderStats.CounterType.CANCEL_COUNTER))
            this.cancelCount = data.get(OrderStats.CounterType.CANCEL_COUNTER);
        if(data.containsKey(OrderStats.CounterType.FILL_COUNTER))
            this.fillCount = data.get(OrderStats.CounterType.FILL_COUNTER);
    }
}

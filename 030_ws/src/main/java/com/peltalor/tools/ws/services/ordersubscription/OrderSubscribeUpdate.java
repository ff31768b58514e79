package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.dataobjects.RemovedOrderData;
import com.peltalor.tools.ws.services.update.UpdateData;

/**
 * The actual updates to the orders that have been subscribed to.
 */
public class OrderSubscribeUpdate extends UpdateData{
    /**
     * Each array stays null when its set was empty at poll time.
     */
    public OrderData[] newOrders;
    public OrderData[] changedOrders;
    public RemovedOrderData[] removedOrders;
}

/*
 * Order entry request carrying every value as text for the solver to parse and check. tempOrderId
 * is the caller's own ID for the order, open defaults to true, and the last five fields feed FIX
 * algo order tags.
 */
package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.webserver.XQuery;

public class OrderEntryQuery extends XQuery
{
    String tempOrderId;
    String tradableId;
    String traderAccount;
    String side;
    String lots;
    String price;
    String price2;
    String goodTillDate;
    String orderType;
    String reference;
    boolean open = true;
    String active;
    BrokerDeskField[] brokerDesk;
    String triggerDateTime;
    String startDateTime;
    String endDateTime;
    // Peg orders
    String pegOffsetOverride;
    String sliceTimeToMarket;
    String wqThresholdType;
    String wqThresholdValue;
    String convertSliceToMarketOption;
}

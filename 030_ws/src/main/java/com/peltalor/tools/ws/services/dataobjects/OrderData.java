/*
 * Flattens an Order and its OrderInfo into public fields. The caller supplies the tempOrderId.
 * Display text is taken in Locale.ROOT, so it does not depend on the server's locale. Values the
 * order lacks stay at zero or null.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Order data object
 */
public class OrderData {

    public String tempOrderId;
    public String orderId;
    public String status;
    public String tradableId;
    public String side;
    public String orderType;
    public String traderAccount;
    public String user;
    public String reference;
    public Date goodTillDate;
    public Date timeOrderPlaced;
    public double price;
    public double price2;
    public double averagePrice;
    public int lots;
    public int workingLots;
    public int filledLots;
    public int numOfFills;
    public BrokerDeskField[] brokerDesk;

    public OrderData() {
    }

    /** The tempOrderId is supplied by the caller alongside the order. */
    public OrderData( final String tempOrderId, final Order order ) {
	this.tempOrderId = tempOrderId;

	final OrderInfo ordInfo = order.getOrderInfo();

	orderId = ordInfo.getPATSId();
	status = ordInfo.getShortDescription( Locale.ROOT );

	final String reason = ordInfo.getReason();

	if( reason != null && reason.trim().length() > 0 ) {
	    // A description "X" with reason "Y" gives "X: Y". A null or blank reason adds nothing.
	    status += ": " + reason;
	}

	tradableId = order.getTradable().getCode();
	side = order.getBuySell().getDisplayName( Locale.ROOT );
	orderType = order.getOrderType().getOrderType();

	lots = ordInfo.getLots();

	if( ordInfo.getPrice() != null ) {
	    price = ordInfo.getPrice().getPrice();
	}

	// price2 is set only when the order type needs more than one price. Otherwise it stays 0.
	if( ordInfo.getPrice2() != null && order.getOrderType().getNumPricesReqd() > 1 ) {
	    price2 = ordInfo.getPrice2().getPrice();
	}

	workingLots = ordInfo.getWorkingLots();
	filledLots = ordInfo.getFilledLots();
	numOfFills = order.getFills().getSize();

	final List<ExtraOrderField> extraOrderFields = order.getOrderInfo().getExtraOrderFields();

	// With no extra fields, brokerDesk stays null rather than an empty array.
	if( extraOrderFields != null && extraOrderFields.size() > 0 ) {
	    brokerDesk = new BrokerDeskField[extraOrderFields.size()];
	    int i = 0;

	    for( final ExtraOrderField extraOrderField: extraOrderFields ) {
		brokerDesk[i] = new BrokerDeskField( extraOrderField );

		i++;
	    }
	}

	// The average price is read twice and is kept only when non-null. Otherwise it stays 0.
	if( ordInfo.getAveragePrice( true ) != null ) {
	    averagePrice = ordInfo.getAveragePrice( true );
	}

	traderAccount = ordInfo.getTraderAccount().getFullDisplayName();
	user = ordInfo.getUser();
	reference = ordInfo.getReference();
	goodTillDate = ordInfo.getGTD();
	timeOrderPlaced = ordInfo.getTime();
    }
}

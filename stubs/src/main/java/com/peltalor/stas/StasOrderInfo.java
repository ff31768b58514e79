// Stand-in for the trading server's class (the order report library is not in the repo).
package com.peltalor.stas;

import java.util.Date;

/** One order in the server's order report (STAS) for the day. */
public class StasOrderInfo {

    private final String orderId;
    private final String parent;
    private final String contractDateCode;
    private final String exchange;
    private final String commodity;
    private final String contractDate;
    private final OrderSide side;
    private final String orderType;
    private final int filledLots;
    private final double averagePrice;
    private final Date timeFilled;
    private final Date creatationDate;
    private final String reference;
    private final String traderAccount;
    private final String user;
    private final StasMessage stasMessage = new StasMessage();

    public StasOrderInfo(String orderId, String parent, String contractDateCode, String exchange, String commodity,
            String contractDate, OrderSide side, String orderType, int filledLots, double averagePrice,
            String averagePriceText, Date timeFilled, Date creatationDate, String reference, String traderAccount,
            String user) {
        this.orderId = orderId;
        this.parent = parent;
        this.contractDateCode = contractDateCode;
        this.exchange = exchange;
        this.commodity = commodity;
        this.contractDate = contractDate;
        this.side = side;
        this.orderType = orderType;
        this.filledLots = filledLots;
        this.averagePrice = averagePrice;
        this.timeFilled = timeFilled;
        this.creatationDate = creatationDate;
        this.reference = reference;
        this.traderAccount = traderAccount;
        this.user = user;
        stasMessage.setValue("OId", orderId);
        stasMessage.setValue("Fld", String.valueOf(filledLots));
        if (averagePriceText != null) {
            stasMessage.setValue("AvP", averagePriceText);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    /** The parent order's id, or null. */
    public String getParent() {
        return parent;
    }

    /** The tradable's code in the reference data. */
    public String getContractDateCode() {
        return contractDateCode;
    }

    public String getExchange() {
        return exchange;
    }

    public String getCommodity() {
        return commodity;
    }

    public String getContractDate() {
        return contractDate;
    }

    public OrderSide getSide() {
        return side;
    }

    /** The order type name; parent (compound) orders carry a "!" in it. */
    public String getOrderType() {
        return orderType;
    }

    public int getFilledLots() {
        return filledLots;
    }

    public boolean hasAveragePrice() {
        return filledLots > 0;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    /** Time of the last fill, or null. */
    public Date getTimeFilled() {
        return timeFilled;
    }

    public Date getCreatationDate() {
        return creatationDate;
    }

    public String getReference() {
        return reference;
    }

    public String getTraderAccount() {
        return traderAccount;
    }

    public String getUser() {
        return user;
    }

    public StasMessage getStasMessage() {
        return stasMessage;
    }

    @Override
    public String toString() {
        return orderId + " " + side + " " + filledLots + " " + contractDateCode;
    }
}

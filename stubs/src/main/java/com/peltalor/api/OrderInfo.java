// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One snapshot of an order's changing fields. State codes:
 * 1 queued, 2 sent, 3 working, 4 rejected, 5 cancelled, 6 part-filled then cancelled, 7 part-filled,
 * 8 filled, 9 cancel pending, 10 amend pending, 11 unconfirmed filled, 12 unconfirmed part-filled,
 * 13 held, 14 cancel held, 15 transferred, 16 expired, 17 cancelled by exchange, 18 hold pending,
 * 19 held order cancelled, 20 stopped, 21 hung, 22 stop pending, 23 error, 24 part-filled then expired,
 * 25 inactive, 26 activate pending.
 */
public class OrderInfo implements Cloneable {

    public static final int QUEUED = 1, SENT = 2, WORKING = 3, REJECTED = 4, CANCELLED = 5, BALANCE_CANCELLED = 6,
            PART_FILLED = 7, FILLED = 8, CANCEL_PENDING = 9, AMEND_PENDING = 10, UNCONFIRMED_FILLED = 11,
            UNCONFIRMED_PART_FILLED = 12, HELD = 13, CANCEL_HELD = 14, TRANSFERRED = 15, EXPIRED = 16,
            EXCHANGE_CANCELLED = 17, HOLD_PENDING = 18, HELD_CANCELLED = 19, STOPPED = 20, HUNG = 21,
            STOP_PENDING = 22, ERROR = 23, BALANCE_EXPIRED = 24, INACTIVE = 25, ACTIVATE_PENDING = 26;

    private static final String[] DESCRIPTIONS = {"Unknown", "Queued", "Sent", "Working", "Rejected", "Cancelled",
        "Part Filled - Cancelled", "Part Filled", "Filled", "Cancel Pending", "Amend Pending", "Unconfirmed Filled",
        "Unconfirmed Part Filled", "Held", "Cancel Held", "Transferred", "Expired", "Exchange Cancelled",
        "Hold Pending", "Held Cancelled", "Stopped", "Hung", "Stop Pending", "Error", "Part Filled - Expired",
        "Inactive", "Activate Pending"};

    private static final String[] SHORT = {"?", "Q", "S", "W", "R", "C", "PC", "PF", "F", "CP", "AP", "UF", "UPF",
        "H", "CH", "T", "E", "XC", "HP", "HC", "ST", "HG", "SP", "ERR", "PE", "I", "AC"};

    protected Date startTime;
    protected Date time;
    protected int orderState;
    protected int lots;
    protected int filledLots;
    protected String patsId;
    protected String exchangeOrderId;
    protected String user;
    protected Price price;
    protected Price price2;
    protected Price price3;
    protected TraderAccount traderAccount;
    protected Date timeSent;
    protected Date timeExchangeAck;
    protected Date timeHostReceived;
    protected Date timeExchangeReceived;
    protected int openClose = 2;
    protected Date gtd;
    protected List<ExtraOrderField> extraOrderFields = new ArrayList<ExtraOrderField>();
    protected int amendableFields = 0xFF;
    protected String reference;
    protected String bigReference;
    protected OrderType orderType;
    protected long sequence;
    protected String reason;
    protected double averagePrice;
    protected IcebergAttributes icebergAttributes;
    protected InactiveType inactiveType;
    protected List<AlgoValue> algoValues;
    protected Date syomsTriggerTime;
    protected int syomsPriority;
    protected String orderRoute;
    protected boolean triggered;
    protected boolean splitVolume;
    protected char subOrderIdentifier = ' ';
    protected SpeculativeHedgeType specHedge = SpeculativeHedgeType.NONE;

    public OrderInfo() {
        time = new Date();
        startTime = time;
    }

    /** A copy to change for the next snapshot. */
    public OrderInfo clone() {
        try {
            OrderInfo c = (OrderInfo) super.clone();
            c.time = new Date();
            c.extraOrderFields = extraOrderFields == null ? null : new ArrayList<ExtraOrderField>(extraOrderFields);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- state ---------------------------------------------------------------------------

    public int getOrderState() { return orderState; }

    public static boolean isCompleted(int state) {
        switch (state) {
            case REJECTED: case CANCELLED: case BALANCE_CANCELLED: case FILLED: case TRANSFERRED: case EXPIRED:
            case EXCHANGE_CANCELLED: case HELD_CANCELLED: case STOPPED: case BALANCE_EXPIRED:
                return true;
            default:
                return false;
        }
    }

    public boolean isCompleted() { return isCompleted(orderState); }

    public boolean isCancelled() {
        return orderState == CANCELLED || orderState == BALANCE_CANCELLED || orderState == EXCHANGE_CANCELLED
                || orderState == HELD_CANCELLED;
    }

    public boolean isRejected() { return orderState == REJECTED; }

    public boolean isFilled() { return orderState == FILLED; }

    public boolean isBalanceCancelled() { return orderState == BALANCE_CANCELLED; }

    /** A stop whose trigger price has traded. */
    public boolean isTriggered() { return triggered; }

    /** An OCO pair whose volume is split between its two orders. */
    public boolean isSplitVolume() { return splitVolume; }

    /** Letter marking a sub order of a compound order (blank for others). */
    public char getSubOrderIdentifier() { return subOrderIdentifier; }

    public String getSpecHedgeValue() { return specHedge == null ? "" : specHedge.toString(); }

    /** Extra (broker desk) field by its 1-based number, or null. */
    public ExtraOrderField getExtraOrderFieldByFieldNumber(int number) {
        return extraOrderFields == null || number < 1 || number > extraOrderFields.size() ? null : extraOrderFields.get(number - 1);
    }

    public boolean isInactive() { return inactiveType != null || orderState == INACTIVE; }

    public boolean isLocalInactive() { return inactiveType == InactiveType.LOCAL_INACTIVE; }

    public boolean isRemoteInactive() { return inactiveType == InactiveType.REMOTE_INACTIVE; }

    public InactiveType getInactiveType() { return inactiveType; }

    public boolean canAmend() {
        return !isCompleted() && orderState != CANCEL_PENDING && orderState != QUEUED && amendableFields != 0;
    }

    public boolean canCancel() { return !isCompleted() && orderState != CANCEL_PENDING; }

    public boolean canDeactivate(InactiveType type) {
        return !isCompleted() && !isInactive() && filledLots == 0 && (orderType == null || orderType.isInactiveSupported());
    }

    public static String getStateDescription(int state) {
        return state >= 0 && state < DESCRIPTIONS.length ? DESCRIPTIONS[state] : DESCRIPTIONS[0];
    }

    public String getStateDescription() { return getStateDescription(orderState); }

    public String getStateDescription(Locale locale) { return getStateDescription(orderState); }

    public static String getShortDescription(int state) {
        return state >= 0 && state < SHORT.length ? SHORT[state] : SHORT[0];
    }

    public String getShortDescription() { return getShortDescription(orderState); }

    public String getShortDescription(Locale locale) { return getShortDescription(orderState); }

    // --- volumes and prices ---------------------------------------------------------------

    public int getLots() { return lots; }

    public int getFilledLots() { return filledLots; }

    public int getWorkingLots() { return isCompleted() ? 0 : Math.max(0, lots - filledLots); }

    public Price getPrice() { return price; }

    public Price getPrice2() { return price2; }

    public Price getPrice3() { return price3; }

    /** Price by index: 0 price, 1 price 2, 2 price 3. */
    public Price getPrice(int index) {
        switch (index) {
            case 0: return price;
            case 1: return price2;
            case 2: return price3;
            default: return null;
        }
    }

    /** Average price of the fills (0 while nothing is filled); never null. */
    public Double getAveragePrice(boolean rounded) { return Double.valueOf(filledLots == 0 ? 0.0 : averagePrice); }

    public IcebergAttributes getIcebergAttributes() { return icebergAttributes; }

    // --- identity and references ------------------------------------------------------------

    public String getPATSId() { return patsId; }

    public String getShortId() {
        if (patsId == null) {
            return "";
        }
        int i = patsId.length() - 1;
        while (i >= 0 && Character.isDigit(patsId.charAt(i))) {
            i--;
        }
        return patsId.substring(i + 1);
    }

    public String getExchangeOrderId() { return exchangeOrderId; }

    public String getExecutionID() { return exchangeOrderId == null ? null : "X" + exchangeOrderId; }

    public String getESAReference() { return null; }

    public String getReference() { return reference; }

    public String getBigReference() { return bigReference; }

    public String getReason() { return reason; }

    public String getUser() { return user; }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public String getAccountRefOne() { return traderAccount == null ? null : traderAccount.getName(); }

    public String getAccountRefTwo() { return traderAccount == null ? null : traderAccount.getBackOfficeID(); }

    public String getOrderRoute() { return orderRoute; }

    public OrderType getOrderType() { return orderType; }

    public long getSequence() { return sequence; }

    public int getAmendableFields() { return amendableFields; }

    public List<ExtraOrderField> getExtraOrderFields() { return extraOrderFields; }

    public List<AlgoValue> getAlgoValues() { return algoValues; }

    /** 0 open, 1 close, 2 not given. */
    public int getOpenClose() { return openClose; }

    public int getOpenClose(boolean resolve) { return openClose; }

    public String getOpenCloseValue() {
        switch (openClose) {
            case 0: return "Open";
            case 1: return "Close";
            default: return "";
        }
    }

    // --- times ------------------------------------------------------------------------------

    public Date getStartTime() { return startTime; }

    /** When this snapshot was made. */
    public Date getTime() { return time; }

    public Date getTimeSent() { return timeSent; }

    public Date getTimeExchangeAck() { return timeExchangeAck; }

    public Date getTimeHostReceived() { return timeHostReceived; }

    public Date getTimeExchangeReceived() { return timeExchangeReceived; }

    public Date getGTD() { return gtd; }

    /** Good-till date, or the tradable's expiry when the order is good till cancelled. */
    public Date getOrderExpiryDate(Tradable tradable) {
        if (gtd != null) {
            return gtd;
        }
        return tradable == null ? null : tradable.getExpiryDate();
    }

    public Date getSyomsTriggerTime() { return syomsTriggerTime; }

    public int getSyomsPriority() { return syomsPriority; }

    /** A time-triggered order still waiting for its time. */
    public boolean isPending() { return syomsTriggerTime != null && syomsTriggerTime.after(new Date()) && !isCompleted(); }

    public String toString() {
        return patsId + " " + getStateDescription() + " " + filledLots + "/" + lots;
    }
}

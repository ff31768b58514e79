// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Changes to make to a working order. A null price / account / reference, or lots / open-close of -1,
 * means "leave as it is".
 */
public class OrderAmendment {
    private TraderAccount traderAccount;
    private Price price;
    private Price price2;
    private Price price3;
    private int lots = -1;
    private int openClose = -1;
    private String reference;
    private String bigReference;
    private Date goodTillDate;
    private Date startTime;
    private Date syomsTriggerTime;
    private OrderType orderType;
    private int clipSize = -1;
    private int hiddenVolume = -1;
    private int ticksOffMarket;
    private List<ExtraOrderField> extraOrderFields;
    private final List<AlgoValue> algoValues = new ArrayList<AlgoValue>();
    private OrderAmendment ocoOrder2Amendment;

    /** New price only. */
    public OrderAmendment(Price price) {
        this.price = price;
    }

    /** New lots only. */
    public OrderAmendment(int lots) {
        this.lots = lots;
    }

    /** Iceberg amendment: new total lots and new shown (clip) volume. */
    public OrderAmendment(int lots, int clipSize) {
        this.lots = lots;
        this.clipSize = clipSize;
    }

    /** New reference only. */
    public OrderAmendment(String reference) {
        this.reference = reference;
    }

    /** New reference (isRef true) or big reference (false). */
    public OrderAmendment(String reference, boolean isRef) {
        if (isRef) {
            this.reference = reference;
        } else {
            this.bigReference = reference;
        }
    }

    public OrderAmendment(TraderAccount account, Price price, Price price2, int lots, int openClose) {
        this(account, price, price2, lots, openClose, null, null);
    }

    public OrderAmendment(TraderAccount account, Price price, Price price2, int lots, int openClose, Date goodTillDate,
            String reference) {
        this.traderAccount = account;
        this.price = price;
        this.price2 = price2;
        this.lots = lots;
        this.openClose = openClose;
        this.goodTillDate = goodTillDate;
        this.reference = reference;
    }

    /** Iceberg amendment: new total lots and visible clip. */
    public OrderAmendment(TraderAccount account, Price price, int lots, int clipSize, String reference) {
        this.traderAccount = account;
        this.price = price;
        this.lots = lots;
        this.clipSize = clipSize;
        this.reference = reference;
    }

    /** Hidden-volume amendment: total lots, shown lots, hidden lots. */
    public OrderAmendment(TraderAccount account, Price price, int lots, int shownLots, int hiddenVolume, int openClose,
            String reference) {
        this.traderAccount = account;
        this.price = price;
        this.lots = lots;
        this.clipSize = shownLots;
        this.hiddenVolume = hiddenVolume;
        this.openClose = openClose;
        this.reference = reference;
    }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public Price getPrice() { return price; }

    public Price getPrice2() { return price2; }

    public Price getPrice3() { return price3; }

    public void setPrice3(Price p) { price3 = p; }

    public int getLots() { return lots; }

    public int getOpenClose() { return openClose; }

    public String getReference() { return reference; }

    public String getBigReference() { return bigReference; }

    public void setBigReference(String ref) { bigReference = ref; }

    private int syomsPriority = -1;

    public int getSyomsPriority() { return syomsPriority; }

    public void setSyomsPriority(int p) { syomsPriority = p; }

    public Date getGoodTillDate() { return goodTillDate; }

    public void setGoodTillDate(Date d) { goodTillDate = d; }

    public Date getStartTime() { return startTime; }

    public void setStartTime(Date d) { startTime = d; }

    public Date getSyomsTriggerTime() { return syomsTriggerTime; }

    public void setSyomsTriggerTime(Date d) { syomsTriggerTime = d; }

    public OrderType getOrderType() { return orderType; }

    public void setOrderType(OrderType t) { orderType = t; }

    public int getClipSize() { return clipSize; }

    public int getHiddenVolume() { return hiddenVolume; }

    /** Ticks away from the market for a "go to market" style amendment. */
    public int getTicksOffMarket() { return ticksOffMarket; }

    public void setTicksOffMarket(int ticks) { ticksOffMarket = ticks; }

    public List<ExtraOrderField> getExtraOrderFields() { return extraOrderFields; }

    public void setExtraOrderFields(List<ExtraOrderField> fields) {
        extraOrderFields = fields == null ? null : new ArrayList<ExtraOrderField>(fields);
    }

    public List<AlgoValue> getAlgoValues() { return algoValues; }

    public void addAlgoValue(AlgoValue v) { algoValues.add(v); }

    public OrderAmendment getOcoOrder2Amendment() { return ocoOrder2Amendment; }

    public void setOcoOrder2Amendment(OrderAmendment a) { ocoOrder2Amendment = a; }
}

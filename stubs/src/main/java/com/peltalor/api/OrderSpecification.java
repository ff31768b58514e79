// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What a new order should be; handed to OrderManager.placeOrder. */
public class OrderSpecification {
    private BuySell buySell;
    private Tradable tradable;
    private TraderAccount traderAccount;
    private OrderType orderType;
    private Price price;
    private Price price2;
    private Price price3;
    private int lots;
    private boolean inactive;
    private InactiveType inactiveType;
    private int openClose;
    private Date gtd;
    private String reference;
    private String bigReference;
    private List<ExtraOrderField> extraOrderFields = new ArrayList<ExtraOrderField>();
    private final List<AlgoValue> algoValues = new ArrayList<AlgoValue>();
    private OrderSpecification ocoOppOrderSpecification;
    private Date syomsTriggerTime;
    private int syomsPriority;
    private boolean held;
    private boolean splitVolume;
    private boolean externallyPlaced;
    private AssetAllocationInfo assetAllocationInfo;
    private int clipSize;
    /** Lots hidden of a hidden-volume (Limit FAS) order; -1 for any other order. */
    private int hiddenVolume = -1;
    private String orderRoute;

    /**
     * @param openClose 0 open, 1 close, 2 or -1 not given
     */
    public OrderSpecification(BuySell buySell, Tradable tradable, TraderAccount traderAccount, OrderType orderType,
            Price price, Price price2, int lots, boolean inactive, int openClose, Date gtd, String reference) {
        this.buySell = buySell;
        this.tradable = tradable;
        this.traderAccount = traderAccount;
        this.orderType = orderType;
        this.price = price;
        this.price2 = price2;
        this.lots = lots;
        this.inactive = inactive;
        this.openClose = openClose < 0 ? 2 : openClose;
        this.gtd = gtd;
        this.reference = reference;
        if (inactive) {
            inactiveType = InactiveType.LOCAL_INACTIVE;
        }
    }

    public BuySell getBuySell() { return buySell; }

    public Tradable getTradable() { return tradable; }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public void setTraderAccount(TraderAccount traderAccount) { this.traderAccount = traderAccount; }

    public OrderType getOrderType() { return orderType; }

    public Price getPrice() { return price; }

    public void setPrice(Price price) { this.price = price; }

    public Price getPrice2() { return price2; }

    public void setPrice2(Price price2) { this.price2 = price2; }

    public Price getPrice3() { return price3; }

    public void setPrice3(Price price3) { this.price3 = price3; }

    public int getLots() { return lots; }

    public void setLots(int lots) { this.lots = lots; }

    public boolean isInactive() { return inactive; }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        if (inactive && inactiveType == null) {
            inactiveType = InactiveType.LOCAL_INACTIVE;
        }
    }

    public InactiveType getInactiveType() { return inactive ? inactiveType : null; }

    public void setInactiveType(InactiveType type) { this.inactiveType = type; }

    public int getOpenClose() { return openClose; }

    public Date getGtd() { return gtd; }

    public void setGoodTillDate(Date gtd) { this.gtd = gtd; }

    public String getReference() { return reference; }

    public void setReference(String reference) { this.reference = reference; }

    public String getBigReference() { return bigReference; }

    public void setBigReference(String bigReference) { this.bigReference = bigReference; }

    public List<ExtraOrderField> getExtraOrderFields() { return extraOrderFields; }

    public void setExtraOrderFields(List<ExtraOrderField> fields) {
        this.extraOrderFields = fields == null ? new ArrayList<ExtraOrderField>() : new ArrayList<ExtraOrderField>(fields);
    }

    public List<AlgoValue> getAlgoValues() { return algoValues; }

    public void addAlgoValue(AlgoValue value) {
        for (int i = 0; i < algoValues.size(); i++) {
            if (algoValues.get(i).getTag().equals(value.getTag())) {
                algoValues.set(i, value);
                return;
            }
        }
        algoValues.add(value);
    }

    /** The second order of a one-cancels-other pair, or null. */
    public OrderSpecification getOcoOppOrderSpecification() { return ocoOppOrderSpecification; }

    public void setOcoOppOrderSpecification(OrderSpecification spec) { this.ocoOppOrderSpecification = spec; }

    /** The other side of a cross / block trade, or null. */
    public OrderSpecification getOpposingOrderSpecification() { return null; }

    public Date getSyomsTriggerTime() { return syomsTriggerTime; }

    public void setSyomsTriggerTime(Date time) { this.syomsTriggerTime = time; }

    public int getSyomsPriority() { return syomsPriority; }

    public void setSyomsPriority(int priority) { this.syomsPriority = priority; }

    public boolean isHeld() { return held; }

    public void setHeld(boolean held) { this.held = held; }

    public boolean isSplitVolume() { return splitVolume; }

    public void setSplitVolume(boolean splitVolume) { this.splitVolume = splitVolume; }

    public boolean isExternallyPlaced() { return externallyPlaced; }

    public void setExternallyPlaced(boolean b) { this.externallyPlaced = b; }

    public AssetAllocationInfo getAssetAllocationInfo() { return assetAllocationInfo; }

    public void setAssetAllocationInfo(AssetAllocationInfo info) { this.assetAllocationInfo = info; }

    public int getClipSize() { return clipSize; }

    public void setClipSize(int clipSize) { this.clipSize = clipSize; }

    public int getHiddenVolume() { return hiddenVolume; }

    public void setHiddenVolume(int hiddenVolume) { this.hiddenVolume = hiddenVolume; }

    public String getOrderRoute() { return orderRoute; }

    public void setOrderRoute(String route) { this.orderRoute = route; }

    public String toString() {
        return buySell + " " + lots + " " + tradable + (price == null ? "" : " @ " + price.getStringValue());
    }
}

// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import com.peltalor.api.PrismConstants.VolumeRounding;

/** One leg of a prism strategy: principal legs work orders, shadow legs hedge their fills. */
public class PrismStrategyLeg implements StrategyLeg {
    private Tradable tradable;
    private String tradableCode;
    private BuySell buySell = BuySell.BUY;
    private int volumeRatio = 1;
    private double priceRatio = 1.0;
    private VolumeRounding roundingPreference = VolumeRounding.Default;
    private int hotZoneRecalc = 1;
    private int coldZoneRecalc = 1;
    private int volumeProtection;
    private int orderType = 2;
    private int offsetTicks;
    private Boolean usesImplied = PrismConstants.DEFAULT_IMPLIED;
    private Boolean principal = PrismConstants.DEFAULT_PRINCIPAL;
    private int legNumber;
    private TraderAccount traderAccount;

    public PrismStrategyLeg() {
    }

    /** A copy of another leg. */
    public PrismStrategyLeg(PrismStrategyLeg o) {
        tradable = o.tradable;
        tradableCode = o.tradableCode;
        buySell = o.buySell;
        volumeRatio = o.volumeRatio;
        priceRatio = o.priceRatio;
        roundingPreference = o.roundingPreference;
        hotZoneRecalc = o.hotZoneRecalc;
        coldZoneRecalc = o.coldZoneRecalc;
        volumeProtection = o.volumeProtection;
        orderType = o.orderType;
        offsetTicks = o.offsetTicks;
        usesImplied = o.usesImplied;
        principal = o.principal;
        legNumber = o.legNumber;
        traderAccount = o.traderAccount;
    }

    public Tradable getTradable() { return tradable; }

    public void setTradable(Tradable t) {
        tradable = t;
        if (t != null && tradableCode == null) {
            tradableCode = t.getCode();
        }
    }

    public String getTradableCode() { return tradableCode; }

    public void setTradableCode(String code) { tradableCode = code; }

    public BuySell getBuySell() { return buySell; }

    public void setBuySell(BuySell b) { buySell = b; }

    public int getVolumeRatio() { return volumeRatio; }

    public void setVolumeRatio(int r) { volumeRatio = r; }

    public double getPriceRatio() { return priceRatio; }

    public void setPriceRatio(double r) { priceRatio = r; }

    public int getDelta() { return 0; }

    public Price getPrice() { return null; }

    public String getRawPrice() { return null; }

    public VolumeRounding getRoundingPreference() { return roundingPreference; }

    public void setRoundingPreference(String name) {
        roundingPreference = name == null ? VolumeRounding.Default : VolumeRounding.valueOf(name);
    }

    public int getHotZoneRecalc() { return hotZoneRecalc; }

    public void setHotZoneRecalc(int v) { hotZoneRecalc = v; }

    public int getColdZoneRecalc() { return coldZoneRecalc; }

    public void setColdZoneRecalc(int v) { coldZoneRecalc = v; }

    public int getVolumeProtection() { return volumeProtection; }

    public void setVolumeProtection(int v) { volumeProtection = v; }

    /** Order type id the leg works with (2 limit, 5, 1 market). */
    public int getOrderType() { return orderType; }

    public void setOrderType(int id) { orderType = id; }

    public int getOffsetTicks() { return offsetTicks; }

    public void setOffsetTicks(int t) { offsetTicks = t; }

    public Boolean getUsesImplied() { return usesImplied; }

    public void setUsesImplied(Boolean b) { usesImplied = b; }

    public boolean isPrincipal() { return Boolean.TRUE.equals(principal); }

    public void setIsPrincipal(Boolean b) { principal = b; }

    public int getLegNumber() { return legNumber; }

    public void setLegNumber(int n) { legNumber = n; }

    public TraderAccount getTraderAccount() { return traderAccount; }

    public void setTraderAccount(TraderAccount a) { traderAccount = a; }

    public String toString() { return (isPrincipal() ? "P " : "S ") + buySell + " " + volumeRatio + " " + tradableCode; }
}

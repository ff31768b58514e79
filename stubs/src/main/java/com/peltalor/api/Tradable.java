// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;
import javax.swing.ListModel;

import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.util.DisplayableObject;
import com.peltalor.util.compound.CompoundObject;

/**
 * Something that can be traded: a future, an option, a strategy. Prices are read by price type:
 * 0 bid, 1 offer, 5 last, 25 total traded volume, 26 high, 27 low, 28 open, 29 close,
 * 30..49 bid depth levels, 50..69 offer depth levels, 74 reference, 76 settlement,
 * 77 yesterday's settlement, 78/79 indicative bid/offer, 88/89 market-order bid/offer,
 * 90 open interest, 91..95 averages and fixing, 98 indicative opening price.
 */
public interface Tradable extends CompoundObject, Comparable<Tradable>, DisplayableObject {

    /** Kinds of tradable. */
    enum Type { FUTURE, OPTION, STRATEGY, SPOT, SPOT_FX, DAILY_PROMPTS }

    String getName();
    String getCode();
    String getShortDisplayName();
    String getFullDisplayName();
    String getTypeDescription();
    Type getType();
    int getSubtype();
    Exchange getExchange();
    Commodity getCommodity();
    boolean hasCommodity();
    /** The contract date as text, e.g. "Mar27" (a strategy: its legs' dates joined by "/"). */
    String getDate();

    /** The expiry date, or null. */
    Date getExpiryDate();
    ExpiryStatus getExpiryStatus();

    double getTickSize();
    int getTicksPerPoint();
    double getOnePoint();
    PriceFormat getPriceFormat();
    Price getPriceFor(Double value);
    Price getPriceFor(String text);

    Price getPrice(int priceType);
    Price getPrice(int priceType, boolean implied);
    Price[] getPrices();
    ListModel getLastTradedPrices();
    Date getLastTradedDateTime();
    String getMarketStatus();
    int getMarketStatusCode();
    List<AtBest> getAtBestBids();
    List<AtBest> getAtBestOffers();
    CounterpartyOrder getCounterpartyOrder(BuySell side, int index);
    BlockTradeVolume getBlockTrade(BlockTradeVolume.Type type);

    int getSubObjectCount();
    /** Legs of a strategy (their tradables); empty for a plain contract. */
    java.util.AbstractList<Tradable> getSubObjects();

    void addPriceListener(PriceListener l);
    void removePriceListener(PriceListener l);
    void addDOMPriceListener(PriceListener l);
    void removeDOMPriceListener(PriceListener l);
    void addStatusListener(StatusListener l);
    void removeStatusListener(StatusListener l);
    void addCounterpartyOrderListener(CounterpartyOrderListener l);
    void removeCounterpartyOrderListener(CounterpartyOrderListener l);
    void addPropertyChangeListener(PropertyChangeListener l);
    void removePropertyChangeListener(PropertyChangeListener l);
    void addPropertyChangeListener(String property, PropertyChangeListener l);
    void removePropertyChangeListener(String property, PropertyChangeListener l);

    TraderPosition getTraderPosition(TraderAccount account);
    ListModel getPositionAdjustments(TraderAccount account);
    void addTraderPositionListener(TraderAccount account, TraderPositionListener l);
    void removeTraderPositionListener(TraderAccount account, TraderPositionListener l);
    void addTotalPositionListener(TraderAccount account, TotalPositionListener l);
    void removeTotalPositionListener(TraderAccount account, TotalPositionListener l);
    double getMarginForTrade(TraderAccount account, Price price, int lots);
    double getMarginPerLot();

    // ---- price updates (used by the stand-in order engine when fills happen) ----
    void setPrice(int priceType, Price price);
    void tradeAt(Price price, int volume);
    void recordTrade(Price price, int lots);
    int getLastRFQVolume(RFQ.Type type, RFQ.Side side);
    void setDepth(boolean bid, List<Price> levels);
    void removeVolume(boolean bid, Price atPrice, int lots);
    void firePriceEvent(long changes);
}

// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.api.common.prices.DecimalPriceFormat;
import com.peltalor.api.common.prices.FractionalPriceFormat;

/**
 * The stand-in session's tradable: holds its live prices by price type (see {@link Tradable}),
 * its order book (depth levels), last trades and market status, and tells its listeners about
 * every change. Prices change only through the setters (data file load and the order engine).
 */
public abstract class AbstractTradable implements Tradable {

    public static final int BID = 0;
    public static final int OFFER = 1;
    public static final int LAST = 5;
    public static final int TOTAL_VOLUME = 25;
    public static final int HIGH = 26;
    public static final int LOW = 27;
    public static final int OPEN = 28;
    public static final int CLOSE = 29;
    public static final int BID_DEPTH = 30;
    public static final int OFFER_DEPTH = 50;
    public static final int DEPTH_LEVELS = 20;
    public static final int YDSP = 77;

    protected String code;
    protected String name;
    protected String shortDisplayName;
    protected String fullDisplayName;
    protected Exchange exchange;
    protected Commodity commodity;
    protected double tickSize = 0.01;
    protected int ticksPerPoint = 100;
    protected double onePoint = 1;
    protected double marginPerLot;
    protected ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    protected int marketStatusCode = MarketStatus.OPEN_CODE;
    protected Date lastTradedDateTime;

    private final Map<Integer, Price> prices = new HashMap<Integer, Price>();
    private final List<Price> bidDepth = new ArrayList<Price>();
    private final List<Price> offerDepth = new ArrayList<Price>();
    private final List<String> bidFirms = new ArrayList<String>();
    private final List<String> offerFirms = new ArrayList<String>();
    private final DefaultListModel lastTradedPrices = new DefaultListModel();
    private final List<AtBest> atBestBids = new ArrayList<AtBest>();
    private final List<AtBest> atBestOffers = new ArrayList<AtBest>();
    private final Map<BlockTradeVolume.Type, BlockTradeVolume> blockTrades =
            new HashMap<BlockTradeVolume.Type, BlockTradeVolume>();

    private final List<PriceListener> priceListeners = new CopyOnWriteArrayList<PriceListener>();
    private final List<PriceListener> domListeners = new CopyOnWriteArrayList<PriceListener>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
    private final List<CounterpartyOrderListener> counterpartyListeners =
            new CopyOnWriteArrayList<CounterpartyOrderListener>();
    protected final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    protected AbstractTradable(String code, String name, Exchange exchange, Commodity commodity) {
        this.code = code;
        this.name = name;
        this.exchange = exchange;
        this.commodity = commodity;
        if (commodity != null) {
            this.tickSize = commodity.getTickSizeFutures();
            this.ticksPerPoint = commodity.getTicksPerPointFutures();
            this.onePoint = commodity.getOnePoint();
            this.marginPerLot = commodity.getMarginPerLot();
        }
    }

    // ------------------------------------------------------------------ identity

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayName() {
        return shortDisplayName != null ? shortDisplayName : name;
    }

    public void setShortDisplayName(String s) {
        shortDisplayName = s;
    }

    public String getFullDisplayName() {
        if (fullDisplayName != null) {
            return fullDisplayName;
        }
        return (exchange != null ? exchange.getName() + " " : "") + getName();
    }

    public void setFullDisplayName(String s) {
        fullDisplayName = s;
    }

    public String getTypeDescription() {
        Type t = getType();
        String s = t.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public int getSubtype() {
        return 0;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public boolean hasCommodity() {
        return commodity != null;
    }

    public String getDate() {
        return null;
    }

    public Date getExpiryDate() {
        return null;
    }

    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    /** Changes the expiry status and fires the "ExpiryStatus" property. */
    public void setExpiryStatus(ExpiryStatus status) {
        ExpiryStatus old = expiryStatus;
        expiryStatus = status;
        changes.firePropertyChange("ExpiryStatus", old, status);
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize, int ticksPerPoint) {
        this.tickSize = tickSize;
        this.ticksPerPoint = ticksPerPoint;
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    /** The money value of one point of price for one lot. */
    public double getOnePoint() {
        return onePoint;
    }

    /** True when the tradable's prices are fractions of a point (ticks per point a power of two). */
    public boolean isFractional() {
        return FractionalPriceFormat.suits(ticksPerPoint, tickSize);
    }

    public PriceFormat getPriceFormat() {
        if (isFractional()) {
            return FractionalPriceFormat.getInstance(ticksPerPoint, tickSize);
        }
        return DecimalPriceFormat.getInstance(ticksPerPoint, tickSize);
    }

    /** A price of this tradable (a FractionalPrice on a fractional grid); not rounded. */
    public Price newPrice(double value, int volume) {
        return isFractional() ? new FractionalPrice(value, volume, this) : new Price(value, volume, this);
    }

    /** The number as a price of this tradable, on its tick grid. */
    public Price getPriceFor(double value, int volume) {
        Price p = getPriceFormat().getPriceFor(value, volume, RoundingPreferences.ROUND_NEAREST);
        return newPrice(p.getPrice(), volume);
    }

    public Price getPriceFor(Double value) {
        return value == null ? null : getPriceFor(value.doubleValue(), 0);
    }

    public Price getPriceFor(String text) {
        Price p = getPriceFormat().getPriceFor(text);
        return p == null ? null : newPrice(p.getPrice(), 0);
    }

    // ------------------------------------------------------------------ prices

    /** With implied, a book level's implied volume (see Price.getImpliedVolume) is added to its own. */
    public Price getPrice(int priceType, boolean implied) {
        Price p = getPrice(priceType);
        if (!implied || p == null || p.getImpliedVolume() == 0) {
            return p;
        }
        Price withImplied = p.withVolume(p.getVolume() + p.getImpliedVolume());
        withImplied.setType(p.getType());
        withImplied.setImplied(true);
        return withImplied;
    }

    public synchronized Price getPrice(int priceType) {
        if (priceType >= BID_DEPTH && priceType < BID_DEPTH + DEPTH_LEVELS) {
            int i = priceType - BID_DEPTH;
            return i < bidDepth.size() ? bidDepth.get(i) : null;
        }
        if (priceType >= OFFER_DEPTH && priceType < OFFER_DEPTH + DEPTH_LEVELS) {
            int i = priceType - OFFER_DEPTH;
            return i < offerDepth.size() ? offerDepth.get(i) : null;
        }
        return prices.get(Integer.valueOf(priceType));
    }

    /** Every price set, ordered by price type; null when the tradable has no price at all. */
    public synchronized Price[] getPrices() {
        if (prices.isEmpty() && bidDepth.isEmpty() && offerDepth.isEmpty()) {
            return null;
        }
        List<Integer> types = new ArrayList<Integer>(prices.keySet());
        Collections.sort(types);
        List<Price> l = new ArrayList<Price>();
        for (Integer t : types) {
            l.add(prices.get(t));
        }
        return l.toArray(new Price[l.size()]);
    }

    public ListModel getLastTradedPrices() {
        return lastTradedPrices;
    }

    public Date getLastTradedDateTime() {
        return lastTradedDateTime;
    }

    public String getMarketStatus() {
        return MarketStatus.toString(marketStatusCode);
    }

    public int getMarketStatusCode() {
        return marketStatusCode;
    }

    public void setMarketStatusCode(int code) {
        marketStatusCode = code;
        StatusEvent evt = new StatusEvent(this, code);
        for (StatusListener l : statusListeners) {
            l.statusChange(evt);
        }
    }

    public synchronized List<AtBest> getAtBestBids() {
        return new ArrayList<AtBest>(atBestBids);
    }

    public synchronized List<AtBest> getAtBestOffers() {
        return new ArrayList<AtBest>(atBestOffers);
    }

    /** Replaces the at-best queue of one side and fires "AtBestBid" or "AtBestOffer". */
    public void setAtBest(boolean bid, List<AtBest> queue) {
        synchronized (this) {
            List<AtBest> l = bid ? atBestBids : atBestOffers;
            l.clear();
            l.addAll(queue);
        }
        changes.firePropertyChange(bid ? "AtBestBid" : "AtBestOffer", null, queue);
    }

    public synchronized CounterpartyOrder getCounterpartyOrder(BuySell side, int index) {
        boolean bid = side == BuySell.BUY;
        List<Price> depth = bid ? bidDepth : offerDepth;
        List<String> firms = bid ? bidFirms : offerFirms;
        if (index < 0 || index >= depth.size()) {
            return null;
        }
        Price p = depth.get(index);
        String firm = index < firms.size() ? firms.get(index) : null;
        return new CounterpartyOrder(this, side, firm, p.getVolume(), p);
    }

    public synchronized BlockTradeVolume getBlockTrade(BlockTradeVolume.Type type) {
        return blockTrades.get(type);
    }

    /** Records a block/EFP/EFS trade volume reported for this tradable. */
    public void setBlockTrade(BlockTradeVolume volume) {
        synchronized (this) {
            blockTrades.put(volume.getType(), volume);
        }
        changes.firePropertyChange("BlockTrade", null, volume);
    }

    private final Map<String, Integer> lastRfqVolumes = new HashMap<String, Integer>();

    /** The volume of the last RFQ of that type and side seen for this tradable (0 when none). */
    public synchronized int getLastRFQVolume(RFQ.Type type, RFQ.Side side) {
        Integer v = lastRfqVolumes.get(type + "/" + side);
        return v == null ? 0 : v.intValue();
    }

    /** Records an RFQ for this tradable and fires the "RFQ" property. */
    public void recordRFQ(RFQ rfq) {
        synchronized (this) {
            lastRfqVolumes.put(rfq.getType() + "/" + rfq.getSide(), Integer.valueOf(rfq.getVolume()));
        }
        changes.firePropertyChange("RFQ", null, rfq);
    }

    // ------------------------------------------------------------------ price updates

    /** Stores a price under a price type (depth types set one level) and fires the change. */
    public void setPrice(int priceType, Price price) {
        storePrice(priceType, price);
        if (priceType == BID || priceType == OFFER) {
            firePriceEvent(PriceEvent.maskFor(priceType)
                    | (priceType == BID ? PriceEvent.BID_DEPTH : PriceEvent.OFFER_DEPTH));
        } else {
            firePriceEvent(PriceEvent.maskFor(priceType));
        }
    }

    /** Stores without firing; bid/offer (0/1) and depth level 0 stay the same price. */
    protected synchronized void storePrice(int priceType, Price price) {
        if (priceType >= BID_DEPTH && priceType < BID_DEPTH + DEPTH_LEVELS) {
            setLevel(bidDepth, priceType - BID_DEPTH, price);
            syncTop();
            return;
        }
        if (priceType >= OFFER_DEPTH && priceType < OFFER_DEPTH + DEPTH_LEVELS) {
            setLevel(offerDepth, priceType - OFFER_DEPTH, price);
            syncTop();
            return;
        }
        if (priceType == BID) {
            setLevel(bidDepth, 0, price);
            syncTop();
            return;
        }
        if (priceType == OFFER) {
            setLevel(offerDepth, 0, price);
            syncTop();
            return;
        }
        putPrice(priceType, price);
    }

    private void putPrice(int priceType, Price price) {
        Integer key = Integer.valueOf(priceType);
        Price old = prices.get(key);
        if (price == null) {
            prices.remove(key);
            return;
        }
        Price p = price.getClone();
        p.setType(priceType);
        p.setChangeTime(System.currentTimeMillis());
        if (old != null) {
            int cmp = Double.compare(p.getPrice(), old.getPrice());
            p.setDirection(Integer.signum(cmp));
            p.setPriceMoved(cmp != 0);
        } else {
            p.setDirection(0);
            p.setPriceMoved(true);
        }
        prices.put(key, p);
    }

    private void setLevel(List<Price> depth, int level, Price price) {
        if (price == null || price.getVolume() <= 0) {
            if (level < depth.size()) {
                depth.remove(level);
            }
            return;
        }
        while (depth.size() < level) {
            // no gaps in the book: a level beyond the end is appended
            level--;
        }
        Price p = price.getClone();
        p.setType((depth == bidDepth ? BID_DEPTH : OFFER_DEPTH) + level);
        p.setChangeTime(System.currentTimeMillis());
        if (level < depth.size()) {
            Price old = depth.get(level);
            p.setDirection(Integer.signum(Double.compare(p.getPrice(), old.getPrice())));
            p.setPriceMoved(Double.compare(p.getPrice(), old.getPrice()) != 0);
            depth.set(level, p);
        } else {
            depth.add(p);
        }
    }

    /** Keeps bid (0) and offer (1) equal to the top depth levels. */
    private void syncTop() {
        Price oldBid = prices.get(Integer.valueOf(BID));
        Price oldOffer = prices.get(Integer.valueOf(OFFER));
        Price bid = bidDepth.isEmpty() ? null : bidDepth.get(0);
        Price offer = offerDepth.isEmpty() ? null : offerDepth.get(0);
        if (bid == null ? oldBid != null : !bid.equals(oldBid)) {
            putPrice(BID, bid);
        }
        if (offer == null ? oldOffer != null : !offer.equals(oldOffer)) {
            putPrice(OFFER, offer);
        }
    }

    /**
     * Replaces one side of the book (best level first) and fires. Firms (may be null) name the
     * firm behind each level for the non-aggregated depth.
     */
    public void setDepth(boolean bid, List<Price> levels, List<String> firms) {
        synchronized (this) {
            List<Price> depth = bid ? bidDepth : offerDepth;
            List<String> f = bid ? bidFirms : offerFirms;
            depth.clear();
            f.clear();
            for (int i = 0; i < levels.size() && i < DEPTH_LEVELS; i++) {
                setLevel(depth, i, levels.get(i));
                f.add(firms != null && i < firms.size() ? firms.get(i) : null);
            }
            syncTop();
        }
        firePriceEvent(bid ? (PriceEvent.maskFor(BID) | PriceEvent.BID_DEPTH)
                : (PriceEvent.maskFor(OFFER) | PriceEvent.OFFER_DEPTH));
        fireCounterpartyChange();
    }

    public void setDepth(boolean bid, List<Price> levels) {
        List<String> firms;
        synchronized (this) {
            firms = new ArrayList<String>(bid ? bidFirms : offerFirms);
        }
        setDepth(bid, levels, firms);
    }

    /** A copy of one side of the book, best level first. */
    public synchronized List<Price> getDepth(boolean bid) {
        return new ArrayList<Price>(bid ? bidDepth : offerDepth);
    }

    /**
     * Takes lots off the book level at the given price (a fill against it); an emptied level is
     * dropped and the levels behind it move up.
     */
    public void removeVolume(boolean bid, Price atPrice, int lots) {
        boolean changed = false;
        synchronized (this) {
            List<Price> depth = bid ? bidDepth : offerDepth;
            List<String> firms = bid ? bidFirms : offerFirms;
            for (int i = 0; i < depth.size(); i++) {
                Price p = depth.get(i);
                if (Math.abs(p.getPrice() - atPrice.getPrice()) < tickSize / 2) {
                    int left = p.getVolume() - lots;
                    if (left > 0) {
                        Price np = p.withVolume(left);
                        np.setType(p.getType());
                        np.setPriceMoved(false);
                        depth.set(i, np);
                    } else {
                        depth.remove(i);
                        if (i < firms.size()) {
                            firms.remove(i);
                        }
                        for (int j = i; j < depth.size(); j++) {
                            depth.get(j).setType((bid ? BID_DEPTH : OFFER_DEPTH) + j);
                        }
                    }
                    changed = true;
                    break;
                }
            }
            if (changed) {
                syncTop();
            }
        }
        if (changed) {
            firePriceEvent(bid ? (PriceEvent.maskFor(BID) | PriceEvent.BID_DEPTH)
                    : (PriceEvent.maskFor(OFFER) | PriceEvent.OFFER_DEPTH));
            fireCounterpartyChange();
            takeFromAtBest(bid, atPrice, lots);
        }
    }

    /**
     * A trade on the market: sets the last price and volume, adds to the total volume, moves
     * high/low, sets the open on the first trade, records it in the last traded prices, fires.
     */
    public void tradeAt(Price price, int volume) {
        long mask = PriceEvent.maskFor(LAST) | PriceEvent.maskFor(TOTAL_VOLUME);
        final Price traded = newPrice(price.getPrice(), volume);
        synchronized (this) {
            putPrice(LAST, traded);
            Price total = prices.get(Integer.valueOf(TOTAL_VOLUME));
            int tv = (total == null ? 0 : total.getVolume()) + volume;
            putPrice(TOTAL_VOLUME, newPrice(price.getPrice(), tv));
            Price high = prices.get(Integer.valueOf(HIGH));
            if (high == null || price.getPrice() > high.getPrice()) {
                putPrice(HIGH, traded);
                mask |= PriceEvent.maskFor(HIGH);
            }
            Price low = prices.get(Integer.valueOf(LOW));
            if (low == null || price.getPrice() < low.getPrice()) {
                putPrice(LOW, traded);
                mask |= PriceEvent.maskFor(LOW);
            }
            if (prices.get(Integer.valueOf(OPEN)) == null) {
                putPrice(OPEN, traded);
                mask |= PriceEvent.maskFor(OPEN);
            }
            lastTradedDateTime = new Date();
        }
        lastTradedPrices.add(0, prices.get(Integer.valueOf(LAST)));
        while (lastTradedPrices.size() > 100) {
            lastTradedPrices.remove(lastTradedPrices.size() - 1);
        }
        firePriceEvent(mask);
    }

    /** The order engine's name for {@link #tradeAt}: a trade of the given lots at the price. */
    public void recordTrade(Price price, int lots) {
        tradeAt(price, lots);
    }

    /** Tells the price listeners (and, for depth changes, the DOM listeners). */
    public void firePriceEvent(long changeMask) {
        PriceEvent evt = new PriceEvent(this, changeMask);
        for (PriceListener l : priceListeners) {
            l.priceChange(evt);
        }
        if ((changeMask & (PriceEvent.BID_DEPTH | PriceEvent.OFFER_DEPTH | 0x3L)) != 0) {
            for (PriceListener l : domListeners) {
                l.priceChange(evt);
            }
        }
    }

    protected void fireCounterpartyChange() {
        for (CounterpartyOrderListener l : counterpartyListeners) {
            l.statusChange();
        }
    }

    // ------------------------------------------------------------------ sub objects

    public int getSubObjectCount() {
        return 0;
    }

    public java.util.AbstractList<Tradable> getSubObjects() {
        return new ArrayList<Tradable>();
    }

    public boolean isCompound() {
        return getSubObjectCount() > 0;
    }

    private static final TradableComparator COMPARATOR = new TradableComparator();

    /** The order of {@link TradableComparator}. */
    public int compareTo(Tradable o) {
        return COMPARATOR.compare(this, o);
    }

    // ------------------------------------------------------------------ listeners

    public void addPriceListener(PriceListener l) {
        if (l != null && !priceListeners.contains(l)) {
            priceListeners.add(l);
        }
    }

    public void removePriceListener(PriceListener l) {
        priceListeners.remove(l);
    }

    /** Subscribes to the depth; like the server, it sends the new listener the current book at once. */
    public void addDOMPriceListener(PriceListener l) {
        if (l != null && !domListeners.contains(l)) {
            domListeners.add(l);
            l.priceChange(new PriceEvent(this, PriceEvent.maskFor(BID) | PriceEvent.maskFor(OFFER) | PriceEvent.BID_DEPTH
                    | PriceEvent.OFFER_DEPTH));
        }
    }

    public void removeDOMPriceListener(PriceListener l) {
        domListeners.remove(l);
    }

    public void addStatusListener(StatusListener l) {
        if (l != null && !statusListeners.contains(l)) {
            statusListeners.add(l);
        }
    }

    public void removeStatusListener(StatusListener l) {
        statusListeners.remove(l);
    }

    public void addCounterpartyOrderListener(CounterpartyOrderListener l) {
        if (l != null && !counterpartyListeners.contains(l)) {
            counterpartyListeners.add(l);
        }
    }

    public void removeCounterpartyOrderListener(CounterpartyOrderListener l) {
        counterpartyListeners.remove(l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    // ------------------------------------------------------------------ positions (order engine)

    public TraderPosition getTraderPosition(TraderAccount account) {
        return account == null ? null : account.getTraderPosition(this);
    }

    public ListModel getPositionAdjustments(TraderAccount account) {
        TraderPosition p = getTraderPosition(account);
        return p == null ? new DefaultListModel() : p.getPositionAdjustments();
    }

    public void addTraderPositionListener(TraderAccount account, TraderPositionListener l) {
        TraderPosition p = getTraderPosition(account);
        if (p != null) {
            p.addTraderPositionListener(l);
        }
    }

    public void removeTraderPositionListener(TraderAccount account, TraderPositionListener l) {
        TraderPosition p = getTraderPosition(account);
        if (p != null) {
            p.removeTraderPositionListener(l);
        }
    }

    public void addTotalPositionListener(TraderAccount account, TotalPositionListener l) {
        if (account != null) {
            account.addTotalPositionListener(this, l);
        }
    }

    public void removeTotalPositionListener(TraderAccount account, TotalPositionListener l) {
        if (account != null) {
            account.removeTotalPositionListener(this, l);
        }
    }

    public double getMarginPerLot() {
        return marginPerLot;
    }

    public void setMarginPerLot(double m) {
        marginPerLot = m;
    }

    /** The margin a trade of the given lots needs: margin per lot times lots (sign kept). */
    public double getMarginForTrade(TraderAccount account, Price price, int lots) {
        if (account == null) {
            return getMarginPerLot() * Math.abs(lots);
        }
        return account.getMarginPerLot(this) * Math.abs(lots);
    }

    @Override
    public String toString() {
        return getFullDisplayName();
    }

    /**
     * A trade of lots at a side's best price takes them from the head of that side's at-best queue
     * (first in, first out); once the old best level is gone the queue is the new best level's
     * volume as one entry. A side without a queue keeps none.
     */
    private void takeFromAtBest(boolean bid, Price atPrice, int lots) {
        List<AtBest> q;
        synchronized (this) {
            q = new ArrayList<AtBest>(bid ? atBestBids : atBestOffers);
        }
        if (q.isEmpty()) {
            return;
        }
        Price best = getPrice(bid ? BID : OFFER);
        if (best != null && Math.abs(best.getPrice() - atPrice.getPrice()) < tickSize / 2) {
            int left = lots;
            while (left > 0 && !q.isEmpty()) {
                AtBest head = q.remove(0);
                if (head.getVolume() > left) {
                    q.add(0, new AtBest(head.getFirm(), head.getVolume() - left));
                }
                left -= head.getVolume();
            }
        } else {
            q.clear();
            if (best != null && best.getVolume() > 0) {
                q.add(new AtBest("", best.getVolume()));
            }
        }
        setAtBest(bid, q);
    }
}

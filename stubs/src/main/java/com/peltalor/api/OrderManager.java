// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * The stand-in server's order engine. placeOrder checks the specification, gives the order an id and
 * makes it working; a marketable order (market, or a limit at or through the opposite best) fills at
 * the best opposite price, or at the price of another account's working order that is better. Stops
 * trigger when the last traded price reaches them. Fills update the
 * order, the tradable's last price and volume, and the account's position. Every change fires the
 * order's property listeners, this manager's listeners ("order", "fill") and counts in getOrderStats().
 * Orders of synthetic types registered by tools go to their SyntheticOrderManager. A filled protection
 * order (134) gets its loss stop and profit targets as working child orders.
 */
public class OrderManager {
    private static final double EPS = 1e-9;

    private final Session session;
    private final DefaultListModel<Order> allOrders = new DefaultListModel<Order>();
    private final DefaultListModel<Order> workingOrders = new DefaultListModel<Order>();
    private final DefaultListModel<Order> completedOrders = new DefaultListModel<Order>();
    private final Map<Integer, SyntheticOrderManager> syntheticManagers = new HashMap<Integer, SyntheticOrderManager>();
    private final Map<Integer, OrderType> syntheticTypes = new HashMap<Integer, OrderType>();
    private final OrderStats orderStats = new OrderStats();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final BrokerInterventionManager brokerInterventionManager;
    private final PrismManager prismManager;
    private final PropertyChangeListener syntheticStateListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            Order o = (Order) evt.getSource();
            if (o.getOrderInfo() != null && o.getOrderInfo().isCompleted()) {
                moveToCompleted(o);
            }
        }
    };
    private long nextId = 1;
    private long nextSequence = 1;
    private boolean crossing;

    public OrderManager(Session session) {
        this.session = session;
        this.brokerInterventionManager = new BrokerInterventionManager(this);
        this.prismManager = new PrismManager(this);
    }

    public Session getSession() { return session; }

    public OrderStats getOrderStats() { return orderStats; }

    public BrokerInterventionManager getBrokerInterventionManager() { return brokerInterventionManager; }

    /** The prism (synthetic exchange 4) manager. */
    public PrismManager getPrismManager() { return prismManager; }

    // --- lists ------------------------------------------------------------------------------

    public ListModel<Order> getOrders() { return allOrders; }

    public ListModel<Order> getWorkingOrders() { return workingOrders; }

    public ListModel<Order> getCompletedOrders() { return completedOrders; }

    /** Tradables the account has fills (or adjustments) in. */
    public ListModel getTradablesWithFilledOrders(TraderAccount account) {
        return account == null ? new DefaultListModel() : account.getTradablesWithFills();
    }

    /** Finds an order by its id. */
    public Order getOrder(String id) {
        for (int i = 0; i < allOrders.size(); i++) {
            Order o = allOrders.get(i);
            if (id != null && id.equals(o.getOrderInfo().getPATSId())) {
                return o;
            }
        }
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }

    // --- synthetic types ----------------------------------------------------------------

    /** Routes orders of the given type to a tool's manager. */
    public synchronized void registerSyntheticOrderManager(OrderType type, SyntheticOrderManager manager) {
        syntheticManagers.put(Integer.valueOf(type.getOrderTypeId()), manager);
        syntheticTypes.put(Integer.valueOf(type.getOrderTypeId()), type);
    }

    public synchronized SyntheticOrderManager getSyntheticOrderManager(OrderType type) {
        return type == null ? null : syntheticManagers.get(Integer.valueOf(type.getOrderTypeId()));
    }

    private SyntheticOrderManager managerOf(Order o) {
        return o == null || o instanceof EngineOrder ? null : getSyntheticOrderManager(o.getOrderType());
    }

    /** Lists a synthetic order (placed by a tool's manager) with the other orders. */
    public void addSyntheticOrder(Order order) {
        if (order == null || allOrders.contains(order)) {
            return;
        }
        allOrders.addElement(order);
        if (order.getOrderInfo() != null && order.getOrderInfo().isCompleted()) {
            completedOrders.addElement(order);
        } else {
            workingOrders.addElement(order);
            order.addPropertyChangeListener("state", syntheticStateListener);
        }
        changes.firePropertyChange("order", null, order);
    }

    /** Drops every completed order from the lists. */
    public void purgeCompletedOrders() {
        List<Order> done = new ArrayList<Order>();
        for (int i = 0; i < completedOrders.size(); i++) {
            done.add(completedOrders.get(i));
        }
        for (Order o : done) {
            removeOrder(o);
        }
    }

    /** Drops an order from the lists (an expired order being purged). */
    public void removeOrder(Order order) {
        allOrders.removeElement(order);
        workingOrders.removeElement(order);
        completedOrders.removeElement(order);
        order.removePropertyChangeListener("state", syntheticStateListener);
        changes.firePropertyChange("orderRemoved", order, null);
    }

    // --- placing ------------------------------------------------------------------------

    /** Places the order and its one-cancels-other leg, if any: a fill or cancel of either cancels the other. */
    public Order placeOrder(OrderSpecification spec) throws OrderException {
        Order o = placeOne(spec);
        if (spec.getOcoOppOrderSpecification() != null) {
            Order leg = placeOne(spec.getOcoOppOrderSpecification());
            cancelOnFillOrEnd(o, leg);
            cancelOnFillOrEnd(leg, o);
        }
        return o;
    }

    private void cancelOnFillOrEnd(final Order o, final Order other) {
        o.addPropertyChangeListener("state", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                OrderInfo oi = o.getOrderInfo();
                if ((oi.getFilledLots() > 0 || oi.isCompleted()) && other.getOrderInfo().canCancel()) {
                    try {
                        cancel(other);
                    } catch (OrderException e) {
                        // the other leg ended meanwhile
                    }
                }
            }
        });
    }

    private Order placeOne(OrderSpecification spec) throws OrderException {
        if (spec == null) {
            throw new OrderException("No order given");
        }
        SyntheticOrderManager som = getSyntheticOrderManager(spec.getOrderType());
        if (som != null) {
            Order o = som.placeOrder(spec);
            count(spec.getTradable(), OrderStats.CounterType.PLACE_COUNTER);
            addSyntheticOrder(o);
            return o;
        }
        if (spec.getTradable() instanceof PrismStrategy) {
            return prismManager.placePrismOrder(spec);
        }
        if (spec instanceof CrossOrderSpecification) {
            return placeCross((CrossOrderSpecification) spec);
        }
        validate(spec.getBuySell(), spec.getTradable(), spec.getTraderAccount(), spec.getOrderType(), spec.getLots(),
                spec.getPrice(), spec.getPrice2());
        if (spec.getOrderType().getOrderTypeId() == 15) { // a request for quote: the market sees an RFQ, no order works
            session.reportRFQ(new RFQ(spec.getTradable(), RFQ.Type.TRADABLE,
                    spec.getBuySell() == BuySell.BUY ? RFQ.Side.BID : RFQ.Side.OFFER, spec.getLots(), new Date()));
            return null;
        }
        Order parent = spec instanceof ChildOrderSpecification ? ((ChildOrderSpecification) spec).getParent() : null;
        EngineOrder o = create(spec, parent);
        if (o.getOrderType().getOrderTypeId() == 202) {
            setState(o, OrderInfo.SENT);
            setState(o, OrderInfo.HELD);
            brokerInterventionManager.addPending(o);
            return o;
        }
        if (spec.isInactive()) {
            setState(o, OrderInfo.INACTIVE);
            return o;
        }
        startWorking(o);
        return o;
    }

    /** Places each specification; stops at the first refusal (earlier orders stay placed). */
    public List<Order> placeOrder(List<OrderSpecification> specs) throws OrderException {
        List<Order> result = new ArrayList<Order>();
        for (OrderSpecification s : specs) {
            Order o = placeOrder(s);
            if (o != null) {
                result.add(o);
            }
        }
        return result;
    }

    /** Places a part of another order (broker intervention, prism legs) as its child. */
    Order placeChild(OrderSpecification spec, EngineOrder parent) throws OrderException {
        validate(spec.getBuySell(), spec.getTradable(), spec.getTraderAccount(), spec.getOrderType(), spec.getLots(),
                spec.getPrice(), spec.getPrice2());
        EngineOrder o = create(spec, parent);
        if (parent != null) {
            parent.addSubOrder(o);
        }
        startWorking(o);
        return o;
    }

    private Order placeCross(CrossOrderSpecification spec) throws OrderException {
        OrderSpecification other = spec.getOpposingOrderSpecification();
        validate(spec.getBuySell(), spec.getTradable(), spec.getTraderAccount(), spec.getOrderType(), spec.getLots(),
                spec.getPrice(), null);
        validate(other.getBuySell(), other.getTradable(), other.getTraderAccount(), other.getOrderType(), other.getLots(),
                other.getPrice(), null);
        EngineOrder a = create(spec, null);
        EngineOrder b = create(other, null);
        a.addSubOrder(b);
        setState(a, OrderInfo.SENT);
        setState(b, OrderInfo.SENT);
        setState(a, OrderInfo.WORKING);
        setState(b, OrderInfo.WORKING);
        Price price = spec.getPrice().getClone();
        fill(b, b.getOrderInfo().getLots(), price, spec.getTraderAccount().getName());
        fill(a, a.getOrderInfo().getLots(), price, other.getTraderAccount().getName());
        return a;
    }

    /** Checks what the server checks: side, tradable, account, type, lots and the prices the type needs. */
    void validate(BuySell side, Tradable tradable, TraderAccount account, OrderType type, int lots, Price price, Price price2)
            throws OrderException {
        if (account == null) {
            throw new OrderException("No trader account given");
        }
        if (!account.isTradable()) {
            throw new OrderException("Trader account " + account.getName() + " cannot trade");
        }
        if (tradable == null) {
            throw new OrderException("No contract given");
        }
        if (type == null) {
            throw new OrderException("No order type given");
        }
        if (side == null) {
            throw new OrderException("No buy or sell given");
        }
        if (lots <= 0) {
            throw new OrderException("Lots must be more than 0");
        }
        int needed = type.getNumPricesReqd();
        if (needed > 0 && price == null) {
            throw new OrderException(type.getShortDisplayName() + " orders need a price");
        }
        if (needed > 1 && price2 == null) {
            throw new OrderException(type.getShortDisplayName() + " orders need two prices");
        }
    }

    private EngineOrder create(OrderSpecification spec, Order parent) {
        EngineOrder o = new EngineOrder(spec, newOrderId(), userName(), parent, sequence());
        register(o);
        return o;
    }

    synchronized String newOrderId() { return String.valueOf(nextId++); }

    String userName() { return session == null ? null : session.getUserName(); }

    /** Lists a new engine order, counts it and tells the listeners. */
    void register(EngineOrder o) {
        allOrders.addElement(o);
        workingOrders.addElement(o);
        count(o.getTradable(), OrderStats.CounterType.PLACE_COUNTER);
        o.getOrderInfo().getTraderAccount().orderChanged(o);
        changes.firePropertyChange("order", null, o);
    }

    /**
     * Sends a registered order (state 2 "sent" at once). The exchange's answer comes afterwards on the
     * event dispatch thread, as a real server's would: the order becomes working (3) and trades if it
     * is marketable. Callers that placed an order can so attach their listeners before it moves on.
     */
    void startWorking(final EngineOrder o) throws OrderException {
        setState(o, OrderInfo.SENT);
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                exchangeAccepts(o);
            }
        });
    }

    private void exchangeAccepts(EngineOrder o) {
        if (o.getOrderInfo().getOrderState() != OrderInfo.SENT) {
            return; // cancelled, made inactive or traded meanwhile
        }
        setState(o, OrderInfo.WORKING);
        try {
            match(o);
        } catch (OrderException e) {
            reject(o, e.getMessage());
        }
    }

    synchronized long sequence() { return nextSequence++; }

    void setState(EngineOrder o, final int state) {
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.orderState = state;
                Date now = new Date();
                if (state == OrderInfo.SENT) {
                    next.timeSent = now;
                    next.timeHostReceived = now;
                } else if (state == OrderInfo.WORKING && next.timeExchangeAck == null) {
                    next.timeExchangeReceived = now;
                    next.timeExchangeAck = now;
                }
            }
        });
        if (OrderInfo.isCompleted(state)) {
            moveToCompleted(o);
        }
        TraderAccount a = o.getOrderInfo().getTraderAccount();
        if (a != null) {
            a.orderChanged(o);
        }
    }

    private void moveToCompleted(Order o) {
        if (workingOrders.removeElement(o)) {
            completedOrders.addElement(o);
        }
    }

    private void count(Tradable t, OrderStats.CounterType type) {
        String exchange = t == null || t.getExchange() == null ? "" : t.getExchange().getName();
        orderStats.count(exchange, type);
    }

    // --- matching -----------------------------------------------------------------------

    static boolean present(Price p) {
        return p != null && (p.getVolume() > 0 || Math.abs(p.getPrice()) > EPS);
    }

    /** Fills the order at the best opposite price when it is marketable. */
    private void match(EngineOrder o) throws OrderException {
        OrderInfo oi = o.getOrderInfo();
        if (oi.isCompleted() || oi.isInactive() || oi.getOrderState() == OrderInfo.HELD) {
            return;
        }
        Tradable t = o.getTradable();
        OrderType type = o.getOrderType();
        boolean buy = o.getBuySell() == BuySell.BUY;
        Price limit;
        if (type.isStop()) {
            if (!o.triggered) {
                Price last = t.getPrice(AbstractTradable.LAST);
                double stop = oi.getPrice().getPrice();
                if (present(last) && (buy ? last.getPrice() >= stop - EPS : last.getPrice() <= stop + EPS)) {
                    o.triggered = true;
                    o.update(sequence(), new EngineOrder.Change() {
                        public void apply(OrderInfo next) {
                            next.triggered = true;
                        }
                    });
                } else {
                    return;
                }
            }
            limit = type.getNumPricesReqd() > 1 ? oi.getPrice2() : null;
        } else {
            limit = type.getNumPricesReqd() == 0 ? null : oi.getPrice();
        }
        // trade level by level against the opposite side of the book, taking the volume it trades
        for (int guard = 0; guard < 200; guard++) {
            oi = o.getOrderInfo();
            int remaining = oi.getLots() - oi.getFilledLots();
            if (remaining <= 0 || oi.isCompleted()) {
                return;
            }
            Price best = buy ? t.getPrice(AbstractTradable.OFFER) : t.getPrice(AbstractTradable.BID);
            EngineOrder rest = restingAgainst(o, limit, best);
            if (rest != null) { // another account's working order trades with it at its own price
                OrderInfo ri = rest.getOrderInfo();
                int lots = Math.min(remaining, ri.getLots() - ri.getFilledLots());
                Price at = ri.getPrice().getClone();
                crossing = true; // no stop trades against either before both are booked
                fill(rest, lots, at, oi.getTraderAccount().getName());
                fill(o, lots, at, ri.getTraderAccount().getName());
                crossing = false;
                checkStops(t);
                continue;
            }
            if (!present(best)) {
                if (limit == null) {
                    if (oi.getFilledLots() == 0) {
                        reject(o, "No " + (buy ? "offer" : "bid") + " to trade against");
                    } else {
                        end(o, false);
                    }
                }
                return;
            }
            boolean marketable = limit == null
                    || (buy ? limit.getPrice() >= best.getPrice() - EPS : limit.getPrice() <= best.getPrice() + EPS);
            if (!marketable) {
                return;
            }
            int lots = best.getVolume() > 0 ? Math.min(remaining, best.getVolume()) : remaining;
            Price at = best.getClone();
            t.removeVolume(!buy, at, lots);
            fill(o, lots, at, "EXCHANGE");
        }
    }

    /**
     * The working limit order of another account on the other side that the order meets first: at or
     * within the order's limit and better than the book's best (which is there before it), the best
     * price and then the earliest.
     */
    private EngineOrder restingAgainst(EngineOrder o, Price limit, Price best) {
        double better = o.getBuySell() == BuySell.BUY ? 1 : -1; // how much lower a price is better for the order
        EngineOrder found = null;
        for (int i = 0; i < workingOrders.size(); i++) {
            Order w = workingOrders.get(i);
            OrderInfo wi = w.getOrderInfo();
            if (!(w instanceof EngineOrder) || w.getTradable() != o.getTradable() || w.getBuySell() == o.getBuySell()
                    || wi.getTraderAccount() == o.getOrderInfo().getTraderAccount() || w.getOrderType().isStop()
                    || w.getOrderType().getNumPricesReqd() == 0 || wi.isInactive()
                    || (wi.getOrderState() != OrderInfo.WORKING && wi.getOrderState() != OrderInfo.PART_FILLED)
                    || wi.getFilledLots() >= wi.getLots()) {
                continue;
            }
            double p = wi.getPrice().getPrice();
            if ((limit == null || better * (limit.getPrice() - p) >= -EPS) && (!present(best) || better * (best.getPrice() - p) > EPS)
                    && (found == null || better * (found.getOrderInfo().getPrice().getPrice() - p) > EPS)) {
                found = (EngineOrder) w;
            }
        }
        return found;
    }

    private void reject(EngineOrder o, final String reason) {
        if (o.getOrderInfo().isCompleted()) {
            return;
        }
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.orderState = OrderInfo.REJECTED;
                next.reason = reason;
            }
        });
        moveToCompleted(o);
        o.getOrderInfo().getTraderAccount().orderChanged(o);
        changes.firePropertyChange("order", null, o);
    }

    /** Books a fill of lots at a price: order, fills list, position, last trade, listeners, stats. */
    void fill(EngineOrder o, final int lots, final Price price, String counterParty) {
        // a protection order (134) stays working while the stop and targets placed on its fill work
        final boolean protect = o.getSpecification() instanceof ProtectionOrderSpecification && o.getSubObjectCount() == 0;
        Fill f = new Fill(o, o.getBuySell(), lots, price, counterParty, session == null ? null : session.getUserName(),
                new Date());
        o.addFill(f);
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                int filled = next.filledLots + lots;
                next.averagePrice = (next.averagePrice * next.filledLots + price.getPrice() * lots) / filled;
                next.filledLots = filled;
                next.orderState = filled < next.lots ? OrderInfo.PART_FILLED : protect ? OrderInfo.WORKING : OrderInfo.FILLED;
            }
        });
        if (o.getOrderInfo().isCompleted()) {
            moveToCompleted(o);
        }
        count(o.getTradable(), OrderStats.CounterType.FILL_COUNTER);
        TraderAccount account = o.getOrderInfo().getTraderAccount();
        account.orderChanged(o);
        account.addFill(f);
        if (session != null) {
            session.reportFill(f);
        }
        o.getTradable().recordTrade(price, lots);
        changes.firePropertyChange("fill", null, f);
        checkStops(o.getTradable());
        if (protect && o.getOrderInfo().getFilledLots() >= o.getOrderInfo().getLots()) {
            protect(o, price);
        }
    }

    /**
     * Places a filled protection order's loss stop and profit targets (ticks from the fill price) as its
     * children for its filled lots. The stop's end cancels the targets (the OCO link), a target's fill
     * takes its lots off the stop, and the protection order is filled once none of them works.
     */
    private void protect(final EngineOrder o, Price at) {
        ProtectionOrderSpecification ps = (ProtectionOrderSpecification) o.getSpecification();
        BuySell side = o.getBuySell() == BuySell.BUY ? BuySell.SELL : BuySell.BUY;
        int out = side == BuySell.SELL ? 1 : -1; // the targets' direction from the fill
        Exchange x = o.getTradable().getExchange();
        PropertyChangeListener childEnded = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                for (Order c : o.getSubObjects()) {
                    if (!c.getOrderInfo().isCompleted()) {
                        return;
                    }
                }
                if (!o.getOrderInfo().isCompleted()) {
                    setState(o, OrderInfo.FILLED);
                }
            }
        };
        try {
            EngineOrder stop = (EngineOrder) placeChild(protectionChild(o, side, x.getOrderType(27),
                    at.addTicks(-out * ps.getLossLimit()), o.getOrderInfo().getFilledLots()), o);
            stop.addPropertyChangeListener("state", childEnded);
            for (int i = 1; i <= 3; i++) {
                ProtectionOrderSpecification.ProtectionTarget pt = ps.getProtectionAttributeItem(i);
                if (pt != null) {
                    Order target = placeChild(protectionChild(o, side, x.getOrderType(2), at.addTicks(out * pt.getTick()),
                            pt.getVolume()), o);
                    target.addPropertyChangeListener("state", childEnded);
                    cancelOnFillOrEnd(stop, target);
                    shrinkOnFill(target, stop);
                }
            }
        } catch (OrderException e) {
            childEnded.propertyChange(null); // what could not be placed does not keep the order working
        }
    }

    private static OrderSpecification protectionChild(Order parent, BuySell side, OrderType type, Price price, int lots) {
        OrderInfo oi = parent.getOrderInfo();
        return new ChildOrderSpecification(parent, side, parent.getTradable(), oi.getTraderAccount(), type, price, null, lots,
                oi.getOpenClose(), null, oi.getReference());
    }

    /** A profit target's fill takes its lots off the stop; the stop ends when no lots are left to protect. */
    private void shrinkOnFill(Order target, final EngineOrder stop) {
        target.addPropertyChangeListener("orderInfo", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                int lots = ((OrderInfo) evt.getNewValue()).getFilledLots() - ((OrderInfo) evt.getOldValue()).getFilledLots();
                OrderInfo si = stop.getOrderInfo();
                if (lots <= 0 || si.isCompleted()) {
                    return;
                }
                try {
                    if (si.getLots() - lots <= si.getFilledLots()) {
                        cancel(stop);
                    } else {
                        amend(stop, new OrderAmendment(null, null, null, si.getLots() - lots, -1), true);
                    }
                } catch (OrderException e) {
                    // the stop ended meanwhile
                }
            }
        });
    }

    /** A trailing protection stop follows the last price in steps of its frequency, its loss limit away. */
    private void trail(EngineOrder s) throws OrderException {
        Order parent = s.getParentOrder();
        if (!(parent instanceof EngineOrder) || !(((EngineOrder) parent).getSpecification() instanceof ProtectionOrderSpecification)) {
            return;
        }
        ProtectionOrderSpecification ps = (ProtectionOrderSpecification) ((EngineOrder) parent).getSpecification();
        if (ps.getStopType() != ProtectionOrderSpecification.StopType.TRAILING_STOP) {
            return;
        }
        Price stop = s.getOrderInfo().getPrice();
        int out = s.getBuySell() == BuySell.SELL ? 1 : -1;
        int steps = ps.getFrequency() <= 0 ? 0 : (out * s.getTradable().getPrice(AbstractTradable.LAST).getPriceOffset(stop) - ps.getLossLimit()) / ps.getFrequency();
        if (steps > 0) {
            amend(s, new OrderAmendment(null, stop.addTicks(out * steps * ps.getFrequency()), null, -1, -1), true);
        }
    }

    /** After a trade: triggers the working stops of the tradable whose price has traded. */
    private void checkStops(Tradable t) {
        if (crossing) {
            return;
        }
        List<EngineOrder> stops = new ArrayList<EngineOrder>();
        for (int i = 0; i < workingOrders.size(); i++) {
            Order o = workingOrders.get(i);
            if (o instanceof EngineOrder && o.getTradable() == t && o.getOrderType().isStop() && !((EngineOrder) o).triggered) {
                stops.add((EngineOrder) o);
            }
        }
        for (EngineOrder s : stops) {
            try {
                trail(s);
                match(s);
            } catch (OrderException e) {
                // a stop that cannot trade stays working
            }
        }
    }

    // --- amending -----------------------------------------------------------------------

    public void amend(Order order, OrderAmendment amendment) throws OrderException {
        amend(order, amendment, false);
    }

    /**
     * Amends an order. With direct false a managed child order is handed to its parent (OrderDelegate);
     * with true the engine amends it itself.
     */
    public void amend(Order order, final OrderAmendment a, boolean direct) throws OrderException {
        if (order instanceof PrismOrder) {
            prismManager.amend((PrismOrder) order, a);
            return;
        }
        SyntheticOrderManager som = managerOf(order);
        if (som != null) {
            som.amend(order, a);
            count(order.getTradable(), OrderStats.CounterType.AMEND_COUNTER);
            return;
        }
        if (!(order instanceof EngineOrder)) {
            throw new OrderException("Unknown order " + order);
        }
        if (!direct && order.getParentOrder() instanceof OrderDelegate) {
            ((OrderDelegate) order.getParentOrder()).amend(order, a);
            return;
        }
        final EngineOrder o = (EngineOrder) order;
        final OrderInfo oi = o.getOrderInfo();
        if (!oi.canAmend()) {
            throw new OrderException("Order " + oi.getPATSId() + " cannot be amended (" + oi.getStateDescription() + ")");
        }
        final int lots = a.getLots() >= 0 ? a.getLots() : oi.getLots();
        final Price price = a.getPrice() != null ? a.getPrice() : oi.getPrice();
        final Price price2 = a.getPrice2() != null ? a.getPrice2() : oi.getPrice2();
        final TraderAccount account = a.getTraderAccount() != null ? a.getTraderAccount() : oi.getTraderAccount();
        final OrderType type = a.getOrderType() != null ? a.getOrderType() : o.getOrderType();
        if (lots < oi.getFilledLots() || lots == 0) {
            throw new OrderException("Lots cannot go below the " + oi.getFilledLots() + " already filled");
        }
        validate(o.getBuySell(), o.getTradable(), account, type, Math.max(lots, 1), price, price2);
        final TraderAccount oldAccount = oi.getTraderAccount();
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.lots = lots;
                next.price = price;
                next.price2 = price2;
                if (a.getPrice3() != null) {
                    next.price3 = a.getPrice3();
                }
                next.traderAccount = account;
                next.orderType = type;
                if (a.getOpenClose() >= 0) {
                    next.openClose = a.getOpenClose();
                }
                if (a.getReference() != null) {
                    next.reference = a.getReference();
                }
                if (a.getBigReference() != null) {
                    next.bigReference = a.getBigReference();
                }
                if (a.getGoodTillDate() != null) {
                    next.gtd = a.getGoodTillDate();
                }
                if (a.getSyomsTriggerTime() != null) {
                    next.syomsTriggerTime = a.getSyomsTriggerTime();
                }
                if (a.getExtraOrderFields() != null) {
                    next.extraOrderFields = new ArrayList<ExtraOrderField>(a.getExtraOrderFields());
                }
                if (!a.getAlgoValues().isEmpty()) {
                    next.algoValues = new ArrayList<AlgoValue>(a.getAlgoValues());
                }
                if (a.getClipSize() > 0 && next.icebergAttributes != null && next.icebergAttributes.isLimitFAS()) {
                    // A Limit FAS order stays one: the clip is its main volume; the hidden volume changes when given.
                    next.icebergAttributes = new IcebergAttributes(false, 0, a.getHiddenVolume() >= 0 ? a.getHiddenVolume()
                            : next.icebergAttributes.getMinimumRandomClipSize(), a.getClipSize(), true);
                } else if (a.getClipSize() > 0) {
                    next.icebergAttributes = new IcebergAttributes(true, a.getClipSize(), a.getClipSize(), a.getClipSize(), false);
                }
                next.orderState = next.filledLots >= lots ? OrderInfo.FILLED
                        : next.filledLots > 0 ? OrderInfo.PART_FILLED : next.orderState;
            }
        });
        count(o.getTradable(), OrderStats.CounterType.AMEND_COUNTER);
        if (o.getOrderInfo().isCompleted()) {
            moveToCompleted(o);
        }
        if (oldAccount != account) {
            oldAccount.orderChanged(o);
        }
        account.orderChanged(o);
        changes.firePropertyChange("order", null, o);
        match(o);
    }

    // --- cancelling, stopping -----------------------------------------------------------

    public void cancel(Order order) throws OrderException {
        cancel(order, false);
    }

    /** Cancels; with direct false a managed child is handed to its parent (OrderDelegate). */
    public void cancel(Order order, boolean direct) throws OrderException {
        if (order instanceof PrismOrder) {
            prismManager.cancel((PrismOrder) order);
            return;
        }
        SyntheticOrderManager som = managerOf(order);
        if (som != null) {
            som.cancel(order);
            count(order.getTradable(), OrderStats.CounterType.CANCEL_COUNTER);
            return;
        }
        if (!(order instanceof EngineOrder)) {
            throw new OrderException("Unknown order " + order);
        }
        if (!direct && order.getParentOrder() instanceof OrderDelegate) {
            ((OrderDelegate) order.getParentOrder()).cancel(order);
            return;
        }
        end((EngineOrder) order, false);
        count(order.getTradable(), OrderStats.CounterType.CANCEL_COUNTER);
    }

    public void cancel(List orders, boolean direct) throws OrderException {
        OrderException first = null;
        for (Object o : new ArrayList<Object>(orders)) {
            try {
                cancel((Order) o, direct);
            } catch (OrderException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    public void cancel(List orders) throws OrderException {
        cancel(orders, false);
    }

    /** Cancels every working order (of one account when given). */
    public void pullAll(TraderAccount account) throws OrderException {
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; i < workingOrders.size(); i++) {
            Order o = workingOrders.get(i);
            if (account == null || o.getOrderInfo().getTraderAccount() == account) {
                list.add(o);
            }
        }
        cancel(list, false);
    }

    public void pullAll() throws OrderException {
        pullAll(null);
    }

    /** Stops an order: it leaves the market in state "stopped". */
    public void stop(Order order) throws OrderException {
        if (order instanceof PrismOrder) {
            prismManager.stop((PrismOrder) order);
            return;
        }
        SyntheticOrderManager som = managerOf(order);
        if (som != null) {
            som.stop(order);
            return;
        }
        if (!(order instanceof EngineOrder)) {
            throw new OrderException("Unknown order " + order);
        }
        end((EngineOrder) order, true);
    }

    void end(EngineOrder o, final boolean stopped) throws OrderException {
        OrderInfo oi = o.getOrderInfo();
        if (oi.isCompleted()) {
            throw new OrderException("Order " + oi.getPATSId() + " is already " + oi.getStateDescription());
        }
        final boolean partFilled = oi.getFilledLots() > 0;
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.orderState = stopped ? OrderInfo.STOPPED : partFilled ? OrderInfo.BALANCE_CANCELLED : OrderInfo.CANCELLED;
            }
        });
        moveToCompleted(o);
        brokerInterventionManager.removePending(o);
        o.getOrderInfo().getTraderAccount().orderChanged(o);
        changes.firePropertyChange("order", null, o);
    }

    // --- market actions -----------------------------------------------------------------

    /** Trades the order's remaining lots at the best opposite price now. */
    public void gotoMarket(Order order) throws OrderException {
        if (order instanceof EngineOrder) {
            EngineOrder o = (EngineOrder) order;
            OrderInfo oi = o.getOrderInfo();
            if (oi.isCompleted()) {
                throw new OrderException("Order " + oi.getPATSId() + " is already " + oi.getStateDescription());
            }
            Price best = o.getBuySell() == BuySell.BUY ? o.getTradable().getPrice(AbstractTradable.OFFER) : o.getTradable().getPrice(AbstractTradable.BID);
            if (!present(best)) {
                throw new OrderException("No opposite price to trade against");
            }
            fill(o, oi.getLots() - oi.getFilledLots(), best.getClone(), "EXCHANGE");
            return;
        }
        // a compound order: take the first working non-stop child to the market (its siblings follow its rules)
        Order chosen = null;
        for (Object sub : order.getSubObjects()) {
            Order s = (Order) sub;
            if (s.getOrderInfo() != null && !s.getOrderInfo().isCompleted()) {
                if (chosen == null || (chosen.getOrderType().isStop() && !s.getOrderType().isStop())) {
                    chosen = s;
                }
            }
        }
        if (chosen == null) {
            throw new OrderException("Nothing of " + order + " is working");
        }
        gotoMarket(chosen);
    }

    private Order closeOut(TraderPosition position, TraderAccount account, int factor) throws OrderException {
        int net = position.getNetPosition();
        if (net == 0) {
            return null;
        }
        Tradable t = position.getTradable();
        for (int i = workingOrders.size() - 1; i >= 0; i--) {
            Order o = workingOrders.get(i);
            if (o instanceof EngineOrder && o.getTradable() == t && o.getOrderInfo().getTraderAccount() == account) {
                end((EngineOrder) o, false);
            }
        }
        OrderType market = t.getExchange() == null ? null : t.getExchange().getOrderType(1);
        if (market == null) {
            market = new OrderType("Market", t.getExchange() == null ? null : t.getExchange().getName(), 1,
                    new OrderPriceType[0], 1);
        }
        BuySell side = net > 0 ? BuySell.SELL : BuySell.BUY;
        return placeOrder(new OrderSpecification(side, t, account, market, null, null, Math.abs(net) * factor, false, 1, null,
                factor == 1 ? "Flatten" : "Reverse"));
    }

    /** Cancels the account's working orders in the tradable and trades the net position away. */
    public Order flatten(TraderPosition position, TraderAccount account) throws OrderException {
        return closeOut(position, account, 1);
    }

    /** Trades twice the net position the other way. */
    public Order reverse(TraderPosition position, TraderAccount account) throws OrderException {
        return closeOut(position, account, 2);
    }

    // --- activation ---------------------------------------------------------------------

    public boolean canActivateOrder(Order order) {
        return order instanceof EngineOrder && order.getOrderInfo().isInactive() && !order.getOrderInfo().isCompleted();
    }

    public boolean canDeactivateOrder(Order order) {
        return order instanceof EngineOrder && order.getOrderInfo().canDeactivate(InactiveType.LOCAL_INACTIVE);
    }

    /** Makes an inactive order working (and marketable orders trade). */
    public Order activate(Order order) throws OrderException {
        SyntheticOrderManager som = managerOf(order);
        if (som != null) {
            return som.setOrderActive(order, true);
        }
        if (!canActivateOrder(order)) {
            throw new OrderException("Order " + order + " is not inactive");
        }
        EngineOrder o = (EngineOrder) order;
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.inactiveType = null;
                next.orderState = next.filledLots > 0 ? OrderInfo.PART_FILLED : OrderInfo.WORKING;
            }
        });
        o.getOrderInfo().getTraderAccount().orderChanged(o);
        match(o);
        return o;
    }

    /** Takes a working order out of the market (held locally or on the server). */
    public Order deactivate(Order order, final InactiveType type) throws OrderException {
        SyntheticOrderManager som = managerOf(order);
        if (som != null) {
            return som.setOrderActive(order, false);
        }
        if (!canDeactivateOrder(order)) {
            throw new OrderException("Order " + order + " cannot be made inactive");
        }
        EngineOrder o = (EngineOrder) order;
        o.update(sequence(), new EngineOrder.Change() {
            public void apply(OrderInfo next) {
                next.inactiveType = type == null ? InactiveType.LOCAL_INACTIVE : type;
                next.orderState = OrderInfo.INACTIVE;
            }
        });
        o.getOrderInfo().getTraderAccount().orderChanged(o);
        return o;
    }

    public Order setOrderActive(Order order, boolean active) throws OrderException {
        return active ? activate(order) : deactivate(order, InactiveType.LOCAL_INACTIVE);
    }

    // --- broker intervention ------------------------------------------------------------

    /** Sends a held (broker intervention) order to the market as it is. */
    void release(EngineOrder o) throws OrderException {
        startWorking(o);
    }
}

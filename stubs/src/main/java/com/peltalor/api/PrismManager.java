// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.peltalor.api.exchange.ClientSideExchangeManager;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.prism.PrismOrderType;
import com.peltalor.api.prism.util.PrismAuditWriter;

/**
 * The client-side prism manager (synthetic exchange manager 4): holds the prism strategies and works
 * prism orders through the order engine (see PrismOrder).
 */
public class PrismManager implements ClientSideExchangeManager {
    private final OrderManager orderManager;
    private final DefaultListModel<Tradable> strategies = new DefaultListModel<Tradable>();
    private final List<String> groups = new ArrayList<String>();
    private final List<PrismOrder> orders = new ArrayList<PrismOrder>();
    private SyntheticExchange exchange;
    private PrismOrderType orderType;

    public PrismManager(OrderManager orderManager) {
        this.orderManager = orderManager;
    }

    OrderManager engine() { return orderManager; }

    /** The prism exchange (made on first use). */
    public synchronized Exchange getExchange() {
        if (exchange == null) {
            exchange = new SyntheticExchange("PRISM", "Prism");
            orderType = new PrismOrderType(exchange.getName());
            exchange.addSyntheticOrderType(orderType);
        }
        return exchange;
    }

    public PrismOrderType getOrderType() {
        getExchange();
        return orderType;
    }

    public boolean isClientSidePrismManager() { return true; }

    /** The prism strategies. */
    public ListModel getTradables() { return strategies; }

    /** Group names in use (and any added). */
    public synchronized List<String> getGroups() {
        List<String> result = new ArrayList<String>(groups);
        for (int i = 0; i < strategies.size(); i++) {
            String g = ((PrismStrategy) strategies.get(i)).getGroup();
            if (g != null && !result.contains(g)) {
                result.add(g);
            }
        }
        return result;
    }

    public synchronized void addGroup(String group) {
        if (group != null && !groups.contains(group)) {
            groups.add(group);
        }
    }

    private boolean hasWorkingOrders(PrismStrategy s) {
        for (PrismOrder o : orders) {
            if (o.getTradable() == s && !o.getOrderInfo().isCompleted()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRemovable(PrismStrategy strategy) { return !hasWorkingOrders(strategy); }

    public boolean isModifiable(PrismStrategy strategy) { return !hasWorkingOrders(strategy); }

    private void check(PrismSpecification spec, PrismStrategy except) throws OrderException {
        if (spec.getName() == null || spec.getName().trim().isEmpty()) {
            throw new OrderException("A prism needs a name");
        }
        for (int i = 0; i < strategies.size(); i++) {
            Tradable t = strategies.get(i);
            if (t != except && spec.getName().equals(t.getName())) {
                throw new OrderException("There is already a prism called " + spec.getName());
            }
        }
        int principals = spec.getPrincipalLegs().size();
        if (principals + spec.getShadowLegs().size() < 2) {
            throw new OrderException("A prism needs at least two legs");
        }
        if (principals < 1 || principals > 2) {
            throw new OrderException("A prism needs one or two principal legs");
        }
        for (PrismStrategyLeg l : spec.getPrincipalLegs()) {
            if (l.getTradable() == null) {
                throw new OrderException("Leg " + l.getTradableCode() + " has no contract");
            }
        }
        for (PrismStrategyLeg l : spec.getShadowLegs()) {
            if (l.getTradable() == null) {
                throw new OrderException("Leg " + l.getTradableCode() + " has no contract");
            }
        }
    }

    /** Makes a new prism strategy from a specification. */
    public PrismStrategy createPrismStrategy(PrismSpecification spec) throws OrderException {
        check(spec, null);
        PrismStrategy s = new PrismStrategy(getExchange(), spec);
        strategies.addElement(s);
        PrismAuditWriter.push(new String[] {"create", spec.getName(), spec.getGroup()});
        return s;
    }

    /** Changes a strategy that has no working orders. */
    public void modifyPrismStrategy(PrismStrategy s, PrismSpecification spec) throws OrderException {
        if (!isModifiable(s)) {
            throw new OrderException("Prism " + s.getName() + " has working orders");
        }
        check(spec, s);
        s.setSpecification(spec);
        int i = strategies.indexOf(s);
        if (i >= 0) {
            strategies.set(i, s);
        }
        PrismAuditWriter.push(new String[] {"modify", spec.getName(), spec.getGroup()});
    }

    public void removePrismStrategy(PrismStrategy s) throws OrderException {
        if (!isRemovable(s)) {
            throw new OrderException("Prism " + s.getName() + " has working orders");
        }
        strategies.removeElement(s);
        PrismAuditWriter.push(new String[] {"remove", s.getName(), s.getGroup()});
    }

    // --- orders -------------------------------------------------------------------------

    private static BuySell legSide(BuySell orderSide, PrismStrategyLeg leg) {
        return orderSide == BuySell.BUY ? leg.getBuySell() : leg.getBuySell().opposite();
    }

    private static OrderType legType(Tradable t, int id) {
        OrderType ot = t.getExchange() == null ? null : t.getExchange().getOrderType(id);
        if (ot == null && t.getExchange() != null) {
            ot = t.getExchange().getOrderType(2);
        }
        return ot != null ? ot : new OrderType("Limit", null, 2, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
    }

    /** Places an order on a prism strategy: one principal order per principal leg. */
    PrismOrder placePrismOrder(OrderSpecification spec) throws OrderException {
        PrismStrategy s = (PrismStrategy) spec.getTradable();
        orderManager.validate(spec.getBuySell(), s, spec.getTraderAccount(), spec.getOrderType() == null ? getOrderType()
                : spec.getOrderType(), spec.getLots(), spec.getPrice(), null);
        final PrismOrder po = new PrismOrder(this, spec, "PR" + orderManager.newOrderId(), orderManager.userName());
        orders.add(po);
        for (PrismStrategyLeg leg : s.getPrincipalLegs()) {
            Tradable t = leg.getTradable();
            TraderAccount account = leg.getTraderAccount() != null ? leg.getTraderAccount() : spec.getTraderAccount();
            OrderType type = legType(t, leg.getOrderType());
            Price price = spec.getPrice();
            OrderSpecification ls = new OrderSpecification(legSide(spec.getBuySell(), leg), t, account, type, price, null,
                    spec.getLots() * Math.max(1, leg.getVolumeRatio()), spec.isInactive(), spec.getOpenClose(), null,
                    spec.getReference());
            orderManager.validate(ls.getBuySell(), t, account, type, ls.getLots(), price, null);
            VirtualStrategyPrincipalOrder p = new VirtualStrategyPrincipalOrder(ls, orderManager.newOrderId(),
                    orderManager.userName(), po, orderManager.sequence());
            final VirtualStrategyOrder vso = new VirtualStrategyOrder(po, leg, p);
            po.addVirtualOrder(vso);
            p.getFills().addListDataListener(new ListDataListener() {
                public void intervalAdded(ListDataEvent e) {
                    for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                        hedge(po, vso, (Fill) p.getFills().getElementAt(i));
                    }
                }

                public void intervalRemoved(ListDataEvent e) {
                }

                public void contentsChanged(ListDataEvent e) {
                }
            });
            orderManager.register(p);
        }
        orderManager.addSyntheticOrder(po);
        PrismAuditWriter.push(new String[] {"place", po.getOrderInfo().getPATSId(), s.getName(),
            spec.getBuySell().toString(), String.valueOf(spec.getLots())});
        if (!spec.isInactive()) {
            for (VirtualStrategyOrder v : po.getVirtualStrategyOrders()) {
                orderManager.startWorking((EngineOrder) v.getPrincipalOrder());
            }
        }
        po.recompute();
        return po;
    }

    /**
     * Hedges a principal fill on every shadow leg: a shadow order (virtual, its state follows its
     * exchange order) and under it the exchange order. The exchange order is a market order when
     * the leg's order type is market (1), else a limit at the best opposite price moved the leg's
     * offset ticks away from the market; one that does not trade at once stays working and the
     * prism order is hung until it trades. A hedge that cannot be placed hangs the order.
     */
    private void hedge(PrismOrder po, VirtualStrategyOrder vso, Fill fill) {
        PrismStrategy s = po.getTradable();
        if (!Boolean.TRUE.equals(s.getShadowOnFill())) {
            return;
        }
        int principalRatio = Math.max(1, vso.getLeg().getVolumeRatio());
        for (PrismStrategyLeg leg : s.getShadowLegs()) {
            Tradable t = leg.getTradable();
            int lots = Math.max(1, fill.getLots() * Math.max(1, leg.getVolumeRatio()) / principalRatio);
            BuySell side = legSide(po.getBuySell(), leg);
            OrderType market = t.getExchange() == null ? null : t.getExchange().getOrderType(1);
            OrderType type = market;
            Price price = null;
            if (market == null || leg.getOrderType() != 1) {
                type = legType(t, 2);
                Price best = side == BuySell.BUY ? t.getPrice(AbstractTradable.OFFER) : t.getPrice(AbstractTradable.BID);
                if (!OrderManager.present(best)) {
                    po.setHung(true);
                    continue;
                }
                double away = leg.getOffsetTicks() * t.getTickSize();
                price = new Price(side == BuySell.BUY ? best.getPrice() - away : best.getPrice() + away, 0, t);
            }
            TraderAccount account = leg.getTraderAccount() != null ? leg.getTraderAccount()
                    : po.getOrderInfo().getTraderAccount();
            OrderSpecification hs = new OrderSpecification(side, t, account, type, price, null, lots, false,
                    po.getOrderInfo().getOpenClose(), null, po.getOrderInfo().getReference());
            final VirtualStrategyShadowOrder so = new VirtualStrategyShadowOrder(hs, orderManager.newOrderId(),
                    orderManager.userName(), po, orderManager.sequence());
            so.update(orderManager.sequence(), new EngineOrder.Change() {
                public void apply(OrderInfo next) {
                    next.orderState = OrderInfo.WORKING;
                }
            });
            vso.addShadow(so);
            po.addSub(so);
            final EngineOrder child = new EngineOrder(hs, orderManager.newOrderId(), orderManager.userName(), so,
                    orderManager.sequence());
            child.addPropertyChangeListener("orderInfo", new java.beans.PropertyChangeListener() {
                public void propertyChange(java.beans.PropertyChangeEvent evt) {
                    final OrderInfo ci = child.getOrderInfo();
                    so.update(orderManager.sequence(), new EngineOrder.Change() {
                        public void apply(OrderInfo next) {
                            next.orderState = ci.getOrderState();
                            next.filledLots = ci.getFilledLots();
                            next.averagePrice = ci.getAveragePrice(false).doubleValue();
                            next.lots = ci.getLots();
                            next.price = ci.getPrice();
                        }
                    });
                }
            });
            orderManager.register(child);
            so.addSubOrder(child);
            po.addSub(child);
            try {
                orderManager.startWorking(child);
            } catch (OrderException e) {
                po.setHung(true);
            }
        }
        po.recompute();
    }

    void completed(PrismOrder po) {
        PrismAuditWriter.push(new String[] {"done", po.getOrderInfo().getPATSId(), po.getOrderInfo().getStateDescription()});
    }

    private void endAll(PrismOrder po, boolean stop) throws OrderException {
        if (po.getOrderInfo().isCompleted()) {
            throw new OrderException("Order " + po + " is already " + po.getOrderInfo().getStateDescription());
        }
        for (Order o : po.getSubObjects()) {
            if (o instanceof EngineOrder && !o.getOrderInfo().isCompleted() && (stop || o instanceof VirtualStrategyPrincipalOrder)) {
                orderManager.end((EngineOrder) o, stop);
            }
        }
        if (stop) {
            po.setStopped();
        } else {
            po.setCancelled();
        }
    }

    public void cancel(PrismOrder po) throws OrderException {
        endAll(po, false);
        PrismAuditWriter.push(new String[] {"cancel", po.getOrderInfo().getPATSId()});
    }

    /** Stops the order and its hedges. */
    public void stop(PrismOrder po) throws OrderException {
        endAll(po, true);
        PrismAuditWriter.push(new String[] {"stop", po.getOrderInfo().getPATSId()});
    }

    /** New lots and/or price; the principal orders follow. */
    public void amend(PrismOrder po, OrderAmendment a) throws OrderException {
        if (!po.getOrderInfo().canAmend()) {
            throw new OrderException("Order " + po + " cannot be amended");
        }
        int lots = a.getLots() > 0 ? a.getLots() : po.getOrderInfo().getLots();
        if (lots < po.getOrderInfo().getFilledLots()) {
            throw new OrderException("Lots cannot go below the " + po.getOrderInfo().getFilledLots() + " already filled");
        }
        for (VirtualStrategyOrder v : po.getVirtualStrategyOrders()) {
            if (!v.getPrincipalOrder().getOrderInfo().isCompleted()) {
                OrderAmendment la = new OrderAmendment(null, a.getPrice(), null, lots * Math.max(1, v.getLeg().getVolumeRatio()), -1);
                orderManager.amend(v.getPrincipalOrder(), la, true);
            }
        }
        po.applyAmendment(lots, a.getPrice());
        PrismAuditWriter.push(new String[] {"amend", po.getOrderInfo().getPATSId(), String.valueOf(lots)});
    }
}

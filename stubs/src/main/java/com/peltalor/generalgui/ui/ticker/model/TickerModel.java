// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.model.TickerModel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.generalgui.ui.ticker.ValueSubmittedListener;

/**
 * The rows of a ticker, newest first. Commodities are subscribed with
 * {@link #addCommodity(Commodity, boolean)} (each a {@link CommodityMassSubscription} feeding the
 * commodity's trades); RFQs on subscribed commodities come from the session's RFQ monitor, new
 * strategies on them from the session's tradable list. A row
 * is kept when {@link #canProcessObject(TickerDisplayObject)} accepts it (trades need at least the
 * volume threshold) and shown when the filter accepts it. While frozen, new rows are held back.
 * Subscriptions added by the user (true) replace the default (all commodities) subscriptions.
 */
public class TickerModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    public static final String[] COL_NAMES = { "Market", "Volume", "Price", "Underlying", "Time", "Ticket" };

    /** Rows kept at most. */
    public static final int MAX_ROWS = 1000;

    private static int monitorCount;

    protected DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /** The volume threshold: trades below it are dropped. */
    protected int volumeValue;
    /** The subscriptions by commodity. */
    protected Map<Commodity, SubscriptionItem> massSubscriptions = new HashMap<Commodity, SubscriptionItem>();

    private final DefaultListModel subscriptions = new DefaultListModel();
    private final LinkedList<TickerDisplayObject> allRows = new LinkedList<TickerDisplayObject>();
    private final List<TickerDisplayObject> shownRows = new ArrayList<TickerDisplayObject>();
    private final List<ValueSubmittedListener> listeners = new CopyOnWriteArrayList<ValueSubmittedListener>();
    private TickerFilter filter;
    private boolean frozen;
    private boolean defaultSubscriptionMode = true;
    private String baseMonitorName;
    private DefaultListModel baseRfqMonitor;
    private DefaultListModel baseBlockMonitor;
    private DefaultListModel listenedRfqMonitor;
    private DefaultListModel listenedTradables;
    private final ListDataListener feedListener = new FeedListener();

    public TickerModel() {
    }

    // ------------------------------------------------------------------ table

    @Override
    public int getRowCount() {
        synchronized (shownRows) {
            return shownRows.size();
        }
    }

    @Override
    public int getColumnCount() {
        return COL_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COL_NAMES[column];
    }

    public TickerDisplayObject getDisplayObject(int row) {
        synchronized (shownRows) {
            return row >= 0 && row < shownRows.size() ? shownRows.get(row) : null;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        TickerDisplayObject tdo = getDisplayObject(row);
        if (tdo == null) {
            return null;
        }
        switch (column) {
        case 0:
            return getDescription(tdo);
        case 1:
            return tdo.getVolume();
        case 2:
            return isRFQType(tdo) ? null : tdo.price;
        case 3:
            return tdo.underlying;
        case 4:
            return tdo.date == null ? null : dateFormat.format(tdo.date);
        default:
            return null;
        }
    }

    /** The text of the row's market column. */
    public String getDescription(TickerDisplayObject tdo) {
        String name = tdo.market == null ? "" : tdo.market.getFullDisplayName();
        switch (tdo.type) {
        case TickerDisplayObject.TYPE_RFQ:
            return "RFQ " + name;
        case TickerDisplayObject.TYPE_RFQ_TRADABLE:
            return "RFQ (tradable) " + name;
        case TickerDisplayObject.TYPE_RFQ_INDICATIVE_BUY:
            return "RFQ (indicative bid) " + name;
        case TickerDisplayObject.TYPE_RFQ_INDICATIVE_SELL:
            return "RFQ (indicative offer) " + name;
        case TickerDisplayObject.TYPE_RFQ_INDICATIVE_BOTH:
            return "RFQ (indicative two-sided) " + name;
        case TickerDisplayObject.TYPE_STRATEGY_CREATED:
            return "New strategy " + name;
        case TickerDisplayObject.TYPE_EFP:
            return "EFP " + name;
        case TickerDisplayObject.TYPE_EFS:
            return "EFS " + name;
        case TickerDisplayObject.TYPE_BLOCK_TRADE:
            return "Block " + name;
        default:
            return name;
        }
    }

    public static boolean isRFQType(TickerDisplayObject tdo) {
        int t = tdo.type;
        return t == TickerDisplayObject.TYPE_RFQ || t == TickerDisplayObject.TYPE_RFQ_TRADABLE
                || t == TickerDisplayObject.TYPE_RFQ_INDICATIVE_BUY || t == TickerDisplayObject.TYPE_RFQ_INDICATIVE_SELL
                || t == TickerDisplayObject.TYPE_RFQ_INDICATIVE_BOTH;
    }

    // ------------------------------------------------------------------ rows

    /** Whether the model keeps the row: trades need at least the volume threshold. */
    public boolean canProcessObject(TickerDisplayObject tdo) {
        if (tdo.type == TickerDisplayObject.TYPE_TRADE) {
            return tdo.getVolume() != null && tdo.getVolume().intValue() >= volumeValue;
        }
        return true;
    }

    private boolean shows(TickerDisplayObject tdo) {
        return filter == null || filter.accepts(tdo);
    }

    /** Adds a row (newest first) when the model keeps it; listeners hear of it. */
    public void addElement(TickerDisplayObject tdo) {
        if (tdo == null || !canProcessObject(tdo)) {
            return;
        }
        Runnable r = () -> {
            synchronized (shownRows) {
                allRows.addFirst(tdo);
                while (allRows.size() > MAX_ROWS) {
                    TickerDisplayObject dropped = allRows.removeLast();
                    shownRows.remove(dropped);
                }
            }
            if (!frozen && shows(tdo)) {
                synchronized (shownRows) {
                    shownRows.add(0, tdo);
                }
                fireTableRowsInserted(0, 0);
            }
            for (ValueSubmittedListener l : listeners) {
                l.updateTickerPanel(tdo);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** Rebuilds the shown rows from the kept rows with the filter. */
    private void rebuild() {
        synchronized (shownRows) {
            shownRows.clear();
            for (TickerDisplayObject tdo : allRows) {
                if (canProcessObject(tdo) && shows(tdo)) {
                    shownRows.add(tdo);
                }
            }
        }
        fireTableDataChanged();
    }

    /** Sets the filter and re-filters the rows. */
    public void setFilter(TickerFilter filter) {
        this.filter = filter;
        if (!frozen) {
            rebuild();
        }
    }

    /** Sets the filter without re-filtering (used while the filter is being built). */
    public void installFilter(TickerFilter filter) {
        this.filter = filter;
    }

    public TickerFilter getFilter() {
        return filter;
    }

    /** Frozen: new rows are kept but not shown until unfrozen. */
    public void freeze(boolean freeze) {
        boolean was = frozen;
        frozen = freeze;
        if (was && !freeze) {
            rebuild();
        }
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void clear() {
        synchronized (shownRows) {
            allRows.clear();
            shownRows.clear();
        }
        fireTableDataChanged();
    }

    public int getVolumeThreshold() {
        return volumeValue;
    }

    public void setVolumeThreshold(int threshold) {
        volumeValue = threshold;
        if (!frozen) {
            rebuild();
        }
    }

    public void addListener(ValueSubmittedListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(ValueSubmittedListener l) {
        listeners.remove(l);
    }

    // ------------------------------------------------------------------ subscriptions

    /** The subscriptions (SubscriptionItem elements), sorted by name. */
    public ListModel getSubscriptions() {
        return subscriptions;
    }

    public boolean isDefaultSubscriptionMode() {
        return defaultSubscriptionMode;
    }

    /**
     * Subscribes to the commodity's trades and RFQs. A user subscription (true) first drops the
     * default subscriptions; a default subscription (false) is ignored once the user subscribed.
     */
    public void addCommodity(Commodity commodity, boolean userSubscription) {
        if (commodity == null) {
            return;
        }
        if (userSubscription && defaultSubscriptionMode) {
            for (Object o : subscriptions.toArray()) {
                ((SubscriptionItem) o).dispose();
            }
            subscriptions.clear();
            massSubscriptions.clear();
            defaultSubscriptionMode = false;
        } else if (!userSubscription && !defaultSubscriptionMode) {
            return;
        }
        if (massSubscriptions.containsKey(commodity)) {
            return;
        }
        listenToRfqs();
        CommodityMassSubscription s = new CommodityMassSubscription(this, commodity, userSubscription);
        massSubscriptions.put(commodity, s);
        int i = 0;
        Comparator<Object> byName = (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        while (i < subscriptions.size() && byName.compare(subscriptions.get(i), s) < 0) {
            i++;
        }
        subscriptions.add(i, s);
    }

    /** Stops and drops the subscription. */
    public void removeSubscription(SubscriptionItem item) {
        item.dispose();
        subscriptions.removeElement(item);
        massSubscriptions.values().remove(item);
    }

    public boolean isSubscribed(Commodity commodity) {
        return massSubscriptions.containsKey(commodity);
    }

    // ------------------------------------------------------------------ monitors (RFQs, block trades)

    private String monitorName() {
        if (baseMonitorName == null) {
            baseMonitorName = "TICKER" + (monitorCount++);
        }
        return baseMonitorName;
    }

    /** The session's RFQ list this model reads. */
    public DefaultListModel getRFQMonitor() {
        if (baseRfqMonitor == null) {
            Session session = SessionContext.getSessionContext().getSession();
            baseRfqMonitor = session.getRfqMonitor(monitorName());
        }
        return baseRfqMonitor;
    }

    /** The session's block trade list. */
    public DefaultListModel getBlockTradeMonitor() {
        if (baseBlockMonitor == null) {
            Session session = SessionContext.getSessionContext().getSession();
            baseBlockMonitor = session.getBlockTradeMonitor(monitorName());
        }
        return baseBlockMonitor;
    }

    private void listenToRfqs() {
        if (listenedRfqMonitor == null) {
            try {
                listenedRfqMonitor = getRFQMonitor();
            } catch (RuntimeException e) {
                listenedRfqMonitor = null; // no session
            }
            if (listenedRfqMonitor != null) {
                listenedRfqMonitor.addListDataListener(feedListener);
                listenedTradables = (DefaultListModel) SessionContext.getSessionContext().getSession()
                        .getRefDataManager().getTradables();
                listenedTradables.addListDataListener(feedListener);
            }
        }
    }

    /** The row type of an RFQ: tradable, indicative bid/offer/two-sided, or plain. */
    public static int getRFQType(RFQ rfq) {
        if (rfq.getType() == RFQ.Type.TRADABLE) {
            return TickerDisplayObject.TYPE_RFQ_TRADABLE;
        }
        if (rfq.getType() == RFQ.Type.INDICATIVE) {
            if (rfq.getSide() == RFQ.Side.BID) {
                return TickerDisplayObject.TYPE_RFQ_INDICATIVE_BUY;
            }
            if (rfq.getSide() == RFQ.Side.OFFER) {
                return TickerDisplayObject.TYPE_RFQ_INDICATIVE_SELL;
            }
            if (rfq.getSide() == RFQ.Side.TWOSIDED) {
                return TickerDisplayObject.TYPE_RFQ_INDICATIVE_BOTH;
            }
        }
        return TickerDisplayObject.TYPE_RFQ;
    }

    /** RFQs (from the RFQ monitor) and created strategies (from the session's tradables) on subscribed commodities give rows. */
    private final class FeedListener implements ListDataListener {
        public void intervalAdded(ListDataEvent e) {
            ListModel m = (ListModel) e.getSource();
            for (int i = e.getIndex0(); i <= e.getIndex1() && i < m.getSize(); i++) {
                Object o = m.getElementAt(i);
                Tradable t = o instanceof RFQ ? ((RFQ) o).getTradable() : o instanceof Strategy ? (Strategy) o : null;
                Commodity c = t == null ? null : t.getCommodity();
                SubscriptionItem s = c == null ? null : massSubscriptions.get(c);
                if (s != null && o instanceof RFQ) {
                    RFQ rfq = (RFQ) o;
                    addElement(new TickerDisplayObject(t, null, rfq.getVolume(), rfq.getTime(), getRFQType(rfq), s));
                } else if (s != null) {
                    addElement(new TickerDisplayObject(t, null, 0, new Date(), TickerDisplayObject.TYPE_STRATEGY_CREATED, s));
                }
            }
        }

        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
        }
    }

    // ------------------------------------------------------------------ persistence

    public void saveSettings(Preferences node) {
        node.putInt("volumeThreshold", volumeValue);
        node.putBoolean("defaultSubscriptionMode", defaultSubscriptionMode);
    }

    public void loadSettings(Preferences node) {
        volumeValue = node.getInt("volumeThreshold", volumeValue);
        rebuild();
    }

    /** Writes the user subscriptions as "commodity0", "commodity1", ... = "exchange/commodity". */
    public void saveCommodities(Preferences node) {
        try {
            node.clear();
        } catch (BackingStoreException e) {
            // write over what is there
        }
        if (defaultSubscriptionMode) {
            return;
        }
        int i = 0;
        for (Object o : subscriptions.toArray()) {
            if (o instanceof CommodityMassSubscription) {
                node.put("commodity" + (i++), ((CommodityMassSubscription) o).getKey());
            }
        }
    }

    /** Stops every subscription and the RFQ and strategy listening. */
    public void dispose() {
        for (Object o : subscriptions.toArray()) {
            ((SubscriptionItem) o).dispose();
        }
        subscriptions.clear();
        massSubscriptions.clear();
        if (listenedRfqMonitor != null) {
            listenedRfqMonitor.removeListDataListener(feedListener);
            listenedRfqMonitor = null;
            listenedTradables.removeListDataListener(feedListener);
            listenedTradables = null;
        }
        listeners.clear();
    }
}

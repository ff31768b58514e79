// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.TickerFilter (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/**
 * Decides which rows a ticker shows: futures, options and RFQs can be switched off, and per
 * commodity only the ticked delivery months are shown. Every change re-filters the model.
 */
public class TickerFilter {

    private static final Logger LOG = Logger.getLogger(TickerFilter.class);

    protected TickerModel model;
    private boolean futures = true;
    private boolean options = true;
    private boolean rfqs = true;
    private final Map<Commodity, List<DeliveryMonth>> months = new HashMap<Commodity, List<DeliveryMonth>>();

    public TickerFilter(TickerModel model) {
        this.model = model;
        if (model != null) {
            // only installed here: the model re-filters on the first change
            model.installFilter(this);
        }
    }

    public TickerModel getModel() {
        return model;
    }

    private void refilter() {
        if (model != null) {
            model.setFilter(this);
        }
    }

    /** Whether the row (a TickerDisplayObject) is shown. */
    public boolean accepts(Object obj) {
        if (!(obj instanceof TickerDisplayObject)) {
            return false;
        }
        TickerDisplayObject tdo = (TickerDisplayObject) obj;
        Tradable market = tdo.market;
        if (tdo.type == TickerDisplayObject.TYPE_TRADE && market != null) {
            if (!futures && market.getType() == Tradable.Type.FUTURE) {
                return false;
            }
            if (!options && market.getType() == Tradable.Type.OPTION) {
                return false;
            }
        }
        if (!rfqs && TickerModel.isRFQType(tdo)) {
            return false;
        }
        if (market instanceof Contract) {
            Contract c = (Contract) market;
            DeliveryMonth dm = c.getDeliveryMonth();
            if (dm != null) {
                List<DeliveryMonth> ticked = months.get(c.getCommodity());
                if (ticked != null && !ticked.contains(dm)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isShowingFutures() {
        return futures;
    }

    public void setFutures(boolean include) {
        futures = include;
        refilter();
    }

    public boolean isShowingOptions() {
        return options;
    }

    public void setOptions(boolean include) {
        options = include;
        refilter();
    }

    public boolean isShowingRFQs() {
        return rfqs;
    }

    public void setRFQs(boolean include) {
        rfqs = include;
        refilter();
    }

    // ---- delivery months

    /** Ticks or unticks the month of the commodity. */
    public void applyFilter(Commodity commodity, DeliveryMonthFilterData data) {
        List<DeliveryMonth> ticked = months.get(commodity);
        if (ticked == null) {
            ticked = new ArrayList<DeliveryMonth>();
            months.put(commodity, ticked);
        }
        DeliveryMonth dm = data.getDeliveryMonth();
        if (data.isFiltered()) {
            if (!ticked.contains(dm)) {
                ticked.add(dm);
            }
        } else {
            ticked.remove(dm);
        }
        refilter();
    }

    /** The ticked months of the commodity (all months when it was never filtered). */
    public List<DeliveryMonth> getFilteredDeliveryMonths(Commodity commodity) {
        List<DeliveryMonth> ticked = months.get(commodity);
        if (ticked != null) {
            return new ArrayList<DeliveryMonth>(ticked);
        }
        List<DeliveryMonth> all = new ArrayList<DeliveryMonth>();
        ListModel lm = commodity.getDeliveryMonths();
        if (lm != null) {
            for (int i = 0; i < lm.getSize(); i++) {
                all.add((DeliveryMonth) lm.getElementAt(i));
            }
        }
        return all;
    }

    /** True when fewer months are ticked than the commodity offers. */
    public boolean isFiltered(Commodity commodity) {
        List<DeliveryMonth> ticked = months.get(commodity);
        ListModel lm = commodity.getDeliveryMonths();
        return ticked != null && lm != null && ticked.size() < lm.getSize();
    }

    /** Ticks (or unticks) every month of the commodity. */
    public void setDeliveryMonths(Commodity commodity, boolean ticked) {
        ListModel lm = commodity.getDeliveryMonths();
        List<DeliveryMonth> list = new ArrayList<DeliveryMonth>();
        if (ticked && lm != null) {
            for (int i = 0; i < lm.getSize(); i++) {
                list.add((DeliveryMonth) lm.getElementAt(i));
            }
        }
        months.put(commodity, list);
        refilter();
    }

    public void removeCommodity(Commodity commodity) {
        months.remove(commodity);
        refilter();
    }

    // ---- persistence

    public void save(Preferences node, boolean saveFilter) {
        node.putBoolean("option", options);
        node.putBoolean("future", futures);
        node.putBoolean("rfq", rfqs);
        if (!saveFilter) {
            return;
        }
        try {
            Preferences monthsNode = node.node("deliveryMonths");
            for (String child : monthsNode.childrenNames()) {
                monthsNode.node(child).removeNode();
            }
            for (Map.Entry<Commodity, List<DeliveryMonth>> e : months.entrySet()) {
                Commodity c = e.getKey();
                Preferences cn = monthsNode.node(c.getExchange().getName() + "|" + c.getName());
                int i = 0;
                for (DeliveryMonth dm : e.getValue()) {
                    cn.put(String.valueOf(i++), dm.toString());
                }
            }
        } catch (BackingStoreException | IllegalStateException ex) {
            LOG.warn("Could not save the ticker filter: " + ex);
        }
    }

    public void load(Preferences node) {
        options = node.getBoolean("option", true);
        futures = node.getBoolean("future", true);
        rfqs = node.getBoolean("rfq", true);
        try {
            Preferences monthsNode = node.node("deliveryMonths");
            RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
            for (String child : monthsNode.childrenNames()) {
                int bar = child.indexOf('|');
                if (bar < 0) {
                    continue;
                }
                Exchange exchange = mgr.getExchange(child.substring(0, bar));
                Commodity c = exchange == null ? null : exchange.getCommodity(child.substring(bar + 1));
                if (c == null) {
                    continue;
                }
                Preferences cn = monthsNode.node(child);
                List<String> names = new ArrayList<String>();
                for (String k : cn.keys()) {
                    names.add(cn.get(k, ""));
                }
                List<DeliveryMonth> ticked = new ArrayList<DeliveryMonth>();
                ListModel lm = c.getDeliveryMonths();
                for (int i = 0; lm != null && i < lm.getSize(); i++) {
                    DeliveryMonth dm = (DeliveryMonth) lm.getElementAt(i);
                    if (names.contains(dm.toString())) {
                        ticked.add(dm);
                    }
                }
                months.put(c, ticked);
            }
        } catch (BackingStoreException | RuntimeException ex) {
            LOG.warn("Could not load the ticker filter: " + ex);
        }
        refilter();
    }
}

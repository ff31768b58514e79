// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.CommodityMassSubscription (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.peltalor.api.Commodity;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/**
 * Subscribes a ticker to every trade of a commodity: it listens to the prices of all the
 * commodity's tradables (and of tradables added later) and hands each new last trade (price type
 * 5) to the model as a {@link TickerDisplayObject} of type 0, with a guess of the aggressor side
 * from the best bid (type 0) and offer (type 1).
 */
public class CommodityMassSubscription extends SubscriptionItem implements PriceListener, ListDataListener {

    public static final int BID = 0;
    public static final int OFFER = 1;
    public static final int LAST = 5;

    private final TickerModel model;
    private final Commodity commodity;
    private final boolean userSubscription;
    private final List<Tradable> watched = new ArrayList<Tradable>();
    private ListModel tradables;

    public CommodityMassSubscription(TickerModel model, Commodity commodity, boolean userSubscription) {
        this.model = model;
        this.commodity = commodity;
        this.userSubscription = userSubscription;
        tradables = commodity.getTradables();
        if (tradables != null) {
            for (int i = 0; i < tradables.getSize(); i++) {
                watch(tradables.getElementAt(i));
            }
            tradables.addListDataListener(this);
        }
    }

    public Commodity getCommodity() {
        return commodity;
    }

    /** True when the user subscribed (false for the default all-commodities subscription). */
    public boolean isUserSubscription() {
        return userSubscription;
    }

    private synchronized void watch(Object o) {
        if (o instanceof Tradable && !watched.contains(o)) {
            Tradable t = (Tradable) o;
            watched.add(t);
            t.addPriceListener(this);
        }
    }

    public synchronized List<Tradable> getWatchedTradables() {
        return new ArrayList<Tradable>(watched);
    }

    public void priceChange(PriceEvent evt) {
        if (!evt.hasChanged(LAST)) {
            return;
        }
        Tradable t = evt.getTradable();
        Price last = t.getPrice(LAST);
        if (last == null) {
            return;
        }
        TickerDisplayObject tdo = new TickerDisplayObject(t, last, last.getVolume(), new Date(), TickerDisplayObject.TYPE_TRADE, this);
        Price bid = t.getPrice(BID);
        Price offer = t.getPrice(OFFER);
        if (offer != null && offer.getVolume() >= 0 && last.getPrice() >= offer.getPrice() && offer.getPrice() != 0) {
            tdo.bestGuess = TickerDisplayObject.GUESS_BUY;
        } else if (bid != null && last.getPrice() <= bid.getPrice() && bid.getPrice() != 0) {
            tdo.bestGuess = TickerDisplayObject.GUESS_SELL;
        }
        if (t.getType() == Tradable.Type.OPTION && t.getCommodity() != null) {
            tdo.underlying = t.getCommodity().getShortDisplayName();
        }
        model.addElement(tdo);
    }

    public void intervalAdded(ListDataEvent e) {
        for (int i = e.getIndex0(); i <= e.getIndex1() && i < tradables.getSize(); i++) {
            watch(tradables.getElementAt(i));
        }
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    public void contentsChanged(ListDataEvent e) {
        for (int i = 0; i < tradables.getSize(); i++) {
            watch(tradables.getElementAt(i));
        }
    }

    @Override
    public synchronized void dispose() {
        for (Tradable t : watched) {
            t.removePriceListener(this);
        }
        watched.clear();
        if (tradables != null) {
            tradables.removeListDataListener(this);
        }
    }

    /** "exchange/commodity", the form the tickers save. */
    public String getKey() {
        return (commodity.getExchange() == null ? "" : commodity.getExchange().getName()) + "/" + commodity.getName();
    }

    @Override
    public String toString() {
        return commodity.getShortDisplayName() != null ? commodity.getShortDisplayName() : commodity.getName();
    }
}

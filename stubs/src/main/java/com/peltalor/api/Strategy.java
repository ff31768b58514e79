// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A strategy: legs traded together (calendar spread = type 8, butterfly 3, bundle 5, condor 17,
 * pack 26 ...). Without a book of its own in the data file its bid/offer are implied from the
 * legs' prices and follow them.
 */
public class Strategy extends AbstractTradable implements Expirable {

    public static final int CALENDAR_SPREAD = 8;

    private final int strategyType;
    private final List<StrategyLeg> legs;
    private boolean impliedPricing = true;
    private final PriceListener legListener = new PriceListener() {
        public void priceChange(PriceEvent evt) {
            if ((evt.getChanges() & (PriceEvent.maskFor(BID) | PriceEvent.maskFor(OFFER)
                    | PriceEvent.BID_DEPTH | PriceEvent.OFFER_DEPTH)) != 0) {
                recalculateImplied(true);
            }
        }
    };

    public Strategy(String code, String name, int strategyType, List<StrategyLeg> legs) {
        super(code, name, legs.isEmpty() ? null : legs.get(0).getTradable().getExchange(),
                legs.isEmpty() ? null : legs.get(0).getTradable().getCommodity());
        this.strategyType = strategyType;
        this.legs = new ArrayList<StrategyLeg>(legs);
        for (StrategyLeg l : legs) {
            l.getTradable().addPriceListener(legListener);
        }
        recalculateImplied(false);
    }

    /** A strategy that manages its legs itself (prism strategies); no legs, type 0. */
    protected Strategy(Exchange exchange, Commodity commodity, String code, String name) {
        super(code, name, exchange, commodity);
        this.strategyType = 0;
        this.legs = new ArrayList<StrategyLeg>();
        this.impliedPricing = false;
    }

    public Type getType() {
        return Type.STRATEGY;
    }

    public int getStrategyType() {
        return strategyType;
    }

    @Override
    public int getSubtype() {
        return strategyType;
    }

    public int getNumberOfLegs() {
        return legs.size();
    }

    public StrategyLeg getLeg(int i) {
        return legs.get(i);
    }

    public List<StrategyLeg> getLegs() {
        return Collections.unmodifiableList(legs);
    }

    /** The legs' futures, in leg order. */
    public ListModel getFutures() {
        DefaultListModel l = new DefaultListModel();
        for (StrategyLeg leg : legs) {
            if (leg.getTradable() instanceof Future) {
                l.addElement(leg.getTradable());
            }
        }
        return l;
    }

    /** The delivery month of the first leg (null when it is not a contract). */
    public DeliveryMonth getDeliveryMonth() {
        Tradable t = legs.isEmpty() ? null : legs.get(0).getTradable();
        return t instanceof Contract ? ((Contract) t).getDeliveryMonth() : null;
    }

    /** The legs' dates joined by "/", e.g. "Mar27/Jun27". */
    @Override
    public String getDate() {
        StringBuilder sb = new StringBuilder();
        for (StrategyLeg l : legs) {
            String d = l.getTradable().getDate();
            if (d != null) {
                sb.append(sb.length() == 0 ? "" : "/").append(d);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public java.util.Date getExpiryDate() {
        return legs.isEmpty() ? null : legs.get(0).getTradable().getExpiryDate();
    }

    @Override
    public int getSubObjectCount() {
        return legs.size();
    }

    @Override
    public java.util.AbstractList<Tradable> getSubObjects() {
        ArrayList<Tradable> l = new ArrayList<Tradable>();
        for (StrategyLeg leg : legs) {
            l.add(leg.getTradable());
        }
        return l;
    }

    public boolean shouldShowAveragePrice() {
        return legs.size() > 1;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        for (StrategyLeg l : legs) {
            if (l.getTradable().getExpiryStatus() != ExpiryStatus.VALID) {
                return l.getTradable().getExpiryStatus();
            }
        }
        return super.getExpiryStatus();
    }

    public boolean isImpliedPricing() {
        return impliedPricing;
    }

    /** With a book of its own, the strategy stops following its legs. */
    public void setImpliedPricing(boolean implied) {
        impliedPricing = implied;
    }

    /**
     * Bid = what the legs can be traded for now: bought legs at their bid, sold legs at their
     * offer (and the reverse for the offer), each times its price ratio; the volume is the
     * smallest leg volume divided by its volume ratio.
     */
    protected void recalculateImplied(boolean fire) {
        if (!impliedPricing || legs.isEmpty()) {
            return;
        }
        Price bid = implied(true);
        Price offer = implied(false);
        List<Price> b = new ArrayList<Price>();
        List<Price> o = new ArrayList<Price>();
        if (bid != null) {
            b.add(bid);
        }
        if (offer != null) {
            o.add(offer);
        }
        if (fire) {
            setDepth(true, b);
            setDepth(false, o);
        } else {
            storePrice(BID, bid);
            storePrice(OFFER, offer);
        }
    }

    private Price implied(boolean bidSide) {
        double value = 0;
        int volume = Integer.MAX_VALUE;
        for (StrategyLeg leg : legs) {
            boolean buy = leg.getBuySell() == BuySell.BUY;
            int type = (buy == bidSide) ? BID : OFFER;
            Price p = leg.getTradable().getPrice(type);
            if (p == null) {
                return null;
            }
            double ratio = Math.abs(leg.getPriceRatio());
            value += (buy ? 1 : -1) * ratio * p.getPrice();
            int vr = Math.max(1, Math.abs(leg.getVolumeRatio()));
            volume = Math.min(volume, p.getVolume() / vr);
        }
        if (volume <= 0) {
            return null;
        }
        Price p = getPriceFor(value, volume);
        p.setImplied(true);
        return p;
    }

    @Override
    public String getShortDisplayName() {
        if (shortDisplayName != null) {
            return shortDisplayName;
        }
        return getName();
    }
}

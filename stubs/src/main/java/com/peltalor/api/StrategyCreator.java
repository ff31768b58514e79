// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.common.StrategyStasMessage;
import com.peltalor.strategy.BuySellSide;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyTemplate;

/**
 * Creates strategies from legs and adds them to the reference data (the commodity's related
 * strategies, the first leg's delivery month, the tradable list), then sends the
 * "stasStrategyMessage" session property. Also prices a would-be strategy from its legs.
 */
public class StrategyCreator {

    private final Session session;

    public StrategyCreator(Session session) {
        this.session = session;
    }

    /** Signed volume ratios of the legs of a strategy type with n legs (buy positive). */
    public static int[] legRatios(int strategyType, int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = 1;
        }
        switch (strategyType) {
            case Strategy.CALENDAR_SPREAD:
            case 47:
                if (n == 2) {
                    r[1] = -1;
                }
                break;
            case 3:
                if (n == 3) {
                    r[1] = -2;
                }
                break;
            case 17:
                if (n == 4) {
                    r[1] = -1;
                    r[2] = -1;
                }
                break;
            case 5:
            case 26:
                break;
            default:
                if (n == 2) {
                    r[1] = -1;
                }
        }
        return r;
    }

    public LegContract convertTradableToLegContract(Tradable t) {
        return new LegContract(t);
    }

    /** Creates the strategy the template describes (its contracts set) and adds it. */
    public Strategy createStrategy(StrategyTemplate template) throws StrategyException {
        if (template == null || !template.canCreate()) {
            throw new StrategyException("The strategy template has legs without contracts");
        }
        List<StrategyLeg> legs = new ArrayList<StrategyLeg>();
        for (StrategyLegSpec spec : template.getLegSpecs()) {
            Tradable t = spec.getContract().getTradable();
            int ratio = Math.max(1, spec.getVolumeRatio());
            Price price = spec.getPrice() == null ? null : t.getPriceFor(spec.getPrice());
            BuySell bs = spec.getSide() == BuySellSide.SELL ? BuySell.SELL : BuySell.BUY;
            legs.add(new StrategyLeg.Default(t, bs, ratio, ratio, Math.max(0, spec.getDelta()), price));
        }
        return create(template.getStrategyType(), template.getDisplayName(), legs);
    }

    /** Creates a strategy of a type over the tradables, legs signed as the type wants. */
    public Strategy createStrategy(int strategyType, int pricing, Tradable[] tradables) throws StrategyException {
        if (tradables == null || tradables.length < 2) {
            throw new StrategyException("A strategy needs at least two legs");
        }
        int[] ratios = legRatios(strategyType, tradables.length);
        List<StrategyLeg> legs = new ArrayList<StrategyLeg>();
        for (int i = 0; i < tradables.length; i++) {
            if (tradables[i] == null) {
                throw new StrategyException("Leg " + (i + 1) + " has no contract");
            }
            int r = Math.abs(ratios[i]);
            legs.add(new StrategyLeg.Default(tradables[i], ratios[i] > 0 ? BuySell.BUY : BuySell.SELL, r));
        }
        com.peltalor.strategy.StrategyTemplate t = session.getStrategyManager().getStrategyTemplate(strategyType);
        return create(strategyType, t != null ? t.getDisplayName() : "Strategy " + strategyType, legs);
    }

    private Strategy create(int strategyType, String typeName, List<StrategyLeg> legs) throws StrategyException {
        RefDataManager ref = session.getRefDataManager();
        StringBuilder code = new StringBuilder();
        StringBuilder name = new StringBuilder();
        for (StrategyLeg l : legs) {
            if (l.getTradable().getExpiryStatus() != ExpiryStatus.VALID) {
                fail("Leg " + l.getTradable().getCode() + " has expired");
            }
            code.append(code.length() == 0 ? "" : "-").append(l.getBuySell() == BuySell.BUY ? "" : "S")
                    .append(l.getVolumeRatio() == 1 ? "" : String.valueOf(l.getVolumeRatio()))
                    .append(l.getTradable().getCode());
            name.append(name.length() == 0 ? "" : "/").append(l.getTradable().getShortDisplayName());
        }
        String fullCode = strategyType + ":" + code;
        Tradable existing = ref.getTradableFromCode(fullCode);
        if (existing instanceof Strategy) {
            session.firePropertyChange("stasStrategyMessage", null,
                    new StrategyStasMessage((Strategy) existing, true, "Strategy exists"));
            return (Strategy) existing;
        }
        Tradable first = legs.get(0).getTradable();
        String commodityName = first.getCommodity() != null ? first.getCommodity().getName() + " " : "";
        Strategy s = new Strategy(fullCode, commodityName + name + " " + typeName, strategyType, legs);
        ref.addTradable(s);
        DeliveryMonth dm = s.getDeliveryMonth();
        if (dm != null) {
            dm.addStrategy(s);
        }
        session.firePropertyChange("stasStrategyMessage", null, new StrategyStasMessage(s, true, "Strategy created"));
        return s;
    }

    private void fail(String text) throws StrategyException {
        session.firePropertyChange("stasStrategyMessage", null, new StrategyStasMessage(null, false, text));
        throw new StrategyException(text);
    }

    /**
     * The price of a would-be strategy over the legs (Tradable or StrategyLeg elements) for a
     * price type: 0 bid, 1 offer (bought legs at their bid / offer, sold legs the other side),
     * 5 last (legs' last prices). Volume is the smallest leg volume per ratio.
     */
    public Price calculatePrice(List legs, int priceType, int strategyType) throws StrategyException {
        if (legs == null || legs.isEmpty()) {
            throw new StrategyException("No legs to price");
        }
        int[] ratios = legRatios(strategyType, legs.size());
        double value = 0;
        int volume = Integer.MAX_VALUE;
        Tradable first = null;
        for (int i = 0; i < legs.size(); i++) {
            Object o = legs.get(i);
            Tradable t;
            int ratio;
            if (o instanceof StrategyLeg) {
                StrategyLeg l = (StrategyLeg) o;
                t = l.getTradable();
                ratio = (l.getBuySell() == BuySell.BUY ? 1 : -1) * Math.max(1, Math.abs(l.getVolumeRatio()));
            } else if (o instanceof Tradable) {
                t = (Tradable) o;
                ratio = ratios[i];
            } else {
                throw new StrategyException("Not a leg: " + o);
            }
            if (first == null) {
                first = t;
            }
            int type = priceType;
            if (priceType == AbstractTradable.BID || priceType == AbstractTradable.OFFER) {
                boolean bidSide = priceType == AbstractTradable.BID;
                type = (ratio > 0) == bidSide ? AbstractTradable.BID : AbstractTradable.OFFER;
            }
            Price p = t.getPrice(type);
            if (p == null) {
                return null;
            }
            value += ratio * p.getPrice();
            volume = Math.min(volume, p.getVolume() / Math.abs(ratio));
        }
        Price p = first.getPriceFor(Double.valueOf(value));
        Price result = p.withVolume(volume == Integer.MAX_VALUE ? 0 : volume);
        result.setIndicative(true);
        return result;
    }
}

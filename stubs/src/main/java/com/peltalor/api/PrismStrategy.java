// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A client-side strategy: principal legs work, shadow legs hedge. Lives on the prism synthetic exchange. */
public class PrismStrategy extends Strategy {
    private PrismSpecification spec;

    public PrismStrategy(Exchange exchange, PrismSpecification spec) {
        super(exchange, commodityOf(spec), "PRISM-" + spec.getName(), spec.getName());
        this.spec = new PrismSpecification(spec);
        Tradable principal = principal();
        if (principal != null) {
            tickSize = principal.getTickSize();
            ticksPerPoint = principal.getTicksPerPoint();
            onePoint = principal.getOnePoint();
        }
    }

    private static Commodity commodityOf(PrismSpecification s) {
        List<PrismStrategyLeg> legs = s.getPrincipalLegs().isEmpty() ? s.getShadowLegs() : s.getPrincipalLegs();
        return legs.isEmpty() || legs.get(0).getTradable() == null ? null : legs.get(0).getTradable().getCommodity();
    }

    private Tradable principal() {
        return spec.getPrincipalLegs().isEmpty() ? null : spec.getPrincipalLegs().get(0).getTradable();
    }

    void setSpecification(PrismSpecification s) {
        Color old = spec.getColour();
        spec = new PrismSpecification(s);
        changes.firePropertyChange("COLOUR_CHANGE_EVENT", old, spec.getColour());
    }

    /** A copy of the specification the strategy was made from (for editing). */
    public PrismSpecification getCopyOfSpecification() { return new PrismSpecification(spec); }

    public String getGroup() { return spec.getGroup(); }

    public PricingValue getPricingValue() { return spec.getPricingValue(); }

    public Integer getHotZoneSize() { return spec.getHotZoneSize(); }

    public void setHotZoneSize(Integer s) { spec.setHotZoneSize(s); }

    public Color getColour() { return spec.getColour(); }

    public void setColour(Color c) {
        Color old = spec.getColour();
        spec.setColour(c);
        changes.firePropertyChange("COLOUR_CHANGE_EVENT", old, c);
    }

    public Integer getDepthLevel() { return spec.getDepthLevel(); }

    public void setDepthLevel(Integer d) { spec.setDepthLevel(d); }

    public Boolean isSettlementUsed() { return spec.isSettlementUsed(); }

    public Boolean getShadowOnFill() { return spec.getShadowOnFill(); }

    public void setShadowOnFill(Boolean b) { spec.setShadowOnFill(b); }

    public Boolean getIlliquidManagement() { return spec.getIlliquidManagement(); }

    public void setIlliquidManagement(Boolean b) { spec.setIlliquidManagement(b); }

    public List<PrismStrategyLeg> getPrincipalLegs() { return spec.getPrincipalLegs(); }

    public List<PrismStrategyLeg> getShadowLegs() { return spec.getShadowLegs(); }

    /** Principal legs first, then shadow legs. */
    public List<PrismStrategyLeg> getAllLegs() {
        List<PrismStrategyLeg> all = new ArrayList<PrismStrategyLeg>(spec.getPrincipalLegs());
        all.addAll(spec.getShadowLegs());
        return all;
    }

    public int getNumberOfLegs() { return getAllLegs().size(); }

    public PrismStrategyLeg getLeg(int i) { return getAllLegs().get(i); }

    public PrismStrategyLeg getLeg(Tradable t) {
        for (PrismStrategyLeg l : getAllLegs()) {
            if (l.getTradable() == t) {
                return l;
            }
        }
        return null;
    }

    public int getSubObjectCount() { return getNumberOfLegs(); }

    public AbstractList<Tradable> getSubObjects() {
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        for (PrismStrategyLeg l : getAllLegs()) {
            list.add(l.getTradable());
        }
        return list;
    }
}

// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** What a prism strategy should be: its legs and display/zone settings. */
public class PrismSpecification {
    private String name;
    private String group;
    private PricingValue pricingValue;
    private Integer hotZoneSize = Integer.valueOf(0);
    private Color colour = Color.WHITE;
    private Integer depthLevel = Integer.valueOf(1);
    private Boolean settlementUsed = Boolean.FALSE;
    private Boolean shadowOnFill = Boolean.TRUE;
    private Boolean illiquidManagement = Boolean.FALSE;
    private final List<PrismStrategyLeg> principalLegs = new ArrayList<PrismStrategyLeg>();
    private final List<PrismStrategyLeg> shadowLegs = new ArrayList<PrismStrategyLeg>();

    public PrismSpecification() {
    }

    /** A deep copy. */
    public PrismSpecification(PrismSpecification o) {
        name = o.name;
        group = o.group;
        pricingValue = o.pricingValue;
        hotZoneSize = o.hotZoneSize;
        colour = o.colour;
        depthLevel = o.depthLevel;
        settlementUsed = o.settlementUsed;
        shadowOnFill = o.shadowOnFill;
        illiquidManagement = o.illiquidManagement;
        for (PrismStrategyLeg l : o.principalLegs) {
            principalLegs.add(new PrismStrategyLeg(l));
        }
        for (PrismStrategyLeg l : o.shadowLegs) {
            shadowLegs.add(new PrismStrategyLeg(l));
        }
    }

    private String user;

    public String getUser() { return user; }

    public void setUser(String user) { this.user = user; }

    /** The specification written as XML (for audit). */
    public String getXMLString() {
        StringBuilder sb = new StringBuilder("<prism name=\"").append(esc(name)).append("\" group=\"").append(esc(group))
                .append("\" user=\"").append(esc(user)).append("\" hotZone=\"").append(hotZoneSize)
                .append("\" depth=\"").append(depthLevel).append("\" shadowOnFill=\"").append(shadowOnFill).append("\">");
        for (PrismStrategyLeg l : principalLegs) {
            leg(sb, l);
        }
        for (PrismStrategyLeg l : shadowLegs) {
            leg(sb, l);
        }
        return sb.append("</prism>").toString();
    }

    private static void leg(StringBuilder sb, PrismStrategyLeg l) {
        sb.append("<leg code=\"").append(esc(l.getTradableCode())).append("\" principal=\"").append(l.isPrincipal())
                .append("\" side=\"").append(l.getBuySell()).append("\" ratio=\"").append(l.getVolumeRatio())
                .append("\" priceRatio=\"").append(l.getPriceRatio()).append("\"/>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public String getName() { return name; }

    public void setName(String n) { name = n; }

    public String getGroup() { return group; }

    public void setGroup(String g) { group = g; }

    public PricingValue getPricingValue() { return pricingValue; }

    public void setPricingValue(PricingValue v) { pricingValue = v; }

    public Integer getHotZoneSize() { return hotZoneSize; }

    public void setHotZoneSize(Integer s) { hotZoneSize = s; }

    public Color getColour() { return colour; }

    public void setColour(Color c) { colour = c; }

    public Integer getDepthLevel() { return depthLevel; }

    public void setDepthLevel(Integer d) { depthLevel = d; }

    public Boolean isSettlementUsed() { return settlementUsed; }

    public void setIsSettlementUsed(Boolean b) { settlementUsed = b; }

    public Boolean getShadowOnFill() { return shadowOnFill; }

    public void setShadowOnFill(Boolean b) { shadowOnFill = b; }

    public Boolean getIlliquidManagement() { return illiquidManagement; }

    public void setIlliquidManagement(Boolean b) { illiquidManagement = b; }

    public void addPrincipalLeg(PrismStrategyLeg l) {
        l.setIsPrincipal(Boolean.TRUE);
        principalLegs.add(l);
    }

    public void addShadowLeg(PrismStrategyLeg l) {
        l.setIsPrincipal(Boolean.FALSE);
        shadowLegs.add(l);
    }

    public List<PrismStrategyLeg> getPrincipalLegs() { return principalLegs; }

    public List<PrismStrategyLeg> getShadowLegs() { return shadowLegs; }
}

/*
 * Holds an editable copy of a prism's settings and legs, filled from defaults, from a
 * PrismSpecification, from another template or from a persisted PrismStrategy. While the user
 * edits, getErrorState checks the template and returns a message, or null when it is valid.
 * getPrismSpecification turns the current state into a new specification and renumbers the legs as
 * it does so. When a PrismStrategy is bound, the template is 'restricted' and commit writes the
 * edited values back onto that strategy, then records an audit entry. The legs list is shared with
 * TemplateLeg objects, which are created with a reference back to this template.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.BEPStrategy;
import com.peltalor.api.Commodity;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.ClientSideExchangeManager;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Holds a modifiable prism description
 */
public class PrismTemplate {
	
	/**
	 * Used only by getPricingOptions, to log tradables whose tick settings PricingValue rejects.
	 */
	private Logger logger = Logger.getLogger(PrismTemplate.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * The status is only stored and returned through getStatus and setStatus; no code in this
	 * class changes it from ACTIVE.
	 */
	public static enum PrismTemplateStatus { ACTIVE, CREATE_PENDING, DELETE_PENDING, CREATE_REJECTED }

	/**
	 * A non-null value binds the template to a persisted strategy: isRestricted becomes true,
	 * commit writes back, and isRemovable and hasWorkingOrders ask the exchange manager about it.
	 */
	private PrismStrategy prismStrategy;
	private String group;
	private String name;
	private PricingValue pricing;
	private Integer hotZoneSize;
	private Color colour;
	private Integer depthLevel;
	private Boolean settlementPrices;
	/**
	 * Principal and shadow legs are kept together in one list, which is sorted by leg number after
	 * loading; getLegs hands out this same list, so changes made through it edit the template
	 * directly.
	 */
	private final List<TemplateLeg> legs = new ArrayList<TemplateLeg>();
    private Boolean shadowOnFill = Boolean.FALSE;
    private Boolean illiquidManagement = Boolean.FALSE;
    private Boolean isPublic = Boolean.TRUE;

    private PrismTemplateStatus templateStatus = PrismTemplateStatus.ACTIVE;

	/** Creates a template with default settings and the given name */
	public PrismTemplate(String templateName) {
		// Group stays null and the template starts with no legs.
		initialiseDefaults(templateName);
	}
	
	/**
	 * @param ps the prism specfication to copy
	 * @param name the name of the new template
	 */
	public PrismTemplate(PrismSpecification ps, String name) {
		// A null specification falls back to defaults, so the name must then be non-null or
		// initialiseDefaults throws.
		if (ps != null) {
			this.group = ps.getGroup();
            // The name comes from the argument, not from the specification.
            this.name = name;
			pricing = ps.getPricingValue();
            hotZoneSize = ps.getHotZoneSize();
			colour = ps.getColour();
			depthLevel = ps.getDepthLevel();
			settlementPrices = ps.isSettlementUsed();
			shadowOnFill = ps.getShadowOnFill();
			illiquidManagement = ps.getIlliquidManagement();
			List list = ps.getPrincipalLegs();
			for (Object o : list) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				legs.add(new TemplateLeg(this, psl));
			}
			list = ps.getShadowLegs();
			for (Object o : list) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				legs.add(new TemplateLeg(this, psl));
			}
			// Principal legs are added before shadow legs, and the sort by leg number restores
			// their combined order; Collections.sort is stable, so legs with equal numbers keep
			// principal-before-shadow order.
			Collections.sort(legs, new TemplateComparator());
		} else {
			initialiseDefaults(name);
		}
	}

	public PrismTemplate(PrismTemplate pt) {
		// The copy keeps the source's name, and group and legs come from a rebuilt specification.
		// A copy never keeps the source's prismStrategy, so it is never restricted.
		this(pt.getPrismSpecification(), pt.getName());
	}
	
	public PrismTemplate(PrismStrategy ps) {
		prismStrategy = ps;
		if (ps != null) {
			Commodity cm = ps.getCommodity();
			if (cm != null) {
				// Group is the commodity's name and is left null when the strategy has no
				// commodity.
				this.group = cm.getName();
			}
            this.name = ps.getName();
            this.pricing = ps.getPricingValue();
			hotZoneSize = ps.getHotZoneSize();
			colour = ps.getColour();
			depthLevel = ps.getDepthLevel();
			shadowOnFill = ps.getShadowOnFill();
			settlementPrices = ps.isSettlementUsed();
			illiquidManagement = ps.getIlliquidManagement();
			for (Object o : ps.getPrincipalLegs()) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				legs.add(new TemplateLeg(this, psl));
			}
			for (Object o : ps.getShadowLegs()) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				legs.add(new TemplateLeg(this, psl));
			}
			Collections.sort(legs, new TemplateComparator());
		} else {
			// A null strategy gives a default template named with the literal text "null".
			initialiseDefaults("null");
		}
	}
	
	/**  This is not exhaustive but it servs as an entry point  */
	public final String getErrorState() {
		// Checks run in order and the first failure returns its message. A 60-character name fails
		// here, and the message shows only its first 18 characters followed by "...".
		if (this.name.length() > 50) {
            return MessageFormat.format(bundle.getString("PrismTemplateErrorNameTooLong"), this.name.substring(0, 18) + "...");
        }
        // Restricted templates skip this check. Otherwise the name must not exactly equal the name
        // of any tradable listed by the exchange manager; a null manager or a null list skips the
        // check.
        if (!isRestricted()) {
            // this only works for non-persisted strategies
            SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().
                getRefDataManager().getSyntheticExchangeManager(4);
            if (prismManager != null) {
                ListModel tradables = prismManager.getTradables();
                if (tradables != null) {
                    for (int i = 0; i < tradables.getSize(); i++) {
                        Tradable tradable = (Tradable) tradables.getElementAt(i);
                        if ((tradable != null) && (tradable.getName().equals(this.name))) {
                            return bundle.getString("PrismTemplateErrorNonUniqueName");
                        }
                    }
                }
            }
        }
		// Only letters, digits, whitespace and parentheses pass, so "Spread (2)", the form
		// StrategyTable uses when it makes a name unique, is accepted, while "A-B" fails on '-'.
		for ( int i=0 ; i<this.name.length() ; i++ ) {
			char ch = this.name.charAt(i);
			if ( !( Character.isLetterOrDigit(ch) || Character.isWhitespace(ch) || ch == '(' || ch == ')' ) ) {
				return MessageFormat.format(bundle.getString("PrismTemplateErrorNameBadChars"), this.name);
			}
		}
		if ( this.legs.size() < 2 ) {
			return bundle.getString("PrismTemplateErrorLessThanTwoLegs");
		}
		// Legs whose principal flag is null are not counted. One or two principals pass; zero, or
		// three and more, fail.
		int cntPrincipal = 0;
		for (TemplateLeg leg : this.legs) {
			if (Boolean.TRUE.equals(leg.getPrincipal())) {
				cntPrincipal++;
			}
		}
		switch (cntPrincipal) {
			case 0:
				return bundle.getString("PrismTemplateErrorNotOnePrincipal");
			case 1:
			case 2:
				break;
			default:
				return bundle.getString("PrismTemplateErrorTooManyPrincipals");
		}
        Integer hotZoneSize = getHotZoneSize();
        for (TemplateLeg leg : this.legs) {
            Integer hotRecalc = leg.getHotRecalc();
            if (hotRecalc != null) {
                if ((hotZoneSize.intValue() == 0) && (hotRecalc.intValue() == 1)) {
                }
            }
        }
        // check for BEP/Shadow on Fill
        boolean hasBep = false;
        for (TemplateLeg leg : this.legs) {
            if ((leg.getTradable() instanceof BEPStrategy) && (leg.getPrincipal().booleanValue())) {
                hasBep = true;
            }
        }
        if (hasBep && shadowOnFill.booleanValue()) {
            return bundle.getString("PrismTemplateErrorNoBEPandShadowOnFill");
        }

		return null;
	}


	public void commit() {
		// Unbound templates have nothing to write back, so commit does nothing.
		if ( this.prismStrategy == null ) {
			return;
		}
		// Colour, depth and hot zone size are set only when they differ, while shadow-on-fill and
		// illiquid management are always set.
		if (!prismStrategy.getColour().equals(colour)) {
			prismStrategy.setColour(colour);
		}
		if (prismStrategy.getDepthLevel() != this.depthLevel) {
			prismStrategy.setDepthLevel(this.depthLevel);
		}
		if (prismStrategy.getHotZoneSize() != this.hotZoneSize) {
			prismStrategy.setHotZoneSize(this.hotZoneSize);
		}
		prismStrategy.setShadowOnFill(shadowOnFill);
		prismStrategy.setIlliquidManagement(illiquidManagement);
        for (TemplateLeg leg : legs) {
			// Each template leg is matched to the strategy leg with the same tradable.
			PrismStrategyLeg psl = prismStrategy.getLeg(leg.getTradable());
			//  Hot/Cold Zone recalcs 
			if (leg.getHotRecalc() != null) {
				if (psl.getHotZoneRecalc() != leg.getHotRecalc().intValue()) {
					psl.setHotZoneRecalc(leg.getHotRecalc());
				}
			} else if (psl.getHotZoneRecalc() != 1) {
				psl.setHotZoneRecalc(1);
			}
			if (leg.getColdRecalc() != null) {
				if (psl.getColdZoneRecalc() != leg.getColdRecalc().intValue()) {
					psl.setColdZoneRecalc(leg.getColdRecalc());
				}
			} else if (psl.getColdZoneRecalc() != 1 ) {
				psl.setColdZoneRecalc(1);
			}
			//  Volume protection
			if (leg.getVolumePro() != null) {
				if (psl.getVolumeProtection() != leg.getVolumePro().intValue()) {
					psl.setVolumeProtection(leg.getVolumePro());
				}
			} else if (psl.getVolumeProtection() != 0 ) {
				psl.setVolumeProtection(0);
			}
			//  Offset ticks
			if (leg.getOffsetTicks() != null) {
				if (psl.getOffsetTicks() != leg.getOffsetTicks().intValue()) {
					psl.setOffsetTicks(leg.getOffsetTicks());
				}
			} else if ( psl.getOffsetTicks() != 0 ) {
				psl.setOffsetTicks(0);
			}
			if ( leg.getTraderAccount() != psl.getTraderAccount() ) {
				psl.setTraderAccount(leg.getTraderAccount() );
			}
			if ( psl.getOrderType() != leg.getOrderType() ) {
				psl.setOrderType(leg.getOrderType());
			}
		}
		// The audit entry carries the strategy code, its display name and the XML of a
		// specification copy taken after all of the updates above.
		PrismAuditWriter.push(new String[] { 
			prismStrategy.getCode(),
			prismStrategy.getFullDisplayName(),
			"Prism Strategy update:\n" + prismStrategy.getCopyOfSpecification().getXMLString() });
	}
	
	/**
	 * A null name throws NullPointerException before any field is set. Group, legs and the three
	 * flags are left as they are.
	 */
	private void initialiseDefaults(String n) {
		if ( n == null ) {
			throw new NullPointerException("Attempt to initialize a PrismTemplate with a 'null' name");
		}
		this.name = n;
		this.hotZoneSize = 5;
		this.colour = Color.BLUE;
        this.depthLevel = 5;
		this.settlementPrices = Boolean.FALSE;
		this.pricing = PricingValue.PRICINGVALUE_DEFAULT;
	}
	
	public PrismSpecification getPrismSpecification() {
		PrismSpecification ps = new PrismSpecification();
		// The user ID comes from the current session, not from the template.
		ps.setUser(SessionContext.getSessionContext().getSession().getUserID());
		ps.setGroup(this.group);
		ps.setName(this.name);
		ps.setPricingValue(this.pricing);
		ps.setHotZoneSize(this.hotZoneSize);
		ps.setColour(this.colour);
        ps.setDepthLevel(this.depthLevel);
		ps.setIsSettlementUsed(this.settlementPrices);
		ps.setShadowOnFill(this.shadowOnFill);
		ps.setIlliquidManagement(this.illiquidManagement);
		List list = getLegs();
		// Each leg is renumbered from 0 in the current list order, so calling this method also
		// changes the legs' numbers. Each leg then goes to the principal or the shadow list
		// according to its flag.
		for  ( int i=0 ; i<list.size() ; i++ ) {
			final TemplateLeg tl = (TemplateLeg)list.get(i);
        	tl.setLegNumber(i);
        	if ( tl.getPrincipal() ) {
        		ps.addPrincipalLeg(tl.createPrismStrategyLeg());
        	} else {
        		ps.addShadowLeg(tl.createPrismStrategyLeg());
        	}
        }
        return ps;
	}

	/** A Prism is 'restricted' only if it is persisted */
	public boolean isRestricted() {
        return (this.prismStrategy != null);
    }

	/** A prism is removable unless the prism exchange manager reports otherwise */
	public boolean isRemovable() {
        // Removable stays true unless the manager is a ClientSideExchangeManager, a strategy is
        // bound and the manager refuses.
        boolean isRemovable = true;
        SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().
            getRefDataManager().getSyntheticExchangeManager(4);
        if (prismManager instanceof ClientSideExchangeManager) {
            // note prismstrategy strategy can be null
            if (this.prismStrategy != null) {
                isRemovable = ((ClientSideExchangeManager) prismManager).isRemovable(this.prismStrategy);
            }
        }
        return isRemovable;

    }
	
	public boolean hasWorkingOrders() {
        // An unbound template reports false. A bound template reports true unless a
        // ClientSideExchangeManager is present, and then it reports the opposite of isModifiable.
        boolean hasWorkingOrders = (this.prismStrategy != null);
        SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().
            getRefDataManager().getSyntheticExchangeManager(4);
        if (prismManager instanceof ClientSideExchangeManager) {
            // note prismstrategy strategy can be null
            if (this.prismStrategy != null) {
                hasWorkingOrders = !((ClientSideExchangeManager) prismManager).isModifiable(this.prismStrategy);
            }
        }
        return hasWorkingOrders;
	}

    public PrismStrategy getPrismStrategy() {
        return this.prismStrategy;
    }

	/** 
	 * @param prismStrategy may be null
	 */
	public void setPrismStrategy(PrismStrategy prismStrategy) {
        // Binding reloads all settings and legs from a copy of the strategy's specification, but
        // group is not reloaded. Passing null only removes the binding and keeps the current
        // values.
        this.prismStrategy = prismStrategy;
		if ( prismStrategy != null ) {
			PrismSpecification ps = prismStrategy.getCopyOfSpecification();
			this.name = ps.getName();
			this.pricing = ps.getPricingValue();
			this.hotZoneSize = ps.getHotZoneSize();
			this.colour = ps.getColour();
			this.depthLevel = ps.getDepthLevel();
			this.shadowOnFill = ps.getShadowOnFill();
			this.settlementPrices = ps.isSettlementUsed();
			this.illiquidManagement = ps.getIlliquidManagement();
			this.legs.clear();
			for (Object o : ps.getPrincipalLegs()) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				this.legs.add(new TemplateLeg(this, psl));
			}
			for (Object o : ps.getShadowLegs()) {
				PrismStrategyLeg psl = (PrismStrategyLeg) o;
				this.legs.add(new TemplateLeg(this, psl));
			}
			Collections.sort(this.legs, new TemplateComparator());
		}
	}


	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getNumLegs() {
		return legs.size();
	}

	public PricingValue getPricing() {
		return pricing;
	}

	public void setPricing(PricingValue pricing) {
		this.pricing = pricing;
	}

	public Integer getHotZoneSize() {
		return hotZoneSize;
	}

	public void setHotZoneSize(Integer hotZoneSize) {
		this.hotZoneSize = hotZoneSize;
	}

	public Color getColor() {
		return colour;
	}

	public void setColor(Color color) {
		this.colour = color;
	}

    public Integer getDepthLevel() {
        return depthLevel;
    }

    public void setDepthLevel(Integer depthLevel) {
        this.depthLevel = depthLevel;
    }

	public Boolean isSettlementPriceUsed() {
		return settlementPrices;
	}

	public void setSettlementPriceUsed(Boolean settlementPrices) {
		this.settlementPrices = settlementPrices;
	}

	/**
	 * A leg whose tradable equals the tradable of an existing leg is silently ignored, so each
	 * tradable appears at most once.
	 */
	public void addLeg(TemplateLeg templateLeg) {
		// adds the leg only if no existing leg has the same tradable
		boolean containsTradable = false;
        Tradable tradable = templateLeg.getTradable();
        for (TemplateLeg leg : this.legs) {
            if (leg.getTradable().equals(tradable)) {
                containsTradable = true;
            }
        }
        if (!containsTradable) {
            this.legs.add(templateLeg);
        }
    }

	public void removeLeg(TemplateLeg templateLeg) {
		legs.remove(templateLeg); 
	}
	
	public List<TemplateLeg> getLegs() {
		// The live list is returned, not a copy.
		return legs;
	}

	@Override
    public String toString() {
		String s = "PrismTemplate {\n";
		s += "   name:"               + name + "\n"; 
		s += "   pricing:"            + pricing + "\n";
		s += "   color:"            + colour + "\n"; 
		s += "   depthLevel:"            + depthLevel + "\n"; 
		s += "   hotZoneSize:"        + hotZoneSize + "\n";
		s += "   settlementPrices:"   + settlementPrices + "\n";
		s += "   prismStrategy:"		    + prismStrategy  + "\n";
		s += "   legs:"               + legs + " }";
		
		return(s);
	}


    /**
     * The stored Boolean is unboxed to a primitive.
     */
    public boolean getShadowOnFill() {
        return this.shadowOnFill;
    }

	public void setShadowOnFill(boolean shadowMode) {
        this.shadowOnFill = shadowMode;
	}

    public boolean getIlliquidManagement() {
        return this.illiquidManagement;
    }

	/**
	 * Every leg's hot recalc is reset to 0 whenever this setter is called, whether the flag is
	 * turned on or off.
	 */
	public void setIlliquidManagement(boolean illiquidManagement) {
        this.illiquidManagement = illiquidManagement;
        // reset the hot recalc on every leg
        for (TemplateLeg leg : legs) {
            leg.setHotRecalc(0);
        }
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean publicPrism) {
        isPublic = publicPrism;
    }

    public PrismTemplateStatus getStatus() {
        return this.templateStatus;
    }

    public void setStatus(PrismTemplateStatus status) {
        this.templateStatus = status;
    }

	@Override
	public boolean equals(Object c) {
		if ( c instanceof PrismTemplate && c != null ) {
			PrismTemplate ps = (PrismTemplate) c;
			if (this.getGroup() == null && ps.getGroup() == null) {
				if ((this.getName() == null && ps.getName() == null) || (this.getName() != null && this.getName().equals(ps.getName()))) {
					return true;
				}
				return false;
			} else if (this.getGroup() != null && this.getGroup().equals(ps.getGroup())) {
				if ((this.getName() == null && ps.getName() == null) || (this.getName() != null && this.getName().equals(ps.getName()))) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

    public ArrayList<PricingValue> getPricingOptions() {
        // One pricing option is built for each distinct pair of tick size and ticks per point
        // among the legs. A combination that PricingValue rejects is logged and skipped, then the
        // defaults are appended and the whole list is sorted.
        List<TemplateLeg> legs = getLegs();
        ArrayList<PricingValue> options = new ArrayList<PricingValue>();
        for (int i = 0 ; i < legs.size() ; i++) {
            TemplateLeg leg = legs.get(i);
            int tp = leg.getTradable().getTicksPerPoint();
            double ts = leg.getTradable().getTickSize();
            try {
                PricingValue opt = PricingValue.getPricingValue(ts, tp);
                if (opt != null) {
                    if (!options.contains(opt)) {
                        options.add(opt);
                    }
                }
            } catch (IllegalArgumentException ex) {
                logger.error("Invalid ticks or ticksize combination for " + leg.getTradable().getFullDisplayName(), ex);
            }
        }
        options.addAll(PricingValue.getPricingValueDefaults());
        Collections.sort(options);
        return options;
    }

    /**
	 * A comparator that simply sorts TemplateLegs by their LegNumber
	 */
	private static class TemplateComparator implements Comparator<TemplateLeg> {

		/**
		 * Sorts legs in ascending leg number; equal numbers compare as 0.
		 */
		public int compare(final TemplateLeg t1, final TemplateLeg t2) {
			return (t1.getLegNumber() < t2.getLegNumber()) ? -1 : ((t1.getLegNumber() > t2.getLegNumber()) ? 1 : 0);
		}

	}
	
}

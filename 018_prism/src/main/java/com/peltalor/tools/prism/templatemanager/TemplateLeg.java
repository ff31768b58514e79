/*
 * Holds the editable settings of one leg of a Prism template and turns them into a
 * PrismStrategyLeg. A leg is built in one of three ways: with defaults for a tradable, from an
 * existing PrismStrategyLeg, or as a copy of another TemplateLeg. Most setters check ranges and
 * raise the dirty flag. The order type is stored as an index into ORDER_TYPE_STRINGS, and
 * createPrismStrategyLeg maps that index to a numeric id through ORDER_TYPES.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.BEPStrategy;
import com.peltalor.api.BuySell;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismConstants.VolumeRounding;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;

public class TemplateLeg
{
    public static final String BUY = "Buy";
    public static final String SELL = "Sell";
    
    public static final String[] PRINCIPAL_ORDER_TYPE_STRINGS = {"Limit"};
    public static final String[] SHADOW_ORDER_TYPE_STRINGS = {"Limit", "Market"};
    
    public static final String[] ORDER_TYPE_STRINGS = {"Limit", "Stop", "Market"};
    
    /**
     * These index constants point into ORDER_TYPE_STRINGS and ORDER_TYPES, which must stay in the
     * same order.
     */
    public static final int LIMIT_INDEX = 0;
    public static final int STOP_INDEX = 1;
    public static final int MARKET_INDEX = 2;   
    
    /**
     * Numeric order type ids, listed in the same order as ORDER_TYPE_STRINGS: index 0 (Limit) maps
     * to 2, 1 (Stop) maps to 5, and 2 (Market) maps to 1. The PrismStrategyLeg constructor maps
     * ids back to indexes in the reverse direction.
     */
    private static final int[] ORDER_TYPES = new int [] {2,5,1};
   
    
    /**
     * Starts true, so a new leg counts as changed until setDirty(false) is called. The validated
     * setters and the other value setters set it to true again, but setLegNumber and
     * setTraderAccount do not.
     */
    private boolean dirty = true;
   
 	/**
 	 * True when the template already has a PrismStrategy; the copy constructor always sets it to
 	 * false and isRemovable to true.
 	 */
 	private final boolean isRestricted;
 	private final boolean isRemovable;
    
    private Tradable tradable;
    private Boolean principal;
    private BuySell buySell;
    private Integer volumeRatio;
    private VolumeRounding roundingPref;
    private Double priceRatio;
    private Integer hotRecalc;
    private Integer coldRecalc;
    private Integer volumePro;
    /**
     * Index from 0 to 2 into ORDER_TYPE_STRINGS and ORDER_TYPES, not the numeric order type id.
     */
    private int orderType;
    private Integer offsetTicks;
    private Boolean impliedPrices;
    private String tradableCode;
	private TraderAccount traderAccount;
	private int legNumber;
    
    /**
     * Create a new leg with default values for the given tradable
     */
    public TemplateLeg(PrismTemplate template, Tradable tradable)
    {     	
      	isRestricted = template.getPrismStrategy() != null;
     		isRemovable = template.isRemovable();
      	
        this.tradable = tradable;
        tradableCode = tradable.getCode();
        
        // The account is taken from the contract settings for this tradable. Only the
        // PrismStrategyLeg constructor instead takes it from the source leg.
        traderAccount = GUISettings.getContractSettings().getTraderAccount(tradable);
        
        // Called last, after the tradable and account are set, so every editable value starts from
        // a known default.
        initialiseDefault();
    }
    
    /**
     * Create a new leg based on a pre-existing PrismStrategyLeg
     */
    public TemplateLeg(PrismTemplate template, PrismStrategyLeg prismStrategyLeg)
    {     	
      	isRestricted = template.getPrismStrategy() != null;
   		isRemovable = template.isRemovable();
      	
    		principal = prismStrategyLeg.isPrincipal();          
        // The tradable is resolved from its code through the session's reference data, and an
        // unknown code stops construction with an exception.
        tradable = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(prismStrategyLeg.getTradableCode());
        if (this.tradable == null){
        	throw new IllegalArgumentException(prismStrategyLeg.getTradableCode()+" could not be found");
        }
        tradableCode = tradable.getCode();
        buySell = prismStrategyLeg.getBuySell();
        volumeRatio = prismStrategyLeg.getVolumeRatio();
        roundingPref = prismStrategyLeg.getRoundingPreference();
        priceRatio = prismStrategyLeg.getPriceRatio();
        hotRecalc = prismStrategyLeg.getHotZoneRecalc();
        coldRecalc = prismStrategyLeg.getColdZoneRecalc();
        volumePro = prismStrategyLeg.getVolumeProtection();
        
        int orderTypeId = prismStrategyLeg.getOrderType();
        // Maps the numeric id back to an index: 2 becomes 0 (Limit), 5 becomes 1 (Stop), and any
        // other id becomes 2 (Market). For example, id 1 gives index 2, and so does an
        // unrecognised id such as 7.
        orderType = 
        	(orderTypeId == 2) ? 0 : 
        		((orderTypeId == 5) ? 1 : 2);
        
        offsetTicks = prismStrategyLeg.getOffsetTicks();
        impliedPrices = prismStrategyLeg.getUsesImplied();
        legNumber = prismStrategyLeg.getLegNumber();
        traderAccount = prismStrategyLeg.getTraderAccount();
    }
    
    /**
     * Copies the values but not the template flags or the trader account, so traderAccount stays
     * null until setTraderAccount is called. The tradable is looked up again from tradableCode
     * instead of being taken from the source leg.
     */
    public TemplateLeg(TemplateLeg tLeg)
    {      	
    		isRestricted = false;
    		isRemovable = true;
    		
        buySell = tLeg.buySell;
        coldRecalc = tLeg.coldRecalc;
        // The copy keeps the source leg's dirty state rather than starting as changed.
        dirty = tLeg.dirty;
        hotRecalc = tLeg.hotRecalc;
        impliedPrices = tLeg.impliedPrices;
        offsetTicks = tLeg.offsetTicks;
        orderType = tLeg.orderType;
        priceRatio = tLeg.priceRatio;
        principal = tLeg.principal;
        roundingPref = tLeg.roundingPref;
        volumePro = tLeg.volumePro;
        volumeRatio = tLeg.volumeRatio;
        tradableCode = tLeg.tradableCode; 
        tradable = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(tradableCode);
        legNumber = tLeg.legNumber;
    }

    public int getLegNumber(){
    	return legNumber;
    }
    
    public void setLegNumber(int legNumber){
    	this.legNumber = legNumber;
    }    
    
    public boolean isRestricted() {
  		return isRestricted;
  	}

		public boolean isRemovable() {
			return isRemovable;
		}
    
    /**
     * Set up the default leg values
     */
    private void initialiseDefault()
    {
        principal = PrismConstants.DEFAULT_PRINCIPAL;
        buySell = BuySell.BUY;
        volumeRatio = 1;
        roundingPref = VolumeRounding.Default;
        priceRatio = 1.0;
        hotRecalc = 1;
        coldRecalc = 1;
        volumePro = 1;
        // Index 0 selects Limit, which createPrismStrategyLeg sends as id 2.
        orderType = 0;
        offsetTicks = 0;
        impliedPrices = PrismConstants.DEFAULT_IMPLIED;
    }

    public Tradable getTradable()
    {
        return tradable;
    }

    public Boolean getPrincipal()
    {
        return principal;
    }
    
    public void setPrincipal(Boolean principal)
    {
      //a bep strategy cannot be a shadow
      if(tradable instanceof BEPStrategy)
      {
        // Returns before the dirty flag is touched, so the call has no effect at all.
        return;
      }
        this.principal = principal;
        dirty = true;
    }

    public BuySell getBuySell()
    {
        return buySell;
    }

    public void setBuySell(BuySell buySell)
    {
        this.buySell = buySell;
        dirty = true;
    }

    public Integer getVolumeRatio()
    {
        return volumeRatio;
    }

    public void setVolumeRatio(Integer volumeRatio )
    {
        this.volumeRatio = volumeRatio;
        dirty = true;
    }

    public String getRoundingPref()
    { 
        // Returns the enum constant name, the same form that setRoundingPref accepts.
        return roundingPref.toString();
    }

    public void setRoundingPref(String roundingPref) 
    {
        // Enum.valueOf needs an exact constant name; any other string throws
        // IllegalArgumentException.
        this.roundingPref = VolumeRounding.valueOf(roundingPref);
        dirty = true;
    }

    public Double getPriceRatio()
    {
        return priceRatio;
    }

    public void setPriceRatio(Double priceRatio) 
    	throws IllegalArgumentException
    {
    	// Null is accepted. Any other value must lie between 0.01 and 100000 inclusive, so 0.005
    	// is rejected and 100000.0 is accepted.
    	if (priceRatio != null){
    		if (priceRatio>100000){
    			throw new IllegalArgumentException("Bad Price Ratio "+priceRatio);
    		}
    		if (priceRatio<0.01){
    			throw new IllegalArgumentException("Bad Price Ratio "+priceRatio);
    		}
    	}
    	
        this.priceRatio = priceRatio;
        dirty = true;
    }

    public Integer getHotRecalc()
    {
        return hotRecalc;
    }

    public void setHotRecalc(Integer hotRecalc)
    	throws IllegalArgumentException
    {
    	if (hotRecalc != null){
    		if (hotRecalc>Integer.MAX_VALUE){
    			throw new IllegalArgumentException("Bad Hot Recalc "+hotRecalc);
    		}
    		// Values below 1 are rejected. Null is stored, and createPrismStrategyLeg later sends
    		// it as 1.
    		if (hotRecalc<1){
    			throw new IllegalArgumentException("Bad Hot Recalc "+hotRecalc);
    		}
    	}
    	
        this.hotRecalc = hotRecalc;
        dirty = true;
    }

    public Integer getColdRecalc()
    {
        return coldRecalc;
    }

    public void setColdRecalc(Integer coldRecalc)
    	throws IllegalArgumentException
    {
    	if (coldRecalc != null){
    		if (coldRecalc>Integer.MAX_VALUE){
    			throw new IllegalArgumentException("Bad Cold Recalc "+coldRecalc);
    		}
    		// Same rule as the hot recalc: the minimum is 1, and null is sent as 1 on export.
    		if (coldRecalc<1){
    			throw new IllegalArgumentException("Bad Cold Recalc "+coldRecalc);
    		}
    	}
    	
    	this.coldRecalc = coldRecalc;
        dirty = true;
    }

    public Integer getVolumePro()
    {
        return volumePro;
    }

    public void setVolumePro(Integer volumePro)
    	throws IllegalArgumentException
    {
    	if (volumePro != null){
    		if (volumePro>Integer.MAX_VALUE){
    			throw new IllegalArgumentException("Bad Volume Pro "+volumePro);
    		}
    		// Values below 1 are rejected. Null is stored, but on export it becomes 0, unlike the
    		// recalc values, which become 1.
    		if (volumePro<1){
    			throw new IllegalArgumentException("Bad Volume Pro "+volumePro);
    		}
    	}
    	
        this.volumePro = volumePro;    
        dirty = true;
    }

    public String getOrderTypeString()
    {
        // Only valid while orderType stays in the range 0 to 2, which setOrderType and both
        // constructors keep.
        return ORDER_TYPE_STRINGS[orderType];
    }

    public int getOrderTypeIndex()
    {
        return orderType;
    }
    
    public int getOrderType()
    {
        return ORDER_TYPES[orderType];
    }

    public void setOrderType(String orderTypeStr)
    {
    	// Linear search by display name. A string that matches nothing, including null, leaves the
    	// order type and the dirty flag unchanged without any error. The names in
    	// PRINCIPAL_ORDER_TYPE_STRINGS and SHADOW_ORDER_TYPE_STRINGS all appear in this list.
    	for (int i =0;i<ORDER_TYPE_STRINGS.length;i++){
    		String oStr = ORDER_TYPE_STRINGS[i];
    		if (oStr.equals(orderTypeStr)){
    			orderType = i ;
    			dirty = true;
    			return ;
    		}
    	}
    }

    public Integer getOffsetTicks()
    {
        return offsetTicks;
    }

    public void setOffsetTicks(Integer offsetTicks)
    	throws IllegalArgumentException
    {
    	if (offsetTicks != null){
    		if (offsetTicks>Integer.MAX_VALUE){
    			throw new IllegalArgumentException("Bad Offset Ticks "+offsetTicks);
    		}
    		// The lower bound is -10 ticks, so -11 is rejected. Null is stored and sent as 0 on
    		// export.
    		if (offsetTicks<-10){
    			throw new IllegalArgumentException("Bad Offset Ticks "+offsetTicks);
    		}
    	}
    	
    	this.offsetTicks = offsetTicks;
        dirty = true;
    }

    public Boolean getImpliedPrices()
    {
        return impliedPrices;
    }

    public void setImpliedPrices(Boolean impliedPrices)
    {
        this.impliedPrices = impliedPrices;
        dirty = true;
    }

    public void setTraderAccount(TraderAccount account)
    {
        // Does not mark the leg dirty.
        traderAccount = account;
    }

    public TraderAccount getTraderAccount()
    {
        return traderAccount;
    }
    
    public PrismStrategyLeg createPrismStrategyLeg()
    { 
        // Builds a new PrismStrategyLeg on each call from the current field values, replacing null
        // recalc values with 1 and null offset and volume protection with 0.
        PrismStrategyLeg psl = new PrismStrategyLeg();
        psl.setTradable(this.tradable);
        psl.setTradableCode(this.tradable.getCode());
        // Any value other than BUY is sent as SELL. A null buySell throws a NullPointerException
        // when equals is called.
        psl.setBuySell(this.buySell.equals(BuySell.BUY) ? BuySell.BUY : BuySell.SELL); 
        psl.setColdZoneRecalc(coldRecalc==null ? 1:coldRecalc);
        psl.setHotZoneRecalc(hotRecalc==null ? 1:hotRecalc);
        psl.setIsPrincipal(this.principal);
        psl.setVolumeRatio(this.volumeRatio);
        // Converts the stored index to its id, for example index 1 (Stop) becomes 5.
        psl.setOrderType(ORDER_TYPES[orderType]);
        psl.setPriceRatio(this.priceRatio);
        // Rounding is sent as the enum constant name, not the enum value.
        psl.setRoundingPreference(this.roundingPref.toString());
        psl.setUsesImplied(this.impliedPrices);
        psl.setOffsetTicks(offsetTicks==null ? 0:offsetTicks);
        psl.setVolumeProtection(volumePro==null ? 0:volumePro);
        psl.setLegNumber(legNumber);
        psl.setTraderAccount(this.traderAccount);
        return psl;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public String toString()
    {
      // Prints one field per line. orderType appears as its index rather than the id, and
      // traderAccount is not included.
      String s = "TemplateLeg {";
      s += "   buySell:"+this.buySell+"\n";
      s += "   coldRecalc:"+this.coldRecalc+"\n";
      s += "   dirty:"+this.dirty+"\n";
      s += "   impliedPrices:"+this.impliedPrices+"\n";
      s += "   legNumber:"+legNumber+"\n";
      s += "   offsetTicks:"+this.offsetTicks+"\n";
      s += "   orderType:"+this.orderType+"\n";
      s += "   priceRatio:"+this.priceRatio+"\n";
      s += "   principal:"+this.principal+"\n";
      s += "   tradable:"+this.tradable+"\n";
      s += "   roundingPref:"+this.roundingPref+"\n";
      s += "   tradableCode:"+this.tradableCode+"\n";
      s += "   volumePro:"+this.volumePro+"\n";
      s += "   volumeRatio:"+this.volumeRatio+" }";
      return s;
    }
}

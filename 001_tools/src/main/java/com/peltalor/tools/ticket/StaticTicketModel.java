/*
 * Holds one process-wide set of trade ticket preferences and tells registered listeners when most
 * of them change. The preferences cover tab order, confirmation modes, single-ticket and
 * embedded-ticket layout, default prices and a few flags. Callers get the object through
 * getInstance, change values through setters, and listen through the
 * add/removePropertyChangeListener methods, which share one PropertyChangeSupport. Setters that
 * compare old and new values fire an event only on a real change; the setters for the details
 * flags, enter-key trading, clearing after trade and default prices fire nothing. saveState writes
 * every setting to a Preferences node and loadState reads them back under the same keys, storing
 * enums by ordinal.
 */
package com.peltalor.tools.ticket;

import com.peltalor.tools.ticket.TicketTool.ConfirmationMode;
import com.peltalor.tools.ticket.TicketTool.EmbeddedTicketPosition;
import com.peltalor.tools.ticket.TicketTool.TabValues;
import com.peltalor.util.PreferenceConfigurable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

public class StaticTicketModel implements PreferenceConfigurable {
	
 public static final String TAB_ORDER_PROPERTY = "tabOrder";   
 public static final String TRADE_CONFIRMATION_MODE_PROPERTY = "tradeConfirmationMode";
 public static final String AMEND_CONFIRMATION_MODE_PROPERTY = "amendConfirmationMode";
 public static final String SINGLE_TICKET_PROPERTY = "singleTicket";   
 public static final String EMBEDDED_TICKET_POSITION_PROPERTY = "embeddedTicketPosition";   
 public static final String MULTIPLE_ACCOUNT_PROPERTY = "multipleAccounts";   
 public static final String REMOTE_INACTIVE_PROPERTY = "remoteinactive";   
 
   
 public static final String SHOW_DETAILS_TRADE_CONFIRM = "showDetailsForTradeConfirm";
 public static final String SHOW_DETAILS_AMEND_CONFIRM = "showDetailsForAmendConfirm";
   public static final String ENABLE_CLOSE_YEST = "enableCloseYest";
   
   /**
    * These constants are persisted by ordinal in saveState and loadState, so reordering or
    * inserting constants changes what stored values mean; both the buy and the sell default start
    * at DEFAULT_TO_LAST.
    */
   public enum TicketPriceDefaults{
	   DEFAULT_TO_OFFER,
	   DEFAULT_TO_BID,
	   DEFAULT_TO_LAST
   }
   
   
	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static StaticTicketModel getInstance() {
		if (staticTicketModel == null) {
			staticTicketModel = new StaticTicketModel();
		}

		return(staticTicketModel);
	}
	
	/**
	 * Initial tab positions come from TabValues; if no key is stored, loadState keeps these
	 * current values.
	 */
	private int lotsTabOrder = TabValues.LOTS_TAB_VALUE.getValue();
	private int priceTabOrder = TabValues.PRICE_TAB_VALUE.getValue();
	private int accountTabOrder = TabValues.ACCOUNT_TAB_VALUE.getValue();
	private int protectTickMode = 0;
 	private ConfirmationMode tradeConfirmationMode;
  private boolean showDetailsForTradeConfirm;
  private boolean showDetailsForAmendConfirm;	
 	private ConfirmationMode amendConfirmationMode;
    private boolean singleTicket;
  	private boolean remoteInactive = true;
  	private boolean clearInactiveAfterTrade = true;
   private boolean multipleAccounts = false;
    private EmbeddedTicketPosition embeddedTicketPosition;
    private PropertyChangeSupport propertyChangeSupport;
    private boolean tradeOnEnterKey;
    private TicketPriceDefaults buyTicketDefaultPrice = TicketPriceDefaults.DEFAULT_TO_LAST;
    private TicketPriceDefaults sellTicketDefaultPrice = TicketPriceDefaults.DEFAULT_TO_LAST;
    private boolean enableCloseYest;

private static StaticTicketModel staticTicketModel;
	
	/**
	 * Both confirmation modes start as CONFIRM_TRADES_YES and the embedded position as
	 * EMBED_BOTTOM, so saveState can call ordinal() on them even before any load; the
	 * PropertyChangeSupport is created here, before any setter can fire.
	 */
	private StaticTicketModel() {
		tradeConfirmationMode = ConfirmationMode.CONFIRM_TRADES_YES;
		showDetailsForTradeConfirm = false;
		amendConfirmationMode = ConfirmationMode.CONFIRM_TRADES_YES;
		showDetailsForAmendConfirm = false;
		singleTicket = false;
        embeddedTicketPosition = EmbeddedTicketPosition.EMBED_BOTTOM;
        propertyChangeSupport = new PropertyChangeSupport(this);
        tradeOnEnterKey = false;
	}	

	/**
	 * All three tab-order setters fire under the same TAB_ORDER_PROPERTY name, so a listener
	 * learns only that some tab position changed and gets that field's old and new value; it must
	 * read the getters to know which field moved.
	 */
	public void setAccountTabOrder(int order) {
		if (accountTabOrder != order) {
			int oldTabOrder = accountTabOrder;
			accountTabOrder = order;
			propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, oldTabOrder, accountTabOrder);
		}
	}

	public void setLotsTabOrder(int order) {
		if (lotsTabOrder != order) {
			int oldTabOrder = lotsTabOrder;
			lotsTabOrder = order;
			propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, oldTabOrder, lotsTabOrder);
		}
	}

	public void setPriceTabOrder(int order) {
		if (priceTabOrder != order) {
			int oldTabOrder = priceTabOrder;
			priceTabOrder = order;
			propertyChangeSupport.firePropertyChange(TAB_ORDER_PROPERTY, oldTabOrder, priceTabOrder);
		}
	}
		
	public int getAccountTabOrder() {
		return(accountTabOrder);
	}

	public int getLotsTabOrder() {
		return(lotsTabOrder);
	}
	
	public int getPriceTabOrder() {
		return(priceTabOrder);
	}
		
	/**
	 * Enum constants are compared by identity; saveState calls ordinal() on this mode, so it must
	 * be non-null whenever state is saved.
	 */
	public void setTradeConfirmationMode(ConfirmationMode tradeConfirmationMode) {
		if (this.tradeConfirmationMode != tradeConfirmationMode) {
			ConfirmationMode oldTradeConfirmationMode = this.tradeConfirmationMode;
			this.tradeConfirmationMode = tradeConfirmationMode;
			propertyChangeSupport.firePropertyChange(TRADE_CONFIRMATION_MODE_PROPERTY, oldTradeConfirmationMode, tradeConfirmationMode);
		}
	}
	
	/**
	 * @return the showDetailsForTradeConfirm
	 */
	public boolean isShowDetailsForTradeConfirm() {
		return showDetailsForTradeConfirm;
	}

	/**
	 * @param showDetailsForTradeConfirm the showDetailsForTradeConfirm to set
	 */
	public void setShowDetailsForTradeConfirm(boolean showDetailsForTradeConfirm) {
		this.showDetailsForTradeConfirm = showDetailsForTradeConfirm;
	}

	/**
	 * @return the showDetailsForAmendConfirm
	 */
	public boolean isShowDetailsForAmendConfirm() {
		return showDetailsForAmendConfirm;
	}

	/**
	 * @param showDetailsForAmendConfirm the showDetailsForAmendConfirm to set
	 */
	public void setShowDetailsForAmendConfirm(boolean showDetailsForAmendConfirm) {
		this.showDetailsForAmendConfirm = showDetailsForAmendConfirm;
	}

	public int getProtectTickMode() {
		return(protectTickMode);
	}
	
	public ConfirmationMode getTradeConfirmationMode() {
		return(tradeConfirmationMode);
	}

	public void setAmendConfirmationMode(ConfirmationMode amendConfirmationMode) {
		if (this.amendConfirmationMode != amendConfirmationMode) {
			ConfirmationMode oldAmenConfirmationMode = this.amendConfirmationMode;
			this.amendConfirmationMode = amendConfirmationMode;
			propertyChangeSupport.firePropertyChange(AMEND_CONFIRMATION_MODE_PROPERTY, oldAmenConfirmationMode, amendConfirmationMode);
		}
	}

	public ConfirmationMode getAmendConfirmationMode() {
		return(amendConfirmationMode);
	}

	public void setSingleTicket(boolean singleTicket) {
        if (this.singleTicket != singleTicket) {
            boolean oldUseSingleTicket = this.singleTicket;
			this.singleTicket = singleTicket;
			propertyChangeSupport.firePropertyChange(SINGLE_TICKET_PROPERTY, oldUseSingleTicket, singleTicket);
		}
	}

    public void setTradeOnEnterKey( boolean tradeOnEnterKey ) {
        this.tradeOnEnterKey = tradeOnEnterKey;
    }
    
    public boolean isTradeOnEnterKey() {
        return tradeOnEnterKey;
    }

	public boolean isSingleTicket() {
		return(singleTicket);
	}
	
	public void setEmbeddedTicketPosition(EmbeddedTicketPosition embeddedTicketPosition) {
		if (this.embeddedTicketPosition != embeddedTicketPosition) {
			EmbeddedTicketPosition oldEmbeddedTicketPosition = this.embeddedTicketPosition;
			this.embeddedTicketPosition = embeddedTicketPosition;
			propertyChangeSupport.firePropertyChange(EMBEDDED_TICKET_POSITION_PROPERTY, oldEmbeddedTicketPosition, embeddedTicketPosition);
		}
	}
	
	public EmbeddedTicketPosition getEmbeddedTicketPosition() {
		return(embeddedTicketPosition);
	}
	
	/**
	 * Updates protectTickMode and fires under the literal name "protectOrderTickType", the same
	 * string used as its preference key, since no public constant exists for it.
	 */
	public void setProtectTickType(int protectTickMode) {
		if (this.protectTickMode != protectTickMode) {
			int oldProtectTickMode = this.protectTickMode;
			this.protectTickMode = protectTickMode;
			propertyChangeSupport.firePropertyChange("protectOrderTickType", oldProtectTickMode, this.protectTickMode);
		}
    }
	
	/**
	 * Starts true; a change fires REMOTE_INACTIVE_PROPERTY, whose value "remoteinactive" is also
	 * the preference key used in saveState.
	 */
	public void setRemoteInactive(boolean remoteInactive) {
		if (this.remoteInactive != remoteInactive) {
			boolean oldRemoteInactive = this.remoteInactive;
			this.remoteInactive = remoteInactive;
			propertyChangeSupport.firePropertyChange(REMOTE_INACTIVE_PROPERTY, oldRemoteInactive, remoteInactive);
		}
		
	}

	public boolean isRemoteInactive() {
		return(remoteInactive);
	}

	public boolean isClearInactiveAfterTrade() {
		return clearInactiveAfterTrade;
	}

	public void setClearInactiveAfterTrade(boolean clearInactiveAfterTrade) {
		this.clearInactiveAfterTrade = clearInactiveAfterTrade;
	}

    public void setMultipleAccounts(boolean multipleAccounts) {
        if (this.multipleAccounts != multipleAccounts) {
            boolean old = this.multipleAccounts;
            this.multipleAccounts = multipleAccounts;
            propertyChangeSupport.firePropertyChange(MULTIPLE_ACCOUNT_PROPERTY, old, multipleAccounts);
        }
    }

    public boolean isMultipleAccounts() {
        return(multipleAccounts);
    }

    /**
     * Listeners added here get events for every property; the overload that takes a name receives
     * only events fired under that name.
     */
    public void addPropertyChangeListener( PropertyChangeListener listener ) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void setBuyTicketDefaultPrice (TicketPriceDefaults buyTicketDefault) {
    	buyTicketDefaultPrice = buyTicketDefault;
    }
    
    public TicketPriceDefaults getBuyTicketDefaultPrice(){
    	return buyTicketDefaultPrice;
    }
    
    public void setSellTicketDefaultPrice(TicketPriceDefaults sellTicketDefault) {
    	sellTicketDefaultPrice = sellTicketDefault;
    }
    
    public TicketPriceDefaults getSellTicketDefaultPrice(){
    	return sellTicketDefaultPrice;
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(name, listener);
    }

    public boolean isEnableCloseYest() {
        return enableCloseYest;
    }

    public void setEnableCloseYest(boolean enableCloseYest) {
        if (this.enableCloseYest != enableCloseYest) {
            boolean oldValue = this.enableCloseYest;
            this.enableCloseYest = enableCloseYest;
            propertyChangeSupport.firePropertyChange(ENABLE_CLOSE_YEST, oldValue, enableCloseYest);
        }
    }

	/**
	 * Enum settings are written as ordinals, so each enum field must be non-null here or ordinal()
	 * throws; every key must match the one loadState reads.
	 */
	@Override
	public void saveState(Preferences node) {		
		node.putInt("accounttaborder", getAccountTabOrder());
		node.putInt("lotstaborder", getLotsTabOrder());
		node.putInt("pricetaborder", getPriceTabOrder());
		node.putInt("confirmtrades", getTradeConfirmationMode().ordinal());
		node.putBoolean("showDetailsForTradeConfirm", isShowDetailsForTradeConfirm());
		node.putInt("confirmamends", getAmendConfirmationMode().ordinal());
		node.putBoolean("showDetailsForAmendConfirm", isShowDetailsForAmendConfirm());
		node.putBoolean("single", isSingleTicket());
        node.putBoolean("tradeOnEnterKey", isTradeOnEnterKey());
		node.putInt("embeddedTicketPosition", getEmbeddedTicketPosition().ordinal());
		node.putBoolean("remoteinactive", remoteInactive);
		node.putBoolean("clearInactiveAfterTrade", clearInactiveAfterTrade);
		node.putInt("buyTicketDefaults", buyTicketDefaultPrice.ordinal());
		node.putInt("sellTicketDefaults", sellTicketDefaultPrice.ordinal());
		node.putBoolean("ticketSettingsMultipleAccounts", multipleAccounts);
		node.putInt("protectOrderTickType", protectTickMode);
		node.putBoolean("enableCloseYest", enableCloseYest);
		
	}

	/**
	 * Reading fires no events except for the embedded ticket position, which goes through its
	 * setter; listeners of other properties are not told about the values restored here.
	 */
	@Override
	public void loadState(Preferences node) {		
		accountTabOrder = node.getInt("accounttaborder", accountTabOrder);
		lotsTabOrder = node.getInt("lotstaborder", lotsTabOrder);
		priceTabOrder = node.getInt("pricetaborder", priceTabOrder);
		// A missing key keeps the current mode; a stored ordinal outside ConfirmationMode's range
		// makes the values() lookup throw ArrayIndexOutOfBoundsException.
		int confOrd = node.getInt("confirmtrades", tradeConfirmationMode.ordinal());
		tradeConfirmationMode = ConfirmationMode.values()[confOrd];
		// A missing key gives false here rather than the current value; remoteInactive (true),
		// clearInactiveAfterTrade, multipleAccounts, protectTickMode (0) and enableCloseYest
		// likewise use fixed fallbacks.
		showDetailsForTradeConfirm = node.getBoolean("showDetailsForTradeConfirm", false);
		confOrd = node.getInt("confirmamends", amendConfirmationMode.ordinal());
		amendConfirmationMode = ConfirmationMode.values()[confOrd];
		showDetailsForAmendConfirm = node.getBoolean("showDetailsForAmendConfirm", false);
		singleTicket = node.getBoolean("single", singleTicket);
        tradeOnEnterKey = node.getBoolean("tradeOnEnterKey", tradeOnEnterKey);
		int ticketPositionOrdinal = node.getInt("embeddedTicketPosition", getEmbeddedTicketPosition().ordinal());
		// Going through the setter fires EMBEDDED_TICKET_POSITION_PROPERTY only when the stored
		// position differs. For example, a current EMBED_BOTTOM with a different stored position
		// fires one event, and the same position fires none.
		setEmbeddedTicketPosition(EmbeddedTicketPosition.values()[ticketPositionOrdinal]);
		remoteInactive = node.getBoolean("remoteinactive", true);
		clearInactiveAfterTrade = node.getBoolean("clearInactiveAfterTrade", false);
		// Missing keys fall back to DEFAULT_TO_LAST rather than to the current field values.
		int buyDefaults = node.getInt("buyTicketDefaults", TicketPriceDefaults.DEFAULT_TO_LAST.ordinal());
		int sellDefaults = node.getInt("sellTicketDefaults", TicketPriceDefaults.DEFAULT_TO_LAST.ordinal());
		buyTicketDefaultPrice = TicketPriceDefaults.values()[buyDefaults];
		sellTicketDefaultPrice = TicketPriceDefaults.values()[sellDefaults];
		multipleAccounts = node.getBoolean("ticketSettingsMultipleAccounts", false);
		protectTickMode = node.getInt("protectOrderTickType", 0);
		enableCloseYest = node.getBoolean("enableCloseYest", false);
	}
	

}

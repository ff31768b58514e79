/*
 * Plugs the order-book window into the trading toolbar: it builds DOMWindow instances for each way
 * the tool can be opened and reports the tool's name, tooltip, button, trade initiators and
 * settings screens. It also keeps two user settings. The trading-disabled flag is pushed to the
 * registered EnableTradingListener objects whenever it is set, while the non-aggregated flag is
 * only stored and read back. Both flags are written to a Preferences node in saveState and
 * restored in loadState. Every activation path catches ManagedWindowException, logs it and posts a
 * warning to the user instead of passing it on.
 */
package com.peltalor.tools.dom;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferVolume;
import com.peltalor.util.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.apache.log4j.Logger;

/**
 * Dom trading tool.
 */
public class DOMTool extends AbstractTradingTool implements FloatableTool {

    private static final Logger logger = Logger.getLogger(DOMTool.class);
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

    public static final String NAME = "Dom";

    private ArrayList<SettingsScreen> settingsScreens;

    /**
     * Kept in registration order; ArrayList allows duplicates, so a listener added twice is
     * notified twice, and remove drops only one registration.
     */
    private List<EnableTradingListener> disableTradingListeners = new ArrayList<EnableTradingListener>(); 
    
    /**
     * Disable trading setting indicates if the DOM tool is able to trade or not.
     */
    private boolean disableTrading;
    
    /**
     * Stored, saved and loaded here only; changing it notifies no one.
     */
    private boolean isNonAggregated;
    
    /**
     * The trade initiators used by the DOM tool
     */
    private static TradeInitiator[] tradeInitiators =
            new TradeInitiator[]{
            DOMLeftClickOnBidAccum.INSTANCE,
            DOMLeftClickOnBidPrice.INSTANCE,
            DOMLeftClickOnBidVolume.INSTANCE,
            DOMLeftClickOnOfferAccum.INSTANCE,
            DOMLeftClickOnOfferPrice.INSTANCE,
            DOMLeftClickOnOfferVolume.INSTANCE,
            DOMRightClickOnBidAccum.INSTANCE,
            DOMRightClickOnBidPrice.INSTANCE,
            DOMRightClickOnBidVolume.INSTANCE,
            DOMRightClickOnOfferAccum.INSTANCE,
            DOMRightClickOnOfferPrice.INSTANCE,
            DOMRightClickOnOfferVolume.INSTANCE,
    }; 

    public DOMTool() {
        super(true, SessionContext.getSessionContext().isJTrader(), false);
    }

    public void setSession(Session session) {
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#isEnabled()
     */
    public boolean isEnabled() {
        // Asks the current session on every call, so the enabled state follows the session rather
        // than being cached.
        return SessionContext.getSessionContext().getSession().isFeatureSupported( 29 );
    }

    public String getDefinedWindowName() {
        return "DOM";
    }
    
    /**
     * Opens an empty window; unlike activate(Tradable), it does not add the window to a desktop.
     * It returns null if the constructor throws, and otherwise returns the window.
     */
    public ManagedWindow activate() {
    	DOMWindow dom = null;
        try {
			dom = new DOMWindow();
			dom.setVisible(true);
			dom.setDividerLocation(0.5);
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
		
        return dom;
    }

    public ManagedWindow activate(Tradable tradable) {
        DOMWindow dom = null;
        try {
			dom = new DOMWindow();
			dom.addTradable(tradable);
	        dom.setVisible(true);
	        dom.setDividerLocation(0.5);
	        // The window is added to whichever desktop is active at this moment.
	        Desktop active = DesktopController.getInstance().getActiveDesktop();
	        active.addWindow(dom);
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
        return dom;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.FloatableTool#floatTool(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.swingext.desktop.ManagedWindow)
     */
    public ManagedWindow floatTool(OrderHandler orderHandler,
            ManagedWindow parent) {
        
        // A reference on the shared handler is taken before the window is built.
        orderHandler.addRef();
        
        DOMWindow dom = null;
        try {
            dom = new DOMWindow(orderHandler);
			dom.setFloatingParent(parent);
	        dom.setVisible(true);
	        dom.setDividerLocation(0.5);
	        Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
	        // A window that already belongs to another desktop is moved to the active one;
	        // otherwise it is added to the active desktop.
	        if (dom.getDesktop() != null && !dom.getDesktop().equals(activeDesk)) {
	            DesktopController.getInstance().moveWindow(dom, activeDesk);
	        } else {
	        	activeDesk.addWindow(dom);
	        }
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
        return dom;
    }

    public ManagedWindow activate(TradingContext cxt) {
        
        Tradable tradable = cxt.getTradable();
        OrderHandler oh = cxt.getOrderHandler();
        
        // Falls back step by step: no tradable opens an empty window, and a tradable with no
        // handler goes through activate(Tradable); only when both are present does the window use
        // the context's handler.
        if (tradable == null) {
            return activate();
        }

        if (oh==null) {
            return activate(tradable);
        }
        
        DOMWindow dom = null;
        try {
			// This path does not add the window to a desktop.
			dom = new DOMWindow(oh, tradable);
			dom.addTradable(tradable);
	        dom.setVisible(true);
	        dom.setDividerLocation(0.5);
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
        
        return dom;     
    }
    
    public ManagedWindow activate(ArrayList tradables) {
        DOMWindow dom = null;
        try {
			dom = new DOMWindow();
			 // Only the first element is used, so the list must not be empty.
			 dom.addTradable((Tradable)tradables.get(0));
		        dom.setVisible(true);
		        dom.setDividerLocation(0.5); 
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
		
        return dom;     
    }

    public boolean isNonAggregated() {
        return isNonAggregated;
    }


    public void setNonAggregated(boolean isNonAggregated) {
        this.isNonAggregated = isNonAggregated;
    }


    public boolean isDisableTrading() {
        return disableTrading;
    }


    /**
     * Stores the flag and tells every listener the new value, even when it is unchanged.
     */
    public void setTradingDisabled(boolean disableTrading) {
        this.disableTrading = disableTrading;
        for (EnableTradingListener dtl : disableTradingListeners) {
            dtl.disableTrading(disableTrading);
        }
    }


    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#needsTradable()
     */
    public boolean needsTradable() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getToolName()
     */
    public String getToolName() {
        return NAME;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getTooltip()
     */
    public String getTooltip() {
        return bundle.getString( "DomTabTitle" );
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getSettingsMenu()
     */
    public JMenu getSettingsMenu() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getToolBarButton(com.peltalor.swingext.desktop.DesktopController)
     */
    public AbstractButton getToolBarButton(DesktopController desktopController) {
        return new TradingToolButton( this, bundle, desktopController );
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getTradeInitiators()
     */
    public TradeInitiator[] getTradeInitiators() {
        return tradeInitiators;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getColors()
     */
    public GUIColor[] getColors() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.TradingTool#getSettingsScreens()
     */
    public List<SettingsScreen> getSettingsScreens() {
        // Built once on first request and the same list is returned afterwards; the
        // trade-initiator screen comes first and the DOM screen second.
        if (settingsScreens==null) {
            settingsScreens =  new ArrayList<SettingsScreen>();
            settingsScreens.add(new TradeInitiatorSettingsScreen(this));
            settingsScreens.add(new DomSettingsScreen(this));
        }
        return settingsScreens;
    }

    public void addDisableTradingListener(EnableTradingListener enableTradingListener) {
        disableTradingListeners.add(enableTradingListener);
    }
    
    public void removeDisableTradingListener(EnableTradingListener enableTradingListener) {
        disableTradingListeners.remove(enableTradingListener);
    }
    
    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        // Missing keys default to false, and the key names must match those in saveState;
        // listeners are not notified when the values are loaded.
        disableTrading = node.getBoolean("DISABLE_TRADING", false);
        isNonAggregated = node.getBoolean("NON_AGGREGATED", false);
    }
    
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        node.putBoolean("DISABLE_TRADING", disableTrading);
        node.putBoolean("NON_AGGREGATED", isNonAggregated);
    }
    
    /**
     * Interface for objects representing themselves as listeners to the
     * trading setting on the DOM.
     */
    public interface EnableTradingListener {
        
        /**
         * Called to indicate that the trading setting has been changed.
         * @param tradingDisabled True if trading is disabled. False otherwise.
         */
        void disableTrading(final boolean tradingDisabled);
    }
}

/*
 * Adds the AssetAllocation tool to the toolbar and opens an AssetAllocationTicket when it is
 * activated. Before any window opens, isAssetAllocationTradeSupported checks session feature 46
 * and, for a given tradable, order type 49 on its exchange. A failed check shows a dialog and the
 * activate overload returns null. The ticket's own setTradable repeats the order type 49 test and
 * also refuses strategies, which this tool does not check. The context overload supplies the
 * ticket with the context's order handler or a new default one.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class AssetAllocationTool extends AbstractTradingTool {
    public static final String TOOL_NAME = "AssetAllocation";

    /**
     * Captured from the session context at construction and replaced by setSession. Only the
     * support check reads it; isEnabled queries the context directly.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Constructor for AssetAllocationTool.
     */
    public AssetAllocationTool() {
        super(true, false, false);
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.api.Tradable)
     */
    public ManagedWindow activate(Tradable t) {
        // A null tradable yields null without checks or dialogs.
        if (t != null && isAssetAllocationTradeSupported(t)) {
            AssetAllocationTicket mw = new AssetAllocationTicket();
            mw.setVisible(true);
            mw.addTradable(t);
            return mw;
        }
            
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(java.util.ArrayList)
     */
    public ManagedWindow activate(ArrayList tradables) {
        // Only the first element is activated. An empty list or a null first element returns null,
        // and a non-Tradable element fails the cast.
        if (!tradables.isEmpty() && tradables.get(0) != null) {
            return activate((Tradable) tradables.get(0));
        } else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.generalgui.ui.shared.TradingContext)
     */
    public ManagedWindow activate(TradingContext cxt) {
        // A context with no tradable passes null, so only feature 46 is tested.
        if (isAssetAllocationTradeSupported(cxt.getTradable())) {
            AssetAllocationTicket mw = new AssetAllocationTicket();
            mw.setVisible(true);
            OrderHandler orderHandler = cxt.getOrderHandler();
            // A missing handler is replaced by a default one holding the context's tradable, so
            // populate always gets a handler.
            if (orderHandler == null) {
                orderHandler = new DefaultOrderHandler();
                orderHandler.setSelectedTradable(cxt.getTradable());
            }
            mw.populate(orderHandler);
            return mw;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#needsTradable()
     */
    public boolean needsTradable() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getTradeInitiators()
     */
    public TradeInitiator[] getTradeInitiators() {
        return new TradeInitiator[0];
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getColors()
     */
    public GUIColor[] getColors() {
        return new GUIColor[0];
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#setSession(com.peltalor.api.Session)
     */
    public void setSession(Session session) {
        this.session = session;
    }
   
    /**
     * Determines whether this Tool is enabled.
     * @return True if the session support Asset Allocation.
     */
    public boolean isEnabled() {
        // Asks the session currently in the context for feature 46, independently of the session
        // field.
        return SessionContext.getSessionContext().getSession()
            .isFeatureSupported(46);
    }
    
    /**
     * Return true if this tool supported by session
     * @return see above
     */
    public boolean isToolSupported() {
        // Support depends solely on the context not being isJTrader.
        return (!SessionContext.getSessionContext().isJTrader());
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate()
     */
    public ManagedWindow activate() {
        // With null, only feature 46 is checked and the ticket opens with no tradable.
        if (isAssetAllocationTradeSupported(null)) {
            AssetAllocationTicket mw = new AssetAllocationTicket();
            mw.setVisible(true);
            return mw;
        }
            
        return null;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getToolName()
     */
    public String getToolName() {
        return TOOL_NAME;
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getTooltip()
     */
    public String getTooltip() {
        return bundle.getString("AssetAllocationToolTip");
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getSettingsMenu()
     */
    public JMenu getSettingsMenu() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getToolBarButton(com.peltalor.swingext.desktop.DesktopController)
     */
    public AbstractButton getToolBarButton(DesktopController cont) {
           return new TradingToolButton(this, bundle, cont);
    }
    
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }
    
    /**
     * Result is true unless a test fails. When feature 46 is missing, that dialog is shown and the
     * tradable is not examined, so one call shows at most one dialog.
     */
    private boolean isAssetAllocationTradeSupported(Tradable tradable) {
        Component parent;
        boolean isAssetAllocationSupported = true;
        if (!session.isFeatureSupported(46)) {
            parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            DialogPane.showMessageDialog(parent, bundle.getString("AssetAllocationUnsupportedFeature"),
                    bundle.getString("AssetAllocationUnsupportedFeatureTitle"), 1);
            isAssetAllocationSupported = false;
        }
        else {
            if (tradable != null) {
                // An exchange returning null for order type 49 is refused, and its name fills the
                // message pattern. This matches the test the ticket's setTradable applies.
                if (tradable.getExchange().getOrderType(49) == null) {
                    parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                    DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("AssetAllocationUnsupportedExchange"), tradable.getExchange().getName()),
                        bundle.getString("AssetAllocationUnsupportedExchangeTitle"), 1);
                    isAssetAllocationSupported = false;
                }
            }
        }
        
        return isAssetAllocationSupported;
    }
}

/*
 * Adds the Basis tool to the toolbar and opens a LiffeBasisTicket window when it is activated.
 * Every activate overload first runs isBasisTradeSupported. That check needs session feature 12
 * and, when a tradable is given, order type 43 on the tradable's exchange. Otherwise it shows a
 * dialog parented to the desktop's selected window and returns false, which makes the overload
 * return null. The list overload uses only the first element, and the context overload populates
 * the ticket with the context's order handler or a new default one.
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

public class BasisTool extends AbstractTradingTool {
    public static final String TOOL_NAME = "Basis";

    /**
     * Read from the session context when the tool is constructed and replaced via setSession. The
     * support check uses it, while isEnabled reads the context's session afresh.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Constructor for BasisTool.
     */
    public BasisTool() {
        super(true, false, false);
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.api.Tradable)
     */
    public ManagedWindow activate(Tradable t) {
        // A null tradable returns null before the support check runs, so no dialog appears.
        if (t != null && isBasisTradeSupported(t) ) {
            LiffeBasisTicket mw = new LiffeBasisTicket();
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
        // An empty list or a null first element returns null. Later elements are ignored, and a
        // first element that is not a Tradable fails the cast.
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
        // If the context carries no tradable, null goes to the check and only feature 12 is
        // tested.
        if (isBasisTradeSupported(cxt.getTradable()) ) {
            LiffeBasisTicket mw = new LiffeBasisTicket();
            mw.setVisible(true);
            OrderHandler orderHandler = cxt.getOrderHandler();
            // When the context has no order handler, a default one is made and given the context's
            // tradable before populate is called.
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
     * @return True if the session support Basis.
     */
    public boolean isEnabled() {
        // Feature 12 is asked of the session the context holds at call time, not of the session
        // field.
        return SessionContext.getSessionContext().getSession()
            .isFeatureSupported(12);
    }
    
    /**
     * Return true if this tool supported by session
     * @return see above
     */
    public boolean isToolSupported() {
        // Only the context's isJTrader flag decides support; no feature is consulted.
        return (!SessionContext.getSessionContext().isJTrader());
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate()
     */
    public ManagedWindow activate() {
        // Null restricts the check to feature 12, so the ticket opens with no tradable.
        if (isBasisTradeSupported(null)) {
            LiffeBasisTicket mw = new LiffeBasisTicket();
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
        return bundle.getString("BasisToolTip");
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
     * Starts at true. The feature test is made first, and if it fails the exchange is never looked
     * at, so at most one dialog is shown per call.
     */
    private boolean isBasisTradeSupported(Tradable tradable) {
        Component parent;
        boolean isBasisSupported = true;
        if (!session.isFeatureSupported(12)) {
            parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            DialogPane.showMessageDialog(parent, bundle.getString("BasisUnsupportedFeature"),
                    bundle.getString("BasisUnsupportedFeatureTitle"), 1);
            isBasisSupported = false;
        }
        else {
            if (tradable != null) {
                // If the tradable's exchange has no order type 43, the tradable is refused and the
                // exchange name is formatted into the message text.
                if (tradable.getExchange().getOrderType(43) == null) {
                    parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                    DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("BasisUnsupportedExchange"), tradable.getExchange().getName()),
                        bundle.getString("BasisUnsupportedExchangeTitle"), 1);
                    isBasisSupported = false;
                }
            }
        }
        
        return isBasisSupported;
    }
}

/*
 * Adds the AA tool to the toolbar and opens a LiffeAATicket window when it is activated. Each
 * activate overload first calls isAATradeSupported. That check requires session feature 13 and,
 * when a tradable is given, an exchange that provides order type 45. If the check fails, it shows
 * a dialog over the selected desktop window and the overload returns null. The list overload
 * forwards only its first element. The context overload hands the new ticket either the context's
 * order handler or a fresh default handler bound to the context's tradable.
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

public class AATool extends AbstractTradingTool {
    public static final String TOOL_NAME = "AA";

    /**
     * Taken from the session context when the tool is built and replaced by setSession. Only
     * isAATradeSupported reads this field; isEnabled asks the session context again on every call.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Constructor for AATool.
     */
    public AATool() {
        super(true, false, false);
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.api.Tradable)
     */
    public ManagedWindow activate(Tradable t) {
        // A null tradable returns null at once, with no support check and no dialog.
        if (t != null && isAATradeSupported(t)) {
            LiffeAATicket mw = new LiffeAATicket();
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
        // Only the first element counts. An empty list or a null first element gives null, and an
        // element that is not a Tradable fails the cast.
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
        // If the context holds no tradable, null is passed, so only the feature test runs and no
        // exchange is checked.
        if (isAATradeSupported(cxt.getTradable())) {
            LiffeAATicket mw = new LiffeAATicket();
            mw.setVisible(true);
            OrderHandler orderHandler = cxt.getOrderHandler();
            // If the context has no order handler, a default one is created and given the
            // context's tradable, so populate still receives that instrument.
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
     * @return True if the session support AA.
     */
    public boolean isEnabled() {
        // Reads feature 13 from the session the context holds now, which can differ from the
        // session field used by the activation check.
        return SessionContext.getSessionContext().getSession()
            .isFeatureSupported(13);
    }
    
    /**
     * Return true if this tool supported by session
     * @return see above
     */
    public boolean isToolSupported() {
        // Depends only on the context's isJTrader flag, not on any session feature.
        return (!SessionContext.getSessionContext().isJTrader());
    }

    /* (non-Javadoc)
     * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate()
     */
    public ManagedWindow activate() {
        // Passing null limits the check to feature 13, so the ticket opens with no tradable
        // chosen.
        if (isAATradeSupported(null)) {
            LiffeAATicket mw = new LiffeAATicket();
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
        return bundle.getString("AAToolTip");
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
     * Starts as true and turns false on the first failed test. The feature test runs first, so
     * when it fails the tradable's exchange is never consulted and exactly one dialog is shown.
     */
    private boolean isAATradeSupported(Tradable tradable) {
        Component parent;
        boolean isAASupported = true;
        if (!session.isFeatureSupported(13)) {
            parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            DialogPane.showMessageDialog(parent, bundle.getString("AAUnsupportedFeature"),
                    bundle.getString("AAUnsupportedFeatureTitle"), 1);
            isAASupported = false;
        }
        else {
            if (tradable != null) {
                // A null order type 45 from the tradable's exchange refuses the tradable. The
                // exchange name is formatted into the message, so for an exchange named E the user
                // sees the pattern filled with E.
                if (tradable.getExchange().getOrderType(45) == null) {
                    parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                    DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("AAUnsupportedExchange"), tradable.getExchange().getName()),
                        bundle.getString("AAUnsupportedExchangeTitle"), 1);
                    isAASupported = false;
                }
            }
        }
        
        return isAASupported;
    }
}

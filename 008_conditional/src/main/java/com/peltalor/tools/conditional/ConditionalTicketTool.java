/*
 * A toolbar trading tool entry for the conditional ticket. Each construction creates a new
 * CoOrderManager in a static field, replacing the manager shared by all instances. The tool is
 * supported unless the session context is JTrader. It reports itself disabled and needs no
 * tradable, and every activate overload returns null, so it opens no window. The tooltip and
 * button text come from the shared UI resource bundle.
 */
package com.peltalor.tools.conditional;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class ConditionalTicketTool extends AbstractTradingTool {
    public static final String TOOL_NAME = "ConditionalTicket";
    public static final String COPYRIGHT = "Copyright (c) Northwind Trading 2000-2005";

    private static Logger logger = Logger.getLogger(ConditionalTicketTool.class);

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Static, so all instances share it, and every constructor call reassigns it.
     */
    private static CoOrderManager orderManager;
    TradeInitiator[] tradeInitiators;
    private static ArrayList settingScreens;

    public ConditionalTicketTool() {

        super(true, true, false);
        orderManager = new CoOrderManager();
    }

    /**
     * Empty: the session passed in is ignored.
     */
    public void setSession(Session session) {

    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isToolSupported() {
        // Unsupported only when the current session context reports JTrader.
        return !SessionContext.getSessionContext().isJTrader();
    }

    public boolean needsTradable() {
        return false;
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public String getTooltip() {
        return bundle.getString("ConditionalTicketTip");
    }

    /**
     * Null here means the tool offers no settings menu.
     */
    public JMenu getSettingsMenu() {
        return null;
    }

    public AbstractButton getToolBarButton(DesktopController desktopController) {
        return new TradingToolButton(this, bundle, desktopController);
    }

    public TradeInitiator[] getTradeInitiators() {
        return tradeInitiators;
    }

    public com.peltalor.swingext.desktop.ManagedWindow activate() {
        return null;
    }
    
    /**
     * The context is ignored; it delegates to the no-argument activate and so returns null.
     */
    public com.peltalor.swingext.desktop.ManagedWindow activate(TradingContext ctxt){
    	return activate();
    }

    public com.peltalor.swingext.desktop.ManagedWindow activate(java.util.ArrayList arrayList) {
        return null;
    }

    public com.peltalor.swingext.desktop.ManagedWindow activate(Tradable tradable) {
        return null;
    }


    /**
     * Null means the tool contributes no colour settings.
     */
    public GUIColor[] getColors() {
        return null;
    }

    @Override
	public List<SettingsScreen>  getSettingsScreens() {
        return null;
    }
}

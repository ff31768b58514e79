/*
 * Adds an accounts window to the trading toolbar. It needs no tradable and offers no settings
 * menu, settings screens, colours or trade initiators. It keeps one lazily built AccountsFrame,
 * which activate reuses and brings forward on every call. Floating is allowed only when the tool
 * is enabled and the current session is not a JTrader one.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenu;

public class AccountsTool extends AbstractTradingTool implements TradingTool {

	public static final String COPYRIGHT = "Copyright (c) Northwind Software Co 2007";
	
	public static String TOOL_NAME = "Accounts";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private AccountsFrame accountsFrame;
	
	public AccountsTool() {
		super(false, false, false);
	}

	public void setSession(Session session) {
	}

	public Object[] getParams() {
		// Returns a two-element array: an empty Class array paired with an empty Object array, so
		// no types and no values are supplied.
		return new Object[] {new Class[0], new Object[0]};
	}

	public Object[] getParams(Tradable tradable) {
		return null;
	}

	public boolean needsTradable() {
		return false;
	}

	public String getToolName() {
		return "Accounts";
	}

	public String getTooltip() {
		return bundle.getString("AccountsTip");
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	public Object[] getParams(ArrayList tradables) {
		return null;
	}

	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	public GUIColor[] getColors() {
		return null;
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	public ManagedWindow activate(TradingContext tc) {
		// The frame is built only on first activation. Later calls reuse the same instance, and
		// its state, until setAccountsFrame replaces it.
		if(this.accountsFrame == null){
			accountsFrame = new AccountsFrame();			
		}
		// Showing, then de-iconifying, then moving to front brings a hidden or minimised frame
		// back on top of other windows.
		accountsFrame.setVisible(true);
		accountsFrame.setIconified(false);
		accountsFrame.moveToFront();
        return accountsFrame;
		
	}
	
	/**
	 * Setting null here makes the next activate build a fresh frame.
	 */
	public void setAccountsFrame(AccountsFrame newAccountsFrame){
		this.accountsFrame = newAccountsFrame;
	}
	
	/**
	 * @see TradingTool
	 */
    public boolean isFloatable() {
    	// Both checks must pass. isToolSupported reads the session context on each call, so the
    	// answer follows the current session.
    	return isEnabled() && isToolSupported();
    }
    
    /**
     * Not supported in JTrader sessions
     */
    public boolean isToolSupported() {
    	return !SessionContext.getSessionContext().isJTrader();
    }
}

/*
 * Adds a "Reports" tool to the trading toolbar that opens a report window. Every activate overload
 * ignores its argument and calls the no-argument activate, which builds, shows and returns a new
 * frame on each call. Availability follows the current session: the tool is enabled when the
 * session has reports requested. It is floatable only when it is also not running in the JTrader
 * context. It offers no trade initiators or colours, and returns null for its settings screens and
 * settings menu.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class ReportsTool extends AbstractTradingTool{
	public static final String COPYRIGHT ="Copyright (c) Example Vendor Ltd 2000-2005";
	private static Logger logger = Logger.getLogger(ReportsTool.class);


	public ReportsTool() {
		super(true, false);
	}
	
	/**
	 * The tradable, list and context overloads all discard their argument, so each opens the same
	 * unfiltered report window.
	 */
	public ManagedWindow activate(Tradable t) {
		return activate();
	}

	public ManagedWindow activate(ArrayList tradables) {
		return activate();
	}

	public ManagedWindow activate(TradingContext cxt) {
		return activate();
	}

	public boolean needsTradable() {
		return false;
	}

	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[0];
	}

	public GUIColor[] getColors() {
		return new GUIColor[0];
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}
	
	/**
	 * The session argument is ignored; isEnabled instead reads the session from the shared context
	 * on every call.
	 */
	public void setSession(Session session) {
		
	}
	
	public boolean isEnabled() {
		Session session = SessionContext.getSessionContext().getSession();
		return session.isReportsRequested();
	}

	public boolean isFloatable() {
		return isEnabled() && !SessionContext.getSessionContext().isJTrader();
	}

	/**
	 * A new frame is created on each call, so repeated activation opens separate windows.
	 */
	public ManagedWindow activate() {
		
		
		ReportFrame mw = new ReportFrame();
		mw.init(); // the frame builds its panel in init(): build it before the window is handed back
		mw.setVisible(true);
		
		return mw;
	}

	public String getToolName() {
		return "Reports";
	}

	public String getTooltip() {
		return "Reports";
	}

	public JMenu getSettingsMenu() {
		return null;
	}

}

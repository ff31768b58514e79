/*
 * Toolbar tool that opens BuySellTicket windows. Unlike the block tool, activation runs no feature
 * or exchange check. Availability is governed by isEnabled, which requires a non-JTrader session
 * that supports feature 0.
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
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class BuySellTool extends AbstractTradingTool {

	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";
	public static final String TOOL_NAME = "BuySell";

	public BuySellTool() {
		super(true, false, false);
	}

	public ManagedWindow activate(Tradable tradable) {

		// A null tradable returns null; otherwise the ticket is shown first and the tradable is
		// added afterwards.
		if (tradable == null) {
			return null;
		} else {
			BuySellTicket mw = new BuySellTicket();
			mw.setVisible(true);
			mw.addTradable(tradable);
			return mw;
		}
	}

	public ManagedWindow activate(ArrayList tradables) {
		// Only the first element matters: an empty list or a null first entry yields null.
		if (tradables.isEmpty() || tradables.get(0) == null) {
			return null;
		} else {
			return activate((Tradable) tradables.get(0));
		}
	}

	public ManagedWindow activate() {
		BuySellTicket mw = new BuySellTicket();
		mw.setVisible(true);
		return mw;
	}

	public ManagedWindow activate(TradingContext cxt) {
		// A context always opens a window. Only the context's single tradable is used, even when
		// it also holds a list of tradables.
		BuySellTicket mw = new BuySellTicket();
		mw.setVisible(true);
		OrderHandler orderHandler = cxt.getOrderHandler();
		// Without a handler in the context, a DefaultOrderHandler is created and pointed at the
		// context's tradable.
		if (orderHandler == null) {
			SessionContext.getSessionContext();
			orderHandler = new DefaultOrderHandler();
			orderHandler.setSelectedTradable(cxt.getTradable());
		}

		mw.populate(orderHandler);
		return mw;
	}

	public boolean needsTradable() {
		return false;
	}

	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[] {};
	}

	public GUIColor[] getColors() {
		return new GUIColor[] {};
	}

	/**
	 * The argument is ignored; isEnabled reads the session from SessionContext each time.
	 */
	public void setSession(Session session) {
	}

	public boolean isEnabled() {
		// JTrader sessions are always disabled, before the feature is even checked.
		if (SessionContext.getSessionContext().isJTrader()) {
			return false;
		}

		return SessionContext.getSessionContext().getSession().isFeatureSupported(0);
	}

	public boolean isToolSupported() {
		return !SessionContext.getSessionContext().isJTrader();
	}

	public String getToolName() {
		return TOOL_NAME;
	}

	public String getTooltip() {
		return bundle.getString("BuySellToolTip");
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	public AbstractButton getToolBarButton(DesktopController cont) {
		return new TradingToolButton(this, bundle, cont);
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

}

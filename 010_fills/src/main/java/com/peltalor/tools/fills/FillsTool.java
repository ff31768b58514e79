/*
 * Plugs the fills view into the trading toolbar and menus as a tool that needs no tradable. Every
 * activate overload ignores its argument and opens a new FillsWindow, which gets its data from the
 * session context, not from this tool.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * A tool to track Fills.
 * 
 */
public class FillsTool extends AbstractTradingTool {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Software Ltd 2000-2005";

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	TradeInitiator[] tradeInitiators;

	private static final String TOOLNAME = "Fills";

	/** Creates a new instance of FillsTool */
	public FillsTool() {
		super(false, true, false);
	}

	/**
	 * Left empty because the window fetches the session itself through SessionContext.
	 */
	public void setSession(Session session) {
	}
	
	public boolean isEnabled() {
		return true;
	}

	public boolean needsTradable() {
		return false;
	}

	public String getToolName() {
		return TOOLNAME;
	}

	public String getTooltip() {
		return bundle.getString("FillsTooltip");
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	public AbstractButton getToolBarButton(
			DesktopController controller) {
		return new TradingToolButton(this, bundle, controller);
	}

	public TradeInitiator[] getTradeInitiators() {
		return tradeInitiators;
	}

	/**
	 * Services the menu and toolbar requests to activate the tool.
	 */
	public ManagedWindow activate() {
		// Each call opens another window that requests its own fills list, and windows opened
		// earlier stay open.
		FillsWindow window = new FillsWindow(this);
		window.setVisible(true);
		return window;
	}

	public ManagedWindow activate(
			ArrayList objs) {
		// The list is ignored, and the call opens the same window as the no-argument call.
		return activate();
	}

	public ManagedWindow activate(
			Tradable tradable) {
		return activate();
	}

	/**
	 * Returns null, not an empty array, as getSettingsScreens and getSettingsMenu also do.
	 */
	public GUIColor[] getColors() {
		return null;
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	/**
	 * Only delegates, so the tool adds no state of its own to the saved preferences.
	 */
	public void saveState(Preferences theParent) throws BackingStoreException {
		super.saveState(theParent);
	}
	
	public void loadState(Preferences theParent) throws BackingStoreException {
		super.loadState(theParent);
	}

	public ManagedWindow activate(TradingContext context) {
		return activate();
	}


}

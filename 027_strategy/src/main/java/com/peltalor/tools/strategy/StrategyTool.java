/*
 * Provides the toolbar tool that opens one strategy window shared by every StrategyTool instance,
 * since the window is held in a static field. Each activate overload ends up in activate(), which
 * creates the window if needed and brings it forward, and then adds the given tradables to it. The
 * TradingContext variant also copies the context's order handler into the window and switches that
 * handler back to the session's default account. The tool persists a confirmation flag through
 * Preferences, and it supplies two strike colours and three settings screens.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

public class StrategyTool extends AbstractTradingTool {

	/**
	 * Value returned by getToolName.
	 */
	public static final String NAME = "StrategyManager";
	
	/**
	 * Preferences key for showConfirmation; loadState falls back to true when the key is absent.
	 */
	private static final String SHOW_CONFIRM_DIALOG = "showConfirmDialog";
	
	/**
	 * The strike background and foreground colours, each stored under its own key.
	 */
	private static final GUIColor COLOR_STRIKE_BG = new GUIColor("StrategyManager", "StrategyStrikeBg", GUIColors.COLOR_LIGHT_GREEN, "StrikeBgColor");
	private static final GUIColor COLOR_STRIKE_FG = new GUIColor("StrategyManager", "StrategyStrikeFg", Color.black, "StrikeFgColor");
	

	/**
	 * Returned directly by getColors, background first and then foreground.
	 */
	private static final GUIColor[] colors = {
		COLOR_STRIKE_BG,
		COLOR_STRIKE_FG
	};
	
	
	/**
	 * Static, so it is shared by all tool instances; it is set once, by setInstance or by the
	 * first activate, and nothing in this class clears it.
	 */
	private static StrategyWindow theOnlyInstance;
	
	/**
	 * Stays false until loadState runs, which sets it to true unless a stored value says
	 * otherwise.
	 */
	private boolean showConfirmation;
	
	
	/**
	 * Built on the first getSettingsScreens call and reused after that, so every caller gets the
	 * same list.
	 */
	private ArrayList<SettingsScreen> settingsScreens;
	
	
	
	public StrategyTool() {
			super(false, true, false);
	}
	
	
	/**
	 * Only the first window registered is kept; a later call with a different window is ignored.
	 */
	public static void setInstance(StrategyWindow sw) {
		if (theOnlyInstance == null) {
			theOnlyInstance = sw;
		}
	}
	
	
	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#activate()
	 */
	public StrategyWindow activate() {
		// The window is created on the first activation only; later activations reuse it.
		if (theOnlyInstance == null) {
			theOnlyInstance = new StrategyWindow();
		}
		// initAccount runs on every activation, and then the window is shown, de-iconified and
		// moved to the front, so a hidden or minimised window comes back.
		theOnlyInstance.initAccount();
		theOnlyInstance.setVisible(true);
		theOnlyInstance.setIconified(false);
		theOnlyInstance.moveToFront();  
		theOnlyInstance.requestFocus(); 
		
		return theOnlyInstance;
	}

	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#activate(com.peltalor.api.Tradable)
	 */
	public StrategyWindow activate(Tradable tradable) {
		// Wraps the single tradable in a one-element list so it takes the same path as the list
		// overload.
		ArrayList<Tradable> tradableList = new ArrayList<Tradable>();
		tradableList.add(tradable);
		
		return activate(tradableList);
	}

	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#activate(com.peltalor.generalgui.ui.shared.TradingContext)
	 */
	public StrategyWindow activate(TradingContext cxt) {
		// The context's single tradable goes in first, followed by its list; if both are null, the
		// window still opens and an empty list is added.
		ArrayList<Tradable> tradables = new ArrayList<Tradable>();
		if (cxt.getTradable() != null) {
			tradables.add(cxt.getTradable());
		}
		if (cxt.getTradables() != null) {
			tradables.addAll(cxt.getTradables());
		}
		
		StrategyWindow sw = activate(tradables);
		// The context's handler state is copied only when the context carries one; otherwise the
		// window keeps its own handler untouched.
		if (cxt.getOrderHandler() != null) {
			sw.getOrderHandler().copy(cxt.getOrderHandler());

			TraderAccount orderAccount = sw.getOrderHandler().getSelectedAccount();
			// In JTrader sessions the default account comes from the reference data manager;
			// otherwise it comes from the trader account group context.
			TraderAccount defaultAccount;
			if(SessionContext.getSessionContext().isJTrader()) {
				defaultAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
			} else {
				defaultAccount = SessionContext.getSessionContext().getTraderAccountGroupContext().getSelectedDefaultTraderAccount();
			}
			// The copied account is replaced only when both accounts are known and they differ; if
			// either one is null, the copied account stays.
			if(orderAccount != null && defaultAccount != null && !orderAccount.equals(defaultAccount)) {
				sw.getOrderHandler().setSelectedAccount(defaultAccount);
			}
		}
		
		return sw;
	}

	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#activate(java.util.ArrayList)
	 */
	public StrategyWindow activate(ArrayList tradableList) {
		// Creates or reuses the shared window and then adds the tradables, so the window is
		// already visible when they arrive.
		StrategyWindow sw = activate();
		sw.addTradables(tradableList);

		return sw;
	}

	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#needsTradable()
	 */
	public boolean needsTradable() {
		return false;
	}
	
	
	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#getTradeInitiators()
	 */
	public TradeInitiator[] getTradeInitiators() {
		return StrategyTemplateTradeInitiator.ALL;
	}

	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#getColors()
	 */
	public GUIColor[] getColors() {
		return colors;
	}
	
	
	public boolean isEnabled() {
        // Asked again on every call, so the result follows the current session.
        return SessionContext.getSessionContext().getSession().isFeatureSupported(9);
	}

	
	public String getToolName() {
		return NAME;
	}

	public String getTooltip() {
		return bundle.getString("StrategyManagerTabTip");
	}


	/* 
	 * @see com.peltalor.eetrader.ui.toolbar.ToolbarTool#getSettingsMenu()
	 */
	public JMenu getSettingsMenu() {
		return null;
	}


	/**
	 * Returns true if the StrategyManager pops up a confirmation dialog.
	 */
	public boolean isConfirmationOn() {
		return showConfirmation;
	}
	
	/**
	 * Sets whether or not the StrategyManager pops up a confirmation dialog.
	 * @param show
	 */
	public void setConfirmationOn(boolean show) {
		showConfirmation = show;
	}
	
	
	public List<SettingsScreen> getSettingsScreens() {
		// Created in this order: trade-initiator settings, colour settings, then strategy
		// settings.
		if (settingsScreens == null) {
			settingsScreens = new ArrayList<SettingsScreen>();
			settingsScreens.add(new TradeInitiatorSettingsScreen(this));
			settingsScreens.add(new ColorSettingsScreen(this));
			settingsScreens.add(new StrategySettingsScreen());
		} 

		return settingsScreens;
	}
	
	
	/* 
	 * @see com.peltalor.util.PreferenceConfigurable#saveState(java.util.prefs.Preferences)
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		// The superclass writes its state into the same node first; the confirmation flag is added
		// after it.
		super.saveState(node);

		node.putBoolean(SHOW_CONFIRM_DIALOG, showConfirmation);	
	}
	
	
	/* 
	 * @see com.peltalor.util.PreferenceConfigurable#loadState(java.util.prefs.Preferences)
	 */
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);

		showConfirmation = node.getBoolean(SHOW_CONFIRM_DIALOG, true);
	}
	
}

/*
 * Describes the options trading tool to the toolbar framework: its name, tooltip, four colour
 * settings, trade initiators and settings screens. Whether it is enabled depends on the current
 * session's feature support, and whether it is supported depends on the session context's JTrader
 * check. Each activate overload creates and shows a new OptionsFrame. On a ManagedWindowException
 * it logs the error, posts a warning to the user and returns null.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.tools.options.tradeinitiators.OptionsTradeInitiators;
import com.peltalor.util.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class OptionsTool extends AbstractTradingTool {
	
	private static final Logger logger = Logger.getLogger(OptionsTool.class);
	
	/**
	 * Group key shared by all four colour settings below.
	 */
	private static final String OPTIONS = "OptionsGroup"; //$NON-NLS-1$
	
	/** The name of this tool */
    public static final String NAME = "Options"; //$NON-NLS-1$
	
	public static final GUIColor COLOR_OPTIONS_BG = 
		new GUIColor(OPTIONS, 
				"OptionsScreenBgColor", 
				Color.white, "BgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final GUIColor COLOR_OPTIONS_FG = 
		new GUIColor(OPTIONS, 
				"OptionsScreenFgColor", 
				Color.black, "FgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final GUIColor COLOR_OPTIONS_STRIKE_BG = 
		new GUIColor(OPTIONS, 
				"OptionsScreenStrikeBgColor", 
				GUIColors.COLOR_LIGHT_GREEN, "StrikeBgColor"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final GUIColor COLOR_OPTIONS_STRIKE_FG = 
		new GUIColor(OPTIONS, 
				"OptionsScreenStrikeFgColor", 
				Color.black, "StrikeFgColor"); //$NON-NLS-1$ //$NON-NLS-2$

	
	/**
	 * Returned as is by getColors, in this order.
	 */
	static GUIColor[] colors = {
			COLOR_OPTIONS_BG, 
			COLOR_OPTIONS_FG,
			COLOR_OPTIONS_STRIKE_BG,
			COLOR_OPTIONS_STRIKE_FG
	};
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Static, so the list is built once and shared by every instance of the tool.
	 */
	private static ArrayList<SettingsScreen> settingScreens;
	
	public OptionsTool() {
		super(true, true, true);
	}
	
	/**
	 * Ignores the session; isEnabled reads the current session from SessionContext on each call
	 * instead.
	 */
	public void setSession(Session session) {
		
	}
	
	public boolean isEnabled() {
		
		 // 30 is the session feature flag for options
		 return SessionContext.getSessionContext().getSession().isFeatureSupported(30);
	}
	
	public boolean isToolSupported() {
		
		return !SessionContext.getSessionContext().isJTrader();
	}
	
	/**
	 * Needs both the session feature and support for the tool in this context.
	 */
	public boolean isFloatable() {

		return isEnabled() && isToolSupported();
	}	
		
	/**
	 * The tool can open with no tradable, as the no-argument activate does.
	 */
	public boolean needsTradable() {

		return false;
	}
		
	public String getToolName() {
		
		return NAME;
	}
	
	public String getTooltip() {
		
		return bundle.getString("OptionsTabTip");
	}
	
	public JMenu getSettingsMenu() {
		
		return null;
	}
	
	public String getDefinedWindowName() {
		
		return "OPTIONS";
	}
	
	public TradeInitiator[] getTradeInitiators() {
		
		return OptionsTradeInitiators.ALL;
	
	}

	/**
	 * mw stays null when the constructor throws, so callers must handle a null window.
	 */
	public ManagedWindow activate() {
		
		OptionsFrame mw = null;
		
		try {
			
			mw = new OptionsFrame();
            mw.setVisible(true);			
		}
		catch (ManagedWindowException e) {
			
			logger.error(e.getMessage());
	        MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
				
		return mw;
	}
	
	/**
	 * The tradables are added only after the frame is shown; if the frame cannot be created, none
	 * are added and null is returned.
	 */
	public ManagedWindow activate(ArrayList tradables) {
		
		OptionsFrame mw = null;
		
		try {
			
			mw = new OptionsFrame();
            mw.setVisible(true);
            mw.addTradables(tradables);
		}
		catch (ManagedWindowException e) {
			
			logger.error(e.getMessage());
	        MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
				
		return mw;
	}
	
	/**
	 * The tradable is given to the frame's constructor rather than added after the frame is shown.
	 */
	public ManagedWindow activate(Tradable t) {
		
		OptionsFrame mw = null;

		try {
			
			mw = new OptionsFrame(t);
            mw.setVisible(true);

		}			
		catch (ManagedWindowException e) {
			
			logger.error(e.getMessage());
	        MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);

		}

		return mw;
	}
	
    /**
     * activate() can return null when the frame cannot be created, and this method then
     * returns null. Commodities are added first, then the list of tradables, then the single
     * tradable.
     */
    public ManagedWindow activate(TradingContext cxt){
    	
    	OptionsFrame optionsFrame = (OptionsFrame) activate();
    	if (optionsFrame == null) return null;
    	
    	// Each part of the context is added only when it is non-null, so a context may supply any
    	// mix of commodities, tradables and a single tradable.
    	if (cxt.getCommodities() != null) optionsFrame.addCommodities(cxt.getCommodities());
    	if (cxt.getTradables() != null) optionsFrame.addTradables(cxt.getTradables());
    	if (cxt.getTradable() != null) optionsFrame.addTradable(cxt.getTradable());
    	
    	return optionsFrame;
    }

	public GUIColor[] getColors() {
		
		return colors;
	}

	/**
	 * Built on the first call, and the same list is returned afterwards. The screens are created
	 * with the instance that calls first.
	 */
	public List<SettingsScreen> getSettingsScreens() {
		
		if (settingScreens == null) {
		    
		    settingScreens  = new ArrayList<SettingsScreen>(2);		
		    settingScreens.add(new TradeInitiatorSettingsScreen(this));
		    settingScreens.add(new ColorSettingsScreen(this));
		}
		
		return settingScreens;
	}

}

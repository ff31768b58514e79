/*
 * Provides a list-ticker tool that opens ListTickerWindow instances and declares the foreground
 * and background colors users can set for each kind of ticker row. Every activate overload goes
 * through the no-argument activate, which builds a window bound to this tool and shows it. The
 * TradingContext overload then passes the context's commodities into that window one at a time.
 * Each color constant is built from the tool name, a settings key, a default color and a localized
 * label, and getColors returns them all as one array.
 */
package com.peltalor.tools.listticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.TickerTool;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * @description This class creates a list ticker based on the base ticker class
 */
public class ListTickerTool extends TickerTool {

	public static final String COPYRIGHT = "Copyright (c) Acme Software Ltd 2000-2005";

	public static final String TOOL_NAME = "ListTicker";

	/**
	 * The bundle must be declared above the color constants, because their initializers call
	 * bundle.getString and static fields are initialized in textual order; moved below them, it
	 * would still be null and class loading would fail.
	 */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/* Colors available */
	public static final GUIColor PROBABLY_BUY_BG_COLOR = new GUIColor(
			TOOL_NAME, "LTbuyColor", GUIColors.GLOBAL_BUY_BG, bundle
					.getString("SettingsBuyBg"));
	public static final GUIColor PROBABLY_BUY_FG_COLOR = new GUIColor(
			TOOL_NAME, "LTFGbuyColor", GUIColors.GLOBAL_BUY_FG, bundle
					.getString("SettingsBuyFg"));
	public static final GUIColor PROBABLY_SELL_BG_COLOR = new GUIColor(
			TOOL_NAME, "LTsellColor", GUIColors.GLOBAL_SELL_BG, bundle
					.getString("SettingsSellBg"));
	public static final GUIColor PROBABLY_SELL_FG_COLOR = new GUIColor(
			TOOL_NAME, "LTFGsellColor", GUIColors.GLOBAL_SELL_FG, bundle
					.getString("SettingsSellFg"));

	/**
	 * RFQ colors default to black on pink rather than inheriting the global buy and sell defaults
	 * used above.
	 */
	public static final GUIColor RFQ_BG_COLOR = new GUIColor(TOOL_NAME,
			"RFQBGColor", Color.PINK, bundle.getString("SettingsRfqBg"));
	public static final GUIColor RFQ_FG_COLOR = new GUIColor(TOOL_NAME,
			"RFQFGColor", Color.BLACK, bundle.getString("SettingsRfqFg"));

	public static final GUIColor RFQT_BG_COLOR = new GUIColor(TOOL_NAME,
			"RFQTradableBGColor", Color.PINK, bundle.getString("SettingsTradeRfqBg"));
	public static final GUIColor RFQT_FG_COLOR = new GUIColor(TOOL_NAME,
			"RFQTradableFGColor", Color.BLACK, bundle.getString("SettingsTradeRfqFg"));
	
	public static final GUIColor RFQI_BUY_BG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeBuyBGColor", Color.PINK, bundle.getString("SettingsBuyRfqBg"));
	public static final GUIColor RFQI_BUY_FG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeBuyFGColor", Color.BLACK, bundle.getString("SettingsBuyRfqFg"));
	
	public static final GUIColor RFQI_SELL_BG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeSellBGColor", Color.PINK, bundle.getString("SettingsSellRfqBg"));
	public static final GUIColor RFQI_SELL_FG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeSellFGColor", Color.BLACK, bundle.getString("SettingsSellRfqFg"));
	
	public static final GUIColor RFQI_BOTH_BG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeBothBGColor", Color.PINK, bundle.getString("SettingsBothRfqBg"));
	public static final GUIColor RFQI_BOTH_FG_COLOR = new GUIColor(TOOL_NAME,
			"RFQIndicativeBothFGColor", Color.BLACK, bundle.getString("SettingsBothRfqFg"));
	
	/**
	 * Strategy-created rows default to white text on black.
	 */
	public static final GUIColor STRATCREATED_BG_COLOR = new GUIColor(
			TOOL_NAME, "StratCreatedBGColor", Color.BLACK, bundle
					.getString("SettingsStrategyBg"));
	public static final GUIColor STRATCREATED_FG_COLOR = new GUIColor(
			TOOL_NAME, "StratCreatedFGColor", Color.WHITE, bundle
					.getString("SettingsStrategyFg"));

	/**
	 * EFP, EFS and block rows share the same white-on-magenta default, but each has its own key so
	 * they can be set apart.
	 */
	public static final GUIColor EFP_FG_COLOR = new GUIColor(TOOL_NAME,
			"EFP_FGColor", Color.WHITE, bundle.getString("EFP_Fg"));
	public static final GUIColor EFP_BG_COLOR = new GUIColor(TOOL_NAME,
			"EFP_BGColor", Color.MAGENTA, bundle.getString("EFP_Bg"));
	public static final GUIColor EFS_FG_COLOR = new GUIColor(TOOL_NAME,
			"EFS_FGColor", Color.WHITE, bundle.getString("EFS_Fg"));
	public static final GUIColor EFS_BG_COLOR = new GUIColor(TOOL_NAME,
			"EFS_BGColor", Color.MAGENTA, bundle.getString("EFS_Bg"));
	public static final GUIColor BLOCK_FG_COLOR = new GUIColor(TOOL_NAME,
			"BLOCK_FGColor", Color.WHITE, bundle.getString("BLOCK_Fg"));
	public static final GUIColor BLOCK_BG_COLOR = new GUIColor(TOOL_NAME,
			"BLOCK_BGColor", Color.MAGENTA, bundle.getString("BLOCK_Bg"));

	/**
	 * These 22 entries, each background followed by its foreground, are the colors the tool
	 * exposes; a new constant appears in settings only if it is added here.
	 */
	private static GUIColor[] COLORS = new GUIColor[] { PROBABLY_BUY_BG_COLOR,
			PROBABLY_BUY_FG_COLOR, PROBABLY_SELL_BG_COLOR,
			PROBABLY_SELL_FG_COLOR, RFQ_BG_COLOR, RFQ_FG_COLOR, RFQT_BG_COLOR,
			RFQT_FG_COLOR, RFQI_BUY_BG_COLOR, RFQI_BUY_FG_COLOR,
			RFQI_SELL_BG_COLOR, RFQI_SELL_FG_COLOR, RFQI_BOTH_BG_COLOR,
			RFQI_BOTH_FG_COLOR, STRATCREATED_BG_COLOR, STRATCREATED_FG_COLOR,
			EFP_BG_COLOR, EFP_FG_COLOR, EFS_BG_COLOR, EFS_FG_COLOR, BLOCK_BG_COLOR, BLOCK_FG_COLOR };

	/**
	 * Creates a new instance of ListTickerTool.
	 */
	public ListTickerTool() {
		super(true);
	}

    public String getToolName() {
        return TOOL_NAME;
    }

    public String getTooltip() {
        // The tooltip is looked up on every call; a missing key makes ResourceBundle throw
        // MissingResourceException.
        return  bundle.getString("ListTickerTabTip");
    }
	/**
	 * @description: activates the tool
	 * @return: ManagedWindow - the tool's window
	 */
	public ManagedWindow activate() {

		// A new window is created on each activation; earlier windows are not reused.
		ListTickerWindow delegate = new ListTickerWindow(this);

		delegate.setVisible(true);

		return delegate;
	}

	public ManagedWindow activate(ArrayList tradables) {

		// The cast holds only while activate() returns a ListTickerWindow; an override returning
		// another window type would throw ClassCastException here.
		ListTickerWindow window = (ListTickerWindow) activate();

		return window;
	}

	public ManagedWindow activate(Tradable tradable) {

		ListTickerWindow window = (ListTickerWindow) activate();

		return window;
	}

	public ManagedWindow activate(TradingContext cxt) {

		ListTickerWindow window = (ListTickerWindow) activate();

		// With a null or empty commodity collection, the window is still returned, already visible
		// but with no commodities added.
		if (cxt.getCommodities() == null || cxt.getCommodities().size() == 0)
			return window;

		// Raw iteration: every element must be a Commodity or the cast below throws.
		for (Iterator iter = cxt.getCommodities().iterator(); iter.hasNext();) {
			Commodity commodity = (Commodity) iter.next();

			// Commodities are added in the collection's iteration order, after the window is
			// already showing.
			window.addCommodity(commodity);
		}

		return window;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.generalgui.ui.ticker.TickerTool#getColors()
	 */
	public GUIColor[] getColors() {
		// The shared static array itself is returned, so a caller that changes an entry changes it
		// for every later call.
		return COLORS;
	}

}

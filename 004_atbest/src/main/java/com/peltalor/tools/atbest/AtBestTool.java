/*
 * Plugs the at-best view into the trading toolbar. It defines eight color settings in group
 * AtBestGroup (normal and implied, bid and offer, background and foreground), which AtBestLabel
 * reads and a color settings screen edits. activate opens an AtBestWindow from a TradingContext,
 * and floatTool opens one from an OrderHandler under a parent window; both add it to the active
 * desktop. The tool reports itself unsupported and disabled when the session context's isJTrader
 * returns true.
 */
package com.peltalor.tools.atbest;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

public class AtBestTool extends AbstractTradingTool implements FloatableTool
{
	/**
	 * The name getToolName reports.
	 */
	public static final String TOOL_NAME = "AtBest";
	
	private static final String AT_BEST_GROUP = "AtBestGroup";
	/**
	 * Each setting is built from the group, its own key, a default global color and a description
	 * key. Normal and implied colors share the same defaults, so the two kinds of order look alike
	 * until a user changes them.
	 */
	public static final GUIColor NORMAL_BID_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestBidBackground", GUIColors.GLOBAL_BUY_DULL, "BuyBgDesc");
	public static final GUIColor NORMAL_BID_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestBidForeground", GUIColors.GLOBAL_BUY_FG, "BuyFgDesc");
	public static final GUIColor NORMAL_OFFER_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestOfferBackground", GUIColors.GLOBAL_SELL_DULL, "SellBgDesc");
	public static final GUIColor NORMAL_OFFER_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestOfferForeground", GUIColors.GLOBAL_SELL_FG, "SellFgDesc");

	public static final GUIColor IMPLIED_BID_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedBidBackground", GUIColors.GLOBAL_BUY_DULL, "ImpliedBuyBgDesc");
	public static final GUIColor IMPLIED_BID_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedBidForeground", GUIColors.GLOBAL_BUY_FG, "ImpliedBuyFgDesc");
	public static final GUIColor IMPLIED_OFFER_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedOfferBackground", GUIColors.GLOBAL_SELL_DULL, "ImpliedSellBgDesc");
	public static final GUIColor IMPLIED_OFFER_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedOfferForeground", GUIColors.GLOBAL_SELL_FG, "ImpliedSellFgDesc");
	
	private ArrayList<SettingsScreen> settingsScreens;
	
	public AtBestTool()
	{
		super(true, false, false);
	}
	
	/**
	 * Unlike floatTool, this adds the window to the active desktop without calling
	 * setWindowVisible.
	 */
	public ManagedWindow activate(TradingContext cxt)
	{
		AtBestWindow result = new AtBestWindow(cxt);
		Desktop active = DesktopController.getInstance().getActiveDesktop();
		active.addWindow(result);
		return result;
	}
	
	/**
	 * The tool cannot be opened without a tradable.
	 */
	public boolean needsTradable()
	{
		return true;
	}
	
	/**
	 * Both this and isEnabled read the session context on each call, so their result follows the
	 * session rather than being fixed when the tool is created.
	 */
	public boolean isToolSupported()
	{
		return !SessionContext.getSessionContext().isJTrader();
	}
	
	public boolean isEnabled()
	{
		return !SessionContext.getSessionContext().isJTrader();
	}
	
	/**
	 * The tool offers no trade initiators.
	 */
	public TradeInitiator[] getTradeInitiators()
	{
		return new TradeInitiator[0];
	}
	
	/**
	 * A new array on each call, in this order: normal bid, normal offer, implied bid, implied
	 * offer, each as background then foreground.
	 */
	public GUIColor[] getColors()
	{
		return new GUIColor[]{
				NORMAL_BID_BACKGROUND ,
				NORMAL_BID_FOREGROUND ,
				NORMAL_OFFER_BACKGROUND ,
				NORMAL_OFFER_FOREGROUND ,
				IMPLIED_BID_BACKGROUND ,
				IMPLIED_BID_FOREGROUND ,
				IMPLIED_OFFER_BACKGROUND ,
				IMPLIED_OFFER_FOREGROUND};
	}

    public String getToolName()
    {
        return TOOL_NAME;
    }

    /**
     * No tooltip and no settings menu; settings are reached through getSettingsScreens.
     */
    public String getTooltip()
    {
        return null;
    }

    public JMenu getSettingsMenu()
    {
        return null;
    }

    /**
     * Built on the first call, then the same list is returned; its one screen edits the colors
     * from getColors.
     */
    public List<SettingsScreen> getSettingsScreens()
    {
        if (settingsScreens == null)
        {
            settingsScreens = new ArrayList<SettingsScreen>();
            settingsScreens.add(new ColorSettingsScreen(this));
        }
        return settingsScreens;
    }

    /**
     * The floating parent is set before the window joins the desktop, and the window is then shown
     * right away.
     */
    public ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent)
    {
        AtBestWindow result = new AtBestWindow(orderHandler);
        result.setFloatingParent(parent);
        Desktop active = DesktopController.getInstance().getActiveDesktop();
        active.addWindow(result);
        result.setWindowVisible(true);
        
        return result;
    }
}

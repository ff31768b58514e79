/*
 * Plugs the messages tool into the trading toolbar. It opens or re-shows a single MessagesWindow,
 * offers one settings screen, and saves and restores the four message-bar flags of MessagePoster.
 * The window is held in a static field that MessagesWindow's constructor also sets, so activate
 * builds a window only while that field is null and afterwards just brings the window back. The
 * flags are stored under a "messagepost" child node of the tool's preferences, after the base
 * class has saved or loaded its own state.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

public class MessageTool extends AbstractTradingTool
{
	public final static String TOOLNAME = "Message";
	static MessagesWindow theWindow;
	/**
	 * Filled once in the static block and shared by all instances, so every caller gets the same
	 * MessageSettingsScreen object.
	 */
	private final static List<SettingsScreen> SETTING_SCREENS = new LinkedList<SettingsScreen>();
	static
	{
		SETTING_SCREENS.add(new MessageSettingsScreen());
	}
	
	public MessageTool()
	{
		super(false, SessionContext.getSessionContext().isJTrader());
	}
	
	public ManagedWindow activate(TradingContext cxt)
	{
		// The first call builds the window. Later calls de-iconify, show and raise the existing
		// one.
		if(null == theWindow)
			theWindow = new MessagesWindow();
		theWindow.setIconified(false);
		theWindow.setVisible(true);
		theWindow.moveToFront();
		return theWindow;
	}
	
	public boolean needsTradable()
	{
		return false;
	}
	
	public TradeInitiator[] getTradeInitiators()
	{
		return new TradeInitiator[0];
	}
	
	public GUIColor[] getColors()
	{
		return new GUIColor[0];
	}
	
	public String getToolName()
	{
		return "Message";
	}
	
	public JMenu getSettingsMenu()
	{
		return null;
	}
	
	public List<SettingsScreen> getSettingsScreens()
	{
		return SETTING_SCREENS;
	}

	@Override
	public void saveState(Preferences prefsNode) throws BackingStoreException
	{
		super.saveState(prefsNode);
		prefsNode = prefsNode.node("messagepost");
		prefsNode.putBoolean("orders", MessagePoster.isOrdersShownInMessageBar());
		prefsNode.putBoolean("fills", MessagePoster.isFillsShownInMessageBar());
		prefsNode.putBoolean("rfq", MessagePoster.isRFQsShownInMessageBar());
		prefsNode.putBoolean("tag", MessagePoster.isTagAlertsShownInMessageBar());
	}

	@Override
	public void loadState(Preferences prefsNode) throws BackingStoreException
	{
		super.loadState(prefsNode);
		prefsNode = prefsNode.node("messagepost");
		// Each stored flag falls back to MessagePoster's current value, so a missing key leaves
		// that flag unchanged.
		MessagePoster.setOrdersShownInMessageBar(prefsNode.getBoolean("orders", MessagePoster.isOrdersShownInMessageBar()));
		MessagePoster.setFillsShownInMessageBar(prefsNode.getBoolean("fills", MessagePoster.isFillsShownInMessageBar()));
		MessagePoster.setRFQsShownInMessageBar(prefsNode.getBoolean("rfq", MessagePoster.isRFQsShownInMessageBar()));
		MessagePoster.setTagAlertsShownInMessageBar(prefsNode.getBoolean("tag", MessagePoster.isTagAlertsShownInMessageBar()));
	}
	
}

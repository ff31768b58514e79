/*
 * A toolbar and menu entry that opens a single chart window, offered only in demo mode or when the
 * session supports feature 23. The window reference is the tool's only state. activate and
 * floatTool return that window while it is set, and ChartsWindow.closed clears it through
 * inactivate, so a later call builds a new window.
 */
package com.peltalor.tools.charts;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.util.Message;
import com.peltalor.util.config.Config;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class ChartsTool extends AbstractTradingTool implements FloatableTool
{
	private static final Logger	logger		= Logger.getLogger(ChartsTool.class);
	public static final String	TOOL_NAME	= "Charts";
	/**
	 * Null means no window is open. While it is set, each activation returns this same window.
	 */
	private ChartsWindow chartWindow=null;

	public ChartsTool()
	{
		// The default instance appears in the menu and toolbar but cannot be launched with a
		// commodity.
		super(true, true, false);
	}

	public ChartsTool(boolean inMenu, boolean inToolbar, boolean canLaunchWithCommodity)
	{
		super(inMenu, inToolbar, canLaunchWithCommodity);
	}

	public ManagedWindow activate()
	{
		// An existing window is restored, raised and focused rather than a second one being
		// opened.
		if (chartWindow != null) {
			chartWindow.setIconified(false);
			chartWindow.moveToFront();
			chartWindow.requestFocus();
			return chartWindow;
		}
		try {
			chartWindow = new ChartsWindow();
			chartWindow.setVisible(true);
		}
		catch (ManagedWindowException e) {
			// When the ChartsWindow constructor throws, the field is never assigned, so the user
			// sees a warning and null is returned.
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
		return chartWindow;
	}
	
	/**
	 * Called from ChartsWindow.closed, so the next activation builds a fresh window instead of
	 * returning a closed one.
	 */
	public void inactivate(){
		chartWindow=null;
	}

	public ManagedWindow activate(TradingContext cxt)
	{
		return activate();
	}

	public boolean needsTradable()
	{
		return false;
	}

	public TradeInitiator[] getTradeInitiators()
	{
		return null;
	}

	public GUIColor[] getColors()
	{
		return null;
	}

	public boolean isEnabled()
	{
		return isChartsSupported();
	}

	public AbstractButton getToolBarButton(DesktopController desktopController)
	{
		TradingToolButton ttb = null;
		// No button is made when charts are unsupported, and callers then receive null.
		if (isChartsSupported()) {
			ttb = new TradingToolButton(this, bundle, desktopController);
		}
		return ttb;
	}

	public String getToolName()
	{
		return TOOL_NAME;
	}

	public String getTooltip()
	{
		return bundle.getString("ChartsTabTip");
	}

	public JMenu getSettingsMenu()
	{
		return null;
	}

	public List<SettingsScreen> getSettingsScreens()
	{
		ArrayList<SettingsScreen> screens = new ArrayList<SettingsScreen>();
		screens.add(new ChartsSettingsScreen());
		return screens;
	}

	public ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent)
	{
		if (chartWindow != null) {
			return chartWindow;
		}
		try {
			// The order handler's addRef is reached only when a new window is built, not when the
			// existing one is returned above.
			orderHandler.addRef();
			chartWindow = new ChartsWindow();
			chartWindow.setVisible(true);
			chartWindow.setFloatingParent(parent);
			// we want it on the current desktop
			Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
			// A window already on another desktop is moved to the active one. Otherwise, including
			// when it has no desktop yet, it is added to the active desktop.
			if (chartWindow.getDesktop() != null && !chartWindow.getDesktop().equals(activeDesk)){
				DesktopController.getInstance().moveWindow(chartWindow, activeDesk);
			}
			else {
				activeDesk.addWindow(chartWindow);
			}	
		}
		catch(ManagedWindowException e) {
			logger.error(e.getLocalizedMessage(), e);
			MessagePoster.userMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, null);
		}
			
		return chartWindow;
	}

	private boolean isChartsSupported()
	{
		// Demo mode decides alone; the session is consulted only outside it.
		return Config.isDemo()
				|| SessionContext.getSessionContext().getSession()
						.isFeatureSupported(23);
	}
}

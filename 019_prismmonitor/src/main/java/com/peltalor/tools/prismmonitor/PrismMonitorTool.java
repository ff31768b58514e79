/*
 * Registers the Prism Monitor as a trading tool that is offered only when the session supports
 * feature 4. On activation it opens a PrismMonitorWindow. The window reports its bounds here
 * whenever it moves or resizes. loadState and saveState carry those bounds through a Preferences
 * node, so the next window can open near the last one.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.util.Message;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

/**
 * Prism Monitor
 */
public class PrismMonitorTool extends AbstractTradingTool {
	
	public static final String TOOL_NAME = "PrismMonitor";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Buy and sell status colours for this tool, each falling back to its global colour; getColors
	 * still returns null.
	 */
	public static final GUIColor COLOR_STATUS_BUY_BG = new GUIColor(TOOL_NAME, "StatusBuyBgColor", GUIColors.GLOBAL_BUY_BG, "BuyBgDesc");
	public static final GUIColor COLOR_STATUS_BUY_FG = new GUIColor(TOOL_NAME, "StatusBuyFgColor", GUIColors.GLOBAL_BUY_FG, "BuyFgDesc");
	public static final GUIColor COLOR_STATUS_SELL_BG = new GUIColor(TOOL_NAME, "StatusSellBgColor", GUIColors.GLOBAL_SELL_BG, "SellBgDesc");
	public static final GUIColor COLOR_STATUS_SELL_FG = new GUIColor(TOOL_NAME, "StatusSellFgColor", GUIColors.GLOBAL_SELL_FG, "SellFgDesc");
	
	/**
	 * These are the preference keys for the saved bounds, and loadState restores the bounds only
	 * when all four keys are present.
	 */
	private static final String KEY_LAST_WINDOW_WIDTH = "lastWindowWidth";
	private static final String KEY_LAST_WINDOW_HEIGHT = "lastWindowHeight";
	private static final String KEY_LAST_WINDOW_LOCATION_X = "lastWindowLocationX";
	private static final String KEY_LAST_WINDOW_LOCATION_Y = "lastWindowLocationY";
	
	/**
	 * This stays null until bounds are loaded or the window reports them. While it is null,
	 * nothing is saved and the window opens at its default size.
	 */
	private Rectangle lastWindowBounds;
	
	public PrismMonitorTool() {
		super(true, false);
	}
	
	/**
	 * When the window refuses to open, for example because the tool is disabled, the reason is
	 * posted as a warning and null is returned.
	 */
	@Override
	public ManagedWindow activate(TradingContext cxt) {
		PrismMonitorWindow window = null;
		try {
			window = new PrismMonitorWindow();
        } catch (ManagedWindowException e) {
            MessagePoster.userMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, null);
        }
        return window;
	}

	@Override
    public boolean needsTradable() {
        return false;
    }
	
	@Override
	public TradeInitiator[] getTradeInitiators() {
        return null;
	}

	@Override
	public GUIColor[] getColors() {
		return null; 
	}

	@Override
	public String getToolName() {
		return TOOL_NAME;
	}

    public String getTooltip() {
        return bundle.getString("PrismMonitorTabTip");
    }

    @Override
    public JMenu getSettingsMenu() {
    	return null;
    }
    
	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}
	
	/**
	 * Asks the current session whether feature 4 is supported; isToolSupported and the window
	 * constructor both depend on this check.
	 */
	public boolean isEnabled() {
		return SessionContext.getSessionContext().getSession().isFeatureSupported(4);
	}
	
	@Override
	public boolean isToolSupported() {
		return isEnabled();
	}
	
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
		
		// A partial set of keys leaves any earlier bounds untouched, so the getInt defaults only
		// matter if a stored value cannot be read.
		List<String> keysList = Arrays.asList(node.keys());
		
		if (keysList.contains(KEY_LAST_WINDOW_LOCATION_X)
				&& keysList.contains(KEY_LAST_WINDOW_LOCATION_Y)
				&& keysList.contains(KEY_LAST_WINDOW_WIDTH)
				&& keysList.contains(KEY_LAST_WINDOW_HEIGHT)) {
			// Reuses the existing rectangle, which may be the very object the window last passed
			// in.
			if (lastWindowBounds == null) {
				lastWindowBounds = new Rectangle();
			}
			lastWindowBounds.x = node.getInt(KEY_LAST_WINDOW_LOCATION_X, 0);
			lastWindowBounds.y = node.getInt(KEY_LAST_WINDOW_LOCATION_Y, 0);
			lastWindowBounds.width = node.getInt(KEY_LAST_WINDOW_WIDTH, (int)PrismMonitorWindow.WINDOW_SIZE.getWidth());
			lastWindowBounds.height = node.getInt(KEY_LAST_WINDOW_HEIGHT, (int)PrismMonitorWindow.WINDOW_SIZE.getHeight());
		}
	}
	
	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		
		// With no known bounds, nothing is written and any stored values remain as they were.
		if (lastWindowBounds != null) {
			node.putInt(KEY_LAST_WINDOW_LOCATION_X, lastWindowBounds.x);
			node.putInt(KEY_LAST_WINDOW_LOCATION_Y, lastWindowBounds.y);
			node.putInt(KEY_LAST_WINDOW_WIDTH, lastWindowBounds.width);
			node.putInt(KEY_LAST_WINDOW_HEIGHT, lastWindowBounds.height);
		}
	}

	public Rectangle getLastWindowBounds() {
		return lastWindowBounds;
	}
	
	public void setLastWindowBounds(Rectangle bounds) {
		this.lastWindowBounds = bounds;
	}
	
}

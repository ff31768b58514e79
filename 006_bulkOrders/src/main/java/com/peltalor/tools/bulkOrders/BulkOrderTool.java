package com.peltalor.tools.bulkOrders;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 *
 * Class that extends the TradingTool class. This class is explicitly used to
 * allow the BulkOrderTool to be available to the user from the toolbar menu bar.
 *
 */
public class BulkOrderTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "BulkOrder";
	
	/**
	 * Session
	 */
	Session session;
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Default Constructor, Uses AbstractTradingTool 
	 *
	 */
	public BulkOrderTool() {
	// Whether this runs as JTrader is read from the session context once, at construction time.
	super(true,SessionContext.getSessionContext().isJTrader(),false);
	}
	
	/**
	 * Set the session to have access to the valid cls
	 * @param session the users session
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * The tool is only available if the session supports feature 33.
	 */
	@Override
    public boolean isEnabled() {
        // Checked against the current context session, not the session field set through
        // setSession.
        return SessionContext.getSessionContext().getSession().isFeatureSupported(33);
    }
	
	/**
	 * Display the Bulk Order Window.
	 */
	public ManagedWindow activate() {
		// A new window is created on every call; no earlier instance is reused.
		return new BulkOrderWindow();
	}
	
	/**
	 * Display the Bulk Order Window.
	 * @param t specified tradable. Inserts this tradable in the first row.
	 */
	public ManagedWindow activate(Tradable t) {
		BulkOrderWindow bow = new BulkOrderWindow();
		// Per the method comment, the given tradable is inserted in the first row of the new
		// window.
		bow.addTradable(t);
		return bow;
	}
	
	/**
	 * Display the Bulk Order window
	 * @param tradables
	 */
	public ManagedWindow activate(ArrayList tradables) {
		// The list is raw-typed, so its element type is not checked here.
		BulkOrderWindow bow = new BulkOrderWindow();
		bow.addTradables(tradables);
		return bow;
	}
	
	/**
	 * Return false. For toolbar button to work without a tradable.
	 */
	@Override
    public boolean needsTradable() {
        return false;
    }
	
	@Override
    public String getToolName() {
        return TOOL_NAME;
    }
	
	/**
	 * This tool provides no settings menu.
	 */
    public JMenu getSettingsMenu() {
       // Null means no settings menu; callers must allow for it.
       return null;
    }
	
	/**
	 * Returns a button for the Trading Tool Bar.
	 * @param cont
	 */
	@Override
	public AbstractButton getToolBarButton(DesktopController cont) {
		return new TradingToolButton(this, bundle, cont);
	}
	
	/**
	 * Return the tooltip for button of the tool
	 */
	@Override
    public String getTooltip() {
        return bundle.getString("BulkOrderTabTip");
    }

	@Override
    public TradeInitiator[] getTradeInitiators() {
        // Null, not an empty array, is returned here and by getColors and getSettingsScreens, so
        // callers must check for null.
        return null;
    }
	
    @Override
    public GUIColor[] getColors() {
        return null;
    }

	@Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

	@Override
    public ManagedWindow activate(TradingContext cxt) {
        // The trading context is ignored and an empty window is opened.
        return activate();
    }
}

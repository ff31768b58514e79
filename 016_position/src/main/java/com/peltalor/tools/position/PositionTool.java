/*
 * Toolbar entry for the position window. Each activate call builds a new PositionFrame, optionally
 * filtered to one or more tradables, and shows it. The tool also owns two user settings, a
 * local-currency display flag and a risk web report address. PositionsSettingsScreen reads and
 * writes them through the getters and setters, each setter announces the change through the
 * inherited propertyChangeSupport, and saveState/loadState persist both in a Preferences node
 * under fixed keys. The seven position colours are supplied to the colour settings screen.
 */
package com.peltalor.tools.position;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class PositionTool extends AbstractTradingTool {
    /**
     * Tool name. Not configuratble
     */
    public static final String TOOL_NAME = "Position";
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Group key shared by all seven GUIColor constants below. It is declared before them because
     * static fields initialise in textual order; placed after, the colours would receive null.
     */
    private static String POSITION = "PositionGroup";
    /**
     * Position background color.
     */
    public static final GUIColor COLOR_POSITION_BG = new GUIColor(POSITION, "PositionBgColor", Color.white, "BgDescPos");
    /**
     * Position alternating background color.
     */
    public static final GUIColor COLOR_POSITION_ALT_BG = new GUIColor(POSITION, "PositionAltBgColor", GUIColors.COLOR_LIGHT_YELLOW, "AltBgDescPos");
    /**
     * Position total row background color.
     */
    public static final GUIColor COLOR_POSITION_TOTAL_BG = new GUIColor(POSITION, "PositionTotalBgColor", Color.orange, "TotalBgDesc");
    /**
     * Position foreground color.
     */
    public static final GUIColor COLOR_POSITION_FG = new GUIColor(POSITION, "PositionFgColor", Color.black, "FgDescPos");
    /**
     * Position Fills background color.
     */
    public static final GUIColor COLOR_POSITION_FILL_BG = new GUIColor(POSITION, "PositionFillsBgColor", Color.white, "BgDescFills");
    /**
     * Position Fills alternating background color.
     */
    public static final GUIColor COLOR_POSITION_FILL_ALT_BG = new GUIColor(POSITION, "PositionFillsAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "AltBgDescFill");
    /**
     * Position Fills foreground color.
     */
    public static final GUIColor COLOR_POSITION_FILL_FG = new GUIColor(POSITION, "PositionFillsFgColor", Color.black, "FgDescFill");
    /**
     * Indicates if we have global range
     */
    private boolean isGlobalTrading = SessionContext.getSessionContext().getSession().isGlobalTrading();
    /**
     * getColors returns this same array instance. Order is background, alternate background, total
     * background, foreground, then the three fill colours.
     */
    private static GUIColor[] colors = {
            COLOR_POSITION_BG, COLOR_POSITION_ALT_BG, COLOR_POSITION_TOTAL_BG, COLOR_POSITION_FG,
            COLOR_POSITION_FILL_BG, COLOR_POSITION_FILL_ALT_BG, COLOR_POSITION_FILL_FG
    };

    /**
     * Default URL request prefix
     */
    public static final String URL_DEFAULT_PREFIX = "http://";
    public static final String URL_DEFAULT_HTTPS_PREFIX = "https://";

    /**
     * Indicates that local currency display is enabled
     */
    public static final String LOCAL_CURRENCY_ENABLED_KEY = "LOCAL_CURRENCY_ENABLED";

    /**
     * Indicate the persistence key to retrieve the URL of the risk web reports
     */
    public static final String RISK_WEB_REPORTS_URL = "RISK_WEB_REPORTS_URL";

    /**
     * The default value for the local currency settings
     */
    public static final boolean DEFAULT_LOCAL_CURRENCY_ENABLED = false;


    /**
     * Variable to store whether local currency display is enabled
     */
    private boolean localCurrencyEnabled = DEFAULT_LOCAL_CURRENCY_ENABLED;

    /**
     * Variable to store the current risk web reports url
     */
    private String riskWebReprotsUrl = URL_DEFAULT_PREFIX;


    // Property change event fired when the local currency toggle is triggered
    public static final String LOCAL_CURRENCY_PROPERTY_CHANGE = "LOCAL_CURRENCY_PROPERTY_CHANGE";
    /**
     * Property name fired by setRiskWebReprotsUrl; listeners receive the old and new address
     * strings.
     */
    public static final String RISK_WEB_REPORT_PROPERTY_CHANGE = "RISK_WEB_REPORT_PROPERTY_CHANGE";


    /**
     * Collection of module SettingsScreens
     */
    private static ArrayList<SettingsScreen> settingsScreens;


    /**
     * Create a new instance of this tool.
     */
    public PositionTool() {
        super(false, true, false);
    }

    public void setSession(Session s) {
    }

    public boolean isEnabled() {
        return true;
    }
    /**
     * Supported unless SessionContext.isJTrader() is true; this result also decides isFloatable.
     */
    public boolean isToolSupported() {
    	SessionContext context = SessionContext.getSessionContext();
    	return !context.isJTrader();
    }

    public boolean isFloatable() {
        // isEnabled always returns true, so this reduces to isToolSupported.
        return isEnabled() && isToolSupported();
    }

    public Object[] getParams() {
        // A two-element array holding an empty Class array and an empty Object array; the tradable
        // overloads below return null instead.
        return new Object[]{new Class[]{}, new Object[]{}};
    }

    public Object[] getParams(Tradable t) {
    	return null;
    }

    public Object[] getParams(ArrayList tradables) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean needsTradable() {
    	return false;
    }

    /**
     * {@inheritDoc}
     */
    public String getToolName() {
        return TOOL_NAME;
    }

    /**
     * {@inheritDoc}
     */
    public String getTooltip() {
        return bundle.getString("PositionTabTip");
    }

    /**
     * {@inheritDoc}
     */
    public JMenu getSettingsMenu() {
        return null;
    }

    public AbstractButton getToolBarButton(DesktopController owner) {
        return new TradingToolButton(this, bundle, owner);
    }

    public String getDefinedWindowName() {
        return "POSITION";
    }

    public TradeInitiator[] getTradeInitiators() {
        return null;
    }

    public ManagedWindow activate() {
        // A new frame is created on every call, so repeated activations open separate windows
        // rather than reusing one.
        ManagedWindow pos = (ManagedWindow) new PositionFrame();
        pos.setWindowVisible(true);

        return pos;
    }

    public ManagedWindow activate(Tradable t) {
        PositionFrame pos = new PositionFrame();
        // The filter is applied before the window becomes visible, so the frame is already
        // filtered on its first display.
        pos.filterOnTradable(t);
        pos.setWindowVisible(true);

        return (ManagedWindow) pos;
    }

    public ManagedWindow activate(ArrayList tradables) {
        PositionFrame pos = new PositionFrame();
        pos.filterOnTradables(tradables);
        pos.setWindowVisible(true);

        return (ManagedWindow) pos;
    }

    /**
     * {@inheritDoc}
     */
    public GUIColor[] getColors() {
        return colors;
    }

    public List<SettingsScreen> getSettingsScreens() {
        // Built lazily, once for the whole class, because the list is static. Every PositionTool
        // instance gets this same list, and its screens stay bound to whichever instance called
        // first.
        if (settingsScreens == null) {

            settingsScreens = new ArrayList<SettingsScreen>();
            settingsScreens.add(new ColorSettingsScreen(this));
            settingsScreens.add(new PositionsSettingsScreen(this));

        }
        return settingsScreens;
    }

    public ManagedWindow activate(TradingContext cxt) {
        // The trading context is ignored; this opens the same unfiltered window as activate().
        return activate();
    }


    /**
     * Returns whether local currency display is enabled or not
     *
     * @return true if local currency display is enable, false otherwise
     */
    public boolean isLocalCurrencyEnabled() {
        return localCurrencyEnabled;
    }


    /**
     * Returns whether the risk web report is valid
     */
    public boolean isRiskWebReportValid() {
        boolean isValid = true;
        boolean isGlobalRange = isGlobalTrading;

        if (riskWebReprotsUrl == null || riskWebReprotsUrl.trim().length() == 0
                || URL_DEFAULT_PREFIX.equalsIgnoreCase(riskWebReprotsUrl)
                || URL_DEFAULT_HTTPS_PREFIX.equalsIgnoreCase(riskWebReprotsUrl)) {
            isValid = false;
        }

        return isGlobalRange && isValid;
    }

    /**
     * set the local currency enabled indicator
     *
     * @param localCurrencyEnabled indicator
     */
    public void setLocalCurrencyEnabled(boolean localCurrencyEnabled) {
        // The old value is captured before assignment so the event carries both values.
        // PropertyChangeSupport sends nothing when old and new are equal, and no event is
        // attempted while propertyChangeSupport is null.
        boolean oldValue = this.localCurrencyEnabled;
        this.localCurrencyEnabled = localCurrencyEnabled;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(LOCAL_CURRENCY_PROPERTY_CHANGE, oldValue, localCurrencyEnabled);
        }
    }


    public void setRiskWebReprotsUrl(String riskWebReprotsUrl) {
        // Same pattern as the local-currency setter. The address is stored without checks; its
        // validity is judged only later, by isRiskWebReportValid.
        String oldValue = this.riskWebReprotsUrl;
        this.riskWebReprotsUrl = riskWebReprotsUrl;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(RISK_WEB_REPORT_PROPERTY_CHANGE, oldValue, riskWebReprotsUrl);
        }
    }


    /**
     * Returns the current risk web reports url
     *
     * @return the current risk web reports url
     */
    public String getRiskWebReprotsUrl() {
        return riskWebReprotsUrl;
    }


    /**
     * {@inheritDoc}
     */
    public void saveState(Preferences node) throws BackingStoreException {
        // Superclass state is written first, then both values as text under their keys, in the
        // form loadState expects.
        super.saveState(node);
        node.put(LOCAL_CURRENCY_ENABLED_KEY, String.valueOf(localCurrencyEnabled));
        node.put(RISK_WEB_REPORTS_URL, String.valueOf(riskWebReprotsUrl));
    }

    /**
     * {@inheritDoc}
     */
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        String localCurrencyEnabledString = node.get(LOCAL_CURRENCY_ENABLED_KEY, "false");
        // A missing key falls back to "false", and any stored text other than "true" (in any case)
        // turns the flag off. Fields are assigned directly, so loading fires no property change
        // events.
        localCurrencyEnabled = (localCurrencyEnabledString.equalsIgnoreCase("true")) ? true : false;

        riskWebReprotsUrl = node.get(RISK_WEB_REPORTS_URL, URL_DEFAULT_PREFIX);
    }

}

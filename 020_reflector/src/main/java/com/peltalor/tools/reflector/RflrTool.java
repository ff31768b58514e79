/*
 * Keeps the settings for a toolbar trading tool and opens its windows, each an RflrWindow built in
 * one of the activate overloads or in floatTool. Settings live in per-instance fields that start
 * from the DEFAULT_* constants and are written to, and read back from, a "reflector" child
 * Preferences node by saveState and loadState. Some setters report changes through
 * getPropertyChangeSupport under fixed property names. Other setters only store the value, and
 * fireEnableControlsChanged or fireDomEnableControlsChanged send a separate signal. Colors, trade
 * initiators and the settings screens are static, so every instance of the tool shares them.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.reflector.tradeinitiators.BidDimeTradeInitiator;
import com.peltalor.tools.reflector.tradeinitiators.DOMELeftClickOnBid;
import com.peltalor.tools.reflector.tradeinitiators.DOMELeftClickOnOffer;
import com.peltalor.tools.reflector.tradeinitiators.DOMERightClickOnBid;
import com.peltalor.tools.reflector.tradeinitiators.DOMERightClickOnOffer;
import com.peltalor.tools.reflector.tradeinitiators.OfferDimeTradeInitiator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class RflrTool extends AbstractTradingTool implements FloatableTool {
    /**
     * Serves as both the Preferences key and the property-change name for insideMarketStyle, in
     * saveState, loadState and setInsideMarketStyle.
     */
    public static final String INSIDE_MARKET_STYLE = "insidemarketstyle";

    /**
     * Returned by getToolName and passed as the first argument of every GUIColor below.
     */
    final static String TOOL_NAME = "Reflector";
    /**
     * Loaded once at class initialisation. It supplies the tooltip text and the display text of
     * TradeAction constants, so a missing bundle makes loading this class fail.
     */
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Each default is both the field's starting value and the fallback that loadState uses when
     * its key is absent.
     */
    public static final int DEFAULT_FLASH_INTERVAL = 100;
    public static final int DEFAULT_NUMBER_OF_FLASHES = 3;
    public static final int DEFAULT_MAX_ROWS_IN_TICKER = 0;

    /**
     * Allowed inside-market indicator sizes. setInsideMarketIndicatorSize stores any int without
     * checking it against this range.
     */
    public static final int LARGE_INSIDE_MARKET_INDICATOR = 3;
    public static final int MEDIUM_INSIDE_MARKET_INDICATOR = 2;
    public static final int SMALL_INSIDE_MARKET_INDICATOR = 1;
    public static final int DEFAULT_INSIDE_MKT_SIZE = 2;

    private int insideMarketIndicatorSize = DEFAULT_INSIDE_MKT_SIZE;

    /**
     * These are not final, so reassigning one changes the starting value of later instances and
     * the fallback in later loadState calls.
     */
    public static boolean DEFAULT_HOLD_CONTROL_ENABLED = true;
    public static boolean DEFAULT_CHANGE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_LOTS_KEYPAD_ENABLED = false;
    public static boolean DEFAULT_FLATTEN_CONTROL_ENABLED = true;
    public static boolean DEFAULT_REVERSE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_RESET_CONTROL_ENABLED = true;
    public static boolean DEFAULT_TICK_SIZE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_GOTO_CONTROL_ENABLED = true;
    public static boolean DEFAULT_ACCOUNT_CONTROL_ENABLED = true;
    public static boolean DEFAULT_REFERENCE_CONTROL_ENABLED = false;
    public static boolean DEFAULT_DOME_CONFIG_ENABLED = false;
    public static boolean DEFAULT_IOP_CENTERING_ENABLED = false;
    public static boolean DEFAULT_REVERSE_SCROLL_DIRECTION_ENABLED = true;
    public static boolean DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED = false;

    /**
     * Keys inside the "reflector" node. Renaming one makes loadState miss the value saved under
     * the old key and fall back to the default.
     */
    private static final String ENABLE_HOLD_CONTROL = "ENABLE_HOLD_CONTROL";
    private static final String ENABLE_LOTS_KEYPAD = "ENABLE_LOTS_KEYPAD";
    private static final String ENABLE_FLATTEN_CONTROL = "ENABLE_FLATTEN_CONTROL";
    private static final String ENABLE_REVERSE_CONTROL = "ENABLE_REVERSE_CONTROL";
    private static final String ENABLE_RESET_CONTROL = "ENABLE_RESET_CONTROL";
    private static final String ENABLE_TICK_SIZE_CONTROL = "ENABLE_TICK_SIZE_CONTROL";
    private static final String ENABLE_GOTO_CONTROL = "ENABLE_GOTO_CONTROL";
    private static final String ENABLE_ACCOUNT_CONTROL = "ENABLE_ACCOUNT_CONTROL";
    private static final String ENABLE_REFERENCE = "ENABLE_REFERENCE";
    private static final String ENABLE_DOME_CONTROL = "ENABLE_DOME_CONTROL";
    private static final String ENABLE_IOP_CENTERING_CONTROL = "ENABLE_IOP_CENTERING_CONTROL";
    private static final String ENABLE_INDICATE_OUTSIDE_ORDERS = "ENABLE_INDICATE_OUTSIDE_ORDERS";

    /**
     * Keys under which the reverse and flatten TradeAction values are stored by enum name.
     */
    private static final String REVERSE_ACTION = "REVERSE_ACTION";
    private static final String FLATTEN_ACTION = "FLATTEN_ACTION";

    /**
     * Property names used only as signals by fireEnableControlsChanged and
     * fireDomEnableControlsChanged.
     */
    public static final String ENABLE_CONTROL_PROPERTY_CHANGE = "ENABLE_CONTROL_PROPERTY_CHANGE";
    public static final String ENABLE_DOM_CONTROL_PROPERTY_CHANGE = "ENABLE_DOM_CONTROL_PROPERTY_CHANGE";

    /**
     * Volume amend methods are stored as plain ints in the VOLUMEAMEND key, and loadState falls
     * back to FIFO_AMEND.
     */
    public final static int SPLIT_AMEND = 3;
    public final static int VOLUME_AMEND = 2;
    public final static int FIFO_AMEND = 1;
    public final static int DEFAULT_AMEND = FIFO_AMEND;
    private int volumeAmendMethod = FIFO_AMEND;

    public static final int DEFAULT_COMPACT_WIDTH = 320;
    public static final int DEFAULT_COMPACT_HEIGHT = 500;
    /**
     * When IS_4K_DISPLAY is true, the default large size doubles to 750 x 1350 instead of 375 x
     * 675.
     */
    public static final int DEFAULT_LARGE_WIDTH = (IS_4K_DISPLAY) ? (375 * 2) : 375;
    public static final int DEFAULT_LARGE_HEIGHT = (IS_4K_DISPLAY) ? (675 * 2) : 675;

    private final static Color REALLY_LIGHT_GRAY = new Color(230,230,230);
    private final static Color LIGHT_GRAY = Color.LIGHT_GRAY;
    private final static Color DULL_GREEN = new Color(192,228,192);
    private final static Color EGGSHELL = new Color(255,241,194);

    /**
     * compactDimension is persisted under COMPACTWIDTH/COMPACTHEIGHT. largeDimension is persisted
     * under LARGEWIDTH/LARGEHEIGHT, sets the cascade step in activate(), and is the object
     * getWindowSize returns.
     */
    Dimension compactDimension = new Dimension(DEFAULT_COMPACT_WIDTH, DEFAULT_COMPACT_HEIGHT);
    Dimension largeDimension = new Dimension(DEFAULT_LARGE_WIDTH, DEFAULT_LARGE_HEIGHT);


    public final static int FIX_PRICE_AMEND = 1;
    public final static int DROP_PRICE_AMEND = 2;

    public final static int DEFAULT_PRICE_AMEND = FIX_PRICE_AMEND;

    private static final Color DEFAULT_GRID_COLOR = new Color(122,138,153);
    
    /**
     * Has no initialiser, so it reads 0 until loadState runs; loadState then falls back to
     * FIX_PRICE_AMEND (1) if nothing was saved.
     */
    private int priceAmendMethod;

    /**
     * Each GUIColor is static, so one color object is shared by every tool instance; its third
     * argument is the default color.
     */
    public static final GUIColor ORDER_STATE_BACKGROUND = new GUIColor(TOOL_NAME, "orderStateBackground", REALLY_LIGHT_GRAY, "orderStateBackground");
    public static final GUIColor ORDER_STATE_FOREGROUND = new GUIColor(TOOL_NAME, "orderStateForeground", Color.BLACK, "orderStateForeground");
    public static final GUIColor ORDER_STATE_FOREGROUND_STOP = new GUIColor(TOOL_NAME, "orderStateStopForeground", Color.BLACK, "orderStateStopForeground");
    public static final GUIColor ORDER_STATE_BACKGROUND_STOP = new GUIColor(TOOL_NAME, "orderStateStopBackground", Color.GREEN, "orderStateStopBackground");

    public static final GUIColor ORDER_STATE_EMPTY = new GUIColor(TOOL_NAME, "orderStateEmpty", DEFAULT_GRID_COLOR, "orderStateEmpty");

    public static final GUIColor PRICE_NORMAL_BACKGROUND = new GUIColor(TOOL_NAME, "priceNormalBackground", REALLY_LIGHT_GRAY, "priceNormalBackground");
    public static final GUIColor PRICE_NORMAL_FOREGROUND = new GUIColor(TOOL_NAME, "priceNormalForeground", Color.BLACK, "priceNormalForeground");

    public static final GUIColor PRICE_LAST_BACKGROUND = new GUIColor(TOOL_NAME, "priceLastBackground", DULL_GREEN, "priceLastBackground");
    public static final GUIColor PRICE_LAST_FOREGROUND = new GUIColor(TOOL_NAME, "priceLastForeground", Color.BLACK, "priceLastForeground");

    public static final GUIColor PRICE_CHANGE_BACKGROUND = new GUIColor(TOOL_NAME, "priceChangeBackground", EGGSHELL, "priceChangeBackground");
    public static final GUIColor PRICE_CHANGE_FOREGROUND = new GUIColor(TOOL_NAME, "priceChangeForeground", Color.BLACK, "priceChangeForeground");


    public static final GUIColor PRICE_INSIDE_BACKGROUND = new GUIColor(TOOL_NAME, "priceInsideBackground", LIGHT_GRAY, "priceInsideBackground");
    public static final GUIColor PRICE_INSIDE_FOREGROUND = new GUIColor(TOOL_NAME, "priceInsideForeground", Color.BLACK, "priceInsideForeground");

    public static final GUIColor PRICE_OUTSIDE_BACKGROUND = new GUIColor(TOOL_NAME, "priceOutsideBackground", LIGHT_GRAY, "priceOutsideBackground");
    public static final GUIColor PRICE_OUTSIDE_FOREGROUND = new GUIColor(TOOL_NAME, "priceOutsideForeground", Color.BLACK, "priceOutsideForeground");

    public static final GUIColor PRICE_OUTSIDE_LIMIT_BACKGROUND = new GUIColor(TOOL_NAME, "priceOutsideLimitBackground", LIGHT_GRAY, "priceOutsideLimitBackground");
    public static final GUIColor PRICE_OUTSIDE_LIMIT_FOREGROUND = new GUIColor(TOOL_NAME, "priceOutsideLimitForeground", REALLY_LIGHT_GRAY, "priceOutsideLimitForeground");


    public static final GUIColor VOLUME_BID_BACKGROUND = new GUIColor(TOOL_NAME, "volumeBidBackground", GUIColors.GLOBAL_BUY_DULL, "volumeBidBackground");
    public static final GUIColor VOLUME_BID_FOREGROUND = new GUIColor(TOOL_NAME, "volumeBidForeground", Color.BLACK, "volumeBidForeground");

    public static final GUIColor VOLUME_OFFER_BACKGROUND = new GUIColor(TOOL_NAME, "volumeOfferBackground", GUIColors.GLOBAL_SELL_DULL, "volumeOfferBackground");
    public static final GUIColor VOLUME_OFFER_FOREGROUND = new GUIColor(TOOL_NAME, "volumeOfferForeground", Color.BLACK, "volumeOfferForeground");

    public static final GUIColor BEST_BID_FOREGROUND = new GUIColor(TOOL_NAME, "bestBidForeGround", GUIColors.GLOBAL_BUY_BG, "bestBidForeGround");
    public static final GUIColor BEST_OFFER_FOREGROUND = new GUIColor(TOOL_NAME, "bestOfferForeGround", GUIColors.GLOBAL_SELL_BG, "bestOfferForeGround");

    public static final GUIColor MARKED_PRICE_BACKGROUND = new GUIColor(TOOL_NAME, "markedPrice", GUIColors.COLOR_LIGHT_YELLOW, "markedPrice");
    public static final GUIColor WORKING_PRICE_BACKGROUND = new GUIColor(TOOL_NAME, "markedPrice", Color.YELLOW, "workingPrice");

    public static final GUIColor MARKET_INDICATOR_RAISING = new GUIColor(TOOL_NAME, "marketIndicatorRaising", GUIColors.GLOBAL_BUY_BG,  "marketIndicatorRaising");
    public static final GUIColor MARKET_INDICATOR_FALLING = new GUIColor(TOOL_NAME, "marketIndicatorFalling", GUIColors.GLOBAL_SELL_BG,  "marketIndicatorFalling");


    public static final GUIColor OVER_PRICE_BACKGROUND = new GUIColor(TOOL_NAME, "overPriceBackground", new Color(125,  175,  175),  "overPriceBackground");
    public static final GUIColor OVER_PRICE_FOREGROUND = new GUIColor(TOOL_NAME, "overPriceForeground", Color.BLACK,  "overPriceForeground");

    public static final GUIColor UNDER_PRICE_BACKGROUND = new GUIColor(TOOL_NAME, "underPriceBackground",  new Color(125,  175,  175),  "underPriceBackground");
    public static final GUIColor UNDER_PRICE_FOREGROUND = new GUIColor(TOOL_NAME, "underPriceForeground", Color.BLACK,  "underPriceForeground");

    public static final GUIColor REFERENCE_PRICE_BACKGROUND = new GUIColor(TOOL_NAME, "referencePriceBackground",  new Color(220, 150, 100),  "referencePriceBackground");
    public static final GUIColor REFERENCE_PRICE_FOREGROUND = new GUIColor(TOOL_NAME, "referencePriceForeground", Color.BLACK,  "referencePriceForeground");
    public static final GUIColor NARIYUKI_BACKGROUND = new GUIColor(TOOL_NAME, "nariyukiBackground",  new Color(115, 215, 120),  "nariyukiBackground");
    public static final GUIColor NARIYUKI_FOREGROUND = new GUIColor(TOOL_NAME, "nariyukiForeground", Color.BLACK,  "nariyukiForeground");

    public static final GUIColor GRID_COLOR = new GUIColor(TOOL_NAME, "gridColor", DEFAULT_GRID_COLOR, "gridColor");

    public static final GUIColor HUNG_PRISM_BACKGROUND = new GUIColor(TOOL_NAME, "hungPrism", Color.ORANGE, "hungPrism");
    public static final GUIColor BOTH_PRISM_AND_NON_PRISM_BORDER = new GUIColor(TOOL_NAME, "clashColour", Color.BLACK, "clashColour");
    public static final GUIColor VOLUME_BID_DIME_BACKGROUND = new GUIColor(TOOL_NAME, "bidDimeColour", GUIColors.GLOBAL_BUY_BG, "bidDimeColour");
    public static final GUIColor VOLUME_OFFER_DIME_BACKGROUND = new GUIColor(TOOL_NAME, "offerDimeColour", GUIColors.GLOBAL_SELL_BG, "offerDimeColour");

    /**
     * Only the colors in this array are returned by getColors and receive listeners through
     * addColorChangeListener. WORKING_PRICE_BACKGROUND, the two dime backgrounds and
     * BOTH_PRISM_AND_NON_PRISM_BORDER are not included.
     */
    private static final GUIColor[] CONFIGURABLE_COLORS = { ORDER_STATE_BACKGROUND, ORDER_STATE_FOREGROUND,
            ORDER_STATE_EMPTY, ORDER_STATE_FOREGROUND_STOP, ORDER_STATE_BACKGROUND_STOP,
            PRICE_NORMAL_BACKGROUND, PRICE_NORMAL_FOREGROUND,
            PRICE_LAST_BACKGROUND, PRICE_LAST_FOREGROUND,
            PRICE_CHANGE_BACKGROUND,PRICE_CHANGE_FOREGROUND,
            PRICE_INSIDE_BACKGROUND, PRICE_INSIDE_FOREGROUND,
            PRICE_OUTSIDE_BACKGROUND, PRICE_OUTSIDE_FOREGROUND,
            VOLUME_BID_BACKGROUND, VOLUME_BID_FOREGROUND,
            VOLUME_OFFER_BACKGROUND, VOLUME_OFFER_FOREGROUND,
            GRID_COLOR, BEST_BID_FOREGROUND, BEST_OFFER_FOREGROUND, MARKED_PRICE_BACKGROUND, HUNG_PRISM_BACKGROUND,
            MARKET_INDICATOR_RAISING, MARKET_INDICATOR_FALLING,
            OVER_PRICE_BACKGROUND, OVER_PRICE_FOREGROUND, UNDER_PRICE_BACKGROUND, UNDER_PRICE_FOREGROUND,
            REFERENCE_PRICE_BACKGROUND, REFERENCE_PRICE_FOREGROUND,
            NARIYUKI_BACKGROUND, NARIYUKI_FOREGROUND,
            PRICE_OUTSIDE_LIMIT_BACKGROUND, PRICE_OUTSIDE_LIMIT_FOREGROUND};

    /**
     * Changed through setMarketIndicatorEnabled, which fires MARKET_INDICATOR_ENABLED only when
     * the value actually flips.
     */
    private boolean marketIndicatorEnabled = true;
    public static final String MARKET_INDICATOR_ENABLED = "MARKET_INDICATOR_ENABLED";
    public static final String MARKET_INDICATOR_RESET = "MARKET_INDICATOR_RESET";

    public static final String REVERSE_SCROLL_DIRECTION = "ENABLE_REVERSE_SCROLL_DIRECTION";

    /**
     * Adds the same listener to each configurable color. Because the colors are static, a listener
     * added through one instance hears changes made through any instance. Pair it with
     * removeColorChangeListener.
     */
    public void addColorChangeListener(PropertyChangeListener listener) {
        for ( GUIColor color : CONFIGURABLE_COLORS ) {
            color.addPropertyChangeListener(listener);
        }
    }

    public void removeColorChangeListener(PropertyChangeListener listener) {
        for ( GUIColor color : CONFIGURABLE_COLORS ) {
            color.removePropertyChangeListener(listener);
        }
    }

    /**
     * Top-left position for the next window opened by the no-arg activate. It is per instance,
     * starts at 0,0 and is advanced after each window.
     */
    int x = 0, y = 0;

    /**
     * A static array returned as is by getTradeInitiators, so every caller gets this same array
     * object.
     */
    private final static TradeInitiator[] tradeInitiators = {DOMELeftClickOnBid.INSTANCE, DOMELeftClickOnOffer.INSTANCE,
                                                             DOMERightClickOnBid.INSTANCE, DOMERightClickOnOffer.INSTANCE,
                                                             BidDimeTradeInitiator.INSTANCE, OfferDimeTradeInitiator.INSTANCE};

    /**
     * Static and built lazily. The first getSettingsScreens call on any instance builds screens
     * bound to that instance, and later instances get those same screens.
     */
    private static ArrayList<SettingsScreen> settingScreens;

    public RflrTool() {
        super(true, true, false);
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean needsTradable() {
        return false;
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public String getTooltip() {
        return bundle.getString("ReflectorTabTip");
    }

    /**
     * No settings menu is supplied here.
     */
    public JMenu getSettingsMenu() {
        return null;
    }

    public AbstractButton getToolBarButton(DesktopController desktopController) {
        return new TradingToolButton(this, bundle, desktopController);
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public TradeInitiator[] getTradeInitiators() { return tradeInitiators; }


    // Opens a new window and moves the next window position along, wrapping at the screen edges
    public ManagedWindow activate() {
        // Created with no order handler and no tradable, and placed at the current x,y before the
        // cursor moves.
        RflrWindow w = new RflrWindow(null, null, this);
        w.setWindowLocation(new Point(x, y));
        Dimension d = largeDimension;
        // Moves the cursor right by one large-window width. For example, with width 375 on a 1920
        // x 1080 screen at origin 0,0, windows land at x = 0, 375, 750, 1125 and 1500. After the
        // fifth window x becomes 1875.
        x += d.getWidth();
        // Uses the bounds of the screen containing the new x,y point, so on several monitors the
        // wrap tests below use the screen that point falls on.
        Rectangle screen = GuiUtils.getScreenBoundsForComponentPoint(w, x, y);
        // Wraps to a new row once x comes within 100 pixels of the screen's right edge. In the
        // example, 1875 > 1820, so x resets to 0 and y grows by 0 + 675.
        if (x > (screen.x + screen.width )- 100) {
          x = screen.x;
          y += (screen.y + d.getHeight());
        }
        // Returns to the top once y comes within 100 pixels of the bottom. In the example, the
        // next wrap puts y at 1350, which exceeds 980, so y resets to 0.
        if (y > (screen.y + screen.getHeight()) - 100)
          y = screen.y;
        w.setVisible(true);
        return w;
    }

    /**
     * Activate a set of Reflector windows for the Tradables in the specified list.
     */
    public ManagedWindow activate(ArrayList tradables) {
        // Stays null if the list is empty, so the caller receives null. Otherwise it holds the
        // last window opened.
        ManagedWindow mw = null;
        Iterator iter = tradables.iterator();
        // i-- > 0 is checked only after hasNext succeeds, so the loop body runs at most 8 times.
        // Any further tradables in the list are ignored.
        int i = 8; // ensure we don't open more than 8 at a time..
        while(iter.hasNext() && i-->0) {
            // The list is raw, so a non-Tradable element throws ClassCastException after the
            // earlier windows are already open.
            Tradable t = (Tradable)iter.next();
            mw = activate(t);
            // Adds each window to the active desktop here, because activate(Tradable) does not add
            // it.
            DesktopController.getInstance().getActiveDesktop().addWindow(mw);
        }
        return mw;
    }

    /**
     * Activate a Reflector window for the specified Tradable.
     * @param t The tradable which this window represents.
     */
    public ManagedWindow activate(Tradable t) {
        // Goes through the no-arg activate so the window gets the cascaded position, then binds
        // the tradable. The window was already made visible there.
        RflrWindow w = (RflrWindow)activate();
        w.setTradable(t);
        w.setVisible(true);
        return w;
    }


    /**
     * Returns the static array itself, so a change to an element is seen by every instance.
     */
    public GUIColor[] getColors() {
        return CONFIGURABLE_COLORS;
    }


    private int numberOfFlashes = DEFAULT_NUMBER_OF_FLASHES;
    private int flashInterval = DEFAULT_FLASH_INTERVAL;
    private int maxRowsInTicker = DEFAULT_MAX_ROWS_IN_TICKER;
    private boolean holdControlEnabled = DEFAULT_HOLD_CONTROL_ENABLED;
    private boolean changeControlEnabled = DEFAULT_CHANGE_CONTROL_ENABLED;
    private boolean lotsKeypadControlEnabled = DEFAULT_LOTS_KEYPAD_ENABLED;
    private boolean flattenControlEnabled = DEFAULT_FLATTEN_CONTROL_ENABLED;
    private boolean reverseControlEnabled = DEFAULT_REVERSE_CONTROL_ENABLED;
    private boolean resetControlEnabled = DEFAULT_RESET_CONTROL_ENABLED;
    private boolean tickSizeControlEnabled = DEFAULT_TICK_SIZE_CONTROL_ENABLED;
    private boolean gotoControlEnabled = DEFAULT_GOTO_CONTROL_ENABLED;
    private boolean accountControlEnabled = DEFAULT_ACCOUNT_CONTROL_ENABLED;
    private boolean referenceEnabled = DEFAULT_REFERENCE_CONTROL_ENABLED;
    private boolean reflectorDomEnabled = DEFAULT_DOME_CONFIG_ENABLED;
    private boolean iopCenteringEnabled = DEFAULT_IOP_CENTERING_ENABLED;

    private boolean indicateOutsideOrders = DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED;

    /**
     * Both start as NO_ACTION and are persisted by constant name, not ordinal.
     */
    private TradeAction reverse = TradeAction.NO_ACTION;
    private TradeAction flatten = TradeAction.NO_ACTION;

    private boolean reverseScrollDirection = true;

    public boolean isReflectorDomEnabled() {
        return reflectorDomEnabled;
    }

    public void setReflectorDomEnabled(boolean reflectorDomEnabled) {
        this.reflectorDomEnabled = reflectorDomEnabled;
    }

    /**
     * Action choices for the reverse and flatten controls. toString looks up each constant's name
     * in the bundle, so each constant needs a matching bundle entry. Renaming a constant changes
     * both its bundle key and its persisted value.
     */
    public enum TradeAction {
        NO_ACTION,
        CONFIRM_ACTION,
        DIRECT_TRADE;

        @Override
        public String toString() {
            return bundle.getString(name());

        }

    }

    /**
     * Builds the list once, in this order: trade-initiator screen, tool settings screen, color
     * screen. After that the same list object is returned to every caller.
     */
    public List<SettingsScreen> getSettingsScreens() {
        if ( settingScreens == null ) {
            settingScreens = new ArrayList<SettingsScreen>(3);
            settingScreens.add(new TradeInitiatorSettingsScreen(this));
            settingScreens.add(new RflrSettingsScreen(this));
            settingScreens.add(new ColorSettingsScreen(this));
        }
        return settingScreens;
    }

    /**
     * Lets the superclass save first, then writes every field into the "reflector" child node. The
     * parameter is reassigned, so all keys below go to the child node.
     */
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        node = node.node("reflector");
        node.putInt("FLASHCOUNT", numberOfFlashes);
        node.putInt("FLASHINTERVAL", flashInterval);
        node.putInt("MAXROWSINTICKER", maxRowsInTicker);
        node.putInt("INDICATORSIZE", insideMarketIndicatorSize);
        node.putInt("VOLUMEAMEND", volumeAmendMethod);
        node.putInt("PRICEAMEND", priceAmendMethod);
        node.putInt("COMPACTWIDTH", compactDimension.width);
        node.putInt("COMPACTHEIGHT", compactDimension.height);
        node.putInt("LARGEWIDTH", largeDimension.width);
        node.putInt("LARGEHEIGHT", largeDimension.height);
        node.putBoolean("MARKET_INDICATOR_ENABLED", marketIndicatorEnabled);
        // Stores the ordinal, so reordering or inserting InsideMarketStyle constants changes what
        // previously saved numbers mean on the next load.
        node.putInt(INSIDE_MARKET_STYLE, insideMarketStyle.ordinal());
        node.putBoolean(ENABLE_HOLD_CONTROL, holdControlEnabled);
        node.putBoolean(ENABLE_LOTS_KEYPAD, lotsKeypadControlEnabled);
        node.putBoolean(ENABLE_FLATTEN_CONTROL, flattenControlEnabled);
        node.putBoolean(ENABLE_REVERSE_CONTROL, reverseControlEnabled);
        node.putBoolean(ENABLE_RESET_CONTROL, resetControlEnabled);
        node.putBoolean(ENABLE_TICK_SIZE_CONTROL, tickSizeControlEnabled);
        node.putBoolean(ENABLE_GOTO_CONTROL, gotoControlEnabled);
        node.putBoolean(ENABLE_ACCOUNT_CONTROL, accountControlEnabled);
        node.putBoolean(ENABLE_REFERENCE, referenceEnabled);
        node.put(REVERSE_ACTION, reverse.name());
        node.put(FLATTEN_ACTION, flatten.name());
        node.putBoolean(ENABLE_DOME_CONTROL, reflectorDomEnabled);
        node.putBoolean(ENABLE_IOP_CENTERING_CONTROL, iopCenteringEnabled);
        node.putBoolean(REVERSE_SCROLL_DIRECTION, isReverseScrollDirection());
        node.putBoolean(ENABLE_INDICATE_OUTSIDE_ORDERS, indicateOutsideOrders);
    }

    /**
     * Mirrors saveState key for key, using each default when a key is absent. Fields are assigned
     * directly, so loading fires no property change events.
     */
    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        node = node.node("reflector");
        numberOfFlashes = node.getInt("FLASHCOUNT", DEFAULT_NUMBER_OF_FLASHES);
        flashInterval = node.getInt("FLASHINTERVAL", DEFAULT_FLASH_INTERVAL);
        maxRowsInTicker = node.getInt("MAXROWSINTICKER", DEFAULT_MAX_ROWS_IN_TICKER);
        volumeAmendMethod = node.getInt("VOLUMEAMEND", FIFO_AMEND);
        priceAmendMethod = node.getInt("PRICEAMEND", FIX_PRICE_AMEND);
        int width = node.getInt("COMPACTWIDTH", DEFAULT_COMPACT_WIDTH);
        int height = node.getInt("COMPACTHEIGHT", DEFAULT_COMPACT_HEIGHT);
        // New Dimension objects replace the old ones, so any caller still holding the previous
        // object from getWindowSize no longer shares it with the tool.
        compactDimension = new Dimension(width, height);
        width = node.getInt("LARGEWIDTH", DEFAULT_LARGE_WIDTH);
        height = node.getInt("LARGEHEIGHT", DEFAULT_LARGE_HEIGHT);
        largeDimension = new Dimension(width, height);
        insideMarketIndicatorSize = node.getInt("INDICATORSIZE", DEFAULT_INSIDE_MKT_SIZE);
        marketIndicatorEnabled = node.getBoolean("MARKET_INDICATOR_ENABLED", true);
        int nInsideMarketStyle = node.getInt(INSIDE_MARKET_STYLE, InsideMarketStyle.IN_POPUPS.ordinal());
        // An ordinal saved outside 0..values().length-1 throws ArrayIndexOutOfBoundsException
        // here, which aborts the rest of the load.
        insideMarketStyle = InsideMarketStyle.values()[nInsideMarketStyle];
        holdControlEnabled = node.getBoolean(ENABLE_HOLD_CONTROL, DEFAULT_HOLD_CONTROL_ENABLED);
        lotsKeypadControlEnabled = node.getBoolean(ENABLE_LOTS_KEYPAD, DEFAULT_LOTS_KEYPAD_ENABLED);
        flattenControlEnabled = node.getBoolean(ENABLE_FLATTEN_CONTROL, DEFAULT_FLATTEN_CONTROL_ENABLED);
        reverseControlEnabled = node.getBoolean(ENABLE_REVERSE_CONTROL, DEFAULT_REVERSE_CONTROL_ENABLED);
        resetControlEnabled = node.getBoolean(ENABLE_RESET_CONTROL, DEFAULT_RESET_CONTROL_ENABLED);
        tickSizeControlEnabled = node.getBoolean(ENABLE_TICK_SIZE_CONTROL, DEFAULT_TICK_SIZE_CONTROL_ENABLED);
        gotoControlEnabled = node.getBoolean(ENABLE_GOTO_CONTROL, DEFAULT_GOTO_CONTROL_ENABLED);
        accountControlEnabled = node.getBoolean(ENABLE_ACCOUNT_CONTROL, DEFAULT_ACCOUNT_CONTROL_ENABLED);
        referenceEnabled = node.getBoolean(ENABLE_REFERENCE, DEFAULT_REFERENCE_CONTROL_ENABLED);
        reflectorDomEnabled = node.getBoolean(ENABLE_DOME_CONTROL, DEFAULT_DOME_CONFIG_ENABLED);
        iopCenteringEnabled = node.getBoolean(ENABLE_IOP_CENTERING_CONTROL, DEFAULT_IOP_CENTERING_ENABLED);
        reverseScrollDirection = node.getBoolean(REVERSE_SCROLL_DIRECTION, DEFAULT_REVERSE_SCROLL_DIRECTION_ENABLED);
        indicateOutsideOrders = node.getBoolean(ENABLE_INDICATE_OUTSIDE_ORDERS, DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED);

        // Compares the stored name with each constant. For example, "CONFIRM_ACTION" sets reverse
        // to CONFIRM_ACTION. A name that matches no constant leaves reverse unchanged.
        String reverseAction = node.get(REVERSE_ACTION, TradeAction.NO_ACTION.name());
        for (TradeAction mode: TradeAction.values()) {
            if (reverseAction.equals(mode.name())) {
                reverse = mode;
            }
        }

        // Same matching as for reverse: an unknown stored name leaves flatten as it was.
        String flattenAction = node.get(FLATTEN_ACTION, TradeAction.NO_ACTION.name());
        for (TradeAction mode: TradeAction.values()) {
            if (flattenAction.equals(mode.name())) {
                flatten = mode;
            }
        }
    }


    public int getNumberOfFlashes() {
        return numberOfFlashes;
    }

    /**
     * Package-private. It fires "numberOfFlashes" with the old and new counts so listeners on the
     * tool's property support can pick up the change.
     */
    void setNumberOfFlashes(int numb) {
        int old = numberOfFlashes;
        numberOfFlashes = numb;
        getPropertyChangeSupport().firePropertyChange("numberOfFlashes", old, numberOfFlashes);
    }

    /**
     * Package-private. It fires "flashInterval" with the old and new values.
     */
    void setFlashInterval(int numb) {
        int old = flashInterval;
        flashInterval = numb;
        getPropertyChangeSupport().firePropertyChange("flashInterval", old, flashInterval);
    }

    /**
     * Package-private. It fires "maxRowsInTicker" with the old and new values.
     */
    void setMaxRowsInTicker(int num) {
        int old = maxRowsInTicker;
        maxRowsInTicker = num;
        getPropertyChangeSupport().firePropertyChange("maxRowsInTicker", old, maxRowsInTicker);
    }


    public int getInsideMarketIndicatorSize() {
        return insideMarketIndicatorSize;
    }

    public int getPriceAmendMethod() {
        return priceAmendMethod;
    }

    public int getVolumeAmendMethod() {
        return volumeAmendMethod;
    }

    /**
     * The property name here is "MarketIndicatorSize", not the Preferences key INDICATORSIZE, so
     * listeners must match this name.
     */
    public void setInsideMarketIndicatorSize(int size) {
        int old = insideMarketIndicatorSize;
        insideMarketIndicatorSize = size;
        getPropertyChangeSupport().firePropertyChange("MarketIndicatorSize", old, insideMarketIndicatorSize);
    }
    /**
     * Stores the method without checking it and fires no event.
     */
    public void setPriceAmendMethod(int method) {
        priceAmendMethod = method;
    }

    /**
     * Stores the method without checking it and fires no event.
     */
    public void setVolumeAmendMethod(int method) {
        volumeAmendMethod = method;
    }
    public int getFlashInterval() {
        return flashInterval;
    }

    public int getMaxRowsInTicker() {
        return maxRowsInTicker;
    }

    /**
     * Keeps the caller's Dimension object itself. Later changes to that object alter both the
     * cascade step in activate() and the size saveState writes.
     */
    public void setWindowSize(Dimension dimension) {
        largeDimension = dimension;
    }

    /**
     * Returns the internal object, not a copy.
     */
    public Dimension getWindowSize() {
        return largeDimension;
    }

    /**
     * Chooses a path by what the context holds. Without a tradable it opens a plain cascaded
     * window; with a tradable but no order handler it uses activate(Tradable). Only when both are
     * present is a window built with the handler. That last path sets no location and does not
     * move the cascade position.
     */
    public ManagedWindow activate(TradingContext cxt) {
        Tradable tradable = cxt.getTradable();
        OrderHandler orderHandler = cxt.getOrderHandler();
        if ( tradable == null ) return activate();
        if ( orderHandler == null ) return activate(tradable);

        RflrWindow mw = new RflrWindow(orderHandler, tradable, this);
        // Here the window is shown before the tradable is set, the reverse of the order in
        // activate(Tradable).
        mw.setVisible(true);
        mw.setTradable(tradable);
        return mw;
    }

    public ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent) {
        // Called before the window is built, so orderHandler must be non-null.
        orderHandler.addRef();
        RflrWindow mw = new RflrWindow(orderHandler);
        mw.setVisible(true);
        mw.setFloatingParent(parent);
        // Put the window on the active desktop, moving it there if it already belongs to another one.
        Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
        if ( mw.getDesktop() != null && !mw.getDesktop().equals(activeDesk)) {
            DesktopController.getInstance().moveWindow(mw, activeDesk);
        } else {
            activeDesk.addWindow(mw);
        }
        return mw;
    }

    public boolean isMarketIndicatorEnabled() {
        return marketIndicatorEnabled;
    }

    /**
     * Fires only on an actual change. The old value is derived as the negation of the new one, for
     * example old false and new true when enabling.
     */
    public void setMarketIndicatorEnabled(boolean selected) {
        if ( selected != marketIndicatorEnabled ) {
            marketIndicatorEnabled = selected;
            getPropertyChangeSupport().firePropertyChange(MARKET_INDICATOR_ENABLED, !marketIndicatorEnabled, marketIndicatorEnabled);
        }
    }

    /**
     * Stores nothing. It fires false then true on every call, so each call is a fresh reset signal
     * to listeners.
     */
    public void resetAllIndicator() {
        getPropertyChangeSupport().firePropertyChange(MARKET_INDICATOR_RESET, false, true);
    }
    /**
     * Starts as IN_POPUPS, the same fallback that loadState uses.
     */
    private InsideMarketStyle insideMarketStyle = InsideMarketStyle.IN_POPUPS;

    public InsideMarketStyle getInsideMarketStyle() {
        return insideMarketStyle;
    }

    /**
     * Package-private. It fires INSIDE_MARKET_STYLE only when the style actually changes.
     */
    void setInsideMarketStyle(InsideMarketStyle style) {
        if ( style != insideMarketStyle ) {
            InsideMarketStyle old = insideMarketStyle;
            insideMarketStyle = style;
            this.propertyChangeSupport.firePropertyChange(INSIDE_MARKET_STYLE, old, insideMarketStyle);
        }
    }

    public boolean isChangeControlEnabled() {
        return changeControlEnabled;
    }

    /**
     * This and the other control setters below fire no event. fireEnableControlsChanged is the
     * shown way to notify listeners after changing them.
     */
    public void setChangeControlEnabled(boolean changeControlEnabled) {
        this.changeControlEnabled = changeControlEnabled;
    }

    public boolean isHoldControlEnabled() {
        return holdControlEnabled;
    }

    public void setHoldControlEnabled(boolean holdControlEnabled) {
        this.holdControlEnabled = holdControlEnabled;
    }

    public boolean isLotsKeypadEnabled() {
        return lotsKeypadControlEnabled;
    }

    public void setLotsKeypadEnabled(boolean lotsKeypadControlEnabled) {
        this.lotsKeypadControlEnabled = lotsKeypadControlEnabled;
    }

    public boolean isFlattenControlEnabled() {
        return flattenControlEnabled;
    }

    public void setFlattenControlEnabled(boolean flattenControlEnabled) {
        this.flattenControlEnabled = flattenControlEnabled;
    }

    public boolean isReverseControlEnabled() {
        return reverseControlEnabled;
    }

    public void setReverseControlEnabled(boolean reverseControlEnabled) {
        this.reverseControlEnabled = reverseControlEnabled;
    }

    public boolean isResetControlEnabled() {
        return resetControlEnabled;
    }

    public void setResetControlEnabled(boolean resetControlEnabled) {
        this.resetControlEnabled = resetControlEnabled;
    }

    public boolean isTickSizeControlEnabled() {
        return tickSizeControlEnabled;
    }

    public void setTickSizeControlEnabled(boolean tickSizeControlEnabled) {
        this.tickSizeControlEnabled = tickSizeControlEnabled;
    }

    public boolean isGotoControlEnabled() {
        return gotoControlEnabled;
    }

    public void setGotoControlEnabled(boolean gotoControlEnabled) {
        this.gotoControlEnabled = gotoControlEnabled;
    }

    public boolean isAccountControlEnabled() {
        return accountControlEnabled;
    }

    public void setAccountControlEnabled(boolean accountControlEnabled) {
        this.accountControlEnabled = accountControlEnabled;
    }

    /**
     * Sends a bare signal, false then true, that carries no setting, so any listener has to read
     * the is*Enabled getters itself.
     */
    public void fireEnableControlsChanged() {
        getPropertyChangeSupport().firePropertyChange(ENABLE_CONTROL_PROPERTY_CHANGE, false, true);
    }

    /**
     * Sends updateModels as the new value and its negation as the old one, so the two always
     * differ. For example, true gives old false and new true.
     */
    public void fireDomEnableControlsChanged(boolean updateModels) {
        getPropertyChangeSupport().firePropertyChange(ENABLE_DOM_CONTROL_PROPERTY_CHANGE, !updateModels, updateModels);
    }

    public boolean isReferenceEnabled() {
        return referenceEnabled;
    }

    /**
     * Stores the flag only. Like the other plain setters, it fires no event.
     */
    public void setReferenceEnabled(boolean enabled) {
        this.referenceEnabled = enabled;
    }

    public boolean isIopCenteringEnabled() {
        return iopCenteringEnabled;
    }
    /**
     * Stores the flag only and fires no event.
     */
    public void setIopCenteringEnabled(boolean iopCenteringEnabled) {
        this.iopCenteringEnabled = iopCenteringEnabled;
    }

    public boolean isIndicateOutsideOrders() {
        return indicateOutsideOrders;
    }

    /**
     * Stores the flag only. It is persisted under ENABLE_INDICATE_OUTSIDE_ORDERS.
     */
    public void setIndicateOutsideOrders(boolean indicateOutsideOrders) {
        this.indicateOutsideOrders = indicateOutsideOrders;
    }

    public TradeAction getFlatten() {
        return flatten;
    }

    /**
     * Accepts any TradeAction. saveState writes its name, which loadState matches back against the
     * constants.
     */
    public void setFlatten(TradeAction flatten) {
        this.flatten = flatten;
    }

    public TradeAction getReverse() {
        return reverse;
    }

    /**
     * Accepts any TradeAction, persisted by name under REVERSE_ACTION.
     */
    public void setReverse(TradeAction reverse) {
        this.reverse = reverse;
    }

    public boolean isReverseScrollDirection() {
        return reverseScrollDirection;
    }

    /**
     * Stores the flag without an event. saveState reads it back through isReverseScrollDirection.
     */
    public void setReverseScrollDirection(boolean reverseScrollDirection) {
        this.reverseScrollDirection = reverseScrollDirection;
    }
}

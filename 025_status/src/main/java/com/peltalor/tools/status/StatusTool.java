/*
 * Provides the toolbar tool that opens StatusFrame windows, through the activate overloads or as a
 * floating window beside a parent through floatTool, and holds display preferences for them: flash
 * count and interval, several show flags, a recap flag and a set of GUIColor entries in one
 * settings group. saveState and loadState write and read these values in a Preferences node, with
 * the colours in a child node named colours. Changes reach observers by two routes: the flash
 * setters call the registered PreferenceChangedListeners, while the show flags fire property
 * changes through the inherited PropertyChangeSupport. The settings screens built by
 * getSettingsScreens are given this instance.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public class StatusTool extends AbstractTradingTool implements FloatableTool, PreferencesChanged {
  public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

  /**
   * Fallbacks for loadState when the node has no FLASHCOUNT or FLASHINTERVAL key; they are also
   * the starting field values.
   */
  public static final int DEFAULT_NUMBER_OF_FLASHES = 2;
  public static final int DEFAULT_FLASH_INTERVAL = 400;
  /**
   * Fallback for the showremoteinactive key, so a node without that key loads the flag as true.
   */
  public static final boolean DEFAULT_SHOW_REMOTE_INACTIVE_ORDER = true ;

  /**
   * Public and mutable; writing these fields directly skips informListeners, whereas
   * setNumberOfFlashes and setFlashRate notify the listeners.
   */
  public int numberOfFlashes = DEFAULT_NUMBER_OF_FLASHES;
  public int flashInterval = DEFAULT_FLASH_INTERVAL;

  /**
   * Static, so shared by all instances; the constructor may append a suffix to it.
   */
  public static String TOOL_NAME = "Status";

  private final static String STATUS = "StatusGroup";
  
  private boolean multiRecap  = false;
  
  /**
   * Preference key under which showExchangesWithOrders is stored; the property-change event for
   * the same flag uses SHOW_EXCHANGES_WITH_ORDERS instead.
   */
  public static final String SHOW_AVAILABLE_POSSIBILITIES ="SHOWAVAILABLEPOSSIBILITIES";
  private boolean showExchangesWithOrders = false;
  
  private boolean showAccountsWithOrders = false;
  
  private boolean showOrderActivationConfirm = false;
  
  /**
   * Each entry takes the STATUS group name, its own key, a default colour and a description key.
   */
  public static final GUIColor COLOR_STATUS_BUY_BG = new GUIColor(STATUS, "StatusBuyBgColor", GUIColors.GLOBAL_BUY_BG, "BuyBgDesc");
  public static final GUIColor COLOR_STATUS_BUY_FG = new GUIColor(STATUS, "StatusBuyFgColor", GUIColors.GLOBAL_BUY_FG, "BuyFgDesc");

  public static final GUIColor COLOR_STATUS_SELL_BG = new GUIColor(STATUS, "StatusSellBgColor", GUIColors.GLOBAL_SELL_BG, "SellBgDesc");
  public static final GUIColor COLOR_STATUS_SELL_FG = new GUIColor(STATUS, "StatusSellFgColor", GUIColors.GLOBAL_SELL_FG, "SellFgDesc");

  public static final GUIColor COLOR_STATUS_STOP_BUY_BG = new GUIColor(STATUS, "StatusStopBuyBgColor", GUIColors.COLOR_LIGHT_YELLOW, "StopBuyBgDesc");
  public static final GUIColor COLOR_STATUS_STOP_BUY_FG = new GUIColor(STATUS, "StatusStopBuyFgColor", Color.black, "StopBuyFgDesc");

  public static final GUIColor COLOR_STATUS_STOP_SELL_BG = new GUIColor(STATUS, "StatusStopSellBgColor", GUIColors.COLOR_LIGHT_GREEN, "StopSellBgDesc");
  public static final GUIColor COLOR_STATUS_STOP_SELL_FG = new GUIColor(STATUS, "StatusStopSellFgColor", Color.black, "StopSellFgDesc");

  public static final GUIColor COLOR_STATUS_INACTIVE_BG = new GUIColor(STATUS, "StatusInactiveBgColor", Color.LIGHT_GRAY, "InactiveBgDesc");
  public static final GUIColor COLOR_STATUS_INACTIVE_FG = new GUIColor(STATUS, "StatusInactiveFgColor", Color.black, "InactiveFgDesc");

  public static final GUIColor COLOR_STATUS_MEL_BG = new GUIColor(STATUS, "StatusMelBgColor", GUIColors.COLOR_LIGHT_ORANGE, "MelBgDesc");
  public static final GUIColor COLOR_STATUS_MEL_ALT_BG = new GUIColor(STATUS, "StatusMelAltBgColor", GUIColors.COLOR_LIGHTER_ORANGE, "MelAltBgDesc");

  public static final GUIColor COLOR_STATUS_MEL_FG = new GUIColor(STATUS, "StatusMelFgColor", Color.black, "MelFgDesc");
  
  public static final GUIColor COLOR_STATUS_MEL_ACTIVE_BG = new GUIColor(STATUS, "StatusMelActiveBgColor", Color.red, "MelActiveBgDesc");
  public static final GUIColor COLOR_STATUS_MEL_ACTIVE_FG = new GUIColor(STATUS, "StatusMelActiveFgColor", Color.white, "MelActiveFgDesc");

  
  public static final GUIColor COLOR_STATUS_MEL_LEG_BG = new GUIColor(STATUS, "StatusMelLegBgColor", GUIColors.GLOBAL_BUY_LIGHT, "MelLegBgDesc");
  public static final GUIColor COLOR_STATUS_MEL_LEG_ALT_BG = new GUIColor(STATUS, "StatusMelLegAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "MelLegAltBgDesc");

  public static final GUIColor COLOR_STATUS_MEL_LEG_FG = new GUIColor(STATUS, "StatusMelLegFgColor", Color.black, "MelLegFgDesc");
  
  public static final GUIColor COLOR_STATUS_MEL_LEG_ACTIVE_BG = new GUIColor(STATUS, "StatusMelLegActiveBgColor", Color.red, "MelLegActiveBgDesc");
  public static final GUIColor COLOR_STATUS_MEL_LEG_ACTIVE_FG = new GUIColor(STATUS, "StatusMelLegActiveFgColor", Color.white, "MelLegActiveFgDesc");

  public static final GUIColor COLOR_STATUS_WORKING_BG = new GUIColor(STATUS, "StatusWorkingBgColor", Color.white, "WorkingBgDesc");
  public static final GUIColor COLOR_STATUS_WORKING_ALT_BG = new GUIColor(STATUS, "StatusWorkingAltBgColor", GUIColors.COLOR_LIGHT_YELLOW, "WorkingAltBgDesc");
  public static final GUIColor COLOR_STATUS_WORKING_FG = new GUIColor(STATUS, "StatusWorkingFgColor", Color.black, "WorkingFgDesc");

  public static final GUIColor COLOR_STATUS_COMPLETED_BG = new GUIColor(STATUS, "StatusCompletedBgColor", Color.white, "CompleteBgDesc");
  public static final GUIColor COLOR_STATUS_COMPLETED_ALT_BG = new GUIColor(STATUS, "StatusCompletedAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "CompleteAltBgDesc");
  public static final GUIColor COLOR_STATUS_COMPLETED_FG = new GUIColor(STATUS, "StatusCompletedFgColor", Color.black, "CompleteFgDesc");

  public final static GUIColor COLOR_STATUS_FLASH = new GUIColor(STATUS, "StatusFlashBgColor", Color.yellow, "status_flash_colour_text");

  public final static GUIColor COLOR_HUNG_BG = new GUIColor(STATUS, "StatusHungBgColor", Color.ORANGE, "status_hung_bg");
  public final static GUIColor COLOR_HUNG_FG = new GUIColor(STATUS, "StatusHungFgColor", Color.BLACK, "status_hung_fg");

  /**
   * Colours saved, loaded and exposed through getColors; a constant left out of this array is not
   * written by saveState or read by loadState.
   */
  static GUIColor[] colors =
  {
      COLOR_STATUS_BUY_BG, COLOR_STATUS_BUY_FG,
      COLOR_STATUS_SELL_BG, COLOR_STATUS_SELL_FG,
      COLOR_STATUS_STOP_BUY_BG, COLOR_STATUS_STOP_BUY_FG,
      COLOR_STATUS_STOP_SELL_BG, COLOR_STATUS_STOP_SELL_FG,
      COLOR_STATUS_INACTIVE_BG, COLOR_STATUS_INACTIVE_FG,
      COLOR_STATUS_MEL_BG, COLOR_STATUS_MEL_ALT_BG, COLOR_STATUS_MEL_FG,
      COLOR_STATUS_MEL_ACTIVE_FG,
      COLOR_STATUS_MEL_LEG_BG, COLOR_STATUS_MEL_LEG_ALT_BG, COLOR_STATUS_MEL_LEG_FG, 
      COLOR_STATUS_MEL_LEG_ACTIVE_BG, COLOR_STATUS_MEL_LEG_ACTIVE_FG,
      COLOR_STATUS_WORKING_BG, COLOR_STATUS_WORKING_ALT_BG, COLOR_STATUS_WORKING_FG,
      COLOR_STATUS_COMPLETED_BG, COLOR_STATUS_COMPLETED_ALT_BG, COLOR_STATUS_COMPLETED_FG,
      COLOR_STATUS_FLASH,
      COLOR_HUNG_BG, COLOR_HUNG_FG
  };

  /**
   * Loaded once at class initialisation; if the bundle cannot be found, ResourceBundle.getBundle
   * throws MissingResourceException and the class fails to initialise.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  /**
   * The first three are property names passed to firePropertyChange; SHOW_ORDER_ACTIVATION_CONFIRM
   * is used only as a preference key.
   */
  public static final String SHOW_REMOTE_ACTIVE = "showRemoteActive";
  public static final String SHOW_EXCHANGES_WITH_ORDERS = "showExchangesWithOrders";
  public static final String SHOW_ACCOUNTS_WITH_ORDERS = "showAccountsWithOrders";
  public static final String SHOW_ORDER_ACTIVATION_CONFIRM = "showOrderActivationConfirm";

  
  /**
   * Starts false on construction; only loadState applies the true default, so a new instance
   * reports false until its state is loaded.
   */
  private boolean showRemoteInactiveOrder;

  
  /**
   * Creates a new instance of StatusTool
   */
  public StatusTool() {
	  super(true,true,false);
	  // In a JTrader session the shared static TOOL_NAME gains the suffix JT each time an instance
	  // is constructed; after one construction getToolName returns StatusJT.
	  if(SessionContext.getSessionContext().isJTrader()) {
		  TOOL_NAME += "JT";
	  }
  }

  /**
   * Does nothing; no session is stored by this class.
   */
  public void setSession(Session session) {

  }

  public boolean isEnabled() {
    return true;
  }

  public boolean isToolSupported() {
    // Unsupported in JTrader sessions, which also makes isFloatable false there because isEnabled
    // always returns true.
    return !SessionContext.getSessionContext().isJTrader();
  }

  public boolean isFloatable() {
      return isEnabled() && isToolSupported();
  }

  /**
   * Returns false; activate(TradingContext) falls back to the no-argument activate when the
   * context holds no tradable.
   */
  public boolean needsTradable()
  {
      return false;
  }

  public String getToolName() {
    return TOOL_NAME;
  }

  public String getTooltip() {
    return bundle.getString("StatusTabTip");
  }



  /**
   * Returns null; the tool's settings are offered through getSettingsScreens.
   */
  public javax.swing.JMenu getSettingsMenu() {
    return null;
  }

  /**
   * Create a Toolbar Button for this tool
   */

  public AbstractButton getToolBarButton(DesktopController desktopController) {
	  return new TradingToolButton(this,bundle,desktopController);
  }

  public String getDefinedWindowName() {
    return "STATUS";
  }

  /**
   * Callers receive null rather than an empty array.
   */
  public TradeInitiator[] getTradeInitiators() {
    return null;
  }

    public ManagedWindow activate()
    {
        // Every call creates and shows a new frame and hands it to the caller.
        StatusFrame mw = new StatusFrame();
        mw.setVisible(true);
        return mw;
    }

    public ManagedWindow activate(ArrayList tradables)
    {
        StatusFrame mw = new StatusFrame(tradables);
        mw.setVisible(true);
        return mw;
    }
    
    public ManagedWindow activate(Tradable t)
    {
        StatusFrame mw = new StatusFrame();
        mw.setVisible(true);
        return mw;
    }

    /**
     * Returns the shared static array itself, so changes to its elements affect every instance and
     * what saveState writes.
     */
    public GUIColor[] getColors() {
    return colors;
  }

  /**
   * Created on the first getSettingsScreens call and reused afterwards.
   */
  ArrayList<SettingsScreen> settingsScreens;

  public List<SettingsScreen> getSettingsScreens() {
    // Built once: the colour screen comes first, then the status screen, both given this tool;
    // later calls return the same list object.
    if (settingsScreens == null) {
      settingsScreens = new ArrayList<SettingsScreen>();
      settingsScreens.add(new ColorSettingsScreen(this));
      settingsScreens.add(new StatusSettingsScreen(this));
    }
    return settingsScreens;
  }
  
  /**
   * Chooses the most specific window: a single tradable wins over the list, and a non-empty list
   * wins over nothing. For example, a context with no tradable and an empty list falls through to
   * the no-argument activate. The context itself must not be null.
   */
  public ManagedWindow activate(TradingContext cxt) {
    Tradable trb = cxt.getTradable();
    if (trb != null) {
      return activate(trb);
    }
    else {
      ArrayList<Tradable> trbl = cxt.getTradables();
      if ((trbl != null) && (!trbl.isEmpty())) {
        return activate(trbl);
      }
    }
    return activate();
  }


  public void saveState(Preferences node) throws BackingStoreException {
    // Superclass state goes into the same node before this tool's own keys.
    super.saveState(node);
    node.putInt("FLASHCOUNT", numberOfFlashes);
    node.putInt("FLASHINTERVAL", flashInterval);    
    node.putBoolean("MULTIRECAP", multiRecap);
    // Written under the SHOW_AVAILABLE_POSSIBILITIES key, which loadState reads back.
    node.putBoolean(SHOW_AVAILABLE_POSSIBILITIES, showExchangesWithOrders);
    node.putBoolean(SHOW_ORDER_ACTIVATION_CONFIRM, showOrderActivationConfirm);
    
    GUIColor[] cols = getColors();
    // Colours go into a child node named colours, and each GUIColor saves itself there.
    Preferences n = node.node("colours");
    for (GUIColor col : cols) {
      col.saveState(n);
    }
    node.putBoolean("showremoteinactive",showRemoteInactiveOrder);
  }

  public void loadState(Preferences node) throws BackingStoreException {
    super.loadState(node);
    // Missing keys fall back to the defaults, so a node that was never saved loads 2 flashes and
    // an interval of 400. These fields are assigned directly, so loading notifies no listeners and
    // fires no property changes.
    numberOfFlashes = node.getInt("FLASHCOUNT", DEFAULT_NUMBER_OF_FLASHES);
    flashInterval = node.getInt("FLASHINTERVAL", DEFAULT_FLASH_INTERVAL);
    multiRecap = node.getBoolean("MULTIRECAP", false);
    showExchangesWithOrders = node.getBoolean(SHOW_AVAILABLE_POSSIBILITIES, false);    
    // Goes through the setter so that the global display settings also receive the loaded value.
    setShowOrderActivationConfirm(node.getBoolean(SHOW_ORDER_ACTIVATION_CONFIRM, false));
    
    GUIColor[] cols = getColors();
    Preferences n = node.node("colours");
    for (GUIColor col : cols) {
      col.loadState(n);
    }
    // Defaults to true, unlike the false the field holds before loading.
    showRemoteInactiveOrder = node.getBoolean("showremoteinactive", DEFAULT_SHOW_REMOTE_INACTIVE_ORDER);
  }

  public ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent) {
      // Takes a reference on the handler before passing it to the new frame; the frame is then
      // linked to its parent, shown and added to the active desktop.
      orderHandler.addRef();
      StatusFrame mw = new StatusFrame(orderHandler);
      mw.setFloatingParent(parent);
      mw.setVisible(true);
      DesktopController.getInstance().getActiveDesktop().addWindow(mw);
      return mw;
  }

  /**
   * Notifies every registered PreferenceChangedListener, even when the value is unchanged.
   */
  public void setFlashRate(int in) {
    this.flashInterval = in;
    informListeners();
  }

  public int getFlashRate() {
    return flashInterval;
  }

  public void setNumberOfFlashes(int in) {
    this.numberOfFlashes = in;
    informListeners();
  }

  public int getNumberOfFlashes() {
    return numberOfFlashes;
  }

  /**
   * Plain assignment with no listener or property-change notification; saveState persists it under
   * MULTIRECAP.
   */
  public void setMultiRecap(boolean multiRecap) {
    this.multiRecap = multiRecap;
  }

  public boolean isMultiRecap() {
    return multiRecap;
  }

  public boolean isShowExchangesWithOrders() {
      return showExchangesWithOrders;
  }

  public void setShowExchangesWithOrders(boolean showExchangesWithOrders) {
      // PropertyChangeSupport drops the event when the old and new values are equal, so setting
      // the same value notifies nobody.
      boolean oldShowAvailablePossibilities = this.showExchangesWithOrders;
      this.showExchangesWithOrders = showExchangesWithOrders;
      getPropertyChangeSupport().firePropertyChange(SHOW_EXCHANGES_WITH_ORDERS, oldShowAvailablePossibilities, showExchangesWithOrders);
  }
  
  public boolean isShowAccountsWithOrders() {
      return showAccountsWithOrders;
  }

  public void setShowAccountsWithOrders(boolean showAccountsWithOrders) {
      // Fired under SHOW_ACCOUNTS_WITH_ORDERS; as with the exchanges flag, equal old and new
      // values produce no event.
      boolean oldShowAccountsWithOrders = this.showAccountsWithOrders;
      this.showAccountsWithOrders = showAccountsWithOrders;
      getPropertyChangeSupport().firePropertyChange(SHOW_ACCOUNTS_WITH_ORDERS, oldShowAccountsWithOrders, showAccountsWithOrders);
  }  
  
    
  public boolean isShowOrderActivationConfirm() {
      return showOrderActivationConfirm;
  }

  public void setShowOrderActivationConfirm(boolean showOrderActivationConfirm) {
      this.showOrderActivationConfirm = showOrderActivationConfirm;
      // Also pushes the value into the global display settings; no property change is fired.
      GUISettings.getDisplaySettings().setShowOrderActivationConfirm(showOrderActivationConfirm);
  }
  
  
  public void setShowRemoteInactiveOrder(boolean showRemoteInactiveOrder) {
	  // The explicit equality check means a repeated value builds no event.
	  if (this.showRemoteInactiveOrder != showRemoteInactiveOrder) {
		  boolean oldShowRemoteInactiveOrder = this.showRemoteInactiveOrder;
		  this.showRemoteInactiveOrder = showRemoteInactiveOrder;
		  getPropertyChangeSupport().firePropertyChange(SHOW_REMOTE_ACTIVE, oldShowRemoteInactiveOrder, showRemoteInactiveOrder);
	  }
  }

  public boolean showRemoteInactiveOrder() {
	  return showRemoteInactiveOrder;
  }
  
  /**
   * A Vector, so each single add, remove or contains call is synchronised.
   */
  private List<PreferenceChangedListener> listeners = new Vector<PreferenceChangedListener>();
  
  public void addPreferencesChangedListener(PreferenceChangedListener in) {
    // Duplicates are detected with equals, so a listener registered twice is still notified once
    // per change.
    if (!listeners.contains(in)) {
      listeners.add(in);
    }
  }

  public void removePreferencesChangedListener(PreferenceChangedListener in) {
    // Removing a listener that was never added is a no-op.
    if (listeners.contains(in)) {
      listeners.remove(in);
    }
  }

  private void informListeners()
  {
    // Calls listeners in registration order on the caller's thread; a listener that adds or
    // removes listeners during the call makes the Vector's for-each iterator throw
    // ConcurrentModificationException.
    for (PreferenceChangedListener val:listeners)
    {
      val.preferencesChanged();
    }
  }
}

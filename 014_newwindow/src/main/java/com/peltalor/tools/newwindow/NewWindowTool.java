package com.peltalor.tools.newwindow;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.List;

import javax.swing.JMenu;

/**
 * Tool to start a JTrader window.
 *
 */
public class NewWindowTool extends AbstractTradingTool {

  /**
   * Key under which the toolbar model registers this tool; ProMarkTabbedWindow looks the tool up
   * by this name to get its icon and title.
   */
  public static final String TOOL_NAME = "NewWindow";
  
  /**
   * Creates a new tool instance.
   */
  public NewWindowTool() {
    super(true, true, false);
  }

  /**
   * Returns whether this tool is enabled, i.e. should the user be able to interact with it, in the current session.
   *
   * @return True if this tool is enabled or not.
   */
  public boolean isEnabled() {
    // Only JTrader sessions can use this tool, so the toolbar control is disabled in any other
    // session type.
    return SessionContext.getSessionContext().isJTrader();
  }

  /**
   * Invoked when the tool is activated.
   *
   * @param cxt this parameter is not used.
   * @return the main window for this tool.
   */
  public ManagedWindow activate(TradingContext cxt) {
    // Every activation builds a fresh tabbed window; repeated activations give independent windows
    // rather than reusing one.
    ProMarkTabbedWindow tabbedWindow = new ProMarkTabbedWindow();
    tabbedWindow.setVisible(true);
    return tabbedWindow;
  }
  
  /**
   * The window opens without a tradable, so none has to be selected before activation.
   */
  public boolean needsTradable() {
    return false;
  }
  
  public TradeInitiator[] getTradeInitiators() {
    return new TradeInitiator[0];
  }
  
  public GUIColor[] getColors() {
    return new GUIColor[0];
  }

  public String getToolName() {
    return TOOL_NAME;
  }
  
  public JMenu getSettingsMenu() {
    return null;
  }
  
  public List<SettingsScreen> getSettingsScreens() {
    return null;
  }

}

package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.util.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Toolbar tool that opens the Prism template manager window. At most one window is kept, in a
 * static field shared by all instances.
 */
public class TemplateManagerTool extends AbstractTradingTool
{
  /**
   * The open window; once it is closed the next activate makes a new one.
   */
  private static TemplateManagerWindow theOneAndOnly = null;
  
  private static final ResourceBundle bundle = 
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private static final Logger logger = Logger.getLogger(TemplateManagerTool.class);
  public static final String TOOL_NAME = "PrismTemplateManager";

  public TemplateManagerTool()
  {
    super(true, false, false);
  }
  
  /**
   * Returns the name of this tool.
   */
  public String getToolName()
  {
    return TOOL_NAME;
  }

  /**
   * Tool-tip text.
   */
  public String getTooltip()
  {
    if (logger.isDebugEnabled())
       logger.debug(bundle.getString("PrismTemplateManagerTabTip"));
    return bundle.getString("PrismTemplateManagerTabTip");
  }

  /**
   * Activate the tool. This is where the ManagedWindow is
   * created and returned.
   */
  public ManagedWindow activate()
  {
    // Each entry point checks that Prism is enabled at the time of the call.
    if (SessionContext.getSessionContext().isPrismEnabled())
    {
        // The window is created on the first activation and again after it was closed. Later calls
        // return it without making it visible or bringing it to the front again.
        if (theOneAndOnly == null || theOneAndOnly.isWindowClosed())
        {
          try
          {
            theOneAndOnly = new TemplateManagerWindow();
            theOneAndOnly.setVisible(true);
            theOneAndOnly.setIconified(false);
            theOneAndOnly.moveToFront();
          }
          catch (ManagedWindowException e)
          {
            // If the window cannot be created, theOneAndOnly stays null. This call returns null,
            // and the next activation tries again.
            logger.error(e.getMessage());
            MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
          }            
        }
          return theOneAndOnly;
    }
    else
    {
      // A message dialog shows that Prism is not enabled, and null is returned, so no window
      // opens.
      DialogPane.showMessageDialog(null, 
          bundle.getString("PrismFeatureNotSupported"),
              bundle.getString("PrismFeatureNotSupportedTitle"),  
                  JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
  }

  /**
   * The tradable, list or context passed to these overloads is ignored, and all of them open the
   * same window.
   */
  public ManagedWindow activate(Tradable t)
  {
    return activate();
  }

  public ManagedWindow activate(ArrayList Tradable)
  {
    return activate();
  }

  public ManagedWindow activate(TradingContext cxt)
  {
    return activate();
  }

  /**
   * If the tool appears in the TradingToolBar,
   * then return the button.
   */
  public AbstractButton getToolBarButton(DesktopController controller)
  {
      // Without Prism there is no toolbar button at all.
      if (SessionContext.getSessionContext().isPrismEnabled())
    	  return new TradingToolButton(this ,bundle, controller);
      else
        return null;
  }

  /**
   * If the tool needs to add settings screen(s), then return
   * the list. Otherwise, return null.
   */
  public List<SettingsScreen> getSettingsScreens()
  {
    return null;
  }
  public JMenu getSettingsMenu()
  {
    return null;
  }

  /**
   * If the tool has new trade initiation methods
   * described by TradeInitiator instances, then
   * return them here.
   */
  public TradeInitiator[] getTradeInitiators()
  {
    return null;
  }

  /**
   * This tool defines no colours.
   */
  public GUIColor[] getColors()
  {
    return null;
  }

  /**
   * The Session is passed in to the tool.
   */
  public void setSession(Session session)
  {
    // do nothing...
  }

  /**
   * The tool is enabled only when Prism is enabled.
   */
  public boolean isEnabled()
  {
    return SessionContext.getSessionContext().isPrismEnabled();
  }

  /**
   * This method indicates whether the tool may be used
   * or not.
   */
  public boolean isToolSupported()
  {
    return isEnabled();
  }

  /**
   * Does this tool need a Tradable set?
   */
  public boolean needsTradable()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#saveState(java.util.prefs.Preferences)
   */
  public void saveState(Preferences node) throws BackingStoreException
  {
    super.saveState(node);
  }

  /* (non-Javadoc)
   * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#loadState(java.util.prefs.Preferences)
   */
  public void loadState(Preferences node) throws BackingStoreException
  {
    super.loadState(node);
  }
  
  /**
   * Registers a window created elsewhere. An instance that is already held is never replaced.
   */
  static void setTemplateManagerWindowInstance(TemplateManagerWindow tmw)
  {
    if (theOneAndOnly == null)
    {
      theOneAndOnly = tmw;
    }
  }
}

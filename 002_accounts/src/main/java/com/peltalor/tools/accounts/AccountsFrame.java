/*
 * Builds the single Accounts window. createGUI registers the window with the Accounts tool, sets
 * its icon and title and adds one tab creator. setDefaultTab then builds the tab strip from those
 * creators. Each tab the creator makes is an AccountGroup that starts with all accounts selected.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class AccountsFrame extends JWTWindowPane
{
   public static final String HELP_ID = "Accounts";
   private static Logger logger = Logger.getLogger(AccountsFrame.class);
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   private static final String ACCOUNT_GROUPS_KEY = "ACCOUNT_GROUPS_KEY";
   private static final String TABS_SHOWING_KEY = "TABS_SHOWING_KEY";
   private static final String TAB_SELECTED_KEY = "TAB_SELECTED_KEY";

   private TabbableComponent tabbableComponent;

   private List<TabbableComponent.TabCreator> creators = new ArrayList<TabbableComponent.TabCreator>();

   protected boolean isTradableShownOnScreen(Tradable tradable)
   {
      return false;

   }

   public AccountsFrame()
   {
      super();
      setSingleton(true);
      setKeepWindow(true);
      createGUI();
      // Must follow createGUI, since the TabbableComponent is built from the creators list that
      // createGUI fills. If createGUI fails early, that list can be empty.
      setDefaultTab();
   }

   public void setDefaultTab()
   {
      tabbableComponent = new TabbableComponent(creators, bundle.getString("Favourites"), this, false);
      tabbableComponent.installShortCuts();
      add(tabbableComponent);
   }

   protected void init()
   {
   }

   /**
    * Any exception is logged and reported as false, including a tool that is not an AccountsTool.
    * The constructor ignores the result.
    */
   protected boolean createGUI()
   {
      try
      {
         Tool tool = ToolBarModel.getInstance().getTool(AccountsTool.TOOL_NAME);
         ((AccountsTool) tool).setAccountsFrame(this);
         // The icon path is read from the bundle under the tool name plus "_image".
         String imagePath = bundle.getString(tool.getToolName() + "_image");
         Icon ic = ImageManager.getImageIcon(getClass(), imagePath);
         setWindowIcon(ic);
         setWindowName(bundle.getString("AccountsTabTitle"));
         creators.add(tabCreator("Default"));
         setVisible(true);
      }
      catch (Exception e)
      {
         logger.error("error", e);
         return false;
      }
      return true;
   }

   private TabbableComponent.TabCreator tabCreator(String forName)
   {
      return new TabbableComponent.TabCreator()
      {
         String name = forName;

         public String getName()
         {
            return name;
         }

         // Names the tab with the name passed in, not with this creator's name.
         public TabComponentHolder createTab(String name)
         {
            return new AccountGroup(name, true);
         }
      };
   }

   /**
    * @return the helpid for the Accounts JWTWindowPane
    */
   public String getHelpId()
   {
      return HELP_ID;
   }

   protected String getToolName()
   {
      return "Accounts";
   }
}

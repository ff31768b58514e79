/*
 * Keeps one named group of trader accounts as two sorted lists, available and selected, inside a
 * panel that serves as a tab. The add and remove methods move accounts between the lists. The bulk
 * moves, loadState and tab activation push the selected list to the session's
 * TraderAccountGroupContext, which is looked up by the parent component. Every group default
 * passes through validateDefaultAccount before it is stored, and is then given to the enclosing
 * tab window in JTrader mode and sent to the context. saveState and loadState keep the selection,
 * the default and the grid font in a Preferences node, and saved names are matched against the
 * session's current accounts.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.TraderAccount;
import com.peltalor.api.model.TraderAccountTableModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Utils;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;

public class AccountGroup extends JPanel implements TabComponentHolder, HelpProvider
{
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   private static final String AVAILABLE_ACCOUNTS_NODE = "AVAILABLE_ACCOUNTS_NODE";
   private static final String SELECTED_ACCOUNTS_NODE = "SELECTED_ACCOUNTS_NODE";
   private static final String GROUP_DEFAULT_ACCOUNT = "GROUP_DEFAULT_ACCOUNT";
   private static final String FONT_KEY = "FONT_KEY";
   private static final String SELECT_ALL_NODE = "selectAll";

   /**
    * Both lists are AccountsModel instances. The selected one is built with true, so it shows the
    * IsDefault column and refuses to give up the group default.
    */
   private AccountsModel availableAccountsListModel;
   private GroupSelectionListener groupListener;
   private AccountsModel selectedAccountsListModel;
   private String name;
   private AccountGroupPanel accountGroupPanel;
   private TraderAccount groupDefaultAccount;
   private TraderAccount sessionDefaultAccount;
   /**
    * Key used to fetch this group's TraderAccountGroupContext from the session. It is null when
    * the group is built with the two-argument constructor, which AccountsFrame uses.
    */
   private Component parent;

   public AccountGroup(String newName, boolean selectAllAccounts)
   {
      this(null, newName, selectAllAccounts);
   }

   public AccountGroup(Component parent, String newName, boolean selectAllAccounts)
   {
      super();
      this.parent = parent;
      setLayout(new BorderLayout());
      name = newName;
      // With selectAllAccounts, every reference-data account is copied into the selected list. The
      // available list stays empty until the tab is activated and GroupSelectionListener refills
      // it. groupDefaultAccount is still null while copying, so no account is held back.
      ListModel model = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
      groupListener = new GroupSelectionListener();
      availableAccountsListModel = new AccountsModel(false, this);
      selectedAccountsListModel = new AccountsModel(true, this);
      if (selectAllAccounts)
      {
         for (int i = 0; i < model.getSize(); i++)
         {
            selectedAccountsListModel.add(((TraderAccount) model.getElementAt(i)));
         }
      }
      // The panel must exist before setGroupDefaultAccount runs below, because that path uses it
      // for the tab lookup, the warning and ensureGroupDefaultAccountVisible.
      accountGroupPanel = new AccountGroupPanel(this);
      // In JTrader mode, the starting default comes from the enclosing tab window when one is
      // found. Otherwise, or when that window has none, the session's reference-data default is
      // used.
      if(SessionContext.getSessionContext().isJTrader())
      {
         TabbableComponent tc = TabbableComponent.getTabbableParent(accountGroupPanel);
         if(tc != null)
         {
            sessionDefaultAccount = TabbableComponent.getTabbableParent(accountGroupPanel).getTabbedWindowDefaultAccount();
         }
      }
      if(sessionDefaultAccount == null)
      {
         sessionDefaultAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
      }
      setGroupDefaultAccount(sessionDefaultAccount);
      add(accountGroupPanel, BorderLayout.CENTER);
   }

   /**
    * Moves the accounts from available to selected, then pushes the selection and the group
    * default to the context. AccountsModel.add skips accounts already selected, so moving [A, B]
    * when A is already selected adds only B.
    */
   void addAllAccountsToSelectedList(TraderAccount[] accounts)
   {
      List<TraderAccount> accountList = Arrays.asList(accounts);
      selectedAccountsListModel.addAll(accountList);
      availableAccountsListModel.removeAll(accountList);
      setTraderAccounts();
   }
   
   /**
    * Sends the group default along with the list. resetTraderAccounts sends only the list, which
    * loadState uses before it restores the default.
    */
   private void setTraderAccounts()
   {
      SessionContext.getSessionContext().getTraderAccountGroupContext(parent).setTraderAccounts(selectedAccountsListModel.getModel(), groupDefaultAccount);
   }
   
   private void resetTraderAccounts()
   {
      SessionContext.getSessionContext().getTraderAccountGroupContext(parent).setTraderAccounts(selectedAccountsListModel.getModel());
   }

   /**
    * Unlike the bulk moves, single moves do not notify the context.
    */
   void addAccountToSelectedList(TraderAccount traderAccount)
   {
      selectedAccountsListModel.add(traderAccount);
      availableAccountsListModel.remove(traderAccount);
   }

   /**
    * When the account is the group default, AccountsModel refuses both calls, so neither list
    * changes.
    */
   void removeAccountFromSelectedList(TraderAccount traderAccount)
   {
      selectedAccountsListModel.remove(traderAccount);
      availableAccountsListModel.add(traderAccount);
   }

   void removeAllAccountsFromSelectedList(TraderAccount[] accounts)
   {
      List<TraderAccount> accountList = Arrays.asList(accounts);
      selectedAccountsListModel.removeAll(accountList);
      availableAccountsListModel.addAll(accountList);
      setTraderAccounts();
   }

   public String getName()
   {
      return name;
   }

   public void setName(String newName)
   {
      this.name = newName;
   }

   public TraderAccount getGroupDefaultAccount()
   {
      return groupDefaultAccount;
   }

   public void setGroupDefaultAccount(TraderAccount newSelectedAccount)
   {
      setGroupDefaultAccount(newSelectedAccount, false);
   }
   
   /**
    * isLoadState is only forwarded to the tab window. Validation may swap an account that the
    * session lacks for the system default, and it shows a warning when the result was swapped or
    * is null.
    */
   public void setGroupDefaultAccount(TraderAccount newSelectedAccount, boolean isLoadState)
   {
      this.groupDefaultAccount = validateDefaultAccount(newSelectedAccount);
      if(SessionContext.getSessionContext().isJTrader())
      {
         TabbableComponent tc = TabbableComponent.getTabbableParent(accountGroupPanel);
         if(tc != null)
         {
            tc.setTabbedWindowDefaultAccount(groupDefaultAccount, isLoadState);
         }
      }
      SessionContext.getSessionContext().getTraderAccountGroupContext(parent).setSelectedDefaultTraderAccount(groupDefaultAccount);
      accountGroupPanel.ensureGroupDefaultAccountVisible();
   }

   /**
    * After this, any method that uses accountGroupPanel throws NullPointerException. That includes
    * saveState, setGroupDefaultAccount and setTabActions.
    */
   public void dispose()
   {
      accountGroupPanel = null;
   }

   public void saveState(Preferences node) throws BackingStoreException
   {
      // Preferences.clear removes this node's keys but not its child nodes. Account lists from an
      // earlier save therefore stay behind when all accounts are selected, and loadState ignores
      // them in that case.
      node.clear();
      if (groupDefaultAccount != null)
      {
         node.put(GROUP_DEFAULT_ACCOUNT, groupDefaultAccount.getName());
      }
      node.putBoolean(SELECT_ALL_NODE, accountGroupPanel.isAllSelected());
      if(!accountGroupPanel.isAllSelected())
      {
         // Each child node is cleared before writing, so a shorter list leaves no stale keys.
         // Names are stored under index keys "0", "1" and so on.
         Preferences availableAccountsNode = node.node(AVAILABLE_ACCOUNTS_NODE);
         availableAccountsNode.clear();
         for (int i = 0; i < availableAccountsListModel.getSize(); i++)
         {
            availableAccountsNode.put("" + i, availableAccountsListModel.get(i).getName());
         }
   
         Preferences selectedAccountsNode = node.node(SELECTED_ACCOUNTS_NODE);
         selectedAccountsNode.clear();
         for (int i = 0; i < selectedAccountsListModel.getSize(); i++)
         {
            selectedAccountsNode.put("" + i, selectedAccountsListModel.get(i).getName());
         }
      }
      node.put(FONT_KEY, Utils.encodeFont(accountGroupPanel.getGridFont()));
   }

   public void loadState(Preferences node) throws BackingStoreException
   {
      // Maps names to the session's accounts. When two accounts share a name, the later row wins,
      // and saved names with no match are skipped below.
      TraderAccountTableModel model = SessionContext.getSessionContext().getTraderAccounts();
      Map<String, TraderAccount> traderMap = new HashMap<String, TraderAccount>();
      for (int i = 0; i < model.getRowCount(); i++)
      {
         TraderAccount traderAccount = model.getTraderAccount(i);
         traderMap.put(traderAccount.getName(), traderAccount);
      }

      boolean allSelected = node.getBoolean(SELECT_ALL_NODE, false);
      if(allSelected)
      {
         // Every session account is moved to the selected list, and the context is updated with
         // the current default.
         addAllAccountsToSelectedList(traderMap.values().toArray(new TraderAccount[0]));
         accountGroupPanel.setAllSelected(allSelected);
      }
      else
      {
         // The available names are applied before the selected ones, so a name found in both ends
         // up selected.
         if (node.nodeExists(AVAILABLE_ACCOUNTS_NODE))
         {
            Preferences availableAccountsNode = node.node(AVAILABLE_ACCOUNTS_NODE);
            for (String key : availableAccountsNode.keys())
            {
               TraderAccount traderAccount = traderMap.get(availableAccountsNode.get(key, null));
               if (traderAccount != null)
               {
                  availableAccountsListModel.add(traderAccount);
                  selectedAccountsListModel.remove(traderAccount);
               }
            }
         }
         if (node.nodeExists(SELECTED_ACCOUNTS_NODE))
         {
            Preferences selectedAccountsNode = node.node(SELECTED_ACCOUNTS_NODE);
            for (String key : selectedAccountsNode.keys())
            {
               TraderAccount traderAccount = traderMap.get(selectedAccountsNode.get(key, null));
               if (traderAccount != null)
               {
                  selectedAccountsListModel.add(traderAccount);
                  availableAccountsListModel.remove(traderAccount);
               }
            }
   
         }
      }

      // When no font was saved, falls back to the general settings font, encoded the same way
      // saveState writes it.
      accountGroupPanel.setFontFromLoadState(node.get(FONT_KEY, Utils.encodeFont(GUISettings.getGeneralSettings().getFontFromSettings())));
      // The restored selection is pushed without a default, and then the saved default is applied
      // with isLoadState true. A saved name that no longer matches an account gives null, which
      // leaves the group without a default and shows the invalid-account warning.
      resetTraderAccounts();
      String groupDefaultAccountName = node.get(GROUP_DEFAULT_ACCOUNT, null);
      if (groupDefaultAccountName != null && groupDefaultAccountName.trim().length() > 0)
      {
         setGroupDefaultAccount(traderMap.get(groupDefaultAccountName), true);
      }
   }

   public JComponent getComponent()
   {
      return this;
   }

   /**
    * A null entry becomes a separator in the panel's popup menu, so {open, null, close} gives two
    * items split by a line.
    */
   public void setTabActions(Action[] tabActions)
   {
      for (Action a : tabActions)
      {
         if (a == null)
         {
            accountGroupPanel.getPopupMenu().addSeparator();
         }
         else
         {
            accountGroupPanel.getPopupMenu().add(a);
         }
      }
   }

   public TabbableComponent.TabEventListener getTabEventListener()
   {
      return groupListener;
   }

   public String getHelpId()
   {
      return AccountsFrame.HELP_ID;
   }

   /**
    * When this group's panel is activated, rebuilds the available list from the session's current
    * accounts and drops selected accounts the session no longer has.
    */
   private class GroupSelectionListener implements TabbableComponent.TabEventListener
   {
      public void componentActivated(JComponent c, boolean active)
      {
         if (c == accountGroupPanel && active)
         {
            // Emptying the available list first means accounts that vanished since the last
            // activation do not linger in it.
            availableAccountsListModel.removeAll();
            TraderAccountTableModel model = SessionContext.getSessionContext().getTraderAccounts();
            Set<TraderAccount> set = new HashSet<TraderAccount>();
            List<TraderAccount> availableTAList = new ArrayList<TraderAccount>();
            List<TraderAccount> selectableTAList = new ArrayList<TraderAccount>();
            for (int i = 0; i < model.getRowCount(); i++)
            {
               TraderAccount traderAccount = model.getTraderAccount(i);
               set.add(traderAccount);
               // An account absent from the selected list is offered as available.
               if (selectedAccountsListModel.getTraderAccountRow(traderAccount) < 0)
               {
                  availableTAList.add(traderAccount);
               }
               else
               {
                  selectableTAList.add(traderAccount);
               }
            }
            availableAccountsListModel.addAll(availableTAList);
            setTraderAccounts();
            // need to see if the selected accounts are in the model changed.
            for (int i = 0; i < selectedAccountsListModel.getSize(); i++)
            {
               if (!set.contains(selectedAccountsListModel.get(i)))
               {
                  if (selectedAccountsListModel.remove(selectedAccountsListModel.get(i)))
                  {
                     // Stepping back after a removal stops the element that shifted into slot i
                     // from being skipped. A refused removal, which happens for the group default,
                     // leaves i unchanged.
                     i--;
                  }
               }
            }
            // Revalidating may replace a default the session no longer has with the system
            // default.
            groupDefaultAccount = validateDefaultAccount(groupDefaultAccount);
            SessionContext.getSessionContext().getTraderAccountGroupContext(parent).setSelectedDefaultTraderAccount(getGroupDefaultAccount());
         }
      }
   }

   /**
    * Sends the group default to the context and asks it to update the active screens.
    * getApplyAction builds a new instance on each call.
    */
   private class ApplyAction extends BasicAction
   {
      public void actionPerformed(ActionEvent e)
      {
         TraderAccountGroupContext context = SessionContext.getSessionContext().getTraderAccountGroupContext(parent);
         context.setSelectedDefaultTraderAccount(getGroupDefaultAccount());
         context.alterActiveScreens();
      }
   }

   /**
    * Walks up the container chain from the panel to the first JWTWindowPane and shows the text
    * there. Nothing is shown when there is none. The local parent shadows the field of the same
    * name.
    */
   private void setWarning(String text)
   {
      Container parent = accountGroupPanel.getParent();
      while (parent != null)
      {
         if (parent instanceof JWTWindowPane)
         {
            ((JWTWindowPane) parent).setText(text, 5);
            break;
         }
         parent = parent.getParent();
      }
   }

   TraderAccount getSystemDefaultAccount()
   {
      return SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
   }

   /**
    * Returns the account unchanged, with no warning, when the session's accounts contain it.
    * Otherwise it tries to remove it from the selected list, adds the system default to the
    * selected list and returns that default. Both that case and null input show the
    * invalid-account warning, and null is returned as null.
    */
   private TraderAccount validateDefaultAccount(TraderAccount traderAccount)
   {
      if (traderAccount != null)
      {
         TraderAccountTableModel model = SessionContext.getSessionContext().getTraderAccounts();
         for (int i = 0; i < model.getRowCount(); i++)
         {
            if (traderAccount.equals(model.getTraderAccount(i)))
            {
               return traderAccount;
            }
         }
         selectedAccountsListModel.remove(traderAccount);
         traderAccount = getSystemDefaultAccount();
         addAccountToSelectedList(traderAccount);
      }
      setWarning(bundle.getString("invalidAccountWarning"));
      return traderAccount;
   }

   AccountsModel getAvailableAccountsListModel()
   {
      return availableAccountsListModel;
   }

   AccountsModel getSelectedAccountsListModel()
   {
      return selectedAccountsListModel;
   }

   BasicAction getApplyAction()
   {
      return new ApplyAction();
   }
}

/*
 * Tests for the Accounts tool. A session is started once and the tool is registered through the
 * host. Some tests open the tool's kept window through the host, and others build an AccountGroup
 * directly from the session's trader accounts. They check that accounts move between the selected
 * and available lists and reach the group context, that the default account cannot be removed, and
 * that type-ahead, select-all, saved state and the Font... dialog work. Tests that use openGroup
 * share one window and its list state, so a change made in one test is seen by the next.
 */
package com.peltalor.tools.accounts;

import static org.junit.Assert.*;

import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.peltalor.swingext.fontchooser.FontChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Accounts jobs, through AccountsTool and its window as the host joins them. */
public class AccountsToolTest
{
   /**
    * Set once in start and shared by every test that opens the window.
    */
   private static AccountsTool tool;

   @BeforeClass
   public static void start() throws Exception
   {
      // The session has to exist before tools are registered. The cast on the next line expects
      // the toolbar to hand back the registered AccountsTool under TOOL_NAME.
      EETraderMain.startSession();
      EETraderMain.registerTools(Arrays.asList(AccountsTool.class.getName()));
      tool = (AccountsTool) ToolBarModel.getInstance().getTool(AccountsTool.TOOL_NAME);
   }

   /**
    * Searches depth first and adds each child before searching inside it, so get(0) is the first
    * match in component order. A matching container is both added and searched.
    */
   private static <T> List<T> find(Container root, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
      for (Component c : root.getComponents())
      {
         if (type.isInstance(c))
         {
            found.add(type.cast(c));
         }
         if (c instanceof Container)
         {
            found.addAll(find((Container) c, type));
         }
      }
      return found;
   }

   private static AccountGroup openGroup() throws Exception
   {
      // The one-element array lets the lambda pass the frame out of invokeAndWait, since a lambda
      // can only capture effectively final locals.
      final AccountsFrame[] frame = new AccountsFrame[1];
      SwingUtilities.invokeAndWait(() -> frame[0] = (AccountsFrame) EETraderMain.activateTool(tool));
      // Takes the first AccountGroup in the frame and throws IndexOutOfBoundsException if there is
      // none.
      return find(frame[0], AccountGroup.class).get(0);
   }

   private static int sessionAccounts()
   {
      // The session's account count is the total that the selected and available lists must split
      // between them.
      return SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts().getSize();
   }

   @Test
   public void openShowsOneKeptWindowWithTheSessionAccounts() throws Exception
   {
      AccountGroup group = openGroup();
      // A second open returns the same group, so the window is kept rather than rebuilt.
      assertSame(group, openGroup());
      assertTrue(sessionAccounts() >= 3);
      assertEquals(sessionAccounts(), group.getSelectedAccountsListModel().getSize()
            + group.getAvailableAccountsListModel().getSize());
   }

   @Test
   public void movingAccountsReachesTheGroupContext() throws Exception
   {
      AccountGroup group = openGroup();
      // copyOf keeps only the first getSize entries of getAllElements and types the result as
      // TraderAccount[], so the removal gets exactly the listed accounts.
      TraderAccount[] all = Arrays.copyOf(group.getSelectedAccountsListModel().getAllElements(),
            group.getSelectedAccountsListModel().getSize(), TraderAccount[].class);
      group.removeAllAccountsFromSelectedList(all);
      // The group default stays selected; every other account is now available.
      assertEquals(1, group.getSelectedAccountsListModel().getSize());
      assertSame(group.getGroupDefaultAccount(), group.getSelectedAccountsListModel().get(0));
      assertEquals(sessionAccounts() - 1, group.getAvailableAccountsListModel().getSize());
      // The context for a null group holds only the default account, which shows that the group
      // writes its selected list there.
      List<TraderAccount> inContext = SessionContext.getSessionContext().getTraderAccountGroupContext(null).getTraderAccounts();
      assertEquals(Arrays.asList(group.getGroupDefaultAccount()), inContext);

      TraderAccount other = group.getAvailableAccountsListModel().get(0);
      group.addAllAccountsToSelectedList(new TraderAccount[] { other });
      assertTrue(SessionContext.getSessionContext().getTraderAccountGroupContext(null).getTraderAccounts().contains(other));
      // A row of less than zero means the account is no longer in the available list.
      assertTrue(group.getAvailableAccountsListModel().getTraderAccountRow(other) < 0);
   }

   @Test
   public void theGroupDefaultCanNotBeRemoved()
   {
      AccountGroup group = new AccountGroup("Rules", true);
      TraderAccount def = group.getGroupDefaultAccount();
      assertNotNull(def);
      // remove returns false for the default account and leaves it in place.
      assertFalse(group.getSelectedAccountsListModel().remove(def));
      // Removing every session account still leaves one row, the default.
      group.removeAllAccountsFromSelectedList(listAccounts().toArray(new TraderAccount[0]));
      assertEquals(1, group.getSelectedAccountsListModel().getSize());
      // Ticking IsDefault on another selected row makes it the default.
      TraderAccount other = group.getAvailableAccountsListModel().get(0);
      group.addAllAccountsToSelectedList(new TraderAccount[] { other });
      int otherRow = group.getSelectedAccountsListModel().getTraderAccountRow(other);
      // Setting IS_DEFAULT_COLUMN to TRUE on another selected row moves the group default to that
      // row's account.
      group.getSelectedAccountsListModel().setValueAt(Boolean.TRUE, otherRow, AccountsModel.IS_DEFAULT_COLUMN);
      assertSame(other, group.getGroupDefaultAccount());
      assertEquals(Boolean.TRUE, group.getSelectedAccountsListModel().getValueAt(otherRow, AccountsModel.IS_DEFAULT_COLUMN));
   }

   @Test
   public void typeAheadSelectsCompletesAndTurnsRed() throws Exception
   {
      AccountGroup group = new AccountGroup("Search", false);
      // This group is filled by hand from the session's accounts before the type-ahead is used.
      group.getAvailableAccountsListModel().addAll(listAccounts());
      JTextField box = find(group, JTextField.class).get(0);
      TraderAccount first = group.getAvailableAccountsListModel().get(0);
      String name = first.getFullDisplayName();
      // substring(0, length) is the whole display name, so the box completes to the first
      // account's toString.
      box.setText(name.substring(0, name.length()));
      assertEquals(first.toString(), box.getText());
      assertNotEquals(Color.RED, box.getForeground());
      // The test expects no account to match this text, which turns the box red.
      box.setText("\u00ff\u00ff");
      assertEquals(Color.RED, box.getForeground());
   }

   @Test
   public void selectAllMovesEveryAccountAndLocksThePanel()
   {
      AccountGroup group = new AccountGroup("All", true);
      group.removeAllAccountsFromSelectedList(listAccounts().toArray(new TraderAccount[0]));
      assertEquals(sessionAccounts() - 1, group.getAvailableAccountsListModel().getSize());
      // The first check box found is the select-all box. Clicking it moves every available account
      // to the selected list and disables the search field.
      JCheckBox box = find(group, JCheckBox.class).get(0);
      box.doClick();
      assertEquals(0, group.getAvailableAccountsListModel().getSize());
      assertEquals(sessionAccounts(), group.getSelectedAccountsListModel().getSize());
      assertFalse(find(group, JTextField.class).get(0).isEnabled());
   }

   @Test
   public void savedStateSurvivesLoad() throws Exception
   {
      AccountGroup group = new AccountGroup("Saved", true);
      // Takes the last selected row. If that row is the default, which cannot be removed, the
      // first row is taken instead.
      TraderAccount moved = group.getSelectedAccountsListModel().get(group.getSelectedAccountsListModel().getSize() - 1);
      if (moved == group.getGroupDefaultAccount())
      {
         moved = group.getSelectedAccountsListModel().get(0);
      }
      group.removeAllAccountsFromSelectedList(new TraderAccount[] { moved });
      Preferences node = Preferences.userRoot().node("accounts-test/saved");
      group.saveState(node);

      // A fresh group that loads the node shows the moved account as available and has the same
      // default as the saved group.
      AccountGroup loaded = new AccountGroup("Loaded", true);
      loaded.loadState(node);
      assertTrue(loaded.getSelectedAccountsListModel().getTraderAccountRow(moved) < 0);
      assertTrue(loaded.getAvailableAccountsListModel().getTraderAccountRow(moved) >= 0);
      assertEquals(group.getGroupDefaultAccount(), loaded.getGroupDefaultAccount());
      node.removeNode();
   }

   /** Job: Font... on the account grids gives both grids the chosen face and size. */
   @Test
   public void fontChoiceReachesBothGrids() throws Exception
   {
      AccountGroup group = openGroup();
      for (AbstractButton b : find(group, AbstractButton.class))
      {
         if ("Font...".equals(b.getText()))
         {
            // invokeLater returns at once, so the test thread can go on to poll for the dialog
            // while the click runs on the event thread.
            EventQueue.invokeLater(b::doClick);
         }
      }
      JDialog dialog = null;
      // Polls up to 100 times at 50 ms, about five seconds, for a showing JDialog that holds a
      // FontChooser.
      for (int i = 0; i < 100 && dialog == null; i++)
      {
         Thread.sleep(50);
         for (Window w : Window.getWindows())
         {
            if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, FontChooser.class).isEmpty())
            {
               dialog = (JDialog) w;
            }
         }
      }
      assertNotNull(dialog);
      FontChooser chooser = find(dialog, FontChooser.class).get(0);
      for (AbstractButton ok : find(dialog, AbstractButton.class))
      {
         // The OK button is matched by the look and feel's OptionPane OK text, not by a fixed
         // string.
         if (UIManager.getString("OptionPane.okButtonText").equals(ok.getText()))
         {
            // Setting the font and clicking OK happen in one event-thread task, so the chooser
            // holds the new font when OK reads it.
            EventQueue.invokeAndWait(() -> {
               chooser.setSelectedFont(new Font("Monospaced", Font.PLAIN, 18));
               ok.doClick();
            });
         }
      }
      // The empty task returns only after the events queued before it, including the effects of
      // the OK click, have run.
      EventQueue.invokeAndWait(() -> { });
      List<AccountsGrid> grids = find(group, AccountsGrid.class);
      assertEquals(2, grids.size());
      for (AccountsGrid grid : grids)
      {
         assertEquals("Monospaced", grid.getFont().getName());
         assertEquals(18, grid.getFont().getSize());
      }
   }

   /**
    * Copies the session's trader account ListModel into a List in model order. The cast expects
    * every element to be a TraderAccount.
    */
   private static List<TraderAccount> listAccounts()
   {
      List<TraderAccount> list = new ArrayList<TraderAccount>();
      javax.swing.ListModel m = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
      for (int i = 0; i < m.getSize(); i++)
      {
         list.add((TraderAccount) m.getElementAt(i));
      }
      return list;
   }
}

/*
 * Tests the price alarm window through the host. The session, the tool and a shown main frame are
 * set up once, and alarms left in the global PriceAlarm map are disarmed first so earlier rows do
 * not appear. Alarms are armed through PriceAlarm's static factory, and orders are placed to move
 * prices. flush drains the event queue twice so model updates reach the window before the asserts.
 * Private fields of the window and grid are read by reflection. The window and the alarm map are
 * shared across tests, so rows are found by alarm identity with rowOf instead of fixed indices.
 */
package com.peltalor.tools.pricealarms;

import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.pricealarms.model.PriceAlarmModel;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The price alarm monitor's jobs, through PriceAlarmTool and its window as the host joins them. */
public class PriceAlarmToolTest
{
   private static PriceAlarmTool tool;
   private static Session session;
   private static JFrame frame;

   @BeforeClass
   public static void start() throws Exception
   {
      session = EETraderMain.startSession();
      EETraderMain.registerTools(Arrays.asList(PriceAlarmTool.class.getName()));
      tool = (PriceAlarmTool) ToolBarModel.getInstance().getTool(PriceAlarmTool.TOOLNAME);
      // Alarms left from an earlier run are disarmed.
      for (PriceAlarm a : PriceAlarm.getPriceAlarmsMap().values())
      {
         // Null limits with both flags false clear the upper and lower limits before reset.
         a.setHighAndLow(null, false, null, false);
         a.reset();
      }
      SwingUtilities.invokeAndWait(() -> {
         // The frame is created and shown on the event thread before any test opens the window.
         frame = EETraderMain.createMainFrame();
         frame.setVisible(true);
      });
   }

   private static PriceAlarmWindow open() throws Exception
   {
      final PriceAlarmWindow[] w = new PriceAlarmWindow[1];
      SwingUtilities.invokeAndWait(() -> w[0] = (PriceAlarmWindow) EETraderMain.activateTool(tool));
      return w[0];
   }

   @SuppressWarnings("unchecked")
   private static <T> T get(Class<?> c, Object o, String name) throws Exception
   {
      // getDeclaredField looks only at fields declared in c itself, not inherited ones, and throws
      // NoSuchFieldException if the name is missing. The result is cast unchecked to whatever type
      // the caller assigns it to.
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(o);
   }

   private static PriceAlarmGrid grid(PriceAlarmWindow w) throws Exception
   {
      return get(PriceAlarmWindow.class, w, "grid");
   }

   private static PriceAlarmModel model(PriceAlarmWindow w) throws Exception
   {
      return (PriceAlarmModel) grid(w).getModel();
   }

   private static void flush() throws Exception
   {
      EventQueue.invokeAndWait(() -> {});
      EventQueue.invokeAndWait(() -> {});
   }

   private static Tradable future(String commodity, int n)
   {
      // BRN is looked up on ICE. Every other commodity is looked up on CME.
      Commodity c = session.getRefDataManager().getExchange(commodity.equals("BRN") ? "ICE" : "CME").getCommodity(commodity);
      List<Tradable> futures = new ArrayList<Tradable>();
      for (Tradable t : session.getRefDataManager().getTradableList())
      {
         // Commodities are compared by identity, and futures with no getPrice(1) are skipped, so n
         // counts only priced futures in the tradable list's order.
         if (t.getCommodity() == c && t.getType() == Tradable.Type.FUTURE && t.getPrice(1) != null)
         {
            futures.add(t);
         }
      }
      return futures.get(n);
   }

   private static void buy(Tradable t) throws Exception
   {
      // The order is placed from the calling thread, not through invokeAndWait, and flush then
      // lets the alarm updates reach the window.
      session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, t,
            session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null, null,
            1, false, -1, null, "PA"));
      flush();
   }

   /** An alarm whose upper limit is the tradable's best offer plus some: a market buy breaches it at 0. */
   private static PriceAlarm armHigh(Tradable t, double above) throws Exception
   {
      PriceAlarm a = PriceAlarm.createPriceAlarm(t);
      // The limit is getPrice(1) plus the offset, converted back to a Price. For example, 70.00
      // plus 100 gives 170.00. true arms the upper limit and leaves the lower one unset.
      a.setHighAndLow(t.getPriceFor(t.getPrice(1).getPrice() + above), true, null, false);
      flush();
      return a;
   }

   private static int rowOf(PriceAlarmWindow w, PriceAlarm a) throws Exception
   {
      PriceAlarmModel m = model(w);
      for (int i = 0; i < m.getRowCount(); i++)
      {
         // Rows are matched by alarm identity. If the alarm is not listed, the method returns -1.
         if (m.getPriceAlarmRow(i).getPriceAlarm() == a)
         {
            return i;
         }
      }
      return -1;
   }

   private static void click(PriceAlarmGrid grid, int modelRow, int modelColumn) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         JTable table = grid.getTable();
         // The model row and column are converted to view coordinates, so the click lands
         // correctly while the grid is sorted. The click point is 2 pixels inside the cell's
         // corner.
         Rectangle r = table.getCellRect(grid.modelRowToViewRow(modelRow), grid.modelColumnToViewColumn(modelColumn), false);
         // The event goes straight to the grid's mouseClicked, not through the table's dispatch.
         grid.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
               InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
      });
   }

   @Test
   public void openListsOnlyArmedAlarmsInOneWindow() throws Exception
   {
      Tradable armed = future("ES", 2);
      // Two different futures: one is armed and one has a limit set without arming.
      Tradable unarmed = future("ES", 3);
      PriceAlarm a = armHigh(armed, 100);
      // setHigh sets a limit without arming it, so the later assert expects no row for it.
      PriceAlarm.createPriceAlarm(unarmed).setHigh(unarmed.getPrice(1));
      PriceAlarmWindow w = open();
      // A second open must return the same window.
      assertSame(w, open());
      int row = rowOf(w, a);
      assertTrue(row >= 0);
      assertEquals(armed.getFullDisplayName(), model(w).getValueAt(row, PriceAlarmModel.TRADABLE_NAME_COLUMN));
      assertEquals(Boolean.TRUE, model(w).getValueAt(row, PriceAlarmModel.UPPER_LIMIT_SET_COLUMN));
      assertEquals(-1, rowOf(w, PriceAlarm.getPriceAlarm(unarmed)));
      // Rows loaded at opening follow their market's price, below the limit too.
      final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
      // Events are collected to show that the buy reached the model.
      model(w).addTableModelListener(events::add);
      buy(armed);
      assertFalse(events.isEmpty());
      assertEquals(armed.getPrice(5), model(w).getValueAt(rowOf(w, a), PriceAlarmModel.PRICE_COLUMN));
   }

   @Test
   public void aFiredAlarmGoesOnTopColouredAndSwitchesTheToolbarIcon() throws Exception
   {
      PriceAlarmWindow w = open();
      AbstractButton button = tool.getToolBarButton(DesktopController.getInstance());
      Tradable t = future("CL", 1);
      // The model is emptied first, so the order of rows depends only on this test's alarms.
      model(w).removeAll();
      PriceAlarm quiet = armHigh(future("ES", 1), 100);
      ((JCheckBox) get(PriceAlarmWindow.class, w, "bringToFrontCheck")).setSelected(true);
      SwingUtilities.invokeAndWait(() -> w.setIconified(true));
      // The flag is reset so that the icon read next is the no-alarm icon, and any change
      // afterwards comes from the firing.
      tool.setHasAlarms(false);
      Icon before = button.getIcon();
      // An upper limit at the last price fires as soon as it is armed.
      PriceAlarm a = PriceAlarm.createPriceAlarm(t);
      a.setHighAndLow(t.getPrice(5), true, null, false);
      flush();
      // quiet was added before a, so finding a at model row 0 shows that a fired alarm is moved to
      // the top.
      assertEquals(0, rowOf(w, a));
      assertEquals(PriceAlarm.STATE_HIGH, a.getPriceState());
      assertTrue(rowOf(w, a) >= 0);
      assertEquals("Upper Limit", model(w).getValueAt(rowOf(w, a), PriceAlarmModel.TYPE_COLUMN));
      assertNotSame(before, button.getIcon());
      // bringToFrontCheck was selected, so firing must deiconify the window.
      assertFalse(w.isIconified());

      // Sorted by market, the breached row still takes the upper limit colours.
      PriceAlarmGrid grid = grid(w);
      grid.sortByColumn(PriceAlarmModel.TRADABLE_NAME_COLUMN, false);
      int viewRow = grid.modelRowToViewRow(rowOf(w, a));
      // After sorting by market, the ES alarm takes view row 0, so the CL row sits at a different
      // view row from its model row 0.
      assertEquals(0, grid.modelRowToViewRow(rowOf(w, quiet)));
      int viewCol = grid.modelColumnToViewColumn(PriceAlarmModel.PRICE_COLUMN);
      Color[] colours = grid.getColorRule().getCellColors(grid.getTable(), null, viewRow, viewCol, false, false);
      // Index 1 of the returned colours is compared with the upper-limit background.
      assertEquals(PriceAlarmTool.HIGH_BG_COLOR.getColor(), colours[1]);
      // Sorting is removed so later tests see model order.
      grid.removeSorting();
   }

   @Test
   public void cellsEditDeleteRemovesAndMarketOpensTheMenu() throws Exception
   {
      PriceAlarmWindow w = open();
      Tradable t = future("BRN", 2);
      PriceAlarm a = armHigh(t, 0);
      PriceAlarmGrid grid = grid(w);
      int row = rowOf(w, a);
      double upper = t.getPrice(1).getPrice() + 1;
      // The edit goes through the JTable in view coordinates and must update the alarm's upper
      // limit to getPrice(1) plus 1.
      grid.getTable().setValueAt(upper, grid.modelRowToViewRow(row), grid.modelColumnToViewColumn(PriceAlarmModel.UPPER_LIMIT_COLUMN));
      assertEquals(upper, a.getHigh().getPrice(), 1e-9);

      click(grid, rowOf(w, a), PriceAlarmModel.TRADABLE_NAME_COLUMN);
      // The grid's private context menu must be open and list only the clicked tradable.
      TradableContextMenu menu = get(PriceAlarmGrid.class, grid, "menu");
      assertTrue(menu.isVisible());
      assertEquals(Arrays.asList(t), menu.getItems());
      SwingUtilities.invokeAndWait(() -> menu.setVisible(false));

      click(grid, rowOf(w, a), PriceAlarmModel.DELETE_COLUMN);
      flush();
      assertEquals(-1, rowOf(w, a));
      // Deleting removes the row and also clears the alarm's upper limit.
      assertFalse(a.isHighSet());
   }

   @Test
   public void theDeleteHeaderRemovesAllAfterConfirmation() throws Exception
   {
      PriceAlarmWindow w = open();
      armHigh(future("ZN", 0), 0);
      armHigh(future("ZN", 1), 0);
      PriceAlarmGrid grid = grid(w);
      assertTrue(model(w).getRowCount() >= 2);
      final Throwable[] thrown = new Throwable[1];
      // invokeLater is used because the click opens a modal confirmation that blocks its runnable
      // until it is answered. Any error is stored in thrown for the check at the end.
      SwingUtilities.invokeLater(() -> {
         JTableHeader header = grid.getTable().getTableHeader();
         // The delete header is taken to be view column 0.
         Rectangle r = header.getHeaderRect(0);
         try
         {
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                  InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
         }
         catch (Throwable t)
         {
            thrown[0] = t;
         }
      });
      JDialog dialog = null;
      // Polls up to 100 times at 50 ms, about 5 seconds, for any showing JDialog.
      for (int i = 0; i < 100 && dialog == null; i++)
      {
         Thread.sleep(50);
         for (Window win : Window.getWindows())
         {
            if (win instanceof JDialog && win.isShowing())
            {
               dialog = (JDialog) win;
            }
         }
      }
      assertNotNull("the confirmation shows", dialog);
      final JDialog d = dialog;
      // The Yes button is found by the Look and Feel's yes text.
      SwingUtilities.invokeAndWait(() -> find(d, javax.swing.UIManager.getString("OptionPane.yesButtonText")).doClick());
      flush();
      // After confirmation no rows remain, including the two added here and any left by earlier
      // tests.
      assertEquals(0, model(w).getRowCount());
      assertNull(thrown[0]);
   }

   private static JButton find(java.awt.Container c, String text)
   {
      for (java.awt.Component k : c.getComponents())
      {
         if (k instanceof JButton && text.equals(((JButton) k).getText()))
         {
            return (JButton) k;
         }
         if (k instanceof java.awt.Container)
         {
            JButton b = find((java.awt.Container) k, text);
            if (b != null)
            {
               return b;
            }
         }
      }
      return null;
   }

   @Test
   public void aClosedWindowStaysClosedWhenAnAlarmFires() throws Exception
   {
      PriceAlarmWindow w = open();
      ((JCheckBox) get(PriceAlarmWindow.class, w, "bringToFrontCheck")).setSelected(true);
      // close(false) must reset the window's initialized flag.
      SwingUtilities.invokeAndWait(() -> w.close(false));
      assertFalse(PriceAlarmWindow.isInitialized());
      Tradable t = future("ES", 4);
      armHigh(t, 0);
      buy(t);
      // The alarm that fires after closing must not put the closed window back on a desktop.
      assertNull(w.getDesktop());
      assertFalse(PriceAlarmWindow.isInitialized());
      // Opening after a close builds a new window instead of reusing the closed one.
      assertNotSame(w, open());
   }
}

/*
 * Exercises the List Ticker window on a running session: rows for trades, RFQs, block trades and
 * new strategies, the type, volume and month filters, pause and hover pause, clicks that open the
 * trade ticket or the tradable menu, and saving and restoring state. The session starts once for
 * the class and registers the ticker together with a small ticket tool that records the context it
 * is opened with. Windows come from the tool's activate on the event thread, and the tests reach
 * their private fields by name through reflection, reading rows from the ticker model where row 0
 * holds the newest entry. Each test disposes its window at the end.
 */
package com.peltalor.tools.listticker;

import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The List Ticker jobs, through ListTickerTool and its window as the host joins them. */
public class ListTickerToolTest
{
   /**
    * Shared by every test and set once in start; es and cl are the CME commodities ES and CL.
    */
   private static ListTickerTool tool;
   private static Session session;
   private static Commodity es;
   private static Commodity cl;

   /** Stands in for 001_tools' trade ticket: remembers the context it was opened with. */
   public static class TicketTool extends AbstractTradingTool
   {
      /**
       * The context of the last activate call, or null; the ticket test clears it first so an
       * earlier activation cannot satisfy its check.
       */
      TradingContext opened;

      public String getToolName()
      {
         return "TradeTicket";
      }

      public ManagedWindow activate(TradingContext cxt)
      {
         opened = cxt;
         return null;
      }
   }

   @BeforeClass
   public static void start() throws Exception
   {
      // Both tools are registered the way the host does it, so TicketTool can later be fetched
      // from the tool bar model under TradeTicket.
      session = EETraderMain.startSession();
      EETraderMain.registerTools(Arrays.asList(ListTickerTool.class.getName(), TicketTool.class.getName()));
      tool = (ListTickerTool) ToolBarModel.getInstance().getTool(ListTickerTool.TOOL_NAME);
      es = session.getRefDataManager().getExchange("CME").getCommodity("ES");
      cl = session.getRefDataManager().getExchange("CME").getCommodity("CL");
   }

   private static ListTickerWindow open(Commodity... commodities) throws Exception
   {
      // A one-element array carries the window out of the lambda; activating and showing both run
      // on the event thread, and invokeAndWait blocks until they finish.
      final ListTickerWindow[] w = new ListTickerWindow[1];
      SwingUtilities.invokeAndWait(() -> {
         // The context has no tradables and just the given commodities, so open() with no
         // arguments gives a window with an empty commodity list.
         w[0] = (ListTickerWindow) tool.activate(new TradingContext(null, Arrays.asList(commodities)));
         EETraderMain.showWindow(w[0]);
      });
      return w[0];
   }

   @SuppressWarnings("unchecked")
   private static <T> T get(Object o, String name) throws Exception
   {
      Field f = ListTickerWindow.class.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(o);
   }

   private static void flush() throws Exception
   {
      // Two passes: events that tasks run in the first pass post onto the queue are handled by the
      // second before the test reads the grid.
      EventQueue.invokeAndWait(() -> {});
      EventQueue.invokeAndWait(() -> {});
   }

   private static Tradable future(Commodity c, int n)
   {
      List<Tradable> futures = new ArrayList<Tradable>();
      for (Tradable t : session.getRefDataManager().getTradableList())
      {
         // Only futures of the commodity whose getPrice(1) is not null count, in reference-data
         // order; asking for more futures than exist throws IndexOutOfBoundsException.
         if (t.getCommodity() == c && t.getType() == Tradable.Type.FUTURE && t.getPrice(1) != null)
         {
            futures.add(t);
         }
      }
      return futures.get(n);
   }

   private static void trade(Tradable t, int lots) throws Exception
   {
      // Buys the lots on ACC1 with no price given; the opening test expects the row to show the
      // future's getPrice(1) price, and the flush puts the row in the model first.
      session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, t,
            session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null, null,
            lots, false, -1, null, "LT"));
      flush();
   }

   private static ListTickerModel model(ListTickerWindow w) throws Exception
   {
      return get(w, "listTickerModel");
   }

   private static String rowMarket(ListTickerWindow w, int row) throws Exception
   {
      return model(w).getDisplayObject(row).market.getShortDisplayName();
   }

   @Test
   public void openShowsCommoditiesAndTradeAndRfqRows() throws Exception
   {
      ListTickerWindow w = open(es);
      JList list = get(w, "commodityList");
      assertEquals(1, list.getModel().getSize());
      assertEquals(es.getShortDisplayName(), String.valueOf(list.getModel().getElementAt(0)));

      Tradable t = future(es, 0);
      trade(t, 2);
      ListTickerGrid grid = get(w, "listTickerGrid");
      assertEquals(1, grid.getTable().getRowCount());
      // Trade row columns as checked here: 1 holds the lots, 2 the price, 4 a value that must be
      // present.
      assertEquals(2, model(w).getValueAt(0, 1));
      assertEquals(t.getPrice(1).getPrice(), ((com.peltalor.api.Price) model(w).getValueAt(0, 2)).getPrice(), 1e-9);
      assertNotNull(model(w).getValueAt(0, 4));

      session.reportRFQ(new RFQ(t, RFQ.Type.TRADABLE, RFQ.Side.BID, 7, new Date()));
      session.reportRFQ(new RFQ(future(cl, 0), RFQ.Type.TRADABLE, RFQ.Side.BID, 7, new Date()));
      flush();
      // Two RFQs are reported but only the ES one adds a row, as CL is not subscribed; the newer
      // RFQ row sits at row 0 and has no price.
      assertEquals(2, grid.getTable().getRowCount());
      assertEquals(TickerDisplayObject.TYPE_RFQ_TRADABLE, model(w).getDisplayObject(0).type);
      assertNull(model(w).getValueAt(0, 2));
      // An RFQ row takes the RFQ colours.
      Color[] colours = grid.getColorRule().getCellColors(grid.getTable(), null, 0, 1, false, false);
      // Index 1 of the colours for row 0, column 1 must be the RFQ background colour.
      assertEquals(ListTickerTool.RFQT_BG_COLOR.getColor(), colours[1]);
      w.disposeWindow();
   }

   @Test
   public void createdStrategyGivesOneStrategyAlertRow() throws Exception
   {
      ListTickerWindow w = open(es);
      Tradable[] legs = { future(es, 0), future(es, 1) };
      // A strategy of two ES futures gives one alert row whose text names it and whose lots cell
      // is empty.
      com.peltalor.api.Strategy s = session.getStrategyCreator().createStrategy(8, 0, legs);
      flush();
      JTable table = ((ListTickerGrid) get(w, "listTickerGrid")).getTable();
      assertEquals(1, table.getRowCount());
      assertEquals("New strategy " + s.getFullDisplayName(), model(w).getValueAt(0, 0));
      assertEquals("", model(w).getValueAt(0, 1));
      // Creating the same strategy again adds no second row.
      session.getStrategyCreator().createStrategy(8, 0, legs);
      flush();
      assertEquals(1, table.getRowCount());
      w.disposeWindow();
   }

   @Test
   public void addAndRemoveCommodities() throws Exception
   {
      ListTickerWindow w = open();
      JList list = get(w, "commodityList");
      // Adds both commodities at once; the removeSubscription action then drops the selected first
      // entry, and the one that was second moves to index 0.
      w.addCommodities(Arrays.asList(cl, es));
      assertEquals(2, list.getModel().getSize());
      list.setSelectedIndex(0);
      String kept = String.valueOf(list.getModel().getElementAt(1));
      w.getActionMap().get("removeSubscription").actionPerformed(new ActionEvent(w, 0, null));
      assertEquals(1, list.getModel().getSize());
      assertEquals(kept, String.valueOf(list.getModel().getElementAt(0)));
      w.disposeWindow();
   }

   @Test
   public void typeAndVolumeFiltersHideRows() throws Exception
   {
      ListTickerWindow w = open(es);
      trade(future(es, 0), 1);
      trade(future(es, 1), 4);
      JTable table = ((ListTickerGrid) get(w, "listTickerGrid")).getTable();
      assertEquals(2, table.getRowCount());
      ((com.peltalor.generalgui.ui.comp.LotsSpinner) get(w, "volumeSpinnner")).setValue(3);
      assertEquals(1, table.getRowCount());
      assertEquals(4, model(w).getValueAt(0, 1));
      ((JCheckBox) get(w, "future")).doClick();
      assertEquals(0, table.getRowCount());
      ((JCheckBox) get(w, "future")).doClick();
      assertEquals(1, table.getRowCount());
      session.reportBlockTrade(new com.peltalor.api.BlockTradeVolume(future(es, 0),
            com.peltalor.api.BlockTradeVolume.Type.EFP, 50, null, new Date()));
      flush();
      // The block trade shows volume and type as "50 EFP" in the lots column and, being newest,
      // sits at row 0; the block click then leaves a single row.
      assertEquals("50 EFP", model(w).getValueAt(0, 1));
      ((JCheckBox) get(w, "block")).doClick();
      assertEquals(1, table.getRowCount());
      w.disposeWindow();
   }

   @Test
   public void monthFilterDialogOnAnUnfilteredCommodity() throws Exception
   {
      final ListTickerWindow w = open(es);
      final JList list = get(w, "commodityList");
      list.setSelectedIndex(0);
      // The commodity list's popup item opens the modal month dialog; untick the first month, OK.
      Object popupListener = list.getMouseListeners()[list.getMouseListeners().length - 1];
      // The commodity list's last mouse listener is taken to hold the menu in a field named popup,
      // read by reflection.
      Field popupField = popupListener.getClass().getDeclaredField("popup");
      popupField.setAccessible(true);
      final JPopupMenu popup = (JPopupMenu) popupField.get(popupListener);
      // invokeLater rather than invokeAndWait: the menu item opens a modal dialog, whose call does
      // not return until it closes, so the test thread must stay free to find it.
      SwingUtilities.invokeLater(() -> ((JMenuItem) popup.getComponent(0)).doClick());
      JDialog dialog = null;
      // Polls every 50 ms, up to 100 times or about five seconds, for a showing JDialog; the null
      // check ends the loop on the first pass that finds one.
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
      assertNotNull("the month dialog opens", dialog);
      final JDialog d = dialog;
      final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
      final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
      // The dialog's components are read on the event thread, gathering the month checkboxes apart
      // from the other buttons.
      SwingUtilities.invokeAndWait(() -> collect(d.getContentPane(), boxes, buttons));
      assertEquals(es.getDeliveryMonths().getSize(), boxes.size());
      for (JCheckBox b : boxes)
      {
         assertTrue("an unfiltered commodity shows every month ticked", b.isSelected());
      }
      SwingUtilities.invokeAndWait(() -> {
         boxes.get(0).doClick();
         for (AbstractButton b : buttons)
         {
            // The OK button is found by matching its text to DialogPane.OK_BUTTON.
            if (com.peltalor.swingext.DialogPane.OK_BUTTON.equals(b.getText()))
            {
               b.doClick();
            }
         }
      });
      flush();
      ListTickerFilter filter = get(w, "filter");
      // After OK, ES is filtered and its first delivery month is no longer among the filtered
      // months it keeps.
      assertTrue(filter.isFiltered(es));
      DeliveryMonth first = (DeliveryMonth) es.getDeliveryMonths().getElementAt(0);
      assertFalse(filter.getFilteredDeliveryMonths(es).contains(first));
      w.disposeWindow();
   }

   private static void collect(java.awt.Container c, List<JCheckBox> boxes, List<AbstractButton> buttons)
   {
      for (java.awt.Component k : c.getComponents())
      {
         if (k instanceof JCheckBox)
         {
            boxes.add((JCheckBox) k);
         }
         else if (k instanceof AbstractButton)
         {
            buttons.add((AbstractButton) k);
         }
         if (k instanceof java.awt.Container)
         {
            collect((java.awt.Container) k, boxes, buttons);
         }
      }
   }

   private static void click(ListTickerGrid grid, int modelColumn, boolean right) throws Exception
   {
      // Sends only a MOUSE_CLICKED event at a point just inside row 0's cell, mapping the model
      // column to its view position; a right click also marks the event as a popup trigger.
      SwingUtilities.invokeAndWait(() -> {
         JTable table = grid.getTable();
         Rectangle r = table.getCellRect(0, grid.modelColumnToViewColumn(modelColumn), false);
         grid.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
               right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, right,
               right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
      });
   }

   @Test
   public void pauseHoldsRowsUntilPlayAndHoverPauses() throws Exception
   {
      ListTickerWindow w = open(es);
      JTable table = ((ListTickerGrid) get(w, "listTickerGrid")).getTable();
      ((AbstractButton) get(w, "pauseButton")).doClick();
      assertTrue(((AbstractButton) get(w, "playButton")).isEnabled());
      assertFalse(((JCheckBox) get(w, "option")).isEnabled());
      trade(future(es, 0), 1);
      assertEquals(0, table.getRowCount());
      // While the button holds the pause, leaving the grid does not resume.
      w.mouseExited(null);
      assertEquals(0, table.getRowCount());
      ((AbstractButton) get(w, "playButton")).doClick();
      assertEquals(1, table.getRowCount());

      // Entering the grid pauses by hover: the new trade waits until the pointer leaves, then both
      // rows show.
      w.mouseEntered(null);
      trade(future(es, 0), 1);
      assertEquals(1, table.getRowCount());
      w.mouseExited(null);
      assertEquals(2, table.getRowCount());
      w.disposeWindow();
   }

   @Test
   public void ticketCellOpensTheTradeTicketWithMarketAndVolume() throws Exception
   {
      ListTickerWindow w = open(es);
      Tradable t = future(es, 1);
      trade(t, 3);
      TicketTool ticket = (TicketTool) ToolBarModel.getInstance().getTool("TradeTicket");
      // Cleared so only a click in this test can fill it.
      ticket.opened = null;
      ListTickerGrid grid = get(w, "listTickerGrid");
      // With the underlying column shown in its place, the ticket column is the sixth on screen.
      grid.setColumnVisible(3, true);
      // Moves the view column at index 5 to index 3; click maps model columns to view columns, so
      // model columns 4 and 5 are still reached.
      grid.getTable().moveColumn(5, 3);
      click(grid, 4, false);
      assertNull("the time cell opens nothing", ticket.opened);
      click(grid, 5, false);
      // The ticket opens on the traded future with the row's 3 lots in its order handler.
      assertSame(t, ticket.opened.getTradable());
      assertEquals(3, ticket.opened.getOrderHandler().getLots());
      w.disposeWindow();
   }

   @Test
   public void rightClickOnARowGivesTheTradableMenu() throws Exception
   {
      JFrame frame = new JFrame();
      // Built directly rather than through open, with its grid put in a plain frame that is made
      // visible; getLocationOnScreen needs the table showing on screen.
      ListTickerWindow w = new ListTickerWindow(tool);
      w.addCommodity(es);
      Tradable t = future(es, 0);
      trade(t, 1);
      ListTickerGrid grid = get(w, "listTickerGrid");
      SwingUtilities.invokeAndWait(() -> {
         frame.getContentPane().add(grid);
         frame.setSize(600, 300);
         frame.setVisible(true);
      });
      flush();
      java.awt.Point p = grid.getTable().getLocationOnScreen();
      new java.awt.Robot().mouseMove(p.x + 5, p.y + 5);
      Thread.sleep(300);
      click(grid, 0, true);
      com.peltalor.generalgui.ui.selector.TradableContextMenu menu = get(w, "tcMenu");
      assertTrue(menu.isVisible());
      assertEquals(Arrays.asList(t), menu.getItems());
      SwingUtilities.invokeAndWait(() -> {
         menu.setVisible(false);
         frame.dispose();
      });
      w.disposeWindow();
   }

   @Test
   public void subscriptionsAndFiltersAreSavedAndRestored() throws Exception
   {
      ListTickerWindow w = open(es, cl);
      ListTickerFilter filter = get(w, "filter");
      DeliveryMonth first = (DeliveryMonth) cl.getDeliveryMonths().getElementAt(0);
      // Marks CL as month-filtered and takes its first delivery month out, so CL has a filter to
      // save and ES has none.
      filter.setDeliveryMonths(cl, true);
      filter.applyFilter(cl, new com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData(first, false));
      ((JCheckBox) get(w, "option")).doClick();
      // A test-only user preferences node, removed at the end of the test.
      Preferences node = Preferences.userRoot().node("listticker-test/saved");
      w.saveState(node);
      w.disposeWindow();

      // A fresh empty window gets everything from loadState: both subscriptions, the option box
      // unticked, and the filter on CL alone.
      ListTickerWindow restored = open();
      restored.loadState(node);
      JList list = get(restored, "commodityList");
      assertEquals(2, list.getModel().getSize());
      assertFalse(((JCheckBox) get(restored, "option")).isSelected());
      ListTickerFilter loaded = get(restored, "filter");
      assertFalse(loaded.isFiltered(es));
      assertTrue(loaded.isFiltered(cl));
      // Contract rows of a restored commodity show again.
      trade(future(es, 0), 1);
      assertEquals(1, ((ListTickerGrid) get(restored, "listTickerGrid")).getTable().getRowCount());
      restored.disposeWindow();
      node.removeNode();
   }
}

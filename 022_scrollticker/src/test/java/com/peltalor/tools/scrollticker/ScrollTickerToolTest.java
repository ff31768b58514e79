/*
 * Tests the scroll ticker tool end to end in a started session: the tape's content, commodity
 * subscriptions, volume, type and month filters, the transport buttons and saved state. open()
 * activates the tool with a trading context and shows the window on the event thread. get() reads
 * the window's private fields by reflection. future() and trade() place real buy orders for ACC1
 * on ES or CL futures. flush() waits until the events those orders cause have been handled. One
 * test drives a bare ScrollTickerPanel to trace the transport states without a window.
 */
package com.peltalor.tools.scrollticker;

import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Scroll Ticker jobs, through ScrollTickerTool and its window as the host joins them. */
public class ScrollTickerToolTest
{
   private static ScrollTickerTool tool;
   private static Session session;
   private static Commodity es;
   private static Commodity cl;

   @BeforeClass
   public static void start() throws Exception
   {
      // Starts a session on every run, then looks up the ES and CL commodities on the CME
      // exchange.
      session = EETraderMain.startSession();
      EETraderMain.registerTools(Arrays.asList(ScrollTickerTool.class.getName()));
      tool = (ScrollTickerTool) ToolBarModel.getInstance().getTool(ScrollTickerTool.TOOL_NAME);
      es = session.getRefDataManager().getExchange("CME").getCommodity("ES");
      cl = session.getRefDataManager().getExchange("CME").getCommodity("CL");
   }

   private static ScrollTickerWindow open(Commodity... commodities) throws Exception
   {
      // A one-element array lets the lambda pass the window back out of invokeAndWait.
      final ScrollTickerWindow[] w = new ScrollTickerWindow[1];
      SwingUtilities.invokeAndWait(() -> {
         // activate(TradingContext) subscribes the window to each commodity given; with none, the
         // window starts empty.
         w[0] = (ScrollTickerWindow) tool.activate(new TradingContext(null, Arrays.asList(commodities)));
         EETraderMain.showWindow(w[0]);
      });
      return w[0];
   }

   @SuppressWarnings("unchecked")
   private static <T> T get(Object o, String name) throws Exception
   {
      // Only fields declared on ScrollTickerWindow itself are found; a name that does not match
      // throws NoSuchFieldException.
      Field f = ScrollTickerWindow.class.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(o);
   }

   private static void flush() throws Exception
   {
      // The first wait covers the events queued so far, and the second covers any events those
      // events queued in turn.
      EventQueue.invokeAndWait(() -> {});
      EventQueue.invokeAndWait(() -> {});
   }

   private static Tradable future(Commodity c, int n)
   {
      List<Tradable> futures = new ArrayList<Tradable>();
      for (Tradable t : session.getRefDataManager().getTradableList())
      {
         // Compares commodities by identity and keeps only futures with a price for getPrice(1).
         if (t.getCommodity() == c && t.getType() == Tradable.Type.FUTURE && t.getPrice(1) != null)
         {
            futures.add(t);
         }
      }
      // Index n counts in tradable-list order; with fewer matching futures it throws
      // IndexOutOfBoundsException.
      return futures.get(n);
   }

   private static void trade(Tradable t, int lots) throws Exception
   {
      // A buy for account ACC1 using the exchange's order type 1 and the order text "ST".
      session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, t,
            session.getRefDataManager().getTraderAccount("ACC1"), t.getExchange().getOrderType(1), null, null,
            lots, false, -1, null, "ST"));
      flush();
   }

   private static ScrollTickerPanel tape(ScrollTickerWindow w) throws Exception
   {
      // The tape is the window's private field tpTicker.
      return get(w, "tpTicker");
   }

   @Test
   public void openShowsTradesAndRfqsOnTheTapeAndAClock() throws Exception
   {
      ScrollTickerWindow w = open(es);
      JList list = get(w, "commodityList");
      // The commodity list shows the short display name.
      assertEquals(es.getShortDisplayName(), String.valueOf(list.getModel().getElementAt(0)));
      Tradable t = future(es, 0);
      trade(t, 2);
      session.reportRFQ(new RFQ(t, RFQ.Type.INDICATIVE, RFQ.Side.BID, 9, new Date()));
      flush();
      List<TickerDisplayObject> shown = tape(w).getShownTrades();
      // The trade and the RFQ, in the order they arrived.
      assertEquals(2, shown.size());
      String[] first = tape(w).getSegments(shown.get(0));
      // Segments come in the order market, volume, type, price, time; the market is the tradable's
      // full name.
      assertEquals(t.getFullDisplayName(), first[0]);
      assertEquals("2", first[1]);
      assertEquals(String.valueOf(t.getPrice(5)), first[3]);
      // The type segment of an RFQ reads "RFQ".
      assertEquals("RFQ", tape(w).getSegments(shown.get(1))[2]);
      // Waits long enough for the window's clock label to show a time in the HH:mm:ss shape.
      Thread.sleep(700);
      flush();
      assertTrue(((JLabel) get(w, "timeLabel")).getText().matches("\\d\\d:\\d\\d:\\d\\d"));
      w.disposeWindow();
   }

   @Test
   public void addAndRemoveCommodities() throws Exception
   {
      ScrollTickerWindow w = open();
      JList list = get(w, "commodityList");
      w.addCommodities(Arrays.asList(cl, es));
      assertEquals(2, list.getModel().getSize());
      list.setSelectedIndex(1);
      // Runs the window's remove action straight from its action map.
      w.getActionMap().get("removeSubscription").actionPerformed(new ActionEvent(w, 0, null));
      assertEquals(1, list.getModel().getSize());
      // After the selected second row is removed, the selection moves to the remaining row.
      assertEquals(0, list.getSelectedIndex());
      w.disposeWindow();
   }

   @Test
   public void volumeTypeAndMonthFilters() throws Exception
   {
      ScrollTickerWindow w = open(es);
      trade(future(es, 0), 1);
      trade(future(es, 1), 4);
      session.reportRFQ(new RFQ(future(es, 0), RFQ.Type.TRADABLE, RFQ.Side.BID, 1, new Date()));
      flush();
      // A 1-lot trade, a 4-lot trade and a 1-lot RFQ.
      assertEquals(3, tape(w).getShownTrades().size());
      ((com.peltalor.generalgui.ui.comp.LotsSpinner) get(w, "volumeSpinnner")).setValue(3);
      // A threshold of 3 drops the 1-lot trade but leaves the RFQ; the tape re-reads the model, so
      // no flush is needed.
      assertEquals(2, tape(w).getShownTrades().size());
      ((JCheckBox) get(w, "rfq")).doClick();
      // Unticking RFQs leaves only the 4-lot future trade, and unticking futures then empties the
      // tape.
      assertEquals(1, tape(w).getShownTrades().size());
      ((JCheckBox) get(w, "future")).doClick();
      assertEquals(0, tape(w).getShownTrades().size());
      ((JCheckBox) get(w, "future")).doClick();

      // Untick the month of the remaining trade: it leaves the tape and the commodity turns yellow.
      TickerFilter filter = get(w, "filter");
      DeliveryMonth month = ((com.peltalor.api.Contract) future(es, 1)).getDeliveryMonth();
      // The month filter is set on the filter object directly, not through the window's controls.
      filter.applyFilter(es, new DeliveryMonthFilterData(month, false));
      assertEquals(0, tape(w).getShownTrades().size());
      JList list = get(w, "commodityList");
      Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
      assertEquals(Color.yellow, cell.getBackground());
      w.disposeWindow();
   }

   @Test
   public void transportButtonsMoveTheTape() throws Exception
   {
      ScrollTickerWindow w = open(es);
      ScrollTickerPanel tape = tape(w);
      for (int i = 0; i < 30; i++)
      {
         // Thirty trades sent straight to the window make the tape longer than its view, so the
         // tape has room to move in the steps asserted below.
         w.sendInfoToTable(new TickerDisplayObject(future(es, 0), null, 5, new Date(), TickerDisplayObject.TYPE_TRADE, null));
      }
      flush();
      assertTrue(tape.isAtStart());
      // In PLAY at the start, both play and rewind are disabled.
      assertFalse(((AbstractButton) get(w, "playButton")).isEnabled());
      assertFalse(((AbstractButton) get(w, "rewindButton")).isEnabled());
      tape.tick();
      // tick() is called directly: one play step from 0 gives PLAY_STEP.
      assertEquals(ScrollTickerPanel.PLAY_STEP, tape.getOffset());
      ((AbstractButton) get(w, "pauseButton")).doClick();
      tape.tick();
      // Once paused, a tick leaves the offset unchanged.
      assertEquals(ScrollTickerPanel.PLAY_STEP, tape.getOffset());
      assertTrue(((AbstractButton) get(w, "playButton")).isEnabled());
      assertFalse(((AbstractButton) get(w, "pauseButton")).isEnabled());

      ((AbstractButton) get(w, "endButton")).doClick();
      // END moves to the end offset and keeps playing, so forward is disabled and start is
      // enabled.
      assertTrue(tape.isAtEnd());
      assertFalse(((AbstractButton) get(w, "forwardButton")).isEnabled());
      assertTrue(((AbstractButton) get(w, "startButton")).isEnabled());
      ((AbstractButton) get(w, "rewindButton")).doClick();
      tape.tick();
      // One rewind tick moves the tape back by FAST_STEP, off the end.
      assertFalse(tape.isAtEnd());
      ((AbstractButton) get(w, "startButton")).doClick();
      assertEquals(0, tape.getOffset());
      // START sets offset 0 and holds the tape in PAUSE.
      assertEquals(ScrollTickerPanel.PAUSE, tape.getState());
      ((AbstractButton) get(w, "forwardButton")).doClick();
      tape.tick();
      // From 0, one fast-forward tick gives 0 + FAST_STEP.
      assertEquals(ScrollTickerPanel.FAST_STEP, tape.getOffset());
      w.disposeWindow();
   }

   @Test
   public void rewindStopsAtTheStartAndFastForwardPlaysOnAtTheEnd()
   {
      // The panel is never added to a window, so its timer does not run and tick() alone moves it;
      // with width 0, the view width comes from the preferred 400 pixels minus the border insets.
      ScrollTickerPanel tape = new ScrollTickerPanel();
      for (int i = 0; i < 10; i++)
      {
         tape.addTrade(new TickerDisplayObject(future(es, 0), null, 5, new Date(), TickerDisplayObject.TYPE_TRADE, null));
      }
      tape.setState(ScrollTickerPanel.FAST_FORWARD);
      // Fast forward turns to PLAY in the tick that reaches the end.
      for (int i = 0; i < 1000 && !tape.isAtEnd(); i++)
      {
         tape.tick();
      }
      // If the tape was at its end from the start, the loop never ran; this extra tick then
      // reaches end 0 and switches to PLAY.
      tape.tick();
      assertEquals(ScrollTickerPanel.PLAY, tape.getState());
      tape.setState(ScrollTickerPanel.REWIND);
      // Rewinding clamps at 0 and switches to PAUSE in that same tick.
      for (int i = 0; i < 1000 && !tape.isAtStart(); i++)
      {
         tape.tick();
      }
      assertEquals(ScrollTickerPanel.PAUSE, tape.getState());
      try
      {
         // 7 lies outside PLAY through END, so setState throws IllegalArgumentException.
         tape.setState(7);
         fail();
      }
      catch (IllegalArgumentException e)
      {
         // no such state
      }
      // The tape paints inside its border.
      tape.setBorder(Border.loweredBorder);
      tape.setSize(300, 40);
      BufferedImage img = new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB);
      // Paints into a 300 by 40 image, running the clipped drawing inside the lowered border.
      tape.paint(img.getGraphics());
   }

   @Test
   public void subscriptionsSettingsAndFilterAreSavedAndRestored() throws Exception
   {
      ScrollTickerWindow w = open(es, cl);
      ((com.peltalor.generalgui.ui.comp.LotsSpinner) get(w, "volumeSpinnner")).setValue(2);
      ((JCheckBox) get(w, "option")).doClick();
      TickerFilter filter = get(w, "filter");
      filter.setDeliveryMonths(cl, true);
      // Unticks CL's first delivery month, so CL counts as filtered and ES does not.
      filter.applyFilter(cl, new DeliveryMonthFilterData((DeliveryMonth) cl.getDeliveryMonths().getElementAt(0), false));
      // The state is saved to a test node under the user root, and the node is removed at the end.
      Preferences node = Preferences.userRoot().node("scrollticker-test/saved");
      w.saveState(node);
      w.disposeWindow();

      // The restored window opens with no commodities, so everything it shows comes from
      // loadState.
      ScrollTickerWindow restored = open();
      restored.loadState(node);
      assertEquals(2, ((JList) get(restored, "commodityList")).getModel().getSize());
      assertEquals(2, ((com.peltalor.generalgui.ui.comp.LotsSpinner) get(restored, "volumeSpinnner")).getValue());
      assertFalse(((JCheckBox) get(restored, "option")).isSelected());
      TickerFilter loaded = get(restored, "filter");
      assertTrue(loaded.isFiltered(cl));
      assertFalse(loaded.isFiltered(es));
      // Trades of a restored, unfiltered commodity reach the tape.
      trade(future(es, 0), 3);
      // 3 lots meets the restored threshold of 2 and ES is unfiltered, so the trade reaches the
      // tape.
      assertEquals(1, tape(restored).getShownTrades().size());
      restored.disposeWindow();
      node.removeNode();
   }
}

/*
 * Places, amends and cancels conditional orders through the session's OrderManager, then checks
 * their legs, states, tick offsets, listeners and audit text. The class setup points audit.dir at
 * a new temp folder, starts the session, and registers ConditionalTicketTool. Every order action
 * goes through edt, which runs it on the Swing event thread and then flushes the queue, so
 * assertions see the exchange's answers. Tests share the session, manager and tool, while future()
 * gives each test a different tradable.
 */
package com.peltalor.tools.conditional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.AbstractTradable;
import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionListener;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.tools.conditional.digester.CoType;
import com.peltalor.tools.conditional.digester.CoTypeMgr;
import com.peltalor.tools.conditional.trailingStops.TrailingStopOrderType;

/** The conditional order manager as the host starts it, working on the stand-in session. */
public class ConditionalTicketToolTest {

    private static Session session;
    private static OrderManager om;
    private static ConditionalTicketTool tool;
    private static File auditDir;
    /**
     * Counts the futures handed out so far; each call to future() moves it on by one.
     */
    private static int nextFuture;

    @BeforeClass
    public static void start() throws Exception {
        auditDir = Files.createTempDirectory("audit").toFile();
        // Set before the session starts; audit() later reads every file in this directory.
        System.setProperty("audit.dir", auditDir.getPath());
        session = EETraderMain.startSession();
        om = session.getOrderManager();
        EETraderMain.registerTools(Collections.singletonList(ConditionalTicketTool.class.getName()));
        tool = (ConditionalTicketTool) ToolBarModel.getInstance().getTool(ConditionalTicketTool.TOOL_NAME);
    }

    /**
     * Lets a lambda return a value and throw checked exceptions, which placeOrder and protect can.
     */
    interface Action<T> {
        T run() throws Exception;
    }

    /** Runs an order action on the event thread, as the host's windows do, then lets the exchange answer. */
    static <T> T edt(Action<T> a) throws Exception {
        // Single-element arrays carry the result and any exception out of the lambda, because
        // captured locals must be effectively final.
        final Object[] r = new Object[1];
        final Exception[] e = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                r[0] = a.run();
            } catch (Exception x) {
                e[0] = x;
            }
        });
        // The exception is rethrown on the caller's thread, so an OrderException reaches the test
        // as thrown by the action.
        if (e[0] != null) {
            throw e[0];
        }
        flush();
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    static void flush() throws Exception {
        // Each empty invokeAndWait returns only after every event queued before it has run. Three
        // rounds let events queued by earlier events run too, up to three levels deep.
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(() -> { });
        }
    }

    /** A fresh ES future for each test, so positions and books don't mix. */
    static Tradable future() {
        int n = nextFuture++;
        for (Tradable t : session.getRefDataManager().getTradableList()) {
            // n-- == 0 skips n matching codes. For example, the third call (n = 2) returns the
            // third tradable whose code is ES, a capital letter and two digits.
            if (t.getCode().matches("ES[A-Z][0-9][0-9]") && n-- == 0) {
                return t;
            }
        }
        // Reached once the tests have used up all matching futures.
        throw new AssertionError("no future");
    }

    static TraderAccount account() {
        return (TraderAccount) session.getRefDataManager().getTraderAccounts().getElementAt(0);
    }

    static Price best(Tradable t, int side) {
        return t.getPrice(side);
    }

    static Order bracket(Tradable t, BuySell side, int lots, Price limit, Price stop) throws Exception {
        OrderType type = t.getExchange().getOrderType(10010);
        // The limit goes in as the first price and the stop as the second, with reference "br".
        return edt(() -> om.placeOrder(new OrderSpecification(side, t, account(), type, limit, stop, lots, false, 0, null, "br")));
    }

    /** Buys the lots with a limit the ticks above the offer and gives the account's position. */
    static TraderPosition boughtPosition(Tradable t, int lots, int ticks) throws Exception {
        // The buy limit is the offer plus the ticks: 0 buys at the offer, and 4 buys 4 ticks over
        // it.
        edt(() -> om.placeOrder(new OrderSpecification(BuySell.BUY, t, account(), t.getExchange().getOrderType(2),
                best(t, AbstractTradable.OFFER).addTicks(ticks), null, lots, false, 0, null, null)));
        return t.getTraderPosition(account());
    }

    static String audit() throws Exception {
        StringBuilder b = new StringBuilder();
        // All files are joined in listFiles order; the checks below only look for contained text,
        // so the order does not matter.
        for (File f : auditDir.listFiles()) {
            b.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return b.toString();
    }

    @Test
    public void startRegistersBracketAndProtectionTypes() {
        assertNotNull(tool);
        assertFalse(tool.isEnabled());
        assertNull(tool.activate(EETraderMain.currentContext(tool)));
        Exchange cme = future().getExchange();
        // The conditional tool has registered type 10010 under the name Bracket#.
        OrderType bracket = cme.getOrderType(10010);
        assertEquals("Bracket#", bracket.getName());
        SyntheticOrderManager som = om.getSyntheticOrderManager(bracket);
        assertTrue(som instanceof com.peltalor.tools.conditional.orderManager.CoOrderManager);
        // The bracket, position protection and order protection types all resolve to the same
        // manager instance.
        assertTrue(om.getSyntheticOrderManager(new com.peltalor.tools.conditional.protection.PositionProtectionOrderType()) == som);
        assertTrue(om.getSyntheticOrderManager(new com.peltalor.tools.conditional.protection.OrderProtectionOrderType()) == som);
    }

    @Test
    public void bracketPlacesLimitAndStopThatAmendAndCancelTogether() throws Exception {
        Tradable t = future();
        // For a sell, a limit 10 ticks above the offer and a stop 10 ticks under the bid keep both
        // legs from trading at once.
        Price limit = best(t, AbstractTradable.OFFER).addTicks(10);
        Price stop = best(t, AbstractTradable.BID).addTicks(-10);
        Order br = bracket(t, BuySell.SELL, 2, limit, stop);
        List<Order> legs = new ArrayList<Order>(br.getSubObjects());
        assertEquals(2, legs.size());
        assertEquals(OrderInfo.WORKING, legs.get(0).getOrderInfo().getOrderState());
        assertEquals(OrderInfo.WORKING, legs.get(1).getOrderInfo().getOrderState());
        assertEquals(0, limit.getPriceOffset(legs.get(0).getOrderInfo().getPrice()));
        assertEquals(0, stop.getPriceOffset(legs.get(1).getOrderInfo().getPrice()));
        assertEquals(OrderInfo.WORKING, br.getOrderInfo().getOrderState());

        // Amending the parent to 5 lots must carry the new size to both legs and to the parent.
        edt(() -> { om.amend(br, new OrderAmendment(5)); return null; });
        assertEquals(5, legs.get(0).getOrderInfo().getLots());
        assertEquals(5, legs.get(1).getOrderInfo().getLots());
        assertEquals(5, br.getOrderInfo().getLots());

        edt(() -> { om.cancel(br); return null; });
        assertTrue(legs.get(0).getOrderInfo().isCancelled());
        assertTrue(legs.get(1).getOrderInfo().isCancelled());
        assertEquals(OrderInfo.CANCELLED, br.getOrderInfo().getOrderState());

        String audit = audit();
        // The audit must name the parent's PATS id as well as each step taken.
        String id = br.getOrderInfo().getPATSId();
        assertTrue(audit, audit.contains("has 2 sub orders"));
        assertTrue(audit, audit.contains("this order is being amended"));
        assertTrue(audit, audit.contains("this order is being cancelled"));
        assertTrue(audit, audit.contains(id));
    }

    @Test
    public void bracketLimitFillCancelsTheStop() throws Exception {
        Tradable t = future();
        // A sell limit at the bid trades at once, so the stop 10 ticks lower must be cancelled and
        // the parent counted as filled.
        Order br = bracket(t, BuySell.SELL, 1, best(t, AbstractTradable.BID), best(t, AbstractTradable.BID).addTicks(-10));
        List<Order> legs = new ArrayList<Order>(br.getSubObjects());
        assertEquals(OrderInfo.FILLED, legs.get(0).getOrderInfo().getOrderState());
        assertTrue(legs.get(1).getOrderInfo().isCancelled());
        assertEquals(OrderInfo.FILLED, br.getOrderInfo().getOrderState());
        assertEquals(1, br.getOrderInfo().getFilledLots());
    }

    /** A bracket whose stop leg is refused takes its limit leg off the market again. */
    @Test
    public void refusedStopLegCancelsTheLimitLeg() throws Exception {
        Tradable t = future();
        try {
            // The stop is null, so placement throws OrderException.
            bracket(t, BuySell.SELL, 1, best(t, AbstractTradable.OFFER).addTicks(10), null);
            fail("a stop leg without a price was placed");
        } catch (OrderException e) {
            // the stop leg needs a price
        }
        // Every order on this future must be completed, so the limit leg placed before the refusal
        // is not left working; orders on other tradables are ignored.
        for (int i = 0; i < om.getOrders().getSize(); i++) {
            Order o = om.getOrders().getElementAt(i);
            assertTrue(o.getTradable() != t || o.getOrderInfo().isCompleted());
        }
    }

    @Test
    public void positionIsProtectedAmendedAndUnprotected() throws Exception {
        Tradable t = future();
        // Buys 3 lots at the offer, so the position's average price is known when the offsets are
        // checked.
        TraderPosition pos = boughtPosition(t, 3, 0);
        assertEquals(3, pos.getBoughtLots());
        final List<String> told = new ArrayList<String>();
        SyntheticOrderManager som = om.getSyntheticOrderManager(t.getExchange().getOrderType(10010));
        // Only the position callbacks are recorded; the order callbacks are left empty.
        som.addProtectionListener(new ProtectionListener() {
            public void positionProtected(TraderPosition p, Order o) { told.add("protected"); }
            public void positionUnprotected(TraderPosition p) { told.add("unprotected"); }
            public void orderProtected(Order o, Order p) { }
            public void orderUnprotected(Order o) { }
        });
        ProtectionSpecification spec = new ProtectionSpecification();
        spec.setLossLockEnabled(true);
        spec.setLossLockIn(8);
        spec.setProfitLockEnabled(true);
        spec.setProfitLockIn(12);
        Order pr = edt(() -> som.protect(pos, spec));
        // The average is turned into a Price, so leg prices can be measured from it in ticks.
        Price avg = t.getPriceFor(pos.getAveragePrice());
        List<Order> legs = new ArrayList<Order>(pr.getSubObjects());
        assertEquals(2, legs.size());
        Order loss = legs.get(0);
        Order profit = legs.get(1);
        assertEquals(BuySell.SELL, loss.getBuySell());
        assertEquals(3, loss.getOrderInfo().getLots());
        // The offsets of 8 and -12 from the average match LossLockIn 8 and ProfitLockIn 12, with
        // the loss leg and profit leg on opposite sides of the average.
        assertEquals(8, avg.getPriceOffset(loss.getOrderInfo().getPrice()));
        assertEquals(-12, avg.getPriceOffset(profit.getOrderInfo().getPrice()));
        assertEquals(OrderInfo.WORKING, pr.getOrderInfo().getOrderState());
        assertTrue(told.contains("protected"));

        // The same spec object is changed and passed to the amend; the profit leg moves to -20
        // ticks.
        spec.setProfitLockIn(20);
        edt(() -> { som.amendProtectionSpecification(pr, spec); return null; });
        assertEquals(-20, avg.getPriceOffset(profit.getOrderInfo().getPrice()));

        // Cancelling the parent cancels both legs and must also fire positionUnprotected.
        edt(() -> { om.cancel(pr); return null; });
        assertTrue(loss.getOrderInfo().isCancelled());
        assertTrue(profit.getOrderInfo().isCancelled());
        assertEquals(OrderInfo.CANCELLED, pr.getOrderInfo().getOrderState());
        assertTrue(told.contains("unprotected"));
    }

    /** A protection with a loss leg only ends when that leg ends. */
    @Test
    public void lossOnlyProtectionEndsWithItsLossLeg() throws Exception {
        Tradable t = future();
        TraderPosition pos = boughtPosition(t, 2, 0);
        SyntheticOrderManager som = om.getSyntheticOrderManager(t.getExchange().getOrderType(10010));
        ProtectionSpecification spec = new ProtectionSpecification();
        spec.setLossLockEnabled(true);
        spec.setLossLockIn(8);
        Order pr = edt(() -> som.protect(pos, spec));
        // Only the loss lock is enabled, so just one leg is placed.
        assertEquals(1, pr.getSubObjects().size());
        Order loss = (Order) pr.getSubObjects().get(0);
        // The leg is cancelled directly, not through the parent, and the parent must still
        // complete.
        edt(() -> { om.cancel(loss); return null; });
        assertTrue(loss.getOrderInfo().isCancelled());
        assertTrue(pr.getOrderInfo().isCompleted());
    }

    /** A new stop-limit gap on a protection moves the loss leg's limit to it, and it stays there. */
    @Test
    public void stopLimitGapOfTheProtectionCanBeAmended() throws Exception {
        Tradable t = future();
        TraderPosition pos = boughtPosition(t, 2, 0);
        SyntheticOrderManager som = om.getSyntheticOrderManager(t.getExchange().getOrderType(10010));
        ProtectionSpecification spec = new ProtectionSpecification(4);
        spec.setLossLockEnabled(true);
        spec.setLossLockIn(8);
        spec.setStopLimitDelta(2);
        Order pr = edt(() -> som.protect(pos, spec));
        Order loss = (Order) pr.getSubObjects().get(0);
        // The loss leg's price and price2 are 2 ticks apart, the stop-limit delta.
        assertEquals(2, loss.getOrderInfo().getPrice().getPriceOffset(loss.getOrderInfo().getPrice2()));

        spec.setStopLimitDelta(5);
        edt(() -> { som.amendProtectionSpecification(pr, spec); return null; });
        // Two extra flushes after the amend let its follow-up events finish before the 5-tick gap
        // is read.
        flush();
        flush();
        assertEquals(5, loss.getOrderInfo().getPrice().getPriceOffset(loss.getOrderInfo().getPrice2()));
        // The stored specification must also report the new delta, not just the leg.
        assertEquals(5, som.getProtectionSpecification(pr).getStopLimitDelta());
    }

    /** A part fill of the profit leg leaves the protection working on the rest of the position. */
    @Test
    public void partFilledProfitLegLeavesTheProtectionWorking() throws Exception {
        Tradable t = future();
        // 30 lots are bought 4 ticks above the offer.
        TraderPosition pos = boughtPosition(t, 30, 4);
        SyntheticOrderManager som = om.getSyntheticOrderManager(t.getExchange().getOrderType(10010));
        ProtectionSpecification spec = new ProtectionSpecification();
        spec.setLossLockEnabled(true);
        // The loss lock is placed 40 ticks away.
        spec.setLossLockIn(40);
        spec.setProfitLockEnabled(true);
        spec.setProfitLockIn(10);
        Order pr = edt(() -> som.protect(pos, spec));
        Price bid = best(t, AbstractTradable.BID);
        // The profit lock is moved to the bid's offset from the average, so the profit leg lands
        // at the bid. Only part of the 30 lots is expected to trade there.
        spec.setProfitLockIn(bid.getPriceOffset(t.getPriceFor(pos.getAveragePrice())));
        edt(() -> { som.amendProtectionSpecification(pr, spec); return null; });
        flush();
        // Index 1 is the profit leg, as in positionIsProtectedAmendedAndUnprotected.
        Order profit = (Order) pr.getSubObjects().get(1);
        assertEquals(OrderInfo.PART_FILLED, profit.getOrderInfo().getOrderState());
        assertEquals(OrderInfo.WORKING, pr.getOrderInfo().getOrderState());
    }

    /** A trailing sell stop keeps its gap to the bid while the market rises, and holds its place when it falls back. */
    @Test
    public void trailingStopKeepsItsGapToTheMarket() throws Exception {
        Tradable t = future();
        TrailingStopOrderType type = new TrailingStopOrderType();
        // The trailing stop type is handled by the same manager that handles brackets.
        om.registerSyntheticOrderManager(type, om.getSyntheticOrderManager(t.getExchange().getOrderType(10010)));
        Price bid = best(t, AbstractTradable.BID);
        // The sell stop starts 5 ticks under the bid.
        Order ts = edt(() -> om.placeOrder(new OrderSpecification(BuySell.SELL, t, account(), type, bid.addTicks(-5), null, 1, false, 0, null, "ts")));
        // a first trade starts the stop's price handling; a wider offer lets the bid rise alone
        edt(() -> { t.tradeAt(bid, 1); t.setPrice(AbstractTradable.OFFER, best(t, AbstractTradable.OFFER).addTicks(5)); return null; });
        int[] ticksUp = {1, 2, 1, 3};
        // Each bid is measured from the first bid. At +1 the stop moves to -4, a gap of 5. At +2
        // it moves to -3, a gap of 5. Back at +1 it holds at -3, a gap of 4. At +3 it moves to -2,
        // a gap of 5.
        int[] gaps = {5, 5, 4, 5};
        for (int i = 0; i < ticksUp.length; i++) {
            int up = ticksUp[i];
            edt(() -> { t.setPrice(AbstractTradable.BID, bid.addTicks(up)); return null; });
            assertEquals("bid " + up + " ticks up, step " + i, gaps[i], bid.addTicks(up).getPriceOffset(ts.getOrderInfo().getPrice()));
        }
    }

    @Test
    public void orderTypeCatalogueLoadsFromTheResources() {
        List<CoType> types = CoTypeMgr.getInstance().getTypes();
        List<String> names = new ArrayList<String>();
        for (CoType c : types) {
            names.add(c.getName());
        }
        assertTrue(names.toString(), names.contains("Bracket#"));
        CoType protection = types.get(names.indexOf("Protection"));
        // Protection prints as "[Volume, ]": its second parameter has an empty name and is the
        // group read next.
        assertEquals("[Volume, ]", protection.getParameters().toString());
        CoType.CoTypeParameter group = protection.getParameters().get(1);
        // The group holds at most 2 entries, the stop price and the profit price.
        assertEquals(2, group.getMaxGroupSize());
        assertEquals("[Stop price, Profit price]", group.getSubObjects().toString());
    }
}

/*
 * Checks that TradeTicket shows the right fields for each order type and gates canBuy on their
 * values. Every test opens a ticket through ticket(type): the shared tool, 4 lots, and the first
 * price at the bid. A test then reads the parameter kinds with fields, finds panels with shown or
 * find, changes one value on the event thread, and checks whether Buy is allowed. Some tests build
 * their own OrderType and add it to the exchange before opening a ticket with it.
 * ConditionalTicketTool is started next to the ticket tool, and the bracket tests use order type
 * 10010.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.tools.conditional.ConditionalTicketTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The order-type panels of the TradeTicket: each shows its fields and holds Buy back until they are valid. */
public class OrderTypePanelsTest {

    private static TicketTool tool;
    private static Tradable es;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class, ConditionalTicketTool.class);
        tool = (TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME);
        es = es();
    }

    /** Opens a ticket with the order type, 4 lots at the bid. */
    private static TradeTicket ticket(final OrderType type) throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        // The type is set first, so setLots and setPrice act on the fields of that type. Price
        // index 0 is set to the current bid.
        onEdt(() -> {
            ticket.getModel().setOrderType(type);
            ticket.getModel().setLots(4);
            ticket.getModel().setPrice(0, es.getPrice(0));
        });
        return ticket;
    }

    /**
     * Collects each OrderParameter's ParamType in the model's order, so tests can check positions
     * such as the first three fields.
     */
    private static List<ParamType> fields(TradeTicket ticket) {
        List<ParamType> types = new ArrayList<ParamType>();
        for (OrderParameter p : ticket.getModel().getParameters()) {
            types.add(p.getType());
        }
        return types;
    }

    /**
     * Returns the first component of the class that is visible, skipping hidden panels of the same
     * class. It throws an AssertionError naming the class when none is shown.
     */
    private static <T> T shown(TradeTicket ticket, Class<T> panel) {
        for (T p : find(ticket.getContentPane(), panel)) {
            // The cast to Component is needed because T has no bound.
            if (((java.awt.Component) p).isVisible()) {
                return p;
            }
        }
        throw new AssertionError("no " + panel.getSimpleName() + " shown");
    }

    @Test
    public void aBracketShowsLimitAndStopAndABuyNeedsTheLimitBelowTheStop() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(10010));
        // The first three fields are the volume followed by two price spinners.
        assertEquals(list(ParamType.VOLUME_SPINNER, ParamType.PRICE_SPINNER, ParamType.PRICE_SPINNER), fields(ticket).subList(0, 3));
        // The limit stays at the bid, so a second price 4 ticks under it puts the stop below the
        // limit and Buy is held back. Setting it 4 ticks over the bid on the next step lets Buy
        // through.
        onEdt(() -> ticket.getModel().setPrice(1, es.getPrice(0).addTicks(-4)));
        assertFalse(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setPrice(1, es.getPrice(0).addTicks(4)));
        assertTrue(ticket.getModel().canBuy());
        // The order count is taken before the buy, so the orders it places can be found by index
        // afterwards.
        int before = orders(es).size();
        onEdt(() -> ticket.getModel().buy(ticket));
        // The bracket itself is the last order added.
        assertEquals(10010, last(orders(es)).getOrderType().getOrderTypeId());
        // The two orders right after the recorded count carry type ids 2 and 27, in that order;
        // they are placed ahead of the bracket.
        assertEquals(list(2, 27), list(orders(es).get(before).getOrderType().getOrderTypeId(), orders(es).get(before + 1).getOrderType().getOrderTypeId()));
    }

    /** A bracket entered as its fields are labelled (Buy: Limit 4499, Stop 4501) is placed with those prices. */
    @Test
    public void aBracketIsPlacedWithThePricesItsLabelledFieldsShow() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(10010));
        onEdt(() -> {
            // Spinners are matched by title rather than position. The one titled LIMIT gets 4499.0
            // and any other price spinner gets 4501.0.
            for (TicketPriceSpinner s : find(ticket.getContentPane(), TicketPriceSpinner.class)) {
                s.setPrice(es.getPriceFor(TicketUtil.LIMIT.equals(s.getTitle()) ? 4499.0 : 4501.0));
            }
        });
        assertTrue(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().buy(ticket));
        com.peltalor.api.OrderInfo bracket = last(orders(es)).getOrderInfo();
        // getPrice must hold the limit (4499) and getPrice2 the stop (4501), whatever order the
        // spinners are laid out in.
        assertEquals(list(4499.0, 4501.0), list(bracket.getPrice().getPrice(), bracket.getPrice2().getPrice()));
    }

    @Test
    public void limitFASShowsAHiddenVolumeAndNeedsLots() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(140));
        assertTrue(fields(ticket).contains(ParamType.HIDDEN_VOLUME_SPINNER));
        // With the 4 lots from ticket(), Buy is allowed; dropping to 0 lots holds it back.
        assertTrue(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setLots(0));
        assertFalse(ticket.getModel().canBuy());
    }

    @Test
    public void anIcebergShowsItsClipPanelAndNeedsAClipBelowTheLots() throws Exception {
        // The type gets id 9208 and a single LIMIT_PRICE. Its ticket type id is set before it is
        // added to the exchange and used.
        OrderType iceberg = new OrderType("Iceberg", es.getExchange().getName(), 9208, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        iceberg.setTicketTypeId(2);
        es.getExchange().addOrderType(iceberg);
        final TradeTicket ticket = ticket(iceberg);
        // shown throws if no IcebergPanel is visible, so this line is itself the check.
        shown(ticket, IcebergPanel.class);
        // A clip of 4 equals the 4 lots and holds Buy back; a clip of 1 is below them and lets Buy
        // through.
        onEdt(() -> ticket.getModel().setClipSize(4));
        assertFalse(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setClipSize(1));
        assertTrue(ticket.getModel().canBuy());
    }

    @Test
    public void aTimeTriggeredTypeShowsDateTimeAndPriorityAndNeedsATimeAhead() throws Exception {
        OrderType timed = new OrderType("Timed limit", es.getExchange().getName(), 10920, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        // With one time required, the ticket is expected to show date, time and number fields.
        timed.setNumTimesReqd(1);
        es.getExchange().addOrderType(timed);
        final TradeTicket ticket = ticket(timed);
        assertTrue(fields(ticket).containsAll(list(ParamType.SPINNER_DATE, ParamType.SPINNER_TIME, ParamType.NUMBER)));
        // 60000 ms puts the trigger one minute in the past, which blocks Buy; 3600000 ms puts it
        // one hour ahead, which allows it.
        onEdt(() -> ticket.getModel().setTriggerTime(new Date(System.currentTimeMillis() - 60000)));
        assertFalse(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setTriggerTime(new Date(System.currentTimeMillis() + 3600000)));
        assertTrue(ticket.getModel().canBuy());
    }

    @Test
    public void protectShowsItsPanelAndItsTargetsMayNotExceedTheLots() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(134));
        assertTrue(texts(ticket.getContentPane()).containsAll(list(TicketUtil.PROFIT_TARGETS, "Stop")));
        onEdt(() -> { ticket.addNotify(); ticket.validate(); }); // laid out as on screen
        // Selects checkboxes whose text is "+" followed by one digit, goes two parents up to each
        // row, and takes the row's component 1, which the next line treats as its Steps spinner.
        List<java.awt.Component> steps = find(ticket.getContentPane(), javax.swing.JCheckBox.class).stream().filter(b -> b.getText().matches("\\+\\d")).map(b -> b.getParent().getParent().getComponent(1)).collect(java.util.stream.Collectors.toList());
        // A width over 20 shows the spinner was given room. A third row lower on screen than the
        // first shows the rows are stacked vertically.
        assertTrue(steps.get(0).getWidth() > 20 && steps.get(2).getParent().getY() > steps.get(0).getParent().getY()); // +1..+3 Steps spinners, stacked
        onEdt(() -> {
            ticket.getModel().getProtectionAttributes().setNumbOfProfitTargets(1);
            // With one profit target, a second value of 5 is above the ticket's 4 lots and holds
            // Buy back; 3 on the next step is within them.
            ticket.getModel().getProtectionAttributes().setProtectionTarget(1, new int[] {4, 5});
        });
        assertFalse(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().getProtectionAttributes().setProtectionTarget(1, new int[] {4, 3}));
        assertTrue(ticket.getModel().canBuy());
    }

    /** Protection values set elsewhere (here straight on the ticket's attributes, as a selected order does) show in the spinners. */
    @Test
    public void protectSpinnersShowTargetsAndStopSetElsewhere() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(134));
        onEdt(() -> {
            ticket.getModel().getProtectionAttributes().setNumbOfProfitTargets(1);
            ticket.getModel().getProtectionAttributes().setProtectionTarget(1, new int[] {6, 2});
            ticket.getModel().getProtectionAttributes().setLossLimit(9);
        });
        // Finds the row holding the "+1" checkbox; its components 1 and 2 are the two spinners
        // read below.
        java.awt.Container plus1 = find(ticket.getContentPane(), javax.swing.JCheckBox.class).stream().filter(b -> "+1".equals(b.getText())).findFirst().get().getParent().getParent();
        assertEquals(list(6, 2), list(((javax.swing.JSpinner) plus1.getComponent(1)).getValue(), ((javax.swing.JSpinner) plus1.getComponent(2)).getValue()));
        // The stop row is the last child of the container that holds the target rows.
        java.awt.Container stopRow = (java.awt.Container) plus1.getParent().getComponent(plus1.getParent().getComponentCount() - 1);
        assertEquals(9, ((javax.swing.JSpinner) stopRow.getComponent(1)).getValue());
    }

    /** While the ticket amends, the protect panel's stop type can't be changed; back to buy or sell it can. */
    @Test
    public void protectLocksItsStopTypeWhileTheTicketAmends() throws Exception {
        final TradeTicket ticket = ticket(es.getExchange().getOrderType(134));
        // The radio button is found once; its enabled state is then read after each mode change.
        javax.swing.JRadioButton trailing = find(ticket.getContentPane(), javax.swing.JRadioButton.class).stream().filter(b -> "Trailing Stop".equals(b.getText())).findFirst().get();
        onEdt(() -> ticket.getModel().setTicketMode(com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode.AMEND));
        assertFalse(trailing.isEnabled());
        onEdt(() -> ticket.getModel().setTicketMode(com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode.BUY_OR_SELL));
        assertTrue(trailing.isEnabled());
    }

    @Test
    public void anAlgoShowsAFieldPerTagAndHoldsBuyBackWhileItsVolumeTagIsBelowOne() throws Exception {
        OrderType algo = new OrderType("Slicer", es.getExchange().getName(), 9300, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        final com.peltalor.api.AlgoTag slice = new com.peltalor.api.AlgoTag("9301", "Slice size", com.peltalor.api.AlgoTag.Type.VOLUME, "", 0,
                new ArrayList<com.peltalor.api.AlgoTag.AlgoOption>());
        // One VOLUME tag (9301) is the type's only algo tag, so exactly one AlgoVolumeSpinner is
        // expected.
        algo.setAlgoTags(java.util.Collections.singletonList(slice));
        es.getExchange().addOrderType(algo);
        final TradeTicket ticket = ticket(algo);
        assertEquals(1, find(ticket.getContentPane(), com.peltalor.tools.ticket.algo.AlgoVolumeSpinner.class).size());
        assertTrue(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setLots(0)); // the slice spinner follows the lots
        // The slice value has dropped to 0 with the lots, and a volume tag below one holds Buy
        // back.
        assertEquals(0, ticket.getModel().getAlgoValue(slice).getValue());
        assertFalse(ticket.getModel().canBuy());
    }

    @Test
    public void aFixAlgoWhoseThresholdTypeHoldsNoValueHoldsBuyBack() throws Exception {
        OrderType vwap = new OrderType("VWAP", es.getExchange().getName(), 506, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        // Two tags are built: an ENUM threshold type with options None and PCT, and a NUMBER
        // threshold value, both keyed by FixAlgoUtil tag ids.
        final com.peltalor.api.AlgoTag type = new com.peltalor.api.AlgoTag(com.peltalor.api.FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID(), "Threshold type",
                com.peltalor.api.AlgoTag.Type.ENUM, "", 0, java.util.Arrays.asList(new com.peltalor.api.AlgoTag.AlgoOption("None", "None"), new com.peltalor.api.AlgoTag.AlgoOption("PCT", "Percent")));
        final com.peltalor.api.AlgoTag value = new com.peltalor.api.AlgoTag(com.peltalor.api.FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID(), "Threshold",
                com.peltalor.api.AlgoTag.Type.NUMBER, "", 0, new ArrayList<com.peltalor.api.AlgoTag.AlgoOption>());
        vwap.setAlgoTags(java.util.Arrays.asList(type, value));
        es.getExchange().addOrderType(vwap);
        final TradeTicket ticket = ticket(vwap);
        assertTrue(ticket.getModel().canBuy());
        // With the defaults Buy passes. Giving the threshold-type tag a null value then holds it
        // back.
        onEdt(() -> ticket.getModel().setAlgoValue(new com.peltalor.api.AlgoValue(type, null)));
        assertFalse(ticket.getModel().canBuy());
    }

    @Test
    public void aCrossShowsItsRFQBoxAsTheSecondSideWillSendIt() throws Exception {
        final TradeTicket ticket = (TradeTicket) activate(tool, es);
        onEdt(() -> {
            // setOpenClose(1) is applied to the wholesale model before the type switches to 42.
            ticket.getModel().getWholesaleTicketModel().setOpenClose(1);
            ticket.getModel().setOrderType(es.getExchange().getOrderType(42));
        });
        for (javax.swing.JCheckBox box : find(ticket.getContentPane(), javax.swing.JCheckBox.class)) {
            if ("RFQ".equals(box.getText())) {
                // The box must match the wholesale model's isRFQ, whichever way that is set.
                assertEquals(ticket.getModel().getWholesaleTicketModel().isRFQ(), box.isSelected());
                // The first RFQ box decides the test; fail is reached only when no box has that
                // text.
                return;
            }
        }
        fail("no RFQ box");
    }

    @Test
    public void anAlgoWithAnUnsetNoteBeforeItsVolumeTagStillHoldsBuyBackWhileTheVolumeIsBelowOne() throws Exception {
        OrderType algo = new OrderType("Noted slicer", es.getExchange().getName(), 9310, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        // The STRING note tag comes before the volume tag and is never set, as the null check
        // below confirms. The Buy check must still reach the volume tag behind it.
        final com.peltalor.api.AlgoTag note = new com.peltalor.api.AlgoTag("9311", "Note", com.peltalor.api.AlgoTag.Type.STRING, "", 0,
                new ArrayList<com.peltalor.api.AlgoTag.AlgoOption>());
        final com.peltalor.api.AlgoTag slice = new com.peltalor.api.AlgoTag("9312", "Slice size", com.peltalor.api.AlgoTag.Type.VOLUME, "", 0,
                new ArrayList<com.peltalor.api.AlgoTag.AlgoOption>());
        algo.setAlgoTags(java.util.Arrays.asList(note, slice));
        es.getExchange().addOrderType(algo);
        final TradeTicket ticket = ticket(algo);
        assertTrue(ticket.getModel().canBuy());
        onEdt(() -> ticket.getModel().setLots(0));
        assertNull(ticket.getModel().getAlgoValue(note));
        assertFalse(ticket.getModel().canBuy());
    }
}

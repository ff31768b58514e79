/*
 * Checks, against one ticket model shared by both tests, which order types let Buy and Sell go
 * ahead and which parameters they show. The model comes from the registered ticket tool for the
 * first ES future. Each check first rewrites type, lots and both prices through set, so the tests
 * do not depend on what the other left behind.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.tools.ticket.TicketTestSupport.*;
import static org.junit.Assert.*;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;

import org.junit.BeforeClass;
import org.junit.Test;

/** The order-type rules the ticket's Buy and Sell rest on (GenericOrderTypeBehaviour and its kin). */
public class OrderTypeRulesTest {

    private static Tradable es;
    private static TradeTicketModel model;

    @BeforeClass
    public static void start() {
        TicketTestSupport.start("eetrader", TicketTool.class);
        es = es();
        DefaultOrderHandler h = new DefaultOrderHandler();
        h.setSelectedTradable(es);
        model = ((TicketTool) ToolBarModel.getInstance().getTool(TicketTool.TOOL_NAME)).getTicketModel(new TradingContext(h, es, false));
    }

    /**
     * Prices are given as tick offsets from the tradable's price 0, so set(4, 1, 0, 2) puts price
     * 0 at that price and price 1 two ticks above it. A null second offset clears price 1.
     */
    private static void set(int orderTypeId, int lots, int price0Ticks, Integer price1Ticks) {
        model.setOrderType(es.getExchange().getOrderType(orderTypeId));
        model.setLots(lots);
        model.setPrice(0, es.getPrice(0).addTicks(price0Ticks));
        model.setPrice(1, price1Ticks == null ? null : es.getPrice(0).addTicks(price1Ticks));
    }

    @Test
    public void aLimitNeedsLotsAndItsPriceAndShowsAVolumeAndAPriceSpinner() {
        set(2, 0, 0, null);
        assertFalse(model.canBuy());
        set(2, 2, 0, null);
        assertTrue(model.canBuy() && model.canSell());
        model.setPrice(0, null);
        assertFalse(model.canSell());
        assertEquals(ParamType.VOLUME_SPINNER, model.getParameters().get(0).getType());
        assertEquals(ParamType.PRICE_SPINNER, model.getParameters().get(1).getType());
        set(1, 2, 0, null);
        // Order type 1 still allows Buy with no price, unlike type 2 above.
        model.setPrice(0, null);
        assertTrue(model.canBuy());
    }

    @Test
    public void aStopLimitBuyNeedsItsLimitAtOrAboveTheStopAndASellTheReverse() {
        set(4, 1, 0, 2);
        assertTrue(model.canBuy());
        assertFalse(model.canSell());
        set(4, 1, 2, 0);
        assertFalse(model.canBuy());
        assertTrue(model.canSell());
        assertEquals(1, model.getParameters().get(2).getIndex());
    }
}

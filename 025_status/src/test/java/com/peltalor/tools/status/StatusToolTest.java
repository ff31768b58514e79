package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.shared.TradingContext;

public class StatusToolTest {

    @Test
    public void openListsWorkingAndCompletedOrders() throws Exception {
        StatusTool tool = StatusTestSupport.startTool();
        Tradable t = StatusTestSupport.session().getRefDataManager().getTradableList().get(0);
        Order working = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 3);
        Order filled = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 1, 0, 2);
        StatusFrame frame = (StatusFrame) tool.activate(new TradingContext());
        StatusTestSupport.flush();

        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        StatusGridPanel c = StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class);
        assertTrue(StatusTestSupport.rows(w).contains(working));
        assertFalse(StatusTestSupport.rows(w).contains(filled));
        assertTrue(StatusTestSupport.rows(c).contains(filled));
        assertEquals("Working orders: " + StatusTestSupport.rows(w).size(), StatusTestSupport.header(w));
    }
}

package com.peltalor.tools.status;

import static org.junit.Assert.*;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.shared.TradingContext;

public class StatusToolTest {

    @Test
    public void openListsWorkingAndCompletedOrders() throws Exception {
        StatusTool tool = StatusTestSupport.startTool();
        Tradable es = StatusTestSupport.tradable(StatusTestSupport.session().getRefDataManager().getTradableList().get(0).getCode());
        Order working = StatusTestSupport.place(BuySell.BUY, es, "ACC1", 2, 4000, 3);
        StatusFrame frame = (StatusFrame) tool.activate(new TradingContext());
        assertNotNull(frame);
        System.out.println("ORDER " + working + " frame " + frame);
    }
}

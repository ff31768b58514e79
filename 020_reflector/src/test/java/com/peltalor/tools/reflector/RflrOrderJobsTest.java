package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import org.junit.Test;

import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.tools.reflector.model.RflrTableModel;

/** Submit, cancel and amend orders by clicking the ladder. */
public class RflrOrderJobsTest {

    @Test
    public void leftClickOnBidVolumeSubmitsABuyShownInTheOrderStateColumn() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable es = RflrTestSupport.tradable("ES");
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC2", 3);
        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTableModel m = (RflrTableModel) lower.getModel();
        int row = RflrTestSupport.rowOf(m, 4498.50);
        System.out.println(RflrTestSupport.rows(m));
        RflrTestSupport.click(lower, row, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        System.out.println("ORDERS " + RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders() + " " + RflrTestSupport.session().getOrderManager().getOrders());
        assertEquals(3, RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getWorkingLots());
        Order o = RflrTestSupport.orderStateAt(m, row, RflrTableModel.ORDER_STATE_BID_COLUMN).getOrders().get(0);
        assertEquals(4498.50, o.getOrderInfo().getPrice().getPrice(), 1e-9);
    }
}

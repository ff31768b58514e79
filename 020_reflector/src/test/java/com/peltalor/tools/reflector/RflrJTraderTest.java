package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.panels.ReflectorProtectionPanel;

/** The JTrader session's protection panel: a click then places a protection order (type 134). */
public class RflrJTraderTest {

    @Before
    public void jtrader() {
        System.setProperty(SessionContext.SESSION_KIND_PROPERTY, SessionContext.KIND_JTRADER);
    }

    @After
    public void eetrader() {
        System.clearProperty(SessionContext.SESSION_KIND_PROPERTY);
    }

    @Test
    public void clickWithProtectionOnPlacesAProtectionOrder() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("CL"), "ACC1", 2);
        java.lang.reflect.Field f = RflrWindow.class.getDeclaredField("miProtection");
        f.setAccessible(true);
        ((JCheckBoxMenuItem) f.get(w)).doClick();
        RflrTestSupport.settle();
        ReflectorProtectionPanel panel = find(w.getContentPane(), ReflectorProtectionPanel.class);
        assertTrue("the protection panel shows", panel.isShowing());
        find(panel, JCheckBox.class).doClick();

        RflrTable lower = RflrTestSupport.table(w, false);
        RflrTestSupport.click(lower, 2, RflrTableModel.VOLUME_BID_COLUMN, false, false);
        ListModel<Order> orders = RflrTestSupport.session().getOrderManager().getOrders();
        Order last = orders.getElementAt(orders.getSize() - 1);
        assertEquals(134, last.getOrderType().getOrderTypeId());
        assertEquals(2, last.getOrderInfo().getLots());
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return (T) k;
            }
            if (k instanceof java.awt.Container) {
                T t = find((java.awt.Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

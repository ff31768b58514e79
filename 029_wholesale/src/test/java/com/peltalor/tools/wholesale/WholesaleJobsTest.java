package com.peltalor.tools.wholesale;

import static com.peltalor.tools.wholesale.WholesaleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Tradable;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wholesale jobs, each through its tool and ticket as the host joins them. */
public class WholesaleJobsTest {

    @BeforeClass
    public static void startHost() {
        start();
    }

    /** Block: two accounts, references and open/close; both sides trade each other at the price. */
    @Test
    public void blockTradeFillsBothAccounts() throws Exception {
        Tradable es = tradable("ES", 3);
        LiffeBlockTicket ticket = (LiffeBlockTicket) activate(tool("Block"), es);
        assertEquals("Block trade ticket title: " + es.getFullDisplayName(), ticket.getWindowName());
        chooseAccounts(ticket, "ACC1", "ACC2");
        onEdt(() -> {
            find(ticket, JTextField.class).stream().filter(f -> f.getColumns() == 15).findFirst().get().setText("R1");
            return null;
        });
        AtomicReference<String> confirm = trade(ticket, 4537.00, 7);
        assertTrue(confirm.get(), confirm.get().startsWith("Confirm order"));
        assertEquals(list("BUY ACC1 7@4537.0 44 R1 Filled", "SELL ACC2 7@4537.0 44  Filled"), describe(orders(es)));
        assertTrue("closes after the trade", ticket.isWindowClosed());
    }
}

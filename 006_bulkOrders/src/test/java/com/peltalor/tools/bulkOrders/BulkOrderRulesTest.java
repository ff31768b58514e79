/*
 * Checks the column-header filters, the lots parsing, the spec round trip and trigger times of
 * bulk orders. Rows are loaded through helpers imported from BulkOrderJobsTest and
 * BulkTestSupport. filter clicks an item in a column's filter menu, and shown reads the reference
 * of each row the table displays. Filter state lives in the BulkOrderTableFilterInstance
 * singleton, so clearFilters runs after every test to keep one test's filters from hiding rows in
 * the next. The trigger-time test adds a synthetic order type to the exchange and removes it in a
 * finally block.
 */
package com.peltalor.tools.bulkOrders;

import static com.peltalor.tools.bulkOrders.BulkOrderJobsTest.*;
import static com.peltalor.tools.bulkOrders.BulkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.tools.bulkOrders.BulkOrderColumn.BULK_ORDER_COLUMN;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilterInstance;
import com.peltalor.tools.bulkOrders.model.BulkOrderSpecCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/** The rules the bulk order jobs rest on: the column-header filters and the trigger time. */
public class BulkOrderRulesTest {

    @After
    public void clearFilters() {
        // Every filter type is cleared, not just the ones the test used.
        for (BULK_ORDER_FILTER_TYPE t : BULK_ORDER_FILTER_TYPE.values()) {
            BulkOrderTableFilterInstance.getInstance().clear(t);
        }
    }

    /** Clicks the column's filter menu item with the text (checking or unchecking it). */
    private static void filter(BulkOrderWindow w, BULK_ORDER_COLUMN column, String item) throws Exception {
        run(() -> {
            // The column is looked up by the enum's ordinal, so this relies on the view column
            // order matching BULK_ORDER_COLUMN's declaration order.
            ExtendedTableColumn c = (ExtendedTableColumn) w.table.getTable().getColumnModel().getColumn(column.ordinal());
            ColActionFilterFactory<?> f = c.getColumnDefinition().getColActionFilterFactory();
            // A new filter menu is built from the table model on each call. Every item whose text
            // matches is clicked, which toggles it, and other components are skipped.
            for (java.awt.Component m : f.createFilterMenu(w.table.getModel()).getComponents()) {
                if (m instanceof JMenuItem && item.equals(((AbstractButton) m).getText())) {
                    ((AbstractButton) m).doClick();
                }
            }
        });
    }

    private static List<String> shown(BulkOrderWindow w) {
        List<String> refs = new ArrayList<String>();
        // This iterates view rows, so rows hidden by a filter do not appear in the list.
        for (int r = 0; r < w.table.getTable().getRowCount(); r++) {
            refs.add(String.valueOf(w.table.getTable().getValueAt(r, BULK_ORDER_COLUMN.REFERENCE_COLUMN.ordinal())));
        }
        return refs;
    }

    /** Side filter: only sells while checked, all rows again once unchecked. */
    @Test
    public void sideFilterShowsOneSideAndClears() throws Exception {
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("S", "3", "4520.00", 1, "ACC2", "b"));
        filter(w, BULK_ORDER_COLUMN.BUY_SELL_COLUMN, "Sell");
        assertEquals(List.of("b"), shown(w));
        // A second click on the same item unchecks it, and both rows show again.
        filter(w, BULK_ORDER_COLUMN.BUY_SELL_COLUMN, "Sell");
        assertEquals(List.of("a", "b"), shown(w));
    }

    /** Account and exchange filters keep the rows whose account and exchange names they were given. */
    @Test
    public void accountAndExchangeFiltersMatchTheRowsNames() throws Exception {
        BulkOrderWindow w = loaded(row("B", "2", "4500.00", 1, "ACC1", "a"), row("S", "3", "4520.00", 1, "ACC2", "b"));
        filter(w, BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN, "ACC2");
        assertEquals(List.of("b"), shown(w));
        // The exchange filter applies on top of the account filter, and row b still shows.
        filter(w, BULK_ORDER_COLUMN.EXCHANGE_COLUMN, "CME");
        assertEquals(List.of("b"), shown(w));
    }

    /** Lots written with a leading zero are read as a decimal number. */
    @Test
    public void lotsWithALeadingZeroAreDecimal() throws Exception {
        BulkOrderWindow w = loaded(row("B", "010", "4500.00", 1, "ACC1", "z"));
        // "010" must give 10; an octal reading would give 8.
        assertEquals(10, BulkOrderSpecCreator.getOrderSpecFromBulkOrder(w.model.getBulkOrder(0)).getLots());
    }

    /** An order specification written back as a row gives the same order again, side and type included. */
    @Test
    public void orderSpecificationWrittenBackAsARowGivesTheSameOrder() throws Exception {
        BulkOrderWindow w = loaded(row("S", "3", "4520.00", 1, "ACC2", "r"));
        OrderSpecification spec = BulkOrderSpecCreator.getOrderSpecFromBulkOrder(w.model.getBulkOrder(0));
        // The spec is turned back into a BulkOrder and read again, so both directions of
        // BulkOrderSpecCreator are covered.
        OrderSpecification again = BulkOrderSpecCreator.getOrderSpecFromBulkOrder(BulkOrderSpecCreator.getBulkOrder(spec));
        assertEquals(BuySell.SELL, again.getBuySell());
        assertSame(spec.getOrderType(), again.getOrderType());
        // An offset of 0 ticks means both prices are the same.
        assertEquals(0, spec.getPrice().getPriceOffset(again.getPrice()));
    }

    /** A trigger time of the afternoon stays in the afternoon when the editor saves the row and when it is placed. */
    @Test
    public void triggerTimeKeepsTheTwentyFourHourClock() throws Exception {
        Tradable t = es(1);
        OrderType timed = new OrderType("Timed Limit", "CME", 901, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        timed.setNumTimesReqd(1);
        // The synthetic type is registered only for this test and needs one trigger time.
        t.getExchange().addSyntheticOrderType(timed);
        try {
            BulkOrderWindow w = open();
            // A TriggerTime column is added to the header. The row's Limit type is replaced with
            // Timed Limit by text, and a 14:30 time is appended.
            answer(csv(HEADER + ",TriggerTime", row("B", "1", "4500.00", 1, "ACC1", "t").replace(",Limit,", ",Timed Limit,") + ",12/12/2030 14:30:00"));
            run(() -> button(w, "Load").doClick());
            // The first row is selected, opened in the editor and saved unchanged, so the check
            // covers what saving writes back.
            select(w, 0, 0);
            run(() -> button(w, "Edit").doClick());
            run(() -> w.editor.btnSave.doClick());
            BulkOrder b = w.model.getBulkOrder(0);
            // The saved text keeps 14, not 02.
            assertEquals("12/12/2030 14:30:00", b.getTriggerTime());
            Calendar c = Calendar.getInstance();
            c.setTime(BulkOrderSpecCreator.getOrderSpecFromBulkOrder(b).getSyomsTriggerTime());
            // HOUR_OF_DAY must read 14, which rules out the 12-hour reading that would give 2.
            assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        } finally {
            // Removed in finally, so a failed assertion does not leave the type registered for
            // later tests.
            t.getExchange().removeSyntheticOrderType(timed);
        }
    }
}

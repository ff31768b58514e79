/*
 * Checks one rule at a time of the status tool's order book: mapped list models follow their
 * source, trigger date and time columns use their own comparators, entry times keep their month
 * and year, the completed filter follows the ticked states, a reused recap drops its old listener,
 * and the order table model counts fills and tracks a shrinking list. Some tests work on bare list
 * or table models with no tool running. The others start the tool, place orders through
 * StatusTestSupport, flush the event queue, and open a StatusFrame whose grid panels they look up
 * by grid class. Every order test trades the tradable returned by tradable().
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableColumn;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.sorting.OrderTriggerDateComparator;
import com.peltalor.generalgui.sorting.OrderTriggerTimeComparator;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.tools.status.model.ManagedMappedListModel;
import com.peltalor.tools.status.model.SortColumnComparatorHandler;

/** The rules the order book's jobs rest on, each slip mended among them. */
public class StatusRulesTest {

    /**
     * Every order test uses the tradable at index 3 of the session's tradable list, so the list
     * must hold at least four.
     */
    private static Tradable tradable() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(3);
    }

    @Test
    public void aChangeOfContentsRemapsTheList() {
        DefaultListModel<String> source = new DefaultListModel<String>();
        source.addElement("a");
        ManagedMappedListModel mapped = new ManagedMappedListModel(source);
        source.set(0, "b");
        // The contents-changed event is fired by hand because the source only changed in place;
        // the mapped model must read the new element.
        mapped.contentsChanged(new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, 0, 0));
        assertEquals("b", mapped.getElementAt(0));
    }

    @Test
    public void triggerDateAndTimeColumnsSortByTheirOwnComparator() throws Exception {
        StatusFrame frame = StatusTestSupport.open();
        AbstractStatusOrderGrid grid = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class).getGrid();
        int found = 0;
        // Columns are matched by model index, not by view position, so moving columns in the grid
        // does not affect the check.
        for (TableColumn c : grid.getColumns()) {
            if (c.getModelIndex() == 37) {
                assertTrue(SortColumnComparatorHandler.getComparatorForColumn(c) instanceof OrderTriggerDateComparator);
                found++;
            } else if (c.getModelIndex() == 38) {
                assertTrue(SortColumnComparatorHandler.getComparatorForColumn(c) instanceof OrderTriggerTimeComparator);
                found++;
            }
        }
        // Exactly two matches show that each index was present once and checked.
        assertEquals(2, found);
    }

    @Test
    public void entryTimesKeepTheirMonth() {
        // Worked case: 31 January, 09:30:05 keeps month January and day 31 after conversion.
        Calendar c = StatusGridPanel.getDataAndTimeAsCalendar(new GregorianCalendar(2026, Calendar.JANUARY, 31, 9, 30, 5).getTime());
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
        // 1 March must come after 28 February, so month and day both count in the comparison.
        assertTrue(StatusGridPanel.getDataAndTimeAsCalendar(new GregorianCalendar(2026, Calendar.MARCH, 1).getTime())
                .after(StatusGridPanel.getDataAndTimeAsCalendar(new GregorianCalendar(2026, Calendar.FEBRUARY, 28).getTime())));
    }

    @Test
    public void funnelStatusBoxesNameTheStatesShown() throws Exception {
        StatusTestSupport.startTool();
        Order filled = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 1, 0, 1);
        Order cancelled = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusTestSupport.flush();
        // The second order is cancelled only after a flush has placed it, so it ends cancelled
        // while the first ends filled.
        StatusTestSupport.session().getOrderManager().cancel(cancelled);
        StatusTestSupport.flush();

        StatusFilter filter = new StatusUtilHandler(null, new DefaultOrderHandler()).getCompletedFilter();
        filter.getClearFilterAction(null);
        FilterPanel panel = new FilterPanel(filter);
        // Unticking the box labelled "Filled" leaves the other state boxes ticked, including
        // "Cancelled".
        for (JCheckBox box : StatusTestSupport.find(panel, JCheckBox.class)) {
            if ("Filled".equals(box.getText())) {
                box.setSelected(false);
            }
        }
        // getOrderStates returns the names of the ticked boxes.
        HashSet states = panel.getOrderStates();
        assertTrue(states.contains("Cancelled"));
        assertFalse(states.contains("Filled"));
        filter.setFilteredOrderStates(states);
        // With the states set, the filter keeps the cancelled order and drops the filled one.
        assertTrue(filter.accepts(cancelled));
        assertFalse(filter.accepts(filled));

        panel.setOrderStates(states); // reopening the dialog shows the same ticks
        // Writing the states back and reading them again must give the same set.
        assertEquals(states, new HashSet(panel.getOrderStates()));
    }

    @Test
    public void recapReusedForANewSelectionStopsListeningToTheOldOne() throws Exception {
        StatusTestSupport.startTool();
        Order first = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC2", 1, 0, 1);
        Order second = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC2", 1, 0, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel c = StatusTestSupport.gridPanel(frame, CompletedOrderGrid.class);
        // Recap is pressed once for each selection; the second press reuses the recap for a
        // different order.
        StatusTestSupport.select(c, first);
        StatusTestSupport.press(frame, "Recap");
        StatusTestSupport.select(c, second);
        StatusTestSupport.press(frame, "Recap");

        // Only the second order's fill list may still hold the recap as a listener.
        assertFalse(listensToFills(first));
        assertTrue(listensToFills(second));
    }

    private static boolean listensToFills(Order order) {
        ListModel fills = order.getFills();
        // Assumes the fill list is an AbstractListModel, whose listener array is searched for a
        // RecapPanel; any other list type fails the cast.
        for (ListDataListener l : ((javax.swing.AbstractListModel<?>) fills).getListDataListeners()) {
            if (l instanceof RecapPanel) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void entryTimesKeepTheirYear() {
        Calendar c = StatusGridPanel.getDataAndTimeAsCalendar(new GregorianCalendar(2026, Calendar.JANUARY, 31, 9, 30, 5).getTime());
        // The year of the same 31 January 2026 entry time must stay 2026.
        assertEquals(2026, c.get(Calendar.YEAR));
    }

    @Test
    public void rowsAddedBeforeAnyGridShowInTheMappedList() {
        DefaultListModel<String> source = new DefaultListModel<String>();
        // The mapped model is built over an empty source, and the element is added only
        // afterwards.
        ManagedMappedListModel mapped = new ManagedMappedListModel(source);
        source.addElement("a");
        // No event is fired by hand here, so the mapped model must follow the addition through its
        // own listener.
        assertEquals(1, mapped.getSize());
        assertEquals("a", mapped.getElementAt(0));
    }

    @Test
    public void aGridWithNothingSelectedHasNoSelectedRow() throws Exception {
        StatusTestSupport.startTool();
        StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        // -1 is the JTable value for no selected row; placing an order must not select one.
        assertEquals(-1, w.getGrid().getTable().getSelectedRow());
    }

    /** An order table over the given orders, its rows built. */
    private static DefaultOrderTableModel modelOf(Order... orders) {
        DefaultListModel<Order> list = new DefaultListModel<Order>();
        for (Order o : orders) {
            list.addElement(o);
        }
        // The second constructor argument is null here.
        DefaultOrderTableModel model = new DefaultOrderTableModel(list, null);
        // Reading the row count is what builds the model's rows from the list before any test
        // reads them.
        model.getRowCount();
        return model;
    }

    @Test
    public void orderTableCountsFillsAndFollowsAShorterList() throws Exception {
        StatusTestSupport.startTool();
        Order filled = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC1", 1, 0, 2);
        Order working = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusTestSupport.flush();
        DefaultOrderTableModel model = modelOf(filled, working);
        assertTrue(filled.getFills().getSize() > 0);
        // The fill count column shows the size of the order's fill list, so a fully filled order
        // shows a count above zero.
        assertEquals(filled.getFills().getSize(), model.getValueAt(0, DefaultOrderTableModel.NUM_FILLS));

        JTable table = new JTable(model);
        // A row sorter sits between view and model, so the model's shrink must reach the sorter
        // too.
        table.setAutoCreateRowSorter(true);
        ArrayList<Order> refreshed = new ArrayList<Order>();
        refreshed.add(working);
        // The event's source is a one-order list; the model follows that shorter list in place of
        // the two it was built on.
        model.contentsChanged(new ListDataEvent(refreshed, ListDataEvent.CONTENTS_CHANGED, 0, 0));
        assertEquals(1, table.getRowCount());
        // The view row is mapped back through the sorter before the model is asked for its order.
        assertSame(working, model.getOrder(table.convertRowIndexToModel(0)));
    }

    @Test
    public void removingACompletedOrderKeepsTheLastPriceOfItsTradableFollowed() throws Exception {
        StatusTestSupport.startTool();
        Order working = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        Order filled = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC1", 1, 0, 1);
        StatusTestSupport.flush();
        assertTrue(filled.getOrderInfo().isCompleted());
        DefaultOrderTableModel model = modelOf(working, filled);
        ((DefaultListModel<?>) model.getListModel()).removeElement(filled);
        // The flag is cleared so that only a trade after the removal can set it again.
        model.setLastPriceUpdated(false);
        StatusTestSupport.place(BuySell.SELL, tradable(), "ACC2", 1, 0, 1); // trades, so the last price moves
        StatusTestSupport.flush();
        // The flag is set again, so the model still follows the tradable's last price after the
        // removal.
        assertTrue(model.isLastPriceUpdated());
    }
}

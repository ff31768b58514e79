/*
 * Filters the working grid in three ways and checks which orders remain as rows. The three ways
 * are the funnel dialog opened from the panel's Filter button, the popup from a right click on the
 * Buy/Sell header, and the account dialog from the Account header. Dialogs are found among all
 * showing windows by their class, and their inputs are set on the event thread before Ok or OK is
 * pressed. The funnel test places two orders that meet every criterion and several that each fail
 * one, so exactly two rows should remain.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.tools.status.filter.FunnelFilterDialog;
import com.peltalor.util.autocomplete.AutoComboTextField;

/** Filter: the funnel dialog, the column-header filter popups and the wildcard dialogs. */
public class StatusFilterTest {

    /**
     * The tradable at index 6 is shared by the tests in this class.
     */
    private static Tradable tradable() {
        return StatusTestSupport.session().getRefDataManager().getTradableList().get(6);
    }

    /** The showing dialog of the given class (the last one opened). */
    private static <T extends JDialog> T dialog(Class<T> type) {
        T found = null;
        for (Window w : Window.getWindows()) {
            // found keeps being overwritten, so the last matching window in getWindows order is
            // returned.
            if (type.isInstance(w) && w.isShowing()) {
                found = type.cast(w);
            }
        }
        assertNotNull("no " + type.getSimpleName() + " showing", found);
        return found;
    }

    /** A right click on the column's header: its filter popup. */
    private static void rightClickHeader(final StatusGridPanel panel, final int modelColumn) throws Exception {
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                panel.getGrid().setColumnVisible(modelColumn, true);
                JTableHeader h = panel.getGrid().getTable().getTableHeader();
                Rectangle r = h.getHeaderRect(panel.getGrid().modelColumnToViewColumn(modelColumn));
                // A button-3 click event 3 pixels inside the left edge of the header cell lands on
                // this column and not on its neighbour.
                h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, r.x + 3, r.y + r.height / 2, 1, false, MouseEvent.BUTTON3));
            }
        });
    }

    private static void click(java.awt.Component window, String text) throws Exception {
        StatusTestSupport.press(window, text);
    }

    @Test
    public void funnelDialogFiltersOnExchangeCommodityContractSideTypeStatusAndLots() throws Exception {
        StatusTestSupport.startTool();
        final Tradable t = tradable();
        // Only a and d should pass. sell fails on side, big on its 9 lots, elsewhere on commodity,
        // fas on order type 140 and inactive on state.
        final Order a = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 3);
        Order sell = StatusTestSupport.place(BuySell.SELL, t, "ACC1", 2, 99000, 3);
        Order big = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 9);
        final Order d = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 4);
        Tradable other = null;
        // Takes the first tradable with a different commodity on the same exchange; the test
        // relies on one existing.
        for (Tradable o : StatusTestSupport.session().getRefDataManager().getTradableList()) {
            if (other == null && o.getCommodity() != t.getCommodity() && o.getExchange() == t.getExchange()) {
                other = o;
            }
        }
        Order elsewhere = StatusTestSupport.place(BuySell.BUY, other, "ACC1", 2, 1, 3);
        Order fas = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 140, 1000, 3);
        Order inactive = StatusTestSupport.place(BuySell.BUY, t, "ACC1", 2, 1000, 3);
        StatusFrame frame = StatusTestSupport.open(); // the session has answered: the orders work
        // The order is deactivated after the frame opens, so its state is no longer the working
        // one.
        StatusTestSupport.session().getOrderManager().deactivate(inactive, null);
        // The display texts of the limit type and of the working state are taken from a live
        // order, so the check boxes can be matched by their labels.
        final String limit = a.getOrderType().getShortDisplayName(), working = a.getOrderInfo().getStateDescription();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        for (final AbstractButton b : StatusTestSupport.find(w, AbstractButton.class)) {
            // Of the panel's buttons, only the one whose tooltip is Filter is clicked.
            if ("Filter".equals(b.getToolTipText())) {
                StatusTestSupport.onEdt(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
            }
        }
        final FunnelFilterDialog f = dialog(FunnelFilterDialog.class);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                StatusTestSupport.find(f, ExchangeSelectionWidget.class).get(0).setExchange(t.getExchange());
                StatusTestSupport.find(f, CommoditySelectionWidget.class).get(0).setCommodity(t.getCommodity());
                StatusTestSupport.find(f, ContractDateSelectionWidget.class).get(0).setSelectedTradable(t);
                for (JComboBox<?> c : StatusTestSupport.find(f, JComboBox.class)) {
                    if (c.getClass() == JComboBox.class) { // Buy; any user, any account
                        // Index 1 is chosen only where that entry reads Buy; every other plain
                        // combo box is set to index 0.
                        c.setSelectedIndex("Buy".equals(c.getItemAt(1)) ? 1 : 0);
                    }
                }
                for (javax.swing.JCheckBox box : StatusTestSupport.find(f, javax.swing.JCheckBox.class)) {
                    // Exactly the limit type and the working state are ticked, and every other box
                    // is cleared.
                    box.setSelected(limit.equals(box.getText()) || working.equals(box.getText()));
                }
                List<JSpinner> lots = StatusTestSupport.find(f, JSpinner.class);
                // The two spinners bound the lots from 2 to 5, so a with 3 lots and d with 4 pass
                // while big with 9 does not.
                lots.get(0).setValue(2);
                lots.get(1).setValue(5);
            }
        });
        click(f, "OK");

        List<Order> rows = StatusTestSupport.rows(w);
        assertTrue(rows.contains(a));
        assertTrue(rows.contains(d));
        assertEquals(rows + " " + limit + " " + working, 2, rows.size());
        assertFalse(f.isShowing());
        assertTrue(StatusTestSupport.header(w), StatusTestSupport.header(w).contains(" of "));
    }

    @Test
    public void headerPopupShowsTheTickedSideOnly() throws Exception {
        StatusTestSupport.startTool();
        Order buy = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC2", 2, 1000, 1);
        Order sell = StatusTestSupport.place(BuySell.SELL, tradable(), "ACC2", 2, 99000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        rightClickHeader(w, 7); // Buy/Sell
        FilterOptionsPane popup = dialog(FilterOptionsPane.class);
        // Ticks the Sell entry by its label, and then Ok applies the choice.
        click(popup, BuySell.SELL.toString());
        click(popup, "Ok");

        assertTrue(StatusTestSupport.rows(w).contains(sell));
        assertFalse(StatusTestSupport.rows(w).contains(buy));
        assertFalse(popup.isShowing());
    }

    @Test
    public void accountWildcardShowsTheMatchingAccountsOrders() throws Exception {
        StatusTestSupport.startTool();
        Order three = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC3", 2, 1000, 1);
        Order one = StatusTestSupport.place(BuySell.BUY, tradable(), "ACC1", 2, 1000, 1);
        StatusFrame frame = StatusTestSupport.open();
        StatusGridPanel w = StatusTestSupport.gridPanel(frame, WorkingOrderGrid.class);
        rightClickHeader(w, 18); // Account
        final TraderAccountFilterOptionsDialog d = dialog(TraderAccountFilterOptionsDialog.class);
        StatusTestSupport.onEdt(new Runnable() {
            public void run() {
                // The wildcard filters the rows as it is typed: the grid is checked once before Ok
                // is pressed and again after.
                StatusTestSupport.find(d, AutoComboTextField.class).get(0).setText("*three");
            }
        });
        assertTrue(StatusTestSupport.rows(w).contains(three));
        assertFalse(StatusTestSupport.rows(w).contains(one));
        click(d, "Ok");
        assertTrue(StatusTestSupport.rows(w).contains(three));
        assertFalse(StatusTestSupport.rows(w).contains(one));
    }
}

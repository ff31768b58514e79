package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.panels.GotoPanel;
import com.peltalor.tools.reflector.panels.TickPanel;

/** Navigating the ladder: up/recentre, zoom, tick size, go-to price, lots reset, hold menu, Ctrl+I. */
public class RflrNavigateTest {

    @Test
    public void upRecentreZoomAndTickButtonsMoveTheLadder() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable es = RflrTestSupport.tradable("ES");
        RflrWindow w = RflrTestSupport.open(tool, es, "ACC1", 1);
        RflrPanel p = w.domPricesPanel;
        RflrTableModel upper = p.getModel().getUpperTableModel();
        // Row 0 of the upper table is the highest price shown, so comparing it before and after
        // each click shows which way the ladder moved.
        double top = RflrTestSupport.priceAt(upper, 0);
        // The top button panel is private and is read by reflection. Component 0 is clicked as the
        // up button and component 1 as the recentre button, so the test depends on their order in
        // the panel.
        JPanel topButtons = (JPanel) RflrTestSupport.field(p, "topButtonPanel");
        ((AbstractButton) topButtons.getComponent(0)).doClick();
        RflrTestSupport.flush();
        // A strictly higher top price means the ladder scrolled up. The recentre click must then
        // bring back exactly the first top price, within 1e-9 for double rounding.
        assertTrue(RflrTestSupport.priceAt(upper, 0) > top);
        ((AbstractButton) topButtons.getComponent(1)).doClick();
        RflrTestSupport.flush();
        assertEquals(top, RflrTestSupport.priceAt(upper, 0), 1e-9);

        int rows = p.getNumOfRows();
        // The button is found by its text or its action command, searched depth first through the
        // content pane.
        RflrTestSupport.button(w.getContentPane(), "C_MORE_ROWS").doClick();
        RflrTestSupport.flush();
        assertEquals(rows + 1, p.getNumOfRows());

        // The finally block resets the tick size even when an assertion fails, so a doubled tick
        // cannot be left behind for later tests that open the same contract.
        try {
            RflrTestSupport.button(w.getContentPane(), TickPanel.C_INCREASE_TICKS).doClick();
            RflrTestSupport.flush();
            // Adjacent rows differ by the displayed tick. With a tick of 0.25, one increase gives
            // 0.5 between rows 0 and 1, and one decrease brings it back to 0.25.
            assertEquals(2 * es.getTickSize(),
                    RflrTestSupport.priceAt(upper, 0) - RflrTestSupport.priceAt(upper, 1), 1e-9);
            RflrTestSupport.button(w.getContentPane(), TickPanel.C_DECREASE_TICKS).doClick();
            RflrTestSupport.flush();
            assertEquals(es.getTickSize(),
                    RflrTestSupport.priceAt(upper, 0) - RflrTestSupport.priceAt(upper, 1), 1e-9);
        } finally {
            GUISettings.getContractSettings().setTickSize(es, null); // the tick size is kept per contract
        }
    }

    @Test
    public void goToPriceCentresItAndResetClearsTheLots() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC1", 6);
        RflrTableModel upper = w.domPricesPanel.getModel().getUpperTableModel();
        RflrTableModel lower = w.domPricesPanel.getModel().getLowerTableModel();
        // 4480 starts outside the lower half, so finding it afterwards proves that the go-to moved
        // the ladder.
        assertEquals(-1, RflrTestSupport.rowOf(lower, 4480.0));
        GotoPanel go = (GotoPanel) RflrTestSupport.field(w, "gotoPanel");
        JTextField field = (JTextField) RflrTestSupport.field(go, "priceField");
        field.setText("4480");
        // postActionEvent fires the field's action listeners as if Enter had been pressed in it.
        field.postActionEvent();
        RflrTestSupport.flush();
        // The price only has to appear somewhere on the ladder, in either half.
        assertTrue(RflrTestSupport.rowOf(upper, 4480.0) >= 0 || RflrTestSupport.rowOf(lower, 4480.0) >= 0);

        ((AbstractButton) RflrTestSupport.field(w, "reset")).doClick();
        // Lots are read without a flush, so the reset must take effect inside doClick on this
        // thread.
        assertEquals(0, w.getOrderHandler().getLots());
    }

    @Test
    public void holdMenuHoldsOrderPricesAndCtrlIChangesTheInsideMarketStyle() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC1", 1);
        java.awt.Component hold = (java.awt.Component) RflrTestSupport.field(w, "protectionPanel");
        // The protection panel is reached by reflection. A right-button release flagged as a popup
        // trigger (the true argument) is dispatched on the event thread to open the context menu.
        javax.swing.SwingUtilities.invokeAndWait(() -> hold.dispatchEvent(new java.awt.event.MouseEvent(hold,
                java.awt.event.MouseEvent.MOUSE_RELEASED, 0, java.awt.event.InputEvent.BUTTON3_MASK, 2, 2, 1, true,
                java.awt.event.MouseEvent.BUTTON3)));
        RflrTestSupport.flush();
        javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) RflrTestSupport.field(w, "rightClickMenu");
        assertTrue(menu.isVisible());
        // The hold flag is read before the click, so the assertion holds whichever state the model
        // started in.
        boolean held = w.domPricesPanel.getModel().isHoldOrderPrices();
        ((AbstractButton) menu.getComponent(0)).doClick(); // "Orders on hold"
        RflrTestSupport.flush();
        assertEquals(!held, w.domPricesPanel.getModel().isHoldOrderPrices());

        InsideMarketStyle style = w.domPricesPanel.getModel().getInsideMarketStyle();
        // The key stroke is for key release (the true argument). It must match the one bound in
        // the window's WHEN_IN_FOCUSED_WINDOW map, or the lookup returns null.
        javax.swing.KeyStroke ctrlI = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I,
                java.awt.event.InputEvent.CTRL_DOWN_MASK, true);
        Object key = w.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(ctrlI);
        // The bound action is invoked directly on the event thread rather than through a key
        // event, so keyboard focus does not matter.
        javax.swing.SwingUtilities.invokeAndWait(() -> w.getActionMap().get(key).actionPerformed(
                new java.awt.event.ActionEvent(w, java.awt.event.ActionEvent.ACTION_PERFORMED, "Style")));
        assertNotEquals(style, w.domPricesPanel.getModel().getInsideMarketStyle());
    }
}

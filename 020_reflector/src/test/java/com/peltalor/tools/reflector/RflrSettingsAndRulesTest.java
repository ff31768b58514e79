/*
 * Checks the tool's settings and a few ladder rules: the number of settings screens, saving and
 * loading preferences, resetting the general screen, copying a window, the lots keypad, which
 * columns repaint on scroll, and the message shown when there is no offer. Most tests start the
 * tool and change it through setters or through the general settings screen, calling load,
 * resetToDefaults and commit in that order. The state test instead uses fresh RflrTool instances
 * and a scratch Preferences node.
 */
package com.peltalor.tools.reflector;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.util.MessageHandler;

/** Settings, saved state, copying a window, and the rules the ladder jobs rest on. */
public class RflrSettingsAndRulesTest {

    @Test
    public void settingsScreensAndStateSavedBeforeAnyLoad() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        List<SettingsScreen> screens = tool.getSettingsScreens();
        // The tool offers three screens, and the general one sits at index 1, which the later
        // tests rely on.
        assertEquals(3, screens.size());
        assertTrue(screens.get(1) instanceof RflrSettingsScreen);

        // a tool that never loaded its state can still save it
        Preferences node = Preferences.userRoot().node("rflr-test-state");
        // This instance never had loadState called, yet saveState must still write its values; a
        // second instance reads them back from the same node.
        RflrTool fresh = new RflrTool();
        fresh.setVolumeAmendMethod(RflrTool.SPLIT_AMEND);
        fresh.setFlatten(RflrTool.TradeAction.DIRECT_TRADE);
        fresh.saveState(node);
        RflrTool loaded = new RflrTool();
        loaded.loadState(node);
        assertEquals(RflrTool.SPLIT_AMEND, loaded.getVolumeAmendMethod());
        assertEquals(RflrTool.TradeAction.DIRECT_TRADE, loaded.getFlatten());
        // Reverse was never set, so it loads as NO_ACTION.
        assertEquals(RflrTool.TradeAction.NO_ACTION, loaded.getReverse());
        // The node is removed so its stored values do not carry into later runs.
        node.removeNode();
    }

    @Test
    public void generalScreenResetGivesTheDefaultControls() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        SettingsScreen general = tool.getSettingsScreens().get(1);
        tool.setLotsKeypadEnabled(true);
        // The screen is loaded from the tool, reset on the screen and committed back, and the tool
        // is checked only after commit.
        general.load();
        general.resetToDefaults(true);
        general.commit();
        assertEquals(RflrTool.DEFAULT_LOTS_KEYPAD_ENABLED, tool.isLotsKeypadEnabled());
        assertEquals(RflrTool.DEFAULT_FLATTEN_CONTROL_ENABLED, tool.isFlattenControlEnabled());
    }

    @Test
    public void resetThenSaveStoresTheDefaults() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        SettingsScreen general = tool.getSettingsScreens().get(1);
        // Each setting is moved off its default before the reset, so the assertions show that the
        // reset changed it, e.g. the indicator size goes from 3 back to 2.
        tool.setFlatten(RflrTool.TradeAction.DIRECT_TRADE);
        tool.setReverse(RflrTool.TradeAction.CONFIRM_ACTION);
        tool.setReverseScrollDirection(false);
        tool.setInsideMarketIndicatorSize(3);
        general.load();
        general.resetToDefaults(true);
        general.commit();
        assertEquals(RflrTool.TradeAction.NO_ACTION, tool.getFlatten());
        assertEquals(RflrTool.TradeAction.NO_ACTION, tool.getReverse());
        assertTrue(tool.isReverseScrollDirection());
        assertEquals(2, tool.getInsideMarketIndicatorSize());
    }

    @Test
    public void copyWindowKeepsContractAndLots() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable cl = RflrTestSupport.tradable("CL");
        RflrWindow w = RflrTestSupport.open(tool, cl, "ACC1", 7);
        // The copy shares the same Tradable instance and keeps the 7 lots.
        RflrWindow copy = (RflrWindow) w.copyWindow();
        assertSame(cl, copy.getOrderHandler().getSelectedTradable());
        assertEquals(7, copy.getOrderHandler().getLots());
    }

    @Test
    public void lotsKeypadAddsOnLeftClickAndTakesOffOnRightClick() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        // Lots start at 0, so the first keypad click sets them to the button's own value, parsed
        // from its label.
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC1", 0);
        RflrLotsKeypad keypad = RflrTestSupport.find(w.getContentPane(), RflrLotsKeypad.class);
        javax.swing.AbstractButton first = keypad.getButtons()[0];
        int value = Integer.parseInt(first.getText());
        first.doClick();
        // settle, not flush, is used so the window's update timer has run before the lots are
        // read.
        RflrTestSupport.settle();
        assertEquals(value, w.getOrderHandler().getLots());
        // A right-button press on the same button takes its value off again, from that value back
        // to 0.
        SwingUtilities.invokeAndWait(() -> first.dispatchEvent(new java.awt.event.MouseEvent(first,
                java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_MASK, 2, 2, 1, false,
                java.awt.event.MouseEvent.BUTTON3)));
        RflrTestSupport.settle();
        assertEquals(0, w.getOrderHandler().getLots());
    }

    @Test
    public void scrollingLockedOrderStatesRepaintsTheOrderStateColumns() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        RflrWindow w = RflrTestSupport.open(tool, RflrTestSupport.tradable("ES"), "ACC1", 1);
        RflrModel model = w.domPricesPanel.getModel();
        RflrTableModel lower = model.getLowerTableModel();
        final List<Integer> columns = new ArrayList<Integer>();
        // With order prices locked and the bid order state locked, scrolling must repaint the bid
        // order-state column but not the bid volume column.
        model.setOrderPriceLockActive(true);
        model.lockBidOrderState(true);
        // The listener is added after setup, so it records only the column of each event that
        // scrollUp raises.
        lower.addTableModelListener(e -> columns.add(e.getColumn()));
        model.scrollUp();
        assertTrue(columns.contains(RflrTableModel.ORDER_STATE_BID_COLUMN));
        assertFalse(columns.contains(RflrTableModel.VOLUME_BID_COLUMN));
    }

    @Test
    public void offerDimeWithNoOfferSaysSo() throws Exception {
        RflrTool tool = RflrTestSupport.startTool();
        Tradable noOffer = RflrTestSupport.tradable("SOJ");
        // A market buy of 100000 lots clears every offer, so the best-offer lookup returns null.
        RflrTestSupport.place(com.peltalor.api.BuySell.BUY, noOffer, "ACC4", 1, 0, 100000); // takes every offer
        RflrTestSupport.settle();
        assertNull(noOffer.getPrice(1, false));
        RflrWindow w = RflrTestSupport.open(tool, noOffer, "ACC1", 1);
        // The action runs with a null event, and the newest entry in the message list must explain
        // that there is no offer.
        w.domPricesPanel.getAction(RflrTable.OFFER_DIME_ACTION).actionPerformed(null);
        ListModel<?> messages = MessageHandler.getMessageHandler().getMessages();
        assertEquals("No offer price to dime with", String.valueOf(
                ((com.peltalor.util.Message) messages.getElementAt(messages.getSize() - 1)).getMessageText()));
    }
}

package com.peltalor.tools.hotquotes;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.shared.TradingContext;

/** Starts the stand-in session, registers Hot Quotes the way the host main does, and clicks grid cells. */
final class HotQuotesTestSupport {
    private HotQuotesTestSupport() {
    }

    static HotQuotesTool startTool() {
        if (SessionContext.getSessionContext().getSession() == null) {
            EETraderMain.startSession();
        }
        EETraderMain.registerTools(Collections.singletonList(HotQuotesTool.class.getName()));
        return (HotQuotesTool) ToolBarModel.getInstance().getTool(HotQuotesTool.NAME);
    }

    static Session session() {
        return SessionContext.getSessionContext().getSession();
    }

    /** The future {M+n} of the commodity code (ES, SOJ ...) in the data file. */
    static Tradable future(String commodityCode, int n) {
        for (Tradable t : session().getRefDataManager().getTradableList()) {
            // n counts matching futures from zero, because the && runs n-- only on a match. For
            // example, future("ES", 0) is the first ES future.
            if (t.getType() == Tradable.Type.FUTURE && t.getCode().matches(commodityCode + "[A-Z][0-9]{2}") && n-- == 0) {
                return t;
            }
        }
        throw new AssertionError("no future of " + commodityCode);
    }

    /** Opens the board on the tradables the way the host does: activate(TradingContext). */
    static HotQuotesFrame open(Tradable... tradables) throws Exception {
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        Collections.addAll(list, tradables);
        HotQuotesFrame f = (HotQuotesFrame) startTool().activate(new TradingContext(list, null));
        flush();
        return f;
    }

    static void flush() throws Exception {
        // One round trip only: work queued by the tasks it waits on may still be pending.
        EventQueue.invokeAndWait(() -> { });
    }

    /** A mouse click (left or right) on the cell of the model row and column, as the user makes it. */
    static void click(ContractTableGrid grid, int modelRow, int modelColumn, boolean right) throws Exception {
        // Model indices are mapped to view indices, so a sorted or rearranged grid is still
        // clicked on the intended cell.
        int viewRow = grid.modelRowToViewRow(modelRow);
        int viewColumn = grid.modelColumnToViewColumn(modelColumn);
        Rectangle r = grid.getTable().getCellRect(viewRow, viewColumn, false);
        int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        long now = System.currentTimeMillis();
        // A right press is flagged as a popup trigger and the click is not. The handlers run on
        // the calling thread, and flush() then runs what they queued on the event thread.
        grid.mousePressed(new MouseEvent(grid.getTable(), MouseEvent.MOUSE_PRESSED, now, mods, r.x + 2, r.y + 2, 1, right, button));
        grid.mouseClicked(new MouseEvent(grid.getTable(), MouseEvent.MOUSE_CLICKED, now, mods, r.x + 2, r.y + 2, 1, false, button));
        flush();
    }

    /** The first component of the class under the container (depth first), or null. */
    static <T extends Component> T find(Container c, Class<T> type) {
        // The search starts at the children, so c itself is never returned.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

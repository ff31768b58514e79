package com.peltalor.tools.strategies;

import java.awt.EventQueue;
import java.util.*;
import org.junit.Test;
import com.peltalor.api.*;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;

public class ProbeTest {
    @Test
    public void probe() throws Exception {
        EETraderMain.startSession();
        EETraderMain.registerTools(Collections.singletonList(StrategiesTool.class.getName()));
        StrategiesTool tool = (StrategiesTool) ToolBarModel.getInstance().getTool(StrategiesTool.NAME);
        Session s = SessionContext.getSessionContext().getSession();
        List<Tradable> all = new ArrayList<>();
        for (Tradable t : s.getRefDataManager().getTradableList()) if (t.getType() == Tradable.Type.STRATEGY) all.add(t);
        System.out.println("STRATS " + all);
        ArrayList<Tradable> list = new ArrayList<>(all.subList(0, 2));
        StrategiesFrame f = (StrategiesFrame) tool.activate(new TradingContext(list, null));
        EventQueue.invokeAndWait(() -> {});
        StrategiesPanel p = (StrategiesPanel) f.getCurrentPanel();
        StrategiesGrid g = (StrategiesGrid) p.getCurrentGrid();
        System.out.println("rows " + g.getRowCount() + " cols " + g.getTable().getColumnCount());
        for (int c = 0; c < g.getTable().getColumnCount(); c++) System.out.print(g.getTable().getColumnName(c) + "=" + g.getTable().getValueAt(0, c) + " | ");
        System.out.println();
    }
}

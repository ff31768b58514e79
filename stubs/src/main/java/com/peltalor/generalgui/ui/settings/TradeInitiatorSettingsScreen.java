// Stand-in for the host's class com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JScrollPane;

import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * The trade initiators page of a tool: lists the tool's initiators (the clicks that start a
 * trade). Reset puts every initiator back to its own defaults.
 */
public class TradeInitiatorSettingsScreen extends SettingsScreen {

    private static final long serialVersionUID = 1L;

    private final DesktopTradingTool tool;
    private final TradeInitiator[] initiators;

    public TradeInitiatorSettingsScreen(DesktopTradingTool tool) {
        this.tool = tool;
        TradeInitiator[] t = tool == null ? null : tool.getTradeInitiators();
        initiators = t == null ? new TradeInitiator[0] : t;
        setName(tool == null ? "Trade initiators" : tool.getToolName());
        setLayout(new BorderLayout());
        add(new JScrollPane(new JList<Object>(initiators)), BorderLayout.CENTER);
    }

    public DesktopTradingTool getTool() {
        return tool;
    }

    public TradeInitiator[] getTradeInitiators() {
        return initiators.clone();
    }

    @Override
    public void resetToDefaults(boolean globalReset) {
        for (TradeInitiator ti : initiators) {
            try {
                // the initiators' own public setDefaults() (declared by each initiator class)
                ti.getClass().getMethod("setDefaults").invoke(ti);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // an initiator without public defaults keeps its settings
            }
        }
        super.resetToDefaults(globalReset);
    }
}

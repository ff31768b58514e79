// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp.button;

import javax.swing.JButton;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;

/**
 * Provides a panel's "Trade" and "Charts" buttons: each activates the registered tool of that
 * name (the trade ticket, the charts) the way the host's toolbar does.
 */
public class ToolButton {
	public static final String TRADE_TOOL = "TradeTicket";
	public static final String CHARTS_TOOL = "Charts";

	private final DockAreaOwner owner;
	private Tradable tradable;
	private JButton tradeButton;
	private JButton chartsButton;

	public ToolButton(DockAreaOwner owner) {
		this.owner = owner;
	}

	public DockAreaOwner getOwner() {
		return owner;
	}

	/** The tradable the buttons currently act on (shown in their tool tips). */
	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
		String name = tradable == null ? null : tradable.getName();
		if (tradeButton != null) tradeButton.setToolTipText(name);
		if (chartsButton != null) chartsButton.setToolTipText(name);
	}

	public Tradable getTradable() {
		return tradable;
	}

	public JButton getTradeButton() {
		if (tradeButton == null) tradeButton = create("Trade", TRADE_TOOL);
		return tradeButton;
	}

	public JButton getChartsButton() {
		if (chartsButton == null) chartsButton = create("Charts", CHARTS_TOOL);
		return chartsButton;
	}

	private JButton create(String text, final String toolName) {
		JButton b = new JButton(text);
		b.setMargin(new java.awt.Insets(0, 4, 0, 4));
		b.addActionListener(e -> {
			Tool t = ToolBarModel.getInstance().getTool(toolName);
			if (t instanceof TradingTool) ToolBarModel.getInstance().activateTool((TradingTool) t);
		});
		return b;
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.selector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * Right-click menu for tradables: one entry per registered trading tool that is supported; an
 * entry opens that tool on the tradables (and makes the first one the order handler's selection).
 */
public class TradableContextMenu extends JPopupMenu {
	private final OrderHandler orderHandler;
	private final ManagedWindow parent;
	private final boolean selectInHandler;
	private final List<Tradable> items = new ArrayList<Tradable>();

	public TradableContextMenu() {
		this(null, null, false);
	}

	public TradableContextMenu(OrderHandler orderHandler, ManagedWindow parent, boolean selectInHandler) {
		this.orderHandler = orderHandler;
		this.parent = parent;
		this.selectInHandler = selectInHandler;
		rebuild();
	}

	public ManagedWindow getParentWindow() {
		return parent;
	}

	/** The tradables the menu acts on. */
	@SuppressWarnings("unchecked")
	public void setItems(List tradables) {
		items.clear();
		if (tradables != null) items.addAll(tradables);
		rebuild();
	}

	public List<Tradable> getItems() {
		return new ArrayList<Tradable>(items);
	}

	private void rebuild() {
		// Entries added by the caller (add(Action)) stay after the tool entries.
		List<java.awt.Component> extra = new ArrayList<java.awt.Component>();
		for (java.awt.Component c : getComponents()) if (!(c instanceof ToolItem)) extra.add(c);
		removeAll();
		for (Tool t : ToolBarModel.getInstance().getTools()) {
			if (t instanceof TradingTool && t.isToolSupported() && ((TradingTool) t).needsTradable()) {
				add(new ToolItem((TradingTool) t));
			}
		}
		for (java.awt.Component c : extra) add(c);
	}

	private class ToolItem extends JMenuItem {
		ToolItem(final TradingTool tool) {
			super(tool.getLocalizedName());
			addActionListener(e -> open(tool));
		}
	}

	private void open(TradingTool tool) {
		if (items.isEmpty()) return;
		if (selectInHandler && orderHandler != null) orderHandler.setSelectedTradable(items.get(0));
		ManagedWindow w = items.size() == 1 ? tool.activate(items.get(0)) : tool.activate(new ArrayList<Tradable>(items));
		if (w != null && w.getDesktop() == null) {
			DesktopController.getInstance().getActiveDesktop().addWindow(w);
		}
		if (w != null) w.setWindowVisible(true);
	}
}

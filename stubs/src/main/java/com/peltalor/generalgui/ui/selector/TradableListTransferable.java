// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.selector;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import com.peltalor.api.Commodity;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

/**
 * Drag-and-drop carrier of tradables (and of commodities): PATS_TRADABLE_FLAVOUR gives an
 * ArrayList of the tradables, PATS_STRATEGIES_FLAVOUR those that are strategies,
 * PATS_COMMODITY_FLAVOUR an ArrayList of commodities, stringFlavor their names.
 */
public class TradableListTransferable implements Transferable {
	/** The list types tell the flavours apart. */
	public static class TradableList extends ArrayList<Tradable> {
	}

	public static class StrategyList extends ArrayList<Tradable> {
	}

	public static class CommodityList extends ArrayList<Commodity> {
	}

	public static final DataFlavor PATS_TRADABLE_FLAVOUR = new DataFlavor(TradableList.class, "Tradables");
	public static final DataFlavor PATS_STRATEGIES_FLAVOUR = new DataFlavor(StrategyList.class, "Strategies");
	public static final DataFlavor PATS_COMMODITY_FLAVOUR = new DataFlavor(CommodityList.class, "Commodities");

	protected final TradableList tradables = new TradableList();
	protected final CommodityList commodities = new CommodityList();

	public TradableListTransferable() {
	}

	public void addTradable(Tradable tradable) {
		if (tradable != null) tradables.add(tradable);
	}

	public void addCommodity(Commodity commodity) {
		if (commodity != null) commodities.add(commodity);
	}

	public DataFlavor[] getTransferDataFlavors() {
		if (!commodities.isEmpty() && tradables.isEmpty()) {
			return new DataFlavor[] { PATS_COMMODITY_FLAVOUR, DataFlavor.stringFlavor };
		}
		return new DataFlavor[] { PATS_TRADABLE_FLAVOUR, PATS_STRATEGIES_FLAVOUR, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : getTransferDataFlavors()) if (f.equals(flavor)) return true;
		return false;
	}

	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (PATS_TRADABLE_FLAVOUR.equals(flavor)) {
			TradableList l = new TradableList();
			l.addAll(tradables);
			return l;
		}
		if (PATS_STRATEGIES_FLAVOUR.equals(flavor)) {
			StrategyList l = new StrategyList();
			for (Tradable t : tradables) if (t instanceof Strategy) l.add(t);
			return l;
		}
		if (PATS_COMMODITY_FLAVOUR.equals(flavor)) {
			CommodityList l = new CommodityList();
			l.addAll(commodities);
			return l;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuilder sb = new StringBuilder();
			for (Tradable t : tradables) sb.append(sb.length() == 0 ? "" : "\n").append(t.getName());
			for (Commodity c : commodities) sb.append(sb.length() == 0 ? "" : "\n").append(c.getName());
			return sb.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}

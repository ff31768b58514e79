// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.selector;

import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Option;
import com.peltalor.api.PrismManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

/**
 * Tree of the session's reference data for a selector: exchanges, their commodities and (except
 * for a commodity selector) the commodities' tradables of the selector's kind, then the prism strategies.
 */
public class SelectorTreeModel extends DefaultTreeModel {
	public enum SelectorType {
		/** Every tradable. */
		ALL,
		/** Commodities only (no contracts). */
		COMMODITIES,
		/** Tradables that options are quoted on (no options, no strategies). */
		OPTIONS,
		/** Strategies only. */
		STRATEGIES
	}

	private final SelectorType type;

	public SelectorTreeModel(SelectorType type) {
		super(new DefaultMutableTreeNode("Exchanges"));
		this.type = type == null ? SelectorType.ALL : type;
		reload(sessionExchanges());
	}

	public SelectorType getSelectorType() {
		return type;
	}

	private static ListModel<?> sessionExchanges() {
		try {
			return SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** True when a tradable belongs in this selector. */
	public boolean accepts(Tradable t) {
		switch (type) {
		case STRATEGIES:
			return t instanceof Strategy;
		case OPTIONS:
			return !(t instanceof Strategy) && !(t instanceof Option);
		case COMMODITIES:
			return false;
		default:
			return true;
		}
	}

	/** Rebuilds the tree from the exchanges. */
	public void reload(ListModel<?> exchanges) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		root.removeAllChildren();
		if (exchanges != null) {
			for (int i = 0; i < exchanges.getSize(); i++) {
				Exchange ex = (Exchange) exchanges.getElementAt(i);
				DefaultMutableTreeNode exNode = new DefaultMutableTreeNode(ex);
				ListModel<?> commodities = ex.getCommodities();
				for (int j = 0; commodities != null && j < commodities.getSize(); j++) {
					Commodity c = (Commodity) commodities.getElementAt(j);
					DefaultMutableTreeNode cNode = new DefaultMutableTreeNode(c, type != SelectorType.COMMODITIES);
					if (type != SelectorType.COMMODITIES) {
						ListModel<?> tradables = c.getTradables();
						for (int k = 0; tradables != null && k < tradables.getSize(); k++) {
							Tradable t = (Tradable) tradables.getElementAt(k);
							if (accepts(t)) cNode.add(new DefaultMutableTreeNode(t, false));
						}
						if (cNode.getChildCount() == 0) continue;
					}
					exNode.add(cNode);
				}
				if (exNode.getChildCount() > 0) root.add(exNode);
			}
			// the session's prism strategies, under their own (prism exchange) node
			PrismManager prisms = SessionContext.getSessionContext().getSession().getOrderManager().getPrismManager();
			DefaultMutableTreeNode prismNode = new DefaultMutableTreeNode(prisms.getExchange());
			for (int k = 0; k < prisms.getTradables().getSize(); k++) {
				Tradable t = (Tradable) prisms.getTradables().getElementAt(k);
				if (accepts(t)) prismNode.add(new DefaultMutableTreeNode(t, false));
			}
			if (prismNode.getChildCount() > 0) root.add(prismNode);
		}
		reload();
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.selector;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

/** Shows exchanges, commodities and tradables of a selector tree by their display names. */
public class SelectorTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		String text;
		if (o instanceof Tradable) text = ((Tradable) o).getShortDisplayName();
		else if (o instanceof Commodity) text = ((Commodity) o).getShortDisplayName();
		else if (o instanceof Exchange) text = ((Exchange) o).getName();
		else text = String.valueOf(o);
		return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
	}
}

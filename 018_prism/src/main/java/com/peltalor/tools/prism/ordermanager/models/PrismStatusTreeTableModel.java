package com.peltalor.tools.prism.ordermanager.models;

import com.peltalor.api.Order;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.swingext.treetable.AbstractTreeTableModel;
import com.peltalor.swingext.treetable.TreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.PrismBasicOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismTreeNode;

import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The prism order tree: prism orders under the (hidden) root, then their virtual strategy orders,
 * then principal and shadow orders and their orders. Columns: 0 order (the tree), 1 pull, 2 state,
 * 3 principal, 4 contract, 5 buy/sell, 6 lots, 7 price, 8 last, 9 filled/working, 10 average
 * price, 11 distance, 12 net position, 13 to market. Column 1 shows "Pull" on orders still
 * working, column 13 "Market" on working orders of a shadow order; the other values come from
 * the nodes.
 */
public class PrismStatusTreeTableModel extends AbstractTreeTableModel {

	/**
	 * Column headers and the Pull and Market texts come from this bundle, so each key must exist
	 * in it.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final String[] COLUMN_KEYS = { "PrismStatusColOrder", "PrismStatusColPull",
			"PrismStatusColState", "PrismStatusColPrincipal", "PrismStatusColContract",
			"PrismStatusColBuySell", "PrismStatusColLots", "PrismStatusColPrice", "PrismStatusColLast",
			"PrismStatusColFilled", "PrismStatusColAveragePrice", "PrismStatusColDistance",
			"PrismStatusColNetPosition", "PrismStatusColToMarket" };

	public PrismStatusTreeTableModel(DefaultMutableTreeNode root) {
		super(root);
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		return bundle.getString(COLUMN_KEYS[column]);
	}

	public Class getColumnClass(int column) {
		return column == 0 ? TreeTableModel.class : Object.class;
	}

	public Object getValueAt(Object node, int column) {
		// Nodes that are not prism nodes, such as the root, show only themselves in the tree
		// column and nothing elsewhere.
		if (!(node instanceof PrismTreeNode))
			return column == 0 ? node : null;
		PrismTreeNode ptn = (PrismTreeNode) node;
		Order order = ptn.getOrder();
		if (column == 1) {
			// Pull shows only while the node's order is not completed. A node without an order
			// shows nothing here.
			return order != null && !order.getOrderInfo().isCompleted() ? bundle.getString("PrismStatusPull") : null;
		}
		if (column == 13) {
			// Market needs all three: a basic order node, an order still working, and a
			// VirtualStrategyShadowOrder as parent order.
			return node instanceof PrismBasicOrderTreeNode && order != null
					&& !order.getOrderInfo().isCompleted()
					&& order.getParentOrder() instanceof VirtualStrategyShadowOrder
					? bundle.getString("PrismStatusToMarket") : null;
		}
		// Column 0 and every column other than 1 and 13 come from the node itself.
		return ptn.getValueAt(column);
	}

	/** Adds a prism order's node at the end of the root's children. */
	public void addPrismTreeNode(PrismOrderTreeNode node) {
		DefaultMutableTreeNode r = (DefaultMutableTreeNode) getRoot();
		insertNodeInto(node, r, r.getChildCount());
	}

	public void removePrismTreeNode(PrismOrderTreeNode node) {
		// A null node, or one already detached, is ignored.
		if (node != null && node.getParent() != null)
			removeNodeFromParent(node);
	}

	public void insertNodeInto(MutableTreeNode child, MutableTreeNode parent, int index) {
		// The child is inserted before the event fires, so listeners find it at the index they are
		// told.
		parent.insert(child, index);
		fireTreeNodesInserted(this, ((DefaultMutableTreeNode) parent).getPath(), new int[] { index },
				new Object[] { child });
	}

	public void removeNodeFromParent(MutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if (parent == null)
			return;
		// The index is read before the removal, because afterwards getIndex would return -1 and
		// the event needs the old position.
		int index = parent.getIndex(node);
		parent.remove(index);
		fireTreeNodesRemoved(this, parent.getPath(), new int[] { index }, new Object[] { node });
	}
}

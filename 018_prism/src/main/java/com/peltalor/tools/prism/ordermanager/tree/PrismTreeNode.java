package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.Order;

/**
 * A tree node in the order manager tree 
 */
public interface PrismTreeNode {

	/**
	 * Returns the display value for one table column, or null when a column has nothing to show.
	 */
	Object getValueAt(int columnIndex);
	
	/**
	 * Returns the order that update methods use to match nodes against current orders.
	 */
	Order getOrder();
}

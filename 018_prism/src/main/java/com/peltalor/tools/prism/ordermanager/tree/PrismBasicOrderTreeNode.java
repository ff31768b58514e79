/*
 * A Swing tree node that wraps a single Order and supplies per-column display values for the order
 * tree table through getValueAt. The constructor stores the order and its principal flag, and
 * captures the order's tradable once, so columns 4 and 8 read that cached tradable rather than the
 * order. Columns 11 and 12 delegate to OrderCalculator for the absolute price distance and the net
 * position, while the other columns read the order info directly. setOrder replaces only the
 * order, so tradable keeps its constructor value.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A non-composite order tree node, corresponding to the bottom-level order
 * in the tree
 */
public class PrismBasicOrderTreeNode extends DefaultMutableTreeNode 
implements PrismTreeNode {

    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Systems 2000-2005";

    private static final long serialVersionUID = -1;
    
    private Order order;
    private boolean principal;
    private Tradable tradable;

    public PrismBasicOrderTreeNode(Order order, boolean principal) {
        // Passing false for allowsChildren makes this node a leaf that refuses children.
        super(order, false);
    	this.order = order;
        this.principal = principal;
        
        // A null order leaves tradable null, so the columns that read tradable return null.
        if (order == null) {
        	return;
        }
        tradable = order.getTradable();
    }
    
    /**
     * The stored flag is never changed; a node built as principal reports false once its order is
     * completed.
     */
    public boolean isPrincipal() {
        // Don't show completed principal orders under a tree as principal
        if (principal && order.getOrderInfo().isCompleted())
            return false;
        return principal;
    }

    /**
     * Get the order data for the column with the given index
     *
     * @param columnIndex Column to get data from.
     */
    public Object getValueAt(int columnIndex) {
        // Column 1 has no case, so it falls through to the final null like any index outside 0 and
        // 2 to 12.
        switch(columnIndex) {
            case 0: {
                if (order == null)
                    return null;
                return order.getOrderInfo().getPATSId();
            }
            case 2: {
                if (order == null)
                    return null;
                return OrderInfo.getShortDescription(order.getOrderInfo().getOrderState());
            }
            case 3: {
                // The boolean is boxed because the table reads every column as an Object, and it
                // reflects completion at the time of the call.
                return Boolean.valueOf(isPrincipal());
            }
            case 4: {
            	if (tradable == null) {
            		return null;
            	}
            	return tradable.getFullDisplayName();
            }
            case 5: {
            	if (order == null)
                    return null;
                BuySell buySell = order.getBuySell();
                if (buySell != null) {
                    return buySell.toString();
                }
                return null;
            }
            case 6: {
                if (order == null)
                    return null;
                return order.getOrderInfo().getLots();
            }
            case 7: {
                if (order == null)
                    return null;
                if (order.getOrderInfo().getPrice() == null)
                    return null;
                return order.getOrderInfo().getPrice().getStringValue();
            }
            case 8: {
            	if (tradable == null) {
            		return null;
            	}
            	Price price = tradable.getPrice(5);
            	if (price != null) {
            		return price.getStringValue();
        		}
            	return null;
            }
            case 9: {
                if (order == null)
                    return null;
                // For example, 3 filled lots and 2 working lots give "3/2".
                return String.valueOf(order.getOrderInfo().getFilledLots()) + "/" +
                    String.valueOf(order.getOrderInfo().getWorkingLots());
            }           
            case 10: {
                if (order == null)
                    return null;
                return order.getOrderInfo().getAveragePrice(true);
            }
            case 11: {
                if (order == null)
                	return null;
                // calcDistance returns an absolute value, so an offset of -4 shows as "4", and it
                // returns 0 when either price is missing.
                return String.valueOf(OrderCalculator.calcDistance(order));
            }
            case 12: {
            	if (order == null)
                    return null;
                // Shows bought lots minus sold lots, or the text "WorkingAndFilled" when there is
                // no trader account or position.
                return OrderCalculator.calculateNetPosition(order);
            }
        }

        return null;
    }

    /**
     * Get the order object this represents
     *
     * @return Order object
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Returns the PATS id of the order regardless of column
     * as this will be used for naming the tree node
     */
    public String toString() {
        return order.getOrderInfo().getPATSId();
    }

    /**
     * Store the pointer to the principal order
     */
    public void setOrder(Order principalOrder) {
    	// The monitor is the order being replaced, not principalOrder.
    	synchronized(order) {
    		order = principalOrder;
    	}
    }
}

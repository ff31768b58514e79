package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.tools.prism.ordermanager.models.PrismStatusTreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * A node representing a virtual strategy shadow order; its
 * children are the sub-orders of the shadow order.
 */
public class PrismShadowOrderTreeNode extends DefaultMutableTreeNode 
implements PrismTreeNode {

    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Systems 2000-2005";

    private static final long serialVersionUID = -1;
    
    private VirtualStrategyShadowOrder order;
    private Tradable tradable;

    /**
     * Construct the order node
     */
    public PrismShadowOrderTreeNode(VirtualStrategyShadowOrder order) {
        super(order);
    	this.order =  order;
    	
        if (order == null)
        	return;
        tradable = order.getTradable();
        List list = order.getSubObjects();
    	for(Object subObject : list) {
    		// Sub-orders of a shadow order are never marked as principal.
    		add(new PrismBasicOrderTreeNode((Order) subObject, false));
    	}
    }

    /**
     * Get the order data for the column with the given index
     *
     * @param columnIndex Column to get data from.
     */
    public Object getValueAt(int columnIndex) {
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
                return Boolean.FALSE;
            }
            case 4: {
            	if (order == null || tradable == null) {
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
                // Completed orders or orders without a price show an empty distance instead of 0.
                if (order.getOrderInfo().isCompleted() ||
                		order.getOrderInfo().getPrice() == null) {
                	return null;
                } else {
                	return String.valueOf(OrderCalculator.calcDistance(order));
                }
            }
            case 12: {
            	if (order == null)
                    return null;
                return OrderCalculator.calculateNetPosition(order);
            }
        }

        return null;
    }

    /**
     * Remove and recreate any children of this node as requested.  Update this node
     * according to changes.
     */
    public void update(PrismStatusTreeTableModel dtm) {
    	// update must not be called on a node built with a null order, because this line would
    	// then throw.
    	List currentSubObjects = order.getSubObjects();
    
    	/*
    	 * orders currently represented by nodes.
    	 */
    	List<Order> representedOrders = new ArrayList<>();

    	/*
    	 * Nodes which need to be removed (orders do not exist)
    	 */
    	List<PrismTreeNode> nodesToRemove = new ArrayList<>();
    	
    	// The tree is not changed during this loop, so index-based access stays valid.
    	for(int i=0; i<getChildCount(); i++) {
    		PrismTreeNode ptn = (PrismTreeNode) children.get(i);
    		// This local shadows the order field within the loop.
    		Order order = ptn.getOrder();
    		if(currentSubObjects.contains(order)) {
    			representedOrders.add(order);
    		} else {
    			nodesToRemove.add(ptn);
    		}
    	}
    	
    	// Remove all nodes under non-represented orders.
    	for(PrismTreeNode nodeToRemove : nodesToRemove) {
    		// Removal goes through the model so that listeners get the structure change event.
    		dtm.removeNodeFromParent((DefaultMutableTreeNode) nodeToRemove);
    	}

    	// Finally, create new nodes if required for new orders.
    	List newOrders = ListUtils.subtract(currentSubObjects, representedOrders);
    	for(Object newOrder :  newOrders) {
    		PrismBasicOrderTreeNode child =
    			new PrismBasicOrderTreeNode((Order) newOrder, false);
    		dtm.insertNodeInto(child, this, this.getChildCount());
    	}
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
}

package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.tools.prism.ordermanager.models.PrismStatusTreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * A node representing a Prism order. Its children are the
 * virtual strategy orders of that order.
 */
public class PrismOrderTreeNode extends DefaultMutableTreeNode 
implements PrismTreeNode {

    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Systems 2000-2005";

    private static final long serialVersionUID = -1;
    
    private PrismOrder order;
    private Tradable tradable;

    /**
     * Construct the order node
     */
    public PrismOrderTreeNode(PrismOrder order2) {
        // Children are allowed, so virtual strategy nodes can be attached below this node.
        super(order2);
    	this.order = order2;
    	
        if (order == null)
        	return;
        tradable = order.getTradable();
        // Children are built only when there is an order, so a null order gives a childless node.
        populate();
    }

    /**
     * Populate the children of this node
     */
    private void populate() {
    	// Every element is cast to VirtualStrategyOrder; any other type throws ClassCastException.
    	List list = order.getVirtualStrategyOrders();
    	for(Object virtualOrder : list) {
    		add(new PrismVirtualStrategyOrderTreeNode(
    				(VirtualStrategyOrder) virtualOrder));
    	}
    }
    
    /**
     * Remove and recreate any children of this node as requested.  Update this node
     * according to changes.
     */
    public void update(PrismStatusTreeTableModel dtm) {
    	// update must not be called on a node built with a null order, because this line would
    	// then throw.
    	List currentVSOs = order.getVirtualStrategyOrders();
    	
    	/*
    	 * Vsos currently represented by nodes
    	 */
    	List<VirtualStrategyOrder> representedVsos = new ArrayList<>();
    	
    	/*
    	 * (VirtualStrategy)OrderTreeNodes representing the representedVsos list,
    	 */
    	List<PrismTreeNode> representedNodes = new ArrayList<>();
    	
    	/*
    	 * Nodes which need to be removed (vso's do not exist)
    	 */
    	List<PrismTreeNode> nodesToRemove = new ArrayList<>();
    	
    	// Children are only sorted into lists here; the tree is left unchanged so the loop indices
    	// stay valid.
    	for(int i=0; i<getChildCount(); i++) {
    		// Every child is expected to be a virtual strategy node that holds a
    		// VirtualStrategyOrder.
    		PrismTreeNode ptn = (PrismTreeNode) children.get(i);
    		VirtualStrategyOrder vso = (VirtualStrategyOrder) ptn.getOrder();
    		if(currentVSOs.contains(vso)) {
    			representedVsos.add(vso);
    			representedNodes.add(ptn);
    		} else {
    			nodesToRemove.add(ptn);
    		}
    	}
    	
    	// Update all nodes under represented vso's.
    	for(PrismTreeNode representedNode : representedNodes) {
    		((PrismVirtualStrategyOrderTreeNode) representedNode).update(dtm);
    	}
    	
    	// Remove all nodes under non-represented vso's.
    	for(PrismTreeNode nodeToRemove : nodesToRemove) {
    		// Removal goes through the model so that listeners get the structure change event.
    		dtm.removeNodeFromParent((DefaultMutableTreeNode) nodeToRemove);
    	}

    	// Finally, create new nodes if required for new VSO's
    	List newOrders = ListUtils.subtract(currentVSOs, representedVsos);
    	for(Object newOrder : newOrders) {
    		PrismVirtualStrategyOrderTreeNode child =
    			new PrismVirtualStrategyOrderTreeNode((VirtualStrategyOrder) newOrder);
    		// New nodes are added at the end, after the existing children.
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
                // A Prism order is never shown as principal.
                return Boolean.FALSE;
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
            	Price last = tradable.getPrice(5);
            	if (last == null) {
            		return null;
            	}
            	return last.getStringValue();
            }
            case 9: {
                if (order == null)
                    return null;
                return String.valueOf(order.getOrderInfo().getFilledLots()) + "/" +
                    String.valueOf(order.getOrderInfo().getWorkingLots());
            }           
            // Columns 10 to 12 show empty text instead of null for this node type.
            case 10: {
                return "";
            }
            case 11: {
            	return "";
            }
            case 12: {
            	return "";
            }
        }

        return null;
    }

    /**
     * Returns the PATS id of the order regardless of column
     * as this will be used for naming the tree node
     */
    public String toString() {
        return order.getOrderInfo().getPATSId();
    }
}

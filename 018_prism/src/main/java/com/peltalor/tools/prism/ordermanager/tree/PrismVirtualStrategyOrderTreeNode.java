package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyPrincipalOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.tools.prism.ordermanager.models.PrismStatusTreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * A node representing a virtual strategy order. Its children are
 * the node of the principal order followed by the nodes of the
 * shadow orders.
 */
public class PrismVirtualStrategyOrderTreeNode extends DefaultMutableTreeNode
implements PrismTreeNode {

    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Systems 2000-2005";

    private static final long serialVersionUID = -1;

    private VirtualStrategyOrder order;
    private Tradable tradable;


    /**
     * Construct the order node
     */
    public PrismVirtualStrategyOrderTreeNode(VirtualStrategyOrder order) {
        super(order);
    	this.order =  order;

    	if (order == null) {
        	return;
    	}
        tradable = order.getTradable();
    	
        // The principal node is always added first, before the shadow nodes.
        add(new PrismPrincipalOrderTreeNode(
        		(VirtualStrategyPrincipalOrder) order.getPrincipalOrder()));
        List list = order.getShadowOrders();
    	for(Object shadowOrder : list) {
    		add(new PrismShadowOrderTreeNode((VirtualStrategyShadowOrder) shadowOrder));
    	}
    }

    /**
     * Remove and recreate any children of this node as requested.  Update this node
     * according to changes.
     */
    public void update(PrismStatusTreeTableModel dtm) {
    	// update must not be called on a node built with a null order, because this line would
    	// then throw.
    	List currentShadows = order.getShadowOrders();
    	
    	/*
    	 * Shadows currently represented by nodes.
    	 */
    	List representedVssos = new ArrayList();
    	
    	/*
    	 * (VirtualStrategyShadow)OrderTreeNodes representing the representedVssos list,
    	 */
    	List representedNodes = new ArrayList();
    	
    	/*
    	 * Nodes which need to be removed (shadows do not exist)
    	 */
    	List nodesToRemove = new ArrayList();
    	
    	// Principal children are updated right away, while shadow children are only sorted so that
    	// removals come later.
    	for(int i=0; i<children.size(); i++) {
    		PrismTreeNode ptn = (PrismTreeNode) children.get(i);
    		
    		// The principal node is never removed or recreated here; only its own children are
    		// refreshed.
    		if (ptn instanceof PrismPrincipalOrderTreeNode) {
    			((PrismPrincipalOrderTreeNode) ptn).update(dtm);
    		} else if (ptn.getOrder() instanceof VirtualStrategyShadowOrder) {
    			VirtualStrategyShadowOrder vsso =
    				(VirtualStrategyShadowOrder) ptn.getOrder();
    			if(currentShadows.contains(vsso)) {
    				representedVssos.add(vsso);
    				representedNodes.add(ptn);
    			} else {
    				nodesToRemove.add(ptn);
    			}
    		}
    	}
    	
    	// Update all nodes under represented shadows.
    	for(int i=0; i<representedNodes.size(); i++) {
    		((PrismShadowOrderTreeNode) representedNodes.get(i)).update(dtm);
    	}
    	
    	// Remove all nodes under non-represented orders.
    	for(int i=0; i<nodesToRemove.size(); i++) {
    		// Removal goes through the model so that listeners get the structure change event.
    		dtm.removeNodeFromParent((DefaultMutableTreeNode)
    				nodesToRemove.get(i));
    	}

    	// Finally, create new nodes if required for new orders.
    	List newOrders = ListUtils.subtract(currentShadows, representedVssos);
    	for(int i=0; i<newOrders.size(); i++) {
    		DefaultMutableTreeNode child =
    			new PrismShadowOrderTreeNode((VirtualStrategyShadowOrder) newOrders.get(i));
    		dtm.insertNodeInto(child, this, this.getChildCount());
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
            case 10: {
                if (order == null)
                    return null;
                return order.getOrderInfo().getAveragePrice(true);
            }
            case 11: {
                if (order == null)
                	return null;
                // The distance is shown even for completed orders; a missing price shows 0.
                return String.valueOf(OrderCalculator.calcDistance(order));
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

/*
 * Shows Prism orders and their child orders as a tree table, and lets the user act on an order by
 * clicking its cells. A click in model column 1 cancels the order, and a click in column 13 sends
 * a child order to market. Clicks in columns 6 and 7 pop a lots or price ticker up over the cell.
 * When a value is picked in that ticker, the shared TickerListener amends the order at the
 * selected row through a DefaultOrderHandler and disposes the ticker. The open ticker and its
 * tradable are kept in fields from the click that shows it until the selection that uses it.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.DecimalRenderer;
import com.peltalor.swingext.treetableII.JTreeTable;
import com.peltalor.tools.prism.ordermanager.models.PrismStatusTreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.PrismBasicOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismOrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.PrismTreeNode;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class PrismStatusTable extends JTreeTable {
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";
	private static final long serialVersionUID = -1L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger(PrismStatusTable.class);
    
    /**
     * The open tickers are held in static fields so the listener can match an event's source
     * against them. Each one is replaced whenever a new ticker of its kind is shown.
     */
    private static PriceTicker priceTicker;
    private static LotsTicker lotsTicker;
    private TickerListener tickerListener;
    /**
     * Set when a ticker is shown. The selection handlers only amend while it is non-null, and they
     * reset it afterwards.
     */
    private Tradable tickerTradable;

    /**             
     * tree table constructor 
     */
    public PrismStatusTable(PrismStatusTreeTableModel prismStatusTreeTableModel) {
		super(prismStatusTreeTableModel,
				new PrismTreeTableCellCustomizer());

				// Resizing spreads width changes over all columns. Hiding the root makes the
				// top-level orders the first visible rows.
				setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
                tree.setRootVisible(false);
                // set renderers
                initialiseRenderers();
                addMouseListener(new TickerDisplayListener());
                // One listener instance goes to every ticker this table shows, so it tells lots
                // events from price events by their source.
                tickerListener = new TickerListener();
                // Double cells show at most four decimal places, with trailing zeros dropped.
                setDefaultRenderer(Double.class, new DecimalRenderer("0.####"));
	}

    /*
     * Sets up table renderrers.
     */
    private void initialiseRenderers() {
    	
        // Only column 3 of the column model gets the single-line price renderer, and it is set
        // once at construction.
        getColumnModel().getColumn(3).setCellRenderer(PriceTableCellRenderer.getSingleLineInstance());
    }	

     /**
      * Walks the children from last to first and recurses into each non-leaf child before
      * collapsing it. The deepest paths are collapsed first, so every descendant ends up folded.
      * The node passed in is not collapsed itself.
      */
     private void foldAllNodes(DefaultMutableTreeNode node) {
        int i = node.getChildCount();
        while (--i >= 0) {
            DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode) node.getChildAt(i);
            if (!tmpNode.isLeaf()) {
                foldAllNodes(tmpNode);
            }
           tree.collapsePath(new TreePath(tmpNode.getPath()));
        }
    }   

    /*
     * Handles selection of a row in the table. Will find the order passed in
     * and select the row.
     */
    public void setSelectedOrder(PrismOrderTreeNode prismOrderTreeNode) {
	    DefaultMutableTreeNode tmpRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
	    // Everything is folded first, so that only the requested order's subtree is left open
	    // after selection.
	    foldAllNodes(tmpRoot);
	    // A null order selects the root path instead of an order row and stops there.
	    if (prismOrderTreeNode == null) {
	        tree.setSelectionPath(new TreePath(tmpRoot.getPath()));
	        return;
	    }
        // need to select the row requested
        // expand the tree subtree so that we can see the row selected
        expandSubTree(prismOrderTreeNode);

        // The row position is the node's index among the root's direct children. Everything else
        // was just folded, so each top-level order before it fills exactly one row. For example,
        // the third top-level order gives pos 2.
        int pos = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getIndex(prismOrderTreeNode);
       
        
        // scroll the Prism Order into view
        int viewHeight = (int)getVisibleRect().getHeight();
        Rectangle rect = getBounds();
        // The scroll target starts pos row heights down and is one visible view tall. With
        // 16-pixel rows and pos 2, it starts at y 32. The row selection below uses the same
        // position.
        rect.y = getRowHeight() * pos;
        rect.height = viewHeight;
        scrollRectToVisible(rect);
        
        getSelectionModel().setSelectionInterval(pos, pos);
    }


    /*
     * Handles mouse selection in the table.
     *
     */
    private class TickerDisplayListener extends MouseAdapter {
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";
		/**
		 * Acts on the current selection, not the click point. col is the model index, so moving
		 * columns around in the view does not change which action a cell triggers.
		 */
		public void mousePressed(MouseEvent e) {
		    
            int row = getSelectedRow();
            int viewCol = getSelectedColumn();
            int col = convertColumnIndexToModel(viewCol);
            // The cancel and go-to-market checks each need a non-null cell. They run apart from
            // the ticker branches below.
            if (col==1 && getValueAt(row, col) != null) {
                pullOrder(row);
            }
            if (col==13 && getValueAt(row, col) != null) {
                convertToMarketOrder(row);
            } 
            if (col==6) {
                PrismTreeNode ptn = (PrismTreeNode)getNodeForRow(row);
                Order order;
                // 4: volume amendable flag
                if (ptn instanceof PrismOrderTreeNode) {
                    order = ptn.getOrder();
                    if ((order.getOrderInfo().getAmendableFields() & 4) == 0) {
                        return;  
                    }
                }
                else { 
                    if (ptn instanceof PrismBasicOrderTreeNode) { 
                        if (((PrismBasicOrderTreeNode)ptn).isPrincipal()) {
                            return; 
                        }
                        order = ptn.getOrder();
                        if ((order.getOrderInfo().getAmendableFields() & 4) == 0) {
                            return;  
                        }
                    }
                    else { 
                        return; 
                    }
                }
                int lots = order.getOrderInfo().getLots();
                // The ticker opens on the clicked cell with the order's current lots. It is stored
                // so that TickerListener can recognise its events.
                lotsTicker= displayLotsTicker(row, viewCol, order.getTradable(), lots, LotsTicker.TickerType.AMEND_TICKER);
            }
            else if (col==7) {
                PrismTreeNode ptn = (PrismTreeNode)getNodeForRow(row);
                Order order;
                // 8: price amendable flag
                if (ptn instanceof PrismOrderTreeNode) {
                    order = ptn.getOrder();
                    if ((order.getOrderInfo().getAmendableFields() & 8) == 0) {
                        return;  
                    }
                }
                else { 
                    if (ptn instanceof PrismBasicOrderTreeNode) { 
                        if (((PrismBasicOrderTreeNode)ptn).isPrincipal()) {
                            return; // principal is not price-amendable
                        }
                        order = ptn.getOrder();
                        if ((order.getOrderInfo().getAmendableFields() & 8) == 0) {
                            return;  
                        }
                    }
                    else { 
                        return; 
                    }
                }
                Price price = order.getOrderInfo().getPrice();
                // The price ticker starts from the order's current price and is also given the
                // tradable.
                priceTicker = displayPriceTicker(row, viewCol, order.getTradable(), price, PriceTicker.TickerType.AMEND_TICKER);
            }
            
		}		
	}
	
    /**
     * Cancels through the session's order manager. A rejected cancel is only logged, with no
     * dialog shown.
     */
    private void pullOrder(int row) {
        OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        PrismTreeNode ptn = (PrismTreeNode)getNodeForRow(row);
        try {
            orderManager.cancel(ptn.getOrder());
        } catch (OrderException oe) {
            logger.error("unable to pull order", oe);
        }
    }	

	/**
	 * Only a child order whose parent is a VirtualStrategyShadowOrder is sent to market. For any
	 * other parent the click does nothing, and a failure is only logged.
	 */
	private void convertToMarketOrder(int row) {
	    PrismBasicOrderTreeNode pbotn = (PrismBasicOrderTreeNode)getNodeForRow(row);
		Order order = pbotn.getOrder();
		Order parentOrder = order.getParentOrder();
		if (parentOrder instanceof VirtualStrategyShadowOrder) { 
			try {
				Session session = SessionContext.getSessionContext().getSession();
				session.getOrderManager().gotoMarket(order);
			} catch (OrderException e) {
				logger.error("Unable to convert to market", e);
			}
		}
	}
    
    /*
     * Must pull down the tree in the path passed in.
     * 
     */
    private void expandSubTree(DefaultMutableTreeNode node) {
        // Recurses into every child before expanding the node's own path, so the whole subtree
        // beneath it is opened.
        for (int i=0; i < node.getChildCount(); i++) {
            expandSubTree((DefaultMutableTreeNode)node.getChildAt(i));
        }
        tree.expandPath(new TreePath(node.getPath()));
    }
    
    /**
     * Displays lots ticker.
     * 
     * @param row The row to display lots ticker on.
     * @param column The column to display lots ticker on.
     * @param tradable The tradable associated with the order row where AMEND will be carried out.
     * @param volume The current trading volume.
     * @param tickerType The type of ticker that is being displayed. BUY, SELL or AMEND.
     * 
     * @return The lots ticker object.
     */
    protected LotsTicker displayLotsTicker(int row, int column, Tradable tradable, int volume, LotsTicker.TickerType tickerType){
        // The location and the initial selection position go straight to LotsTicker.show. The
        // rectangle is the cell's, without intercell spacing.
        int location = 4;
        int initialSelectPosition = 0;

        // Storing the tradable here is what lets handleTickerLotsSelection act on the next
        // selection.
        tickerTradable = tradable;
        Rectangle rect = getCellRect(row, column, false);

        return LotsTicker.show(this, rect, location, initialSelectPosition,
                volume, tickerType, true, tickerListener);
    }

    /**
     * Ticker listener inner class.
     * 
     */
    private class TickerListener implements ActionListener {
        public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

		public void actionPerformed(ActionEvent e) {
			// Events are routed by comparing their source with the stored ticker fields, and they
			// must carry the ValueSelected command. Any other event is ignored.
			if (e.getSource() == lotsTicker
					&& e.getActionCommand().equals("ValueSelected")) {
				handleTickerLotsSelection();
			} else if (e.getSource() == priceTicker
					&& e.getActionCommand().equals("ValueSelected")) {
				handleTickerPriceSelection();
			}
		}
    }
    
    private void handleTickerLotsSelection() {
        if (tickerTradable != null) {
			try {
				// The order is looked up again from the currently selected row, not from the row
				// the ticker was opened on.
				int row = getSelectedRow();
				Order order = ((PrismTreeNode)getNodeForRow(row)).getOrder();
				OrderHandler handler = new DefaultOrderHandler();
				
				// work out the new quantity - if not already optimal then we proceed ...
				if (order.getOrderInfo().getLots() != lotsTicker.getLots()) {
				    if (order instanceof PrismOrder) {
				        // prism checks
				        VirtualStrategyOrder vsOrder =(VirtualStrategyOrder) ((PrismOrder)order)
				        .getVirtualStrategyOrders().get(0);
				        if (lotsTicker.getLots() <= vsOrder.getPrincipalOrder().getOrderInfo().getFilledLots()) {
				            // you have already traded that size - ignore the amendment 
				            return; 
				        }
				    } 
				    else {
				        // non-prism checks ...
				        if (lotsTicker.getLots() <= 0) {
				            // lots selected is a zero value - ignore this
				            return; 
				        }
				    }
		            OrderAmendment amendment = new OrderAmendment(lotsTicker.getLots());
					handler.amendOrder(order, amendment, this);
				}
			} catch (OrderException ex) {
				// A failed amendment shows an error dialog with the exception's localized message.
				DialogPane.showMessageDialog(this, new String[] {
						bundle.getString("PlaceOrderError"), ex.getLocalizedMessage() },
						bundle.getString("OrderErrorTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
        }
        // Disposing and nulling the ticker and tradable ends this edit, so a later event cannot
        // reuse them.
        lotsTicker.dispose();
        lotsTicker = null;
        tickerTradable = null;
    }
    /**
     * Displays prices tickers.
     * 
     * @param row The row to display price ticker on.
     * @param column The column to display price ticker on.
     * @param tradable The tradable associated with the order row where AMEND will be carried out.
     * @param existingPrice The current trading price.
     * @param tickerType The type of ticker that is being displayed. BUY, SELL or AMEND.
     * 
     * @return The price ticker object.
     */
    protected PriceTicker displayPriceTicker(int row, int column, Tradable tradable, Price existingPrice, PriceTicker.TickerType tickerType){
        // Same placement as the lots ticker. Here the tradable is also passed on to the ticker.
        int location = 4; 
        int initialSelectPosition = 0;

        Rectangle rect = getCellRect(row, column, false);

        tickerTradable = tradable;
        return PriceTicker.show(this, rect, location, initialSelectPosition,
            existingPrice, tickerTradable, tickerType, tickerListener);
    }
    
    private void handleTickerPriceSelection() {
        if (tickerTradable != null) {
            try {
                int row = getSelectedRow();
                Order order = ((PrismTreeNode)getNodeForRow(row)).getOrder();
                OrderHandler handler = new DefaultOrderHandler();
                Price orderPrice = order.getOrderInfo().getPrice();
                Price tickerPrice = priceTicker.getPrice();
                // Prices are compared with a 0.00001 tolerance, so values that differ only by
                // rounding count as equal. 100.25 against 100.25 sends nothing, while 100.25
                // against 100.26 (a difference of 0.01) sends an amendment. An order with no price
                // is always amended.
                if (orderPrice == null || Math.abs(orderPrice.getPrice() - tickerPrice.getPrice()) >= 0.00001) {
                    OrderAmendment amendment = new OrderAmendment(priceTicker.getPrice());
                    handler.amendOrder(order, amendment, this);
                }
                
            } catch (OrderException ex) {
                DialogPane.showMessageDialog(this, new String[] {
                        bundle.getString("PlaceOrderError"),
                        ex.getLocalizedMessage() }, bundle
                        .getString("OrderErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        // Clears the ticker and tradable after a price selection, in the same way as the lots
        // handler.
        priceTicker.dispose();
        priceTicker = null;
        tickerTradable = null;
        
    }    
}

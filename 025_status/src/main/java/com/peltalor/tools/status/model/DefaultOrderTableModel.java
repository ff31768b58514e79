package com.peltalor.tools.status.model;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.BuySell;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Fill;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.core.common.SomeoneElsesSyntheticTradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.Utils;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

import org.apache.log4j.Logger;

/** The table model for orders. 
*/
public class DefaultOrderTableModel extends AbstractTradingTableModel
implements Disposable {
    //...........................................................................
	// STATIC MEMBERS
	
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");

    private static final ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");
    
    private static final ResourceBundle ui_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private static final Logger logger = Logger.getLogger(DefaultOrderTableModel.class);
		
	/** The number of extra order fields (broker desk fields). */
	public static final int NUMBER_OF_EXTRA_ORDER_FIELDS = 5;

    protected static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

    //...........................................................................
	// CONSTANTS

    /** Order status. */
    public static final int STATUS = 1;
    /** Whether order is checked or not. */
    public static final int CHECKED = 2;
    /** Whether order is exported or not. */
    public static final int EXPORTED = 3;
    /** Order exchange. */
    public static final int EXCHANGE = 4;
    /** Order commodity. */
    public static final int COMMODITY = 5;
    /** Date (and expiry) of order commodity. */
    public static final int DATE = 6;
    /** Order buy/sell. */
    public static final int BUY_SELL = 7;
    /** Order type. */
    public static final int TYPE = 8;
    /** Order number of lots. */
    public static final int LOTS = 9;
    /** Order price. */
    public static final int PRICE = 10;
    /** Order second price. */
    public static final int PRICE2 = 11;
    /** Last traded price for the order's commodity (for the order's date). */
    public static final int LASTTRADED = 12;
    /** Number of lots filled. */
    public static final int FILLED_LOTS = 13;
    /** Number of lots working. */
    public static final int WORKING_LOTS = 14;
    /** Number of fills. */
    public static final int NUM_FILLS = 15;
    /** Average fill price. */
    public static final int AVG_PRICE = 16;
    /** Whether or not the order can be cancelled. */
    public static final int CANCEL = 17;
    /** The order's trader account. */
    public static final int ACCOUNT = 18;
    /** The user who placed the order. */
    public static final int USER_ID = 19;
    /** The date the order expires. */
    public static final int EXPIRY_DATE = 20;
    /** The distance between the order and the market. */
    public static final int DISTANCE = 21;
    /** The account's net position for this order's tradable. */ 
    public static final int POSITION = 22;
    /** The order's Goto Market form field. */
    public static final int GOTO_MARKET = 23;
    /** The order's short ID, for display purposes. */
    public static final int SHORT_ORDER_ID = 25;
    /** The order's reference. */
    public static final int REFERENCE = 26;
    /** The order's sequence number, if it has been sequenced. */
    public static final int SEQUENCE = 27;
    /** The order's Time Entered. */
    public static final int TIME_ENTERED = 28;
    /** The value associated with the 'inc' (increment) button on an 'edit order' form. */
    public static final int INC_PRICE = 29;
    /** The value associated with the 'dec' (decrement) button on an 'edit order' form. */
    public static final int DEC_PRICE = 30;
    
    /** Broker Desk Field field, field One*/
    public static final int BROKER_DESK_FIELD_ONE = 31;
    /** Broker Desk Field field, field Two*/
    public static final int BROKER_DESK_FIELD_TWO = 32;
    /** Broker Desk Field field, field Three*/
    public static final int BROKER_DESK_FIELD_THREE = 33;
    /** Broker Desk Field field, field Four*/
    public static final int BROKER_DESK_FIELD_FOUR = 34;
    /** Broker Desk Field field, field Five*/
    public static final int BROKER_DESK_FIELD_FIVE = 35;
    
    /** syoms the priority of the order*/    
    public static final int SYOMS_PRIORITY = 36;
    /** syoms the trigger date of an order*/    
    public static final int SYOMS_TRIGGER_DATE = 37;
    /** syoms the trigger time of an order*/    
    public static final int SYOMS_TRIGGER_TIME = 38;
    /** syoms the account reference one field of an order*/    
    public static final int ACCOUNT_REF_ONE = 39;
    public static final int ACCOUNT_REF_TWO = 40;
    public static final int EXCHANGE_ORDER_ID = 41;
    public static final int BROKER_INTERVENTION_SUBMIT_ID = 42;
    public static final int BROKER_INTERVENTION_BTN_ID = 43;
    public static final int REASON = 44;
    /** The last fill time for the order.*/    
    public static final int FILLED_TIME = 45;
    /** The open/close to go to market field */    
    public static final int OPEN_CLOSE = 46;
    /** True if order was placed externally, false otherwise. */
    public static final int EXTERNALLY_PLACED = 47;
    /** The value of the filled lots. */
    public static final int FILLED_VALUE = 48;
    public static final int ORDER_ROUTE = 49;
    public static final int START_TIME = 50;
    public static final int END_TIME = 51;
    public static final int PEG_OFFSET_OVERRIDE = 52;
    public static final int THRESHOLD_TYPE = 53;    
    public static final int THRESHOLD_VALUE = 54;
    public static final int CONVERT_SLICE_TO_MARKET = 55;
    public static final int SLICE_TIME_TO_MARKET = 56;
    public static final int SPECULATIVE_HEDGE = 57;  
    public static final int EXECUTION_ID = 58;
    public static final int GOOD_TILL_DATE = 59;
    public static final int AMOUNT = 60;
    public static final int ESA_REF = 61;
    public static final int APIM_CODE = 62;
    
    /** A constant representing a sort on last entered. */
    public static final int SORT_LAST_ENTERED = 888;
    
    /** A constant representing a sort on nearest to market. */
    public static final int SORT_NEAREST_TO_MARKET = 999;
    
    /** Big Reference Display */
    public static final int BIG_REFERENCE = 63;

	//...........................................................................
	// STATIC

    public static final AbstractCompoundObjectTableModel.ColumnInfo[] COLUMN_INFOS;

    static {
        // The date format uses the time zone of a default calendar.
        TimeZone zone = new GregorianCalendar().getTimeZone();
        df.setTimeZone(zone);

        // Array position is the column index that the constants refer to. Index 0 is the order id,
        // STATUS is 1, and BIG_REFERENCE is 63, so entries must stay in constant order.
        COLUMN_INFOS = new AbstractCompoundObjectTableModel.ColumnInfo[] {
                new AbstractCompoundObjectTableModel.ColumnInfo("OrderID", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Status", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Checked", Boolean.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Exported", Boolean.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Exchange", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Commodity", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Date", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BuySell", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Type", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Lots", Integer.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Price", Price.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Price2", Price.class, null, null),
    			new AbstractCompoundObjectTableModel.ColumnInfo("LastTraded", Tradable.class, null, null),
    			new AbstractCompoundObjectTableModel.ColumnInfo("FilledLots", Integer.class, null, null),
    			new AbstractCompoundObjectTableModel.ColumnInfo("WorkingLots", Integer.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("NumFills", Integer.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("AvgPrice", String.class, null, null),
				new AbstractCompoundObjectTableModel.ColumnInfo("Cancel", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Account", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("UserID", String.class, null, null),
				new AbstractCompoundObjectTableModel.ColumnInfo("ExpiryDate", Date.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Distance", Double.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("Position", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("GotoMarket", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BackendStatus", String.class, null, null),
                new AbstractCompoundObjectTableModel.ColumnInfo("ShortOrderID", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("Reference", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("Sequence", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("TimeEntered", Date.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("IncPrice", Price.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("DecPrice", Price.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerDeskFieldOne",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerDeskFieldTwo",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerDeskFieldThree",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerDeskFieldFour",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerDeskFieldFive",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Priority",Integer.class,null,null),
				new AbstractCompoundObjectTableModel.ColumnInfo("TriggerDate",Date.class,null,null),
				new AbstractCompoundObjectTableModel.ColumnInfo("TriggerTime",Date.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("AccountRefOne",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("AccountRefTwo",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("ExchangeOrderID",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BrokerInterventionSubmit",Boolean.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("BIBtnName",Boolean.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("Reason",String.class,null,null),
                new AbstractCompoundObjectTableModel.ColumnInfo("FilledTime", Date.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("OpenClose", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("Excel", Boolean.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("FilledValue", Price.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("OrderRoute", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("StartTime", Date.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("EndTime", Date.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("PegOffsetOverride", Integer.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("ThresholdType", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("ThresholdValue", Integer.class, null, null ), 
                new AbstractCompoundObjectTableModel.ColumnInfo("SliceToMarketOption", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("SliceTimeToMarket", Integer.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("SpeculativeHedge", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("ExecutionID", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("GoodTillDate", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("Amount", String.class, null, null ), 
                new AbstractCompoundObjectTableModel.ColumnInfo("ESARef", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("APIMCode", String.class, null, null ),
                new AbstractCompoundObjectTableModel.ColumnInfo("BigReference", String.class, null, null),
        };
    }

	//...........................................................................
	// MEMBERS

    private LastTradePriceListener lastTradePriceListener;
    
    private OrderHandler	orderHandler;
    
    /** A counter map to ensure that the tradable for each order has only 0 or 1 price listeners added to it, depending
     * on whether it has any orders or not. */
    private Map<Tradable, Integer> orderListenerCounter;
    
    /** The orders counted in orderListenerCounter, once for each time they were counted. */
    private List<Order> countedOrders = new ArrayList<Order>();
    
    /**
     * This formatter is reconfigured every time the AMOUNT column is read.
     */
    private NumberFormat amountNumberFormat = NumberFormat.getInstance();
    
    /** Returns a name for the given object. */
    public String getUniqueName(Object object) {
        return String.valueOf(object);
    }

    //...........................................................................
	// ACCESSORS

    public Order getOrder(int rowIndex) {
        return (Order)getCompoundObject(rowIndex);
    }

	/** Creates a DefaultOrderTableModel with the specified ListModel.
        @param listModel The ListModel.
    */
    public DefaultOrderTableModel(ListModel listModel, OrderHandler orderHandler) {
        super(listModel, COLUMN_INFOS, false);
        this.orderHandler = orderHandler;
    }

	/**
	 * Rebuilds the row map from an ArrayList source, keeping existing entries by order id. Any
	 * other source, or a list that outgrows the shown rows, goes to the base class.
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
		// Rows that are already shown keep their existing row entries (matched by order id),
		// so only new orders get new entries.

        ArrayList<AbstractCompoundObjectTableModel.TableRowEntry> oldRM = getCopyOfRowMap();
        HashMap<String, AbstractCompoundObjectTableModel.TableRowEntry> hm = new HashMap<String, AbstractCompoundObjectTableModel.TableRowEntry>();

        // only an array list as source of this event can be handled here
        if (!(e.getSource() instanceof ArrayList)) {
            super.contentsChanged(e);
            return;
        }

        ArrayList<Order> tempAL = (ArrayList<Order>) e.getSource();
        int rmSize = oldRM.size();
        // Reusing rows only works when the new list is no longer than the current row map and the
        // map is not empty. Otherwise the base class does a full rebuild. For example, 10 shown
        // rows and 12 incoming orders takes the full rebuild, because the entry array is sized to
        // the old row count.
        if (rmSize < tempAL.size() || oldRM.size() < 1) {
            super.contentsChanged(e);
            return;
        }

		// create the two arrays and the hashmap
        AbstractCompoundObjectTableModel.TableRowEntry[] tre = new AbstractCompoundObjectTableModel.TableRowEntry[rmSize] ;
		Order[] orders = new Order[tempAL.size()];
        for (int i = 0; i < rmSize; i++) {
            AbstractCompoundObjectTableModel.TableRowEntry te = oldRM.get(i);
			// Old row entries are keyed by PATS id, so an order that is still present keeps its
			// existing entry object. If two entries share an id, only the last one put is kept.
			hm.put(((Order)te.getObject()).getOrderInfo().getPATSId(), te);
        }
        for (int i = 0; i < tempAL.size(); i++) {
			orders[i] = tempAL.get(i);
		}
		
		ArrayList<AbstractCompoundObjectTableModel.TableRowEntry> newRM = new ArrayList<AbstractCompoundObjectTableModel.TableRowEntry>();
		// ensure all the orders are present
		for (int c=0; c<tempAL.size(); c++) {			
			String id = orders[c].getOrderInfo().getPATSId();
			if (hm.containsKey(id)) { 
				AbstractCompoundObjectTableModel.TableRowEntry te = hm.get(id); 
				// The existing entry is reused so that row state held in it carries over for
				// orders already on screen.
				tre[c] = te;
			} else {
				// New rows get colour 6 and entry type 0 by default. Compound orders get colour 0
				// and entry type 1 instead.
				int colour = 6;
				int entryType = 0;
				if ( orders[c].isCompound() ) {
					colour = 0;
					entryType = 1;
				}
				tre[c] = new AbstractCompoundObjectTableModel.TableRowEntry(this, orders[c], c, -1, entryType, colour, orders[c].isCompound(), false);
			}
			newRM.add(tre[c]);
		}

		// The row map is swapped under this model's monitor, which is the same lock that
		// propertyChange holds.
		synchronized (this) {
            setRowMap(newRM);
        }
        // Rows past the new row count are reported as deleted and the rows left as updated. This
        // covers every new row, because on this path the new list is never longer than the old map.
        if (newRM.size() < rmSize) {
            fireTableRowsDeleted(newRM.size(), rmSize - 1);
        }
        if (newRM.size() > 0) {
            fireTableRowsUpdated(0, newRM.size() - 1);
        }
	}
	
	/** Allows subclasses to be informed that a new entry has been added.  */
    protected void entryAdded(Object object) {
		addPriceListener(object);
    }
    
    /** Add a price listener to the tradable for the order */
    private void addPriceListener(Object object) {
        if (!(object instanceof Order)) return;
        
        Order order = (Order) object;
        
        // don't add a listener to a closed/filled/cancelled order
        if (order.getOrderInfo().isCompleted()) {
            return;
        }
        
        // then add a price listener
        if (lastTradePriceListener == null) {
            // One listener instance is shared by all tradables, which lets removal find the same
            // object.
            lastTradePriceListener = new LastTradePriceListener();
        }
        
        // ensure that there is only one listener per tradable and the count is tied to the order's existence 
        if (orderListenerCounter == null) {
            orderListenerCounter = new HashMap();
        }
        
        Tradable tr = order.getTradable();
        if (tr != null) {
            countedOrders.add(order);
            // Orders are counted per tradable. The listener pair is attached only when the count
            // goes from zero to one; later orders only raise the count.
            Integer count = orderListenerCounter.get(tr);
            if (count != null && count.intValue() > 0) {
                // we already have a listener, so increase the order count
                count = count.intValue() + 1;
                orderListenerCounter.put(tr, count);
            }
            else {
                // no listener and no orders, so add a listener and set the count to 1
                orderListenerCounter.put(tr, 1);
                tr.addPriceListener(lastTradePriceListener);
                tr.addPropertyChangeListener(this);
            }
        }
    }

    protected void tableRowEntryAdded(AbstractCompoundObjectTableModel.TableRowEntry tre) {
		// do nothing
    }

    protected void tableRowEntryRemoved(AbstractCompoundObjectTableModel.TableRowEntry tre) {
		// do nothing
    }

    /** Allows subclasses to be informed that an entry has been removed.  */
    protected void entryRemoved(Object object) {
        if (!(object instanceof Order)) return;
        
        Order order = (Order) object;
	
		// remove the price listener associated with the tradable
        Tradable tr = order.getTradable();
        // Only orders that addPriceListener counted are uncounted, so removing an order that was
        // never counted (such as one already completed when added) changes nothing.
        if (tr != null && orderListenerCounter != null && orderListenerCounter.containsKey(tr) && countedOrders.remove(order)) {
            // decrease the order count associated with the tradable
            Integer count = orderListenerCounter.get(tr);
            count = count.intValue() - 1;
            orderListenerCounter.put(tr, count);
            // if no orders are left for this tradable, remove the listeners
            if (count.intValue() == 0) {
                tr.removePriceListener(lastTradePriceListener);
                tr.removePropertyChangeListener(this);
            }
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Order order = getOrder(rowIndex);
        String oldReference = order.getOrderInfo().getReference();
        String oldBigReference = order.getOrderInfo().getBigReference();
        boolean isRef = columnIndex==REFERENCE;
        // The reference is amended only when the text differs from the current reference. An empty
        // string counts as a change only if a reference already exists, so clearing a blank
        // reference sends nothing.
        if (columnIndex == REFERENCE && orderHandler != null && 
           value instanceof String && (!value.equals(oldReference) && 
           (!value.equals("") || oldReference != null))) {
        	
            try {
                orderHandler.amendOrder(order, new OrderAmendment((String) value), null);
            }
            catch (OrderException ex) {
                logger.error("Error amending reference field.", ex);
            }
        }
        
        // The big reference uses the same change test. The amendment also carries isRef, which is
        // false whenever this branch runs.
        if (columnIndex == BIG_REFERENCE && orderHandler != null && 
           value instanceof String && (!value.equals(oldBigReference) && 
           (!value.equals("") || oldBigReference != null))) {
            try {
                orderHandler.amendOrder(order, new OrderAmendment((String) value, isRef), null);
            }
            catch (OrderException ex) {
                logger.error("Error amending big reference field.", ex);
            }
            
        }
    }
    
    
	public OrderHandler getOrderHandler() {
		return this.orderHandler;
	}

    public Object getValueAt(int i, int j) {
        Order order = getOrder(i);
        if (order == null) return null;
    	
        OrderInfo orderInfo = order.getOrderInfo();
        Tradable tradable = order.getTradable();
        
        // Tradables of type SomeoneElsesSyntheticTradable show only two columns: the exchange (for
        // order type 207 only) and the short id column, which shows the tradable name. Every other
        // column is null.
        if (tradable != null && tradable instanceof SomeoneElsesSyntheticTradable) {
            switch (j) {
                case EXCHANGE: // Exchange
                    if (order.getOrderType().getOrderTypeId() == 207) {
                        return api_bundle.getString("Prism");
                    }
                    else {
                        return null;
                    }
                case SHORT_ORDER_ID:
                    // breaks away from the typical behaviour by displaying the name of the tradable. 
                    return tradable.getName();
                default:
                    return null;
            }
        }
        
        switch (j) {
			case STATUS: // Status
				// an order of type 134 that has sub-orders doesn't display a status.
				String st = orderInfo.getShortDescription();
           				
				OrderType ot = orderInfo.getOrderType();
				// Order type 134 with sub-orders shows an empty status instead of its short
				// description.
				if (ot != null && ot.getOrderTypeId() == 134 && order.getSubObjectCount() > 0) {
					st = "";
				}
				
				return st;
			case CHECKED: // Checked
				return new Boolean(order.isChecked());
			case EXPORTED: // Exported
				return new Boolean(SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order));
			case EXCHANGE: // Exchange
                if (order.getOrderType().isOCO())
                    return getOCOOrderColumnDisplayName(order, EXCHANGE);
				else
                    return (order.getTradable() != null) ? order.getTradable().getExchange().getFullDisplayName() : "";
			case COMMODITY: // Commodity
                if (order.getOrderType().isOCO())
                    return getOCOOrderColumnDisplayName(order, COMMODITY);
				else {
                    if (tradable != null) {
                        return (tradable.hasCommodity()) ? tradable.getCommodity().getShortDisplayName() : null;
                    }
                    else {
					    return null;
                    }
                }
			case DATE: // Date
				Tradable t = order.getTradable();
				if (t != null) {
					
					// spot fx shows its date instead of the short display name
					if(t.getType() == Tradable.Type.SPOT_FX) {
						return t.getDate();
					} else {
						return t.getShortDisplayName();
					}
					
				}
				else {
					return "";
				}
			case BUY_SELL: // Buy/Sell
				return (order.getBuySell() == null) ? "-": order.getBuySell().toString();
			case TYPE: // Type
				return (order.getOrderType() == null) ? "" : order.getOrderType().getShortDisplayName();
			case LOTS: // Lots
                return Utils.internInt(orderInfo.getLots());
			case PRICE: // Price
				// Price columns are null when the order type needs fewer prices than the column
				// position.
				return (order.getOrderType().getNumPricesReqd() >= 1) ? orderInfo.getPrice() : null;
			case PRICE2: // Price2
				return (order.getOrderType().getNumPricesReqd() >= 2) ? orderInfo.getPrice2() : null;
			case LASTTRADED: // Last Traded
				return (order.getTradable() != null) ? order.getTradable().getPrice(5, false) : null;
			case FILLED_LOTS: // Filled Lots
				return Utils.internInt(orderInfo.getFilledLots());
			case WORKING_LOTS: // Working Lots
                return Utils.internInt(orderInfo.getWorkingLots());
			case NUM_FILLS: // Number of Fills
				return Utils.internInt(order.getFills().getSize());
			case AVG_PRICE: // Average Fill Price
				if (orderInfo.getAveragePrice(true) != null && tradable != null) {
                    Price averagePrice = PriceUtils.getAveragePrice(orderInfo.getAveragePrice(true), tradable, order.getBuySell());
                    if (averagePrice instanceof FractionalPrice) {
                        return averagePrice;
                    }
                    else {
                        return PriceUtils.getFormattedAveragePrice(orderInfo.getAveragePrice(true), tradable, order.getBuySell());
                    }
                }
				else {
					return "";
				}
			case CANCEL: // User can cancel this?
				// sub-orders of an order of type 130 can't be cancelled.
				return new Boolean(
				      (order.getParentOrder() == null ||
				        order.getParentOrder().getOrderType() == null ||
				          order.getParentOrder().getOrderType().getOrderTypeId() != 130)
					  && orderInfo.canCancel());

			case ACCOUNT: // Account Reference
				return orderInfo.getTraderAccount();
			case USER_ID: // User ID
				return orderInfo.getUser();
			case EXPIRY_DATE: // Expiry Date
				return orderInfo.getOrderExpiryDate(order.getTradable());
            case DISTANCE: // distance
                return getDistance(order);
			case POSITION: // net position
				return getNetPosition(order);
			case GOTO_MARKET:
				// return the order object and let the renderer handle it.
				return order;
            case SHORT_ORDER_ID: // Order ID
            	String text = "" + orderInfo.getShortId();
            	                
                // sub-orders of an order of type 134 are prefixed with their identifier.
				if (order.getParentOrder() != null && order.getParentOrder().getOrderType().getOrderTypeId() == 134) {
					char identifier = order.getOrderInfo().getSubOrderIdentifier();
					// Identifiers '1' to '3' get a "+" prefix. For example, identifier '2' with
					// short id 57 shows "+2 57". Identifier 'S' gets "S ", and any other
					// identifier leaves the id bare.
					if ( (identifier < '4') && (identifier > '0') ) { // greater than 0 and less than 4 implies a trio 
						text = "+"+order.getOrderInfo().getSubOrderIdentifier()+" "+ text;
					} else if ( identifier == 'S' ) {
						text = "S "+ text;
					}
				} else {
					
					
					ot = order.getOrderType();
					if (ot != null && order.getParentOrder() == null) {
						
						// add in buy/sell or movement to the order id
						int type = ot.getOrderTypeId();
						// Top-level orders of these four types show their order type text before
						// the id.
						if (type == 43 || type == 45 || type == 44 || type == 42) {
							return ot.getOrderType() + " " + text;	
						}
					}	
				}
				
				return text;
			case REFERENCE: // Reference
				return orderInfo.getReference();
            case SEQUENCE: // Sequence
				return orderInfo.getSequence();
            case TIME_ENTERED:
                return order.getTimeEntered();
            case INC_PRICE:
            case DEC_PRICE:
                boolean hasPrice = order.getOrderType().getNumPricesReqd() >= 1;
                // The inc/dec price columns are gated by bit value 8 of the amendable fields mask.
                // They show the price only when the order type also needs at least one price;
                // otherwise they are null.
                boolean canAmend = ((orderInfo.getAmendableFields() & 8) != 0);
                return (hasPrice && canAmend) ? orderInfo.getPrice() : null;
            case BROKER_DESK_FIELD_ONE:
				List fieldsOne = order.getOrderInfo().getExtraOrderFields();
				// Each broker desk column reads one slot of the extra order fields, index 0 to 4
				// for columns 31 to 35. It shows "name: value" with the value trimmed. A missing
				// slot or a blank value shows "".
				if(fieldsOne != null && fieldsOne.size() > 0) {
					ExtraOrderField field = (ExtraOrderField)fieldsOne.get(0);
					if(field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
						return ((ExtraOrderField)fieldsOne.get(0)).getName()+": "+((ExtraOrderField)fieldsOne.get(0)).getDisplayValue().trim();
					}
				}
				return "";
            case BROKER_DESK_FIELD_TWO:
				List fieldsTwo = order.getOrderInfo().getExtraOrderFields();
				if(fieldsTwo != null && fieldsTwo.size() > 1) {
					ExtraOrderField field = (ExtraOrderField)fieldsTwo.get(1);
					if(field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
						return ((ExtraOrderField)fieldsTwo.get(1)).getName()+": "+((ExtraOrderField)fieldsTwo.get(1)).getDisplayValue().trim();
					}
				}
				return "";
            case BROKER_DESK_FIELD_THREE:
				List fieldsThree = order.getOrderInfo().getExtraOrderFields();
				if(fieldsThree != null && fieldsThree.size() > 2) {
					ExtraOrderField field = (ExtraOrderField)fieldsThree.get(2);
					if(field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
						return ((ExtraOrderField)fieldsThree.get(2)).getName()+": "+((ExtraOrderField)fieldsThree.get(2)).getDisplayValue().trim();
					}
				}
				return "";
            case BROKER_DESK_FIELD_FOUR:
				List fieldsFour = order.getOrderInfo().getExtraOrderFields();
				if(fieldsFour != null && fieldsFour.size() > 3) {
					ExtraOrderField field = (ExtraOrderField)fieldsFour.get(3);
					if(field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
						return ((ExtraOrderField)fieldsFour.get(3)).getName()+": "+((ExtraOrderField)fieldsFour.get(3)).getDisplayValue().trim();
					}
				}
				return "";
            case BROKER_DESK_FIELD_FIVE:
				List fieldsFive = order.getOrderInfo().getExtraOrderFields();
				if(fieldsFive != null && fieldsFive.size() > 4) {
					ExtraOrderField field = (ExtraOrderField)fieldsFive.get(4);
					if(field.getDisplayValue() != null && !field.getDisplayValue().trim().equals("")) {
						return ((ExtraOrderField)fieldsFive.get(4)).getName()+": "+((ExtraOrderField)fieldsFive.get(4)).getDisplayValue().trim();
					}
				}
				return "";
            case SYOMS_PRIORITY: // SYOMS Priority
			    return orderInfo.getSyomsPriority();
            case SYOMS_TRIGGER_DATE:
            // The trigger date and trigger time columns both return the same trigger time value.
            case SYOMS_TRIGGER_TIME:
			    return orderInfo.getSyomsTriggerTime();
            case ACCOUNT_REF_ONE:
			    return orderInfo.getAccountRefOne();
            case ACCOUNT_REF_TWO:
			    return orderInfo.getAccountRefTwo();
            case EXCHANGE_ORDER_ID:
			    return orderInfo.getExchangeOrderId();
            case BROKER_INTERVENTION_SUBMIT_ID:
		        return canBeBrokerIntervened(order);
            case BROKER_INTERVENTION_BTN_ID:
			    
			    /* A button to switch to the broker intervention market*/
			    return (order.getOrderInfo().getWorkingLots() + order.getOrderInfo().getFilledLots() < order.getOrderInfo().getLots() && 
			    		order.getOrderType().isBrokerIntervention());
			    
            case REASON:
			    return orderInfo.getReason();
			case FILLED_TIME:
                // Fill time is shown only for completed orders, and is taken from the last element
                // of the fill list. No fills gives null.
                if ( orderInfo.isCompleted()) {
                    ListModel fillList = order.getFills();
                    if(fillList != null && fillList.getSize() > 0){
                        Fill fill = (Fill) fillList.getElementAt(fillList.getSize() - 1);
                        return fill.getTimeFilled();
                    } else {
                       return null;
                    }    
                } else {
                    return null; 
                }
                
            case OPEN_CLOSE: 
                String openClose = "";
                // Only open/close codes 0, 1 and 7 have text; any other code shows "".
                int opCl = orderInfo.getOpenClose(false);
                if(0 == opCl) 
                    openClose = ui_bundle.getString("StatusOrderPositionOpen");
                else if(1 == opCl)
                    openClose = ui_bundle.getString("StatusOrderPositionClose");
                else if(7 == opCl) 
                    openClose = ui_bundle.getString("StatusOrderPositionCloseYest");
                
                return openClose;
            case EXTERNALLY_PLACED: 
                return order.isExternallyPlaced();   
                
            case FILLED_VALUE:
			    // Filled value is filled lots times one point times the average price. For
			    // example, 4 lots with one point 10 and average 95.5 gives 3820, formatted with
			    // the tradable's price format. With no average price or no tradable it is null.
			    if (orderInfo.getAveragePrice(true) == null || tradable == null) return null;
			    double val = orderInfo.getFilledLots()*tradable.getOnePoint()*orderInfo.getAveragePrice(true);                
			    return order.getTradable().getPriceFormat().getPriceFor(val);
			    
			case ORDER_ROUTE:
			    return orderInfo.getOrderRoute();
            case START_TIME:
            	// Algo columns show a value only for the order types listed in each case; every
            	// other type shows null.
            	if (OrderType.isFixAlgo(order.getOrderType().getOrderTypeId())) {
            		return giveAlgoValue(order, j);
            	} else {
            		return null;
            	}
            	
			case END_TIME:
				if (OrderType.isFixAlgo(order.getOrderType().getOrderTypeId())) {
					return giveAlgoValue(order, j);
				} else {
					return null;
				}
				
            case PEG_OFFSET_OVERRIDE:
            	if (order.getOrderType().getOrderTypeId() != 505 && 
            		order.getOrderType().getOrderTypeId() != 501) {
            		return null;
            	} else {
            		return giveAlgoValue(order,j);
            	}
				
			case THRESHOLD_TYPE:
				if (order.getOrderType().getOrderTypeId() != 506 &&
					order.getOrderType().getOrderTypeId() != 502) {
					return null;
				} else {
					return giveAlgoValue(order,j);
				}
				
			case THRESHOLD_VALUE:
				if (order.getOrderType().getOrderTypeId() != 506 &&
					order.getOrderType().getOrderTypeId() != 502) {
					return null;
				} else {
					return giveAlgoValue(order,j);
				}
				
			case CONVERT_SLICE_TO_MARKET:
            	if (order.getOrderType().getOrderTypeId() != 506 &&
					order.getOrderType().getOrderTypeId() != 502) {
            		return null;
            	} else {
            		return giveAlgoValue(order, j);
            	}
            	
			case SLICE_TIME_TO_MARKET:
				if (order.getOrderType().getOrderTypeId() != 507 &&
					order.getOrderType().getOrderTypeId() != 503 &&
					order.getOrderType().getOrderTypeId() != 506 &&
					order.getOrderType().getOrderTypeId() != 502) {
					return null;
				} else {
					return giveAlgoValue(order,j);
				}
				
			case SPECULATIVE_HEDGE:
                String strSpecHedge = "";
                // Codes 3 and 5 show speculative and codes 4 and 6 show hedge; any other code
                // shows "".
                int specHedge = orderInfo.getOpenClose(true);
                if(3 == specHedge || 5 == specHedge) 
                	strSpecHedge = ui_bundle.getString("StatusOrderSpeculative");
                else if(4 == specHedge || 6 == specHedge) 
                	strSpecHedge = ui_bundle.getString("StatusOrderHedge");
				
				return strSpecHedge;
				
			case EXECUTION_ID:
				return orderInfo.getExecutionID();
				
			case GOOD_TILL_DATE:
				if( orderInfo.getGTD() != null ) {
					return df.format(orderInfo.getGTD());
				} else {
					return "";
				}
				
				
            case AMOUNT:
    			// The shared formatter is reset on each call before use. Amount is lots in
    			// millions with up to six decimals, so 2500000 shows "2.5m" and 1 shows
    			// "0.000001m".
    			amountNumberFormat.setMaximumFractionDigits(6);
    			amountNumberFormat.setMinimumFractionDigits(0);
                return amountNumberFormat.format(orderInfo.getLots()/1000000.0) + "m";  
            case ESA_REF:
            	return orderInfo.getESAReference();
            case APIM_CODE:
            	return Character.toString(order.getApim());
            case BIG_REFERENCE:
				return orderInfo.getBigReference();
            default :
				return "";
        }
    }
    
	private Object giveAlgoValue(Order order, int valueType) {
		List<AlgoValue> algoValues = order.getOrderInfo().getAlgoValues(); 
		String tag = null;
		
		// we need to match the tag and the value we want with these two statements
		switch (valueType) {
			case START_TIME :
				tag = FixAlgoUtil.FixTagID.START_TIME.tagID();
				break;
			case END_TIME :
				tag = FixAlgoUtil.FixTagID.END_TIME.tagID();
				break;
			case PEG_OFFSET_OVERRIDE :
				tag = FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID();
				break;
			case THRESHOLD_TYPE :
				tag = FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID();
				break;
			case THRESHOLD_VALUE :
				tag = FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID();
				break;
			case CONVERT_SLICE_TO_MARKET :
				tag = FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID();
				break;
			case SLICE_TIME_TO_MARKET :
				tag = FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID();
				break;
		}
		
		if (algoValues == null || tag == null) {
			return null;
		}
		
		// The first algo value with a matching tag decides the result; later duplicates are
		// ignored.
		for (AlgoValue aValue : algoValues) {
			if (aValue.getTag().equals(tag)) {
				Object value = aValue.getValue();
				// Threshold value, slice time and peg offset are shown only when the value is a
				// positive Integer. Anything else, including 0, shows null.
				if ((valueType == THRESHOLD_VALUE || 
					 valueType == SLICE_TIME_TO_MARKET ||
					 valueType == PEG_OFFSET_OVERRIDE) && 
				    (!(value instanceof Integer) || ((Integer)value).intValue() <= 0)) 
				{
					return null;	
				} else { 
					return aValue.getValue();
				}
			}
		}
		return null;
	}
	
	private boolean canBeBrokerIntervened(Order order) {
		Session session = SessionContext.getSessionContext().getSession();
		if (session.getBrokerInterventionManager() == null) {
		    return false;
		}
		return session.getBrokerInterventionManager().isPendingBrokerIntervention(order);
    }

  
  public Object getDistance(Order order) {
	  Tradable tr = order.getTradable();
	  if (tr == null) {
		  return null;
	  }
	  
	  double tickSize = tr.getTickSize();
	    
	  // get prices to work with
	  boolean buy = order.getBuySell() == BuySell.BUY;
	  Price orderPrice = order.getOrderInfo().getPrice();
	  Price price = order.getTradable().getPrice(5);
	  // Order type id 1 keeps price index 5 as the reference price.
	  boolean market = order.getOrderType().getOrderTypeId() == 1;
    
	  // if not a market order, we can adjust the price to 
	  // reflect the closest market in the marketplace
	  Tradable tradable = order.getTradable();
	  Price marketPrice;
	  if (!market && tradable != null) {
		  // Other order types compare against price index 1 for a buy and index 0 for a sell,
		  // falling back to the index 5 price when that side is null.
		  marketPrice = tradable.getPrice(buy ? 1 : 0, false);
		  price = marketPrice == null ? price : marketPrice;
	  }
    
	  if (orderPrice != null && price != null) {
		  // Distance is measured in ticks. For example, an order at 100.50 against a market at
		  // 100.25 with tick size 0.05 gives 5.0.
		  return new Double(Math.abs(orderPrice.getPrice() - price.getPrice()) / tickSize);
	  }
	  else {
		  return null;// nothing to compare
	  }
  }
    
  protected Object getNetPosition(Order order) {
	    TraderAccount account = order.getOrderInfo().getTraderAccount();
	    // With no account or no position, a text label is shown instead of a number.
	    if(account == null) return bundle.getString("WorkingAndFilled");
	    TraderPosition position = order.getTradable().getTraderPosition(account);
	    if( position == null) return bundle.getString("WorkingAndFilled");
	    // Net position is bought lots minus sold lots, and positive values get a "+". For example,
	    // 7 bought and 3 sold shows "+4", and 0 shows "0".
	    int val = position.getBoughtLots() - position.getSoldLots();
	    return   (val > 0 ? "+"+val : ""+val);
  }
  
	private String getOCOOrderColumnDisplayName(Order order, int column) {
		switch (column) {
			case EXCHANGE:
				// Uses the first two sub-orders only. Equal names are shown once; different names
				// are joined with "&".
				String order1Exchange = ((Order) order.getSubObjects().get(0)).getTradable().getExchange().getFullDisplayName();
				String order2Exchange = ((Order) order.getSubObjects().get(1)).getTradable().getExchange().getFullDisplayName();
				
				if (order1Exchange.equals(order2Exchange)) {
					return order1Exchange;
				}
				else {
					return order1Exchange + "&" + order2Exchange;
				}
			case COMMODITY:
				String order1Commodity = ((Order) order.getSubObjects().get(0)).getTradable().getCommodity().getShortDisplayName();
				String order2Commodity = ((Order) order.getSubObjects().get(1)).getTradable().getCommodity().getShortDisplayName();
			
				if (order1Commodity.equals(order2Commodity)) {
					return order1Commodity;
				}
				else {
					return order1Commodity + "&" + order2Commodity;
				}
		}
		
		return "";
	}

	  /** Gets the filter from the listmodel if it has one, returns null otherwise.
	   */
	    public Filter getListFilter() {
	        ListModel lm = getListModel();
	        Filter filter = null;

	        if (lm instanceof MappedListModel) {
	            filter = ((MappedListModel) lm).getFilter();
	        }

	        return filter;
	    }

	    public ListModel getListModel() {
	        return super.getListModel();
	    }

    private class LastTradePriceListener implements PriceListener {
        
        public void priceChange(PriceEvent pe) {
            // flag when the last traded price has changed
            if ((pe.getChanges() & 0x20L) > 0L) {
                isLastPriceUpdated = true;
            }
        }
    }
    
    /** All the cells are editable.  We'll just figure it out in the setValueAt method.
     @param rowIndex
     @param columnIndex
     @return True
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
       // Every cell reports editable, but setValueAt acts only on the REFERENCE and BIG_REFERENCE
       // columns.
       return true;
    }
    
   
    protected int drillDown(int tableRowIndex) {
		return 0;
    }

    public void dispose() {
        super.dispose();
        // un-wire the listeners from the tradables and orders
        if (lastTradePriceListener != null) {
            // Removes listeners directly for every shown order, completed or not (an order may
            // have completed since its listeners were added), rather than through the per-tradable
            // counter.
            for (int i = 0; i < getRowCount(); i++) {
                Order order = getOrder(i);
                if (order != null) {
                    Tradable t = order.getTradable();
                    if (t != null) {
                        t.removePriceListener(lastTradePriceListener);
                        t.removePropertyChangeListener(this);
                        order.removePropertyChangeListener(this);
                    }
                }
            }
        }
    }
    
    /** Set when the last traded price of a tradable has changed. */
    private volatile boolean isLastPriceUpdated = false;

    public boolean isLastPriceUpdated() {
        return isLastPriceUpdated;
    }

    public void setLastPriceUpdated(boolean isLastPriceUpdated) {
        this.isLastPriceUpdated = isLastPriceUpdated;
    }

    /**
     * Synchronized so property changes are handled under the same lock as the row map swap in
     * contentsChanged.
     */
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
    }

}

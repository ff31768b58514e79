package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderColumn.BULK_ORDER_COLUMN;
import com.peltalor.tools.bulkOrders.OrderBulk;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * TableModel for the bulk order table display
 */
public class BulkOrderModel extends AbstractTableModel implements ListDataListener {

	/**
	 * Explicit serialVersionUID because AbstractTableModel is Serializable.
	 */
	private static final long serialVersionUID = -9029366704407508841L;
	
	public static Logger logger = Logger.getLogger(BulkOrderModel.class);
	/**
	 * Holds the bulk orders in row order; changes to it reach the table through the listener
	 * methods below.
	 */
	DefaultListModel bulkOrders = new DefaultListModel();

    /**
     * filter deciding which bulk orders are displayed
     */
    BulkOrderTableFilter filter;

	/**
	 * constructor sets itself as listener to the bulk order data
	 */
	public BulkOrderModel() {
		
		// Any change to the list is turned into table events, so the table stays in step with the
		// list.
		bulkOrders.addListDataListener(this);
		
	}

	
	@Override
	public int getRowCount() {
		// Counts every order, including those the filter rejects; rejected rows still exist but
		// show empty cells.
		return bulkOrders.getSize(); 
	}

    public void setFilter(BulkOrderTableFilter filter) {
        this.filter = filter;
    }

    public BulkOrderTableFilter getFilter() {return this.filter;}

	@Override
	public int getColumnCount() {
		return BULK_ORDER_COLUMN.values().length;
	}

	@Override
	public String getColumnName(int col) {
		return BULK_ORDER_COLUMN.getColumn(col).getColumnName();
	}

	@Override
	public Class<?> getColumnClass(int col) {
		if(isCheckBoxColumn(col)){
			return Boolean.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// All cells are editable, including the send and file columns.
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Guards against a stale row index after the list shrank.
		if(row >= bulkOrders.getSize()){
			return null;
		}

		BulkOrder bulkOrder = (BulkOrder) bulkOrders.getElementAt(row);

		// A filter must be set before rows are painted, or this line throws. A rejected order
		// shows null in every column.
		if(!filter.accept(bulkOrder)) {
			return null;
		}

        BULK_ORDER_COLUMN column = BULK_ORDER_COLUMN.getColumn(col);
		switch (column) {
		case BUY_SELL_COLUMN:
			return bulkOrder.getBuySell();
		case CHECK_COLUMN:
			return bulkOrder.isChecked();
		case LOTS_COLUMN:
			return bulkOrder.getLots();
		case ORDER_TYPE_COLUMN:
			return bulkOrder.getLocalisedOrderType();
		case PRICE1_COLUMN:
			return bulkOrder.getPrice1();
		case PRICE2_COLUMN:
			return bulkOrder.getPrice2();
		case PRICE3_COLUMN:
			return bulkOrder.getPrice3();
		case EXCHANGE_COLUMN:
			return bulkOrder.getLocalisedExchange();
		case COMMODITY_COLUMN:
			return bulkOrder.getLocalisedCommodity();
		case CONTRACT_DATE_COLUMN:
			return bulkOrder.getLocalisedMaturity();
		case TRADER_ACCOUNT_COLUMN:
			return bulkOrder.getAccount();
		case SEND_COLUMN:
			// Computed on every read, so the cell follows edits to the order without being stored.
			return BulkOrderValidator.validate(bulkOrder, true);
		case GOOD_TILL_DATE_COLUMN:
			return bulkOrder.getGtDate();
		case REFERENCE_COLUMN:
			return bulkOrder.getReference();
		case TRIGGER_TIME_COLUMN:
			return bulkOrder.getTriggerTime();
		case PRIORITY_COLUMN:
			return bulkOrder.getPriority();
		case FILE_COLUMN:
			return bulkOrder.getFile();
		case LOAD_TIME_COLUMN:
			return bulkOrder.getLoadTime();
		default:
			break;
		}
		return null;
	}

	public boolean isCheckBoxColumn(int col) {	
		 BULK_ORDER_COLUMN column = BULK_ORDER_COLUMN.getColumn(col);
		if (column == BULK_ORDER_COLUMN.CHECK_COLUMN ||column == BULK_ORDER_COLUMN.SEND_COLUMN) {
			return true;
		}
		return false;
	}
	
	
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(row >= bulkOrders.getSize()){
			return;
		}

        BulkOrder bulkOrder = (BulkOrder) bulkOrders.getElementAt(row);

		BULK_ORDER_COLUMN column = BULK_ORDER_COLUMN.getColumn(col);

		String valueString = null;
		if (!isCheckBoxColumn(col)) {
			// Every column that is not a check box must be edited as a String, or this cast
			// throws.
			valueString = (String)value;
		}

		switch (column) {
		case BUY_SELL_COLUMN:
			bulkOrder.setBuySell(valueString);
			break;
		case CHECK_COLUMN:
			// The value passed in is ignored; each edit toggles the current state.
			bulkOrder.setChecked(!bulkOrder.isChecked());
			break;
		case LOTS_COLUMN:
			bulkOrder.setLots(valueString);
			break;
		case ORDER_TYPE_COLUMN:
			bulkOrder.setOrderType(valueString);
			break;
		case PRICE1_COLUMN:
			bulkOrder.setPrice1(valueString);
			break;
		case PRICE2_COLUMN:
			bulkOrder.setPrice2(valueString);
			break;
		case PRICE3_COLUMN:
			bulkOrder.setPrice3(valueString);
			break;
		case EXCHANGE_COLUMN:
			bulkOrder.setExchange(valueString);
			break;
		case COMMODITY_COLUMN:
			bulkOrder.setCommodity(valueString);
			break;
		case CONTRACT_DATE_COLUMN:
			bulkOrder.setMaturity(valueString);
			break;
		case TRADER_ACCOUNT_COLUMN:
			bulkOrder.setAccount(valueString);
			break;
		case GOOD_TILL_DATE_COLUMN:
			bulkOrder.setGtDate(valueString);
			break;
		case REFERENCE_COLUMN:
			bulkOrder.setReference(valueString);
			break;
		case TRIGGER_TIME_COLUMN:
			bulkOrder.setTriggerTime(valueString);
			break;
		case PRIORITY_COLUMN:
			bulkOrder.setPriority(valueString);
			break;
		case FILE_COLUMN:
			bulkOrder.setFile(valueString);
			break;
		case LOAD_TIME_COLUMN:
			bulkOrder.setLoadTime(valueString);
			break;
		default:
			break;
		}
		// storing the element again notifies the list listeners of the change
		bulkOrders.set(row, bulkOrder);
	}

	/**
	 * the list model is supposed to drive the change
	 * @param listDataEvent
	 */
	@Override
	public void intervalAdded(ListDataEvent listDataEvent) {
		// The list's interval indices map directly to table rows.
		fireTableRowsInserted(listDataEvent.getIndex0(), listDataEvent.getIndex1());
	}

	/**
	 * the list model is supposed to drive the change
	 * @param listDataEvent
	 */
	@Override
	public void intervalRemoved(ListDataEvent listDataEvent) {
		fireTableRowsDeleted(listDataEvent.getIndex0(), listDataEvent.getIndex1());
	}

	@Override
	public void contentsChanged(ListDataEvent listDataEvent) {
		fireTableDataChanged();
	}



	/**
	 * adds a new bulk order for the exchange, commodity and maturity of the given tradable
	 * @param tradable
	 */
	public void addTradable(Tradable tradable) {	
		
		BulkOrder bulkOrder = new BulkOrder();
		
		// Exchange, commodity and maturity are copied from the tradable; other fields stay at
		// their defaults.
		bulkOrder.setExchange(tradable.getExchange().getName());
		bulkOrder.setCommodity(tradable.getName());
		bulkOrder.setMaturity(tradable.getDate());
		LocalisedBulkOrderUtil.setLocalisedAttributes(bulkOrder);
		bulkOrders.addElement(bulkOrder);
		
	}


	public OrderBulk getOrderBulk(boolean contingent) throws OrderException {
		// Passes the whole list, not just the rows that pass the filter.
		return new OrderBulk(bulkOrders, this, contingent);
	}

	/**
	 * returns the tradable element of the row
	 * @param row
	 * @return
	 */
	public Tradable getTradable(int row) {
		
		// A negative row is not checked here and makes getElementAt throw.
		if (row < bulkOrders.getSize()) {
			BulkOrder bulkOrder = (BulkOrder) bulkOrders.getElementAt(row);
            Tradable tradable = null;
			try {
				tradable = BulkOrderModelUtil.getTradable(bulkOrder.getExchange(), bulkOrder.getCommodity(), bulkOrder.getMaturity());
                return tradable;
			} catch (IllegalArgumentException ex) {
				// A lookup failure is returned as null, not rethrown.
				return null;
			}
		}
		return null;
	}


	/**
	 * This methods returns an Object. What is returned depends on the column:
	 * for col commodity: the Tradable
	 * for col reference and all columns without special handling: the text itself
	 * the other columns are converted by BulkOrderModelUtil
	 * @param text
	 * @param column
	 * @param tradable
	 * @return
	 * @throws IllegalArgumentException
	 */
	public Object getValueFor(String text, int column, Tradable tradable) throws IllegalArgumentException {
		BULK_ORDER_COLUMN col = BULK_ORDER_COLUMN.getColumn(column);
		// Conversion errors from BulkOrderModelUtil reach the caller as IllegalArgumentException.
		switch (col) {
		case BUY_SELL_COLUMN:
			return BulkOrderModelUtil.getBuySell(text);
		case LOTS_COLUMN:
			return BulkOrderModelUtil.getLots(text);
		case ORDER_TYPE_COLUMN:
			return BulkOrderModelUtil.getOrderType(text, tradable);
		case PRICE1_COLUMN:
			return BulkOrderModelUtil.getPrice(text, tradable);
		case PRICE2_COLUMN:
			return BulkOrderModelUtil.getPrice(text, tradable);
		case PRICE3_COLUMN:
			return BulkOrderModelUtil.getPrice(text, tradable);
		case COMMODITY_COLUMN:
			return getTradable(text);
		case GOOD_TILL_DATE_COLUMN:
			return BulkOrderModelUtil.getGTDate(text);
		case REFERENCE_COLUMN:
			return text;
		default:
			return text;
		}
		
	}


	/**
	 * removes the bulk orders that are in the given rows
	 * @param rows - the rows that shall be removed
	 * @param checkValid - if set to true only those that pass validation are removed
	 */
	public void removeBulkOrders(int[] rows, boolean checkValid) {
		
		// The orders are collected before any removal, because removing shifts later rows and
		// would make their indices wrong.
		BulkOrder[] bulkOrderToRemove = getBulkOrders(rows);
		for(BulkOrder currentBulkOrder:bulkOrderToRemove){
			// Null entries come from rows that were out of range.
			if(currentBulkOrder == null){
				continue;
			}

			if(!checkValid || BulkOrderValidator.validate(currentBulkOrder)){
				// Removes the first equal element, not the element at a given index.
				bulkOrders.removeElement(currentBulkOrder);
			}			
		}
		
	}
	
	/**
	 * moves each of the given rows up by one position, if possible
	 * @param rows
	 */
	public void upOrderSpecifications(int[] rows) {

		// Each swap sees the result of earlier swaps, so rows should be given in ascending order
		// to move a block up together. Row 0 cannot move.
		for(int row:rows){
			if(row < 1){
				continue;
			}
			BulkOrder spec =  (BulkOrder) bulkOrders.getElementAt(row);
			bulkOrders.setElementAt(bulkOrders.getElementAt(row -1), row);
			bulkOrders.setElementAt(spec, row -1);
			
		}
	}
	
	
	public BulkOrder[] getBulkOrders(int[] rows) {
		BulkOrder[] result = new BulkOrder[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Out-of-range rows give null entries instead of failing the whole call.
			result[i] = getBulkOrder(rows[i]);
		}
		return result;
	}

	
	public int getTotalBulkOrdersCount(int[] rows) {
		BulkOrder[] orders = getBulkOrders(rows);
		if(orders== null || orders.length <= 0){
			return 0;
		}
		int count = 0;
		for(int i = 0; i< orders.length;i++){
			if(orders[i] != null){
				count++;
			}
			
		}
		return count;
	}
	
	public int getValidBulkOrdersCount(int[] rows) {		
		int count = 0;
		for(int i = 0; i < rows.length ;i++){
			// Out-of-range rows pass null to the validator.
			if(BulkOrderValidator.validate(getBulkOrder(rows[i]), true)){
				count ++;
			}
		}
		
		return count;
	}


	
	/**
	 * return the BulkOrder at the given row
	 * @param row
	 * @return
	 */
	public BulkOrder getBulkOrder(int row) {
		
		BulkOrder bulkOrder = null;
		try {
			// DefaultListModel throws ArrayIndexOutOfBoundsException for an index outside the
			// list, including a negative one; it is logged and null is returned.
			bulkOrder = (BulkOrder) bulkOrders.getElementAt(row);
		} catch (ArrayIndexOutOfBoundsException ex) {
			logger.error("[getBulkOrder] " +ex);
		}
		
		return bulkOrder;
	}

	/**
	 * adds a bulk order after setting its localised attributes
	 * @param bulkOrder
	 */
	public void addBulkOrder(BulkOrder bulkOrder) {
        // Localised values are set before adding, because the add triggers a table refresh that
        // reads them.
        LocalisedBulkOrderUtil.setLocalisedAttributes(bulkOrder);
		bulkOrders.addElement(bulkOrder);
	}
	

	/**
	 * converts the given text to a tradable
	 * @param text
	 * @return
	 */
	public Tradable getTradable(String text) {
		return BulkOrderModelUtil.getTradable(text);
	}


}

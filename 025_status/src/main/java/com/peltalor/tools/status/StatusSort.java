/*
 * Orders Order objects for the status view in one of three modes: most recently changed first, a
 * custom chain of fields, or distance from a tradable price. The flags isLastChanged, isCustom and
 * isNearest are set through setters that clear the other two when one is switched on, and compare
 * picks its path from these flags. Two field lists are kept, but compare reads only the right
 * list. saveState and loadState write both lists and the chosen mode to a Preferences node and
 * read them back.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class StatusSort implements Comparator {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * The right list drives the custom comparison in priority order; the left list is only stored
	 * and persisted.
	 */
	private StatusOrder [] rightFields;
	private StatusOrder [] leftFields;
	private StatusOrder [] initialSortFields;

	/**
	 * Sort field indices. Each matches the number in a Sort_ bundle key and a case label in
	 * compare.
	 */
	private static final int TOTAL_SORT_FIELDS = 9;		

	private static final int SORT_BUYSELL = 0;
	private static final int SORT_CONTRACT = 1;
	private static final int SORT_LOTS = 2;
	private static final int SORT_ORDER_ID = 3;
	private static final int SORT_TYPE = 4;
	private static final int SORT_PRICE = 5;
	private static final int SORT_STATUS = 6;
	private static final int SORT_ACCOUNT = 7;
	private static final int SORT_USER_ID = 8;

	/**
	 * leftSet and rightSet record whether the latest list given to the matching setter was
	 * non-empty; loadState does not update them.
	 */
	boolean 	leftSet = false;
	boolean 	rightSet = false;
	boolean		isCustom;
	boolean 	isNearest;
	boolean 	isLastChanged;

	//preferences
	public static final String LEFT_LIST_KEY = "leftList";
	/**
	 * Per-entry keys get the entry position appended, e.g. rightList0, rightAscDesc0 and
	 * rightIndex0 for the first right-list field.
	 */
	public static final String RIGHT_LIST_KEY = "rightList";
	public static final String LEFT_COUNT_KEY = "leftCount";
	public static final String RIGHT_COUNT_KEY = "rightCount";
	public static final String LEFT_ASC_DESC_KEY = "leftAscDesc";
	public static final String RIGHT_ASC_DESC_KEY = "rightAscDesc";
	public static final String LEFT_INDEX_KEY = "leftIndex";
	public static final String RIGHT_INDEX_KEY = "rightIndex";
	public static final String RADIO_SELECTED_KEY = "radioSelected";	

	public void setRightList (StatusOrder [] rightFields){
		this.rightFields = rightFields;
		if (rightFields.length != 0){
			rightSet = true;
		}else{
			rightSet = false;
		}
	}

	public StatusOrder [] getRightList(){
		return rightFields;
	}

	public void setLeftList (StatusOrder [] leftFields){
		this.leftFields = leftFields;
		if (leftFields.length != 0){
			leftSet = true;
		}else{
			leftSet = false;
		}		
	}

	public StatusOrder [] getLeftList(){
		return leftFields;
	}

	public StatusOrder [] getInitialSortFields(){
		// Built once on first call and then cached: nine ascending fields whose index equals their
		// position, labelled Sort_0 to Sort_8.
		if (initialSortFields == null){
			initialSortFields = new StatusOrder [TOTAL_SORT_FIELDS];

			for (int i=0;i<TOTAL_SORT_FIELDS;i++){
				initialSortFields [i] = new StatusOrder (bundle.getString("Sort_" + i), true, i);  // Set specified index field as ascending.
			}					
		}
		return initialSortFields;
	}

	/**
	 * Conforms to the java.util.Comparator interface for compare method.
	 */  
	public int compare(Object obj1, Object obj2) {
		int result = 0; 
		Order order1 = (Order) obj1;
		Order order2 = (Order) obj2;

		OrderInfo order1Info = order1.getOrderInfo();
		OrderInfo order2Info = order2.getOrderInfo();

		StatusOrder statusOrder = null;

		// Higher sequence sorts first. For sequences 10 and 12 the result is 12 - 10 = 2, so
		// order1 sorts after order2.
		if (isLastChanged){
			result = (int) (order2Info.getSequence() - order1Info.getSequence());

		}

		if (isCustom){
			if (rightFields != null){
				int count = rightFields.length;
				// Fields are tried in list order, and the loop stops at the first one that tells
				// the orders apart, so later fields only break ties.
				for (int i=0; i < count && result == 0;i++){
					statusOrder = rightFields [i];

					if ((statusOrder != null)){
						switch (statusOrder.getIndex()){
						case SORT_BUYSELL:
							// BUY sorts before the other side; equal sides tie.
							if (order1.getBuySell() == order2.getBuySell()){
								result = 0;
							}else if (order1.getBuySell() == BuySell.BUY){
								result = -1;
							}else{
								result = 1;
							}
							break;

						case SORT_PRICE:        
							Double dub1 = new Double(order1Info.getPrice().getPrice());
							Double dub2 = new Double(order2Info.getPrice().getPrice());
							result = dub1.compareTo(dub2);
							break;	

						case SORT_CONTRACT:
							result = order1.getTradable().getDate().compareTo(order2.getTradable().getDate());
							break;

						case SORT_ACCOUNT:
							result = order1Info.getTraderAccount().getName().compareTo(order2Info.getTraderAccount().getName());
							break;

						case SORT_LOTS:
							// Lot difference: 3 lots against 5 lots gives -2, so the smaller order
							// comes first.
							result = order1Info.getLots() - order2Info.getLots();										
							break;

						case SORT_ORDER_ID:   
							result = order1Info.getPATSId().compareTo(order2Info.getPATSId());
							break;

						case SORT_STATUS: 
							result = order1Info.getStateDescription().compareTo(order2Info.getStateDescription()); 	
							break;

						case SORT_TYPE:
							result = order1.getOrderType().getOrderType().compareTo(order2.getOrderType().getOrderType());         										
							break;

						// User id is offered as a field but always compares equal, so it passes
						// the decision on to the next field.
						case SORT_USER_ID: 
							break;

						default:
							break;														
						}
					}
				}
			}

			// The direction flag comes from the field that ended the loop. With [Price ascending,
			// Lots descending] and equal prices, Lots decides and its descending flag reverses the
			// result. If every field ties, the flag is applied to 0 and changes nothing.
			if ((statusOrder != null) && (statusOrder.getAscending() == false)){
				result = -result;
			}
		}else if (isNearest){
			
			// Orders that need no price sort after priced orders, and two unpriced orders tie.
			int order1PriceReqd = order1.getOrderType().getNumPricesReqd();
			int order2PriceReqd = order2.getOrderType().getNumPricesReqd();
			
			if (order1PriceReqd == 0){				
				if (order2PriceReqd == 0){
					result = 0;
				}else{
					result = 1;
				}
			} else if (order2PriceReqd == 0){
				result = -1;
			}else {
				Tradable trad1 = order1.getTradable();
				Tradable trad2 = order2.getTradable();

				// If either tradable is null the pair stays equal. Tradables lacking prices, and
				// then those lacking a value from getPrice(5, false), sort after ones that have
				// them.
				if ((trad1 != null) && (trad2 != null)){
					if (trad1.getPrices() == null){
						if (trad2.getPrices() == null){
							result = 0;
						}else {
							result = 1;
						}
					}else if (trad2.getPrices() == null){
						result = -1;
					}else if (trad1.getPrice(5, false) == null){
						if (trad2.getPrice(5, false) == null){
							result = 0;
						}else {
							result = 1;
						}
					}else if (trad2.getPrice(5, false) == null){
						result = -1;
					}else{
						Price price1 = trad1.getPrice(5, false);
						Price price2 = trad2.getPrice(5, false);

						// orders needing more than one price are measured by their second price
						boolean order1Price2 = order1PriceReqd != 1;
						boolean order2Price2 = order2PriceReqd != 1;

						// Orders needing one price use their first price; others use their second.
						// Distance is the absolute value of getPriceDifference: differences of -3
						// and 2 become 3 and 2, so order2 comes first.
						Price priceOrder1 = order1Price2 ? order1Info.getPrice2().getPriceDifference(price1) : order1Info.getPrice().getPriceDifference(price1);
						Price priceOrder2 = order2Price2 ? order2Info.getPrice2().getPriceDifference(price2) : order2Info.getPrice().getPriceDifference(price2);

						Double dub1 = new Double(Math.abs(priceOrder1.getPrice()));
						Double dub2 = new Double(Math.abs(priceOrder2.getPrice()));

						result = dub1.compareTo(dub2);
						// Equal distances are still ordered by order id.
						if (result == 0){
							result = order1Info.getPATSId().compareTo(order2Info.getPATSId());
						}
					}
				}
			}
		}
		return result;
	}

	public void setCustom(boolean bool) {
		isCustom = bool;
		// Only switching a mode on clears the other two. Switching it off leaves the others as
		// they were, and with all three off compare returns 0 for every pair.
		if (bool){
			isNearest = !bool;
			isLastChanged = !bool;
		}
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setNearest(boolean bool) {
		isNearest = bool;
		if (bool){
			isLastChanged = !bool;
			isCustom = !bool;
		}
	}

	public boolean isNearest() {
		return isNearest;
	}

	public void setLastChanged(boolean bool) {
		isLastChanged = bool;
		if (bool){
			isNearest = !bool;
			isCustom = !bool;
		}
	}

	public boolean isLastChanged() {
		return isLastChanged;
	}

	public void saveState(Preferences node) {
		//Save extra lists if applicable
		if (getLeftList() != null) {
			node.putInt(LEFT_COUNT_KEY, getLeftList().length);
			for (int i = 0; i < getLeftList().length; i++) {
				node.put(LEFT_LIST_KEY + i, getLeftList()[i].toString());
				node.putBoolean(LEFT_ASC_DESC_KEY + i, getLeftList()[i].getAscending());		    	
				node.putInt(LEFT_INDEX_KEY + i, getLeftList()[i].getIndex());		    	
			}
		}					

		if (getRightList() != null) {
			node.putInt(RIGHT_COUNT_KEY, getRightList().length);
			for (int i = 0; i < getRightList().length; i++) {
				node.put(RIGHT_LIST_KEY + i, getRightList()[i].toString());
				node.putBoolean(RIGHT_ASC_DESC_KEY + i, getRightList()[i].getAscending());		    	
				node.putInt(RIGHT_INDEX_KEY + i, getRightList()[i].getIndex());		    	
			}
		}					

		// The mode is stored as the bundle's localized text, so loadState recognises it only if
		// the bundle returns the same text at load time.
		if (isCustom()) {
			node.put(RADIO_SELECTED_KEY, bundle.getString("CustomText"));
			//Save extra lists if applicable
			if (getLeftList() != null) {
				node.putInt(LEFT_COUNT_KEY, getLeftList().length);
				for (int i = 0; i < getLeftList().length; i++) {
					node.put(LEFT_LIST_KEY + i, getLeftList()[i].toString());
					node.putBoolean(LEFT_ASC_DESC_KEY + i, getLeftList()[i].getAscending());		    	
					node.putInt(LEFT_INDEX_KEY + i, getLeftList()[i].getIndex());		    	
				}
			}					

			if (getRightList() != null) {
				node.putInt(RIGHT_COUNT_KEY, getRightList().length);
				for (int i = 0; i < getRightList().length; i++) {
					node.put(RIGHT_LIST_KEY + i, getRightList()[i].toString());
					node.putBoolean(RIGHT_ASC_DESC_KEY + i, getRightList()[i].getAscending());		    	
					node.putInt(RIGHT_INDEX_KEY + i, getRightList()[i].getIndex());		    	
				}
			}					
		} else if (isLastChanged()) {
			node.put(RADIO_SELECTED_KEY, bundle.getString("LastChangedText"));
		} else if (isNearest()) {
			node.put(RADIO_SELECTED_KEY, bundle.getString("NearestText"));
		}
	}

	public void loadState(Preferences node) {
		// A missing or zero count leaves the current list untouched. leftSet and rightSet are not
		// updated because the arrays are assigned directly rather than through the setters.
		int count = node.getInt(LEFT_COUNT_KEY, 0);				
		if (count != 0){
			leftFields = new StatusOrder [count];
			for (int i = 0; i < count; i++) {				
				// Missing entries default to a null label, ascending order and index 0, which
				// compare treats as buy/sell.
				leftFields [i] = new StatusOrder(node.get(LEFT_LIST_KEY + i, null), node.getBoolean(LEFT_ASC_DESC_KEY + i, true), node.getInt(LEFT_INDEX_KEY + i, 0));
			}
		}
		
		count = node.getInt(RIGHT_COUNT_KEY, 0);
		if (count != 0){
			rightFields = new StatusOrder [count];
			for (int i = 0; i < count; i++) {					
				rightFields [i] = new StatusOrder(node.get(RIGHT_LIST_KEY + i, null), node.getBoolean(RIGHT_ASC_DESC_KEY + i, true), node.getInt(RIGHT_INDEX_KEY + i, 0));
			}
		}
		
		String radioSelected = node.get(RADIO_SELECTED_KEY, null);
		// Only a matching mode is switched on; an absent or unrecognised value leaves the flags as
		// they were.
		if (radioSelected != null) {
			if (radioSelected.equals(bundle.getString("CustomText"))) {
				setCustom(true);
			} else if (radioSelected.equals(bundle.getString("NearestText"))) {
				setNearest(true);
			} else if (radioSelected.equals(bundle.getString("LastChangedText"))) {   		    		
				setLastChanged(true);
			}
		}		
	}

}

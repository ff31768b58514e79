/*
 * Builds a two-entry filter menu, Buy and Sell, over the BUY_SELL part of the shared filter. The
 * two actions are created once by initFilterList and reused on every getColActions call, which
 * first runs init and then sets their check states from the filter. Checking a side adds it,
 * unchecking clears the whole side filter, and each click refreshes the grid.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;

import java.awt.event.ActionEvent;

import javax.swing.table.TableModel;

public class BuySellBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory 
{			
	private static final int BUY_INDEX = 0;
	private static final int SELL_INDEX = 1;
	
	private FilterAction[] filterList;
	
	private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE BUY_SELL_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.BUY_SELL;
	
    public void initFilterList()
	{
		if(filterList == null)
		{		
			filterList = new FilterAction[2];			
	
			filterList[BUY_INDEX] = new FilterAction(BuySell.BUY);
			filterList[SELL_INDEX] = new FilterAction(BuySell.SELL);
		}
	}
	
	public BasicAction[] getColActions(TableModel model)
	{
		super.init(model);
		
		initFilterList();
		
		// These checks read the field, which is only valid because init ran on the line above.
		boolean isBuy =  bulkOrderFilter.contains(BUY_SELL_FILTER_TYPE,BuySell.BUY);
	    boolean isSell = bulkOrderFilter.contains(BUY_SELL_FILTER_TYPE,BuySell.SELL);
	    
	    if(!isBuy && !isSell)
	    {
	    	filterList[BUY_INDEX].setBooleanValue(false);
	    	filterList[SELL_INDEX].setBooleanValue(false);
	    }
	    else
	    {
	    	// Once either side is set, Sell shows the opposite of Buy. For example, with only SELL
	    	// filtered, Buy is unchecked and Sell checked; with both filtered, only Buy shows
	    	// checked.
	    	filterList[BUY_INDEX].setBooleanValue(isBuy);
	    	filterList[SELL_INDEX].setBooleanValue(!isBuy);
	    }

		return filterList;
	}
	
	class FilterAction extends BasicAction
	{	
		private static final long serialVersionUID = 2440135672287437241L;
		
		private BuySell buySell;
		
		FilterAction(BuySell buySell)
		{
			super(buySell.toString());
			this.buySell = buySell;
		}
		
		void update()
		{
			updateModel(bulkOrderModel, bulkOrderFilter);
		}

		public void actionPerformed(ActionEvent ae)
		{
			// Adds the side when checked and clears the side filter when unchecked.
			if (getBooleanValue()) bulkOrderFilter.add(BUY_SELL_FILTER_TYPE, buySell);
			else bulkOrderFilter.clear(BUY_SELL_FILTER_TYPE);
			
			update();
		}
		
	}

	@Override
	public void add(TableModel model, BulkOrder bulkOrder) 
	{
		// Takes the filter from the given model rather than the field, so this works before init.
		// The row's side is converted through BulkOrderModelUtil before being added.
		BulkOrderTableFilter bulkOrderFilter = super.getFilter(model);
		
		bulkOrderFilter.add(BUY_SELL_FILTER_TYPE, BulkOrderModelUtil.getBuySell(bulkOrder.getBuySell()));
	}

	@Override
	public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
		return BUY_SELL_FILTER_TYPE;
	}
}

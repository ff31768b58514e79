/*
 * Lets a bulk-order predicate act as a row filter: accept(model, row) fetches that row's BulkOrder
 * through BulkOrderModelUtil and passes it to the subclass's accept(BulkOrder).
 */
package com.peltalor.tools.bulkOrders.filter;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.TableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;

import javax.swing.table.TableModel;

public abstract class AbstractBulkOrderFilter implements TableFilter 
{

	public abstract boolean accept(BulkOrder order);
	
	public boolean accept(TableModel model, int row) 
	{
		BulkOrder order = BulkOrderModelUtil.getBulkOrder(model, row);
		return accept( order );
	}

}

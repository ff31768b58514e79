/*
 * Describes a table filter that holds a set of values of type T and tests bulk orders against
 * them. The enum pairs each filter kind with the class of its values.
 */
package com.peltalor.tools.bulkOrders.filter;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.TableFilter;

public interface BulkOrderFilterI<T> extends TableFilter {

	public enum BULK_ORDER_FILTER
	{
		EXCHANGE(Exchange.class), 
		ORDER_TYPE_FILTER(String.class);

		private Class<?> clazz;
	
		private BULK_ORDER_FILTER(Class<?> clazz)
		{
			this.clazz = clazz;
		}
		
		public Class<?> getClazz() {
			return this.clazz;
		}
	}
	
	/**
	 * Gives the class of the values this filter holds, in the same way the enum pairs EXCHANGE
	 * with Exchange and ORDER_TYPE_FILTER with String.
	 */
	public Class<?> getClassToken();
	
	public void add(T exchange);
	
	public void remove(T exchange);
	
	public void clear();
	
	public boolean contains(T exchange);
	
	public boolean isEmpty();
	
	public boolean accept(BulkOrder order);
}

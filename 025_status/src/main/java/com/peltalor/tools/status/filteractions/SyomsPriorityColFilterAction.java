/*
 * Supplies nine toggle actions, one for each priority from 1 to 9, that filter an order table by
 * Syoms priority through the StatusFilter behind the table's MappedListModel. getColActions
 * creates the actions once. On every call it then sets their checked state from the filter's
 * priority set and binds them to the current list model. Firing an action adds or removes its
 * priority and hands the filter back to the list model. clearFilter, isFilteringActive and
 * addFilterValue read or change the same priority set directly.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Responsible for filtering the Syoms priority column of an order display table
 */
public class SyomsPriorityColFilterAction extends AbstractStatusColActionFilterFactory {

	/**
	 * Cached across calls, so every caller gets the same action objects; slot i holds priority i +
	 * 1.
	 */
	private FilterAction[] filterList;
	
	public SyomsPriorityColFilterAction() {
	}

	public BasicAction[] getColActions(TableModel tm) {
		
		if (tm == null) {
			return new BasicAction[0];
		}
		
		if (!(tm instanceof DefaultOrderTableModel)) {
			return new BasicAction[0];
		}
		
		// Built on the first call whose model is a DefaultOrderTableModel, even if the checks
		// below then return an empty array.
		if (filterList == null) {
			filterList = new FilterAction[9];
			for (int i=1;i<10;i++) {
				filterList[i-1] = new FilterAction(i);
			}
		}
		
		DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
		
		Filter filter = dotm.getListFilter();
		ListModel lm = dotm.getListModel();
				
		if (!(filter instanceof StatusFilter) || !(lm instanceof MappedListModel)) {
			return new BasicAction[0];
		}
		
		StatusFilter sf = (StatusFilter) filter;
		Set priorities = sf.getPriorities();			
		int i;
		for (i=0;i<9;i++) {
			// The int i + 1 is autoboxed to an Integer, so the set matches only if it holds
			// Integer values; for example, i = 0 checks priority 1.
			filterList[i].setBooleanValue(priorities.contains(i + 1));
		}
		
		for (i=0;i<9;i++) {
			filterList[i].setModel((MappedListModel) lm);
		}
		
		return filterList;
	}

	protected void clearFilter(MappedListModel mlm) {

		if (mlm == null) {
			return;
		}
		
		Filter filter = mlm.getFilter();
		
		if (!(filter instanceof StatusFilter)) {
			return;
		}
		
		StatusFilter sf = (StatusFilter) filter;
		
		// Unchecking the cached actions keeps them in line with the emptied set; this step is
		// skipped if getColActions has not built them yet.
		if (filterList != null) {
			for (FilterAction filterAction : filterList) {
				filterAction.setBooleanValue(false);
			}
		}

		sf.clearPriorities();
		// The filter was changed in place, so it is passed back to the list model to apply the
		// emptied priority set.
		mlm.setFilter(filter);
	}
	
	public ColActionFilterFactory.FilterDisplay getFilterDisplay() {
		return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
	}

	protected boolean isFilteringActive(MappedListModel mlm) {
		if (mlm == null) {
			return false;
		}
		
		Filter filter = mlm.getFilter();

		if (filter != null && filter instanceof StatusFilter) {
			StatusFilter sf = (StatusFilter) filter;
			// Active when at least one priority is selected.
			return !sf.getPriorities().isEmpty();
		}
		
		return false;
	}

	public void addFilterValue(TableModel tableModel, Order order) {
		
		if (tableModel instanceof DefaultOrderTableModel) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			
			if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
				
				MappedListModel mappedListModel = (MappedListModel) listModel;
				StatusFilter statusFilter = (StatusFilter) filter;
	
				statusFilter.addPriority(order.getOrderInfo().getSyomsPriority());
				mappedListModel.setFilter(statusFilter);
			}
		}
	}

	class FilterAction extends BasicAction {
		private MappedListModel mlm ;
		private int priority;
		
		FilterAction(int newPriority) {
			super(""+ newPriority);
			this.priority = newPriority;
		}

		void setModel(MappedListModel mlm) {
			this.mlm = mlm;
		}

		public void actionPerformed(ActionEvent ae) {
			if (mlm == null) {
				return;
			}
			
			Filter filter = mlm.getFilter();
			
			if (filter instanceof StatusFilter) {
				// The checked state the action holds when it fires decides the change: checked
				// adds its priority, unchecked removes it.
				if (getBooleanValue()) {
					((StatusFilter)filter).addPriority(priority);
				} else {
					((StatusFilter)filter).removePriority(priority);
				}
				mlm.setFilter(filter);
			}
		}		
	}
}

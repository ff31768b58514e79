/*
 * Builds one toggle action for each distinct Syoms trigger date among the orders in the table's
 * wrapped list model, and uses these actions to filter the table through its StatusFilter.
 * getColActions collects the non-null dates and rebuilds the cached actions only when isStale
 * finds that the set of dates has changed. It then sets each action's checked state from the
 * filter's trigger dates and binds the action to the list model. Firing an action adds or removes
 * its date and passes the filter back to the list model. clearFilter, isFilteringActive and
 * addFilterValue work on the same set of dates.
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
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class SyomsTriggerDateFilterAction extends
		AbstractStatusColActionFilterFactory {
	
	private FilterAction[] filterList;
	/**
	 * DateFormat.getDateInstance formats the date only, so two trigger times on the same day get
	 * the same label.
	 */
	private DateFormat dateFormat;

	public SyomsTriggerDateFilterAction() {
		dateFormat = DateFormat.getDateInstance();
	}

	public BasicAction[] getColActions(TableModel tm) {
		if (tm == null) {
			return new BasicAction[0];
		}
		
		if (!(tm instanceof DefaultOrderTableModel)) {
			return new BasicAction[0];
		}
		DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
		
		Filter filter = dotm.getListFilter();
		ListModel lm = dotm.getListModel();

		if (!(filter instanceof StatusFilter) || !(lm instanceof MappedListModel)) {
			return new BasicAction[0];
		}

		Set<Date> set = new HashSet<Date>();
		
		// Reads the model wrapped by the MappedListModel; each element must be an Order, or the
		// cast throws ClassCastException.
		int modelSize = ((MappedListModel) lm).getModel().getSize();	
		for (int i=0;i<modelSize;i++) {
			Date triggerDate = ((Order) ((MappedListModel) lm).getModel().getElementAt(i)).getOrderInfo().getSyomsTriggerTime();
			
			// Orders without a trigger time get no action. The HashSet compares dates by their
			// exact instant, so two different times on one day give two actions.
			if (triggerDate != null) {
				set.add(triggerDate);
			}	
		}
		

		int i;
		
		int size = set.size(); 
		// The actions are rebuilt whenever the dates in the model differ from the cached ones.
		if (isStale(set)) {
			// HashSet iteration order is unspecified, so the actions come out in no sorted order;
			// a set of 3 dates gives an array of 3 actions.
			filterList = new FilterAction[size];
			
			i = 0;
			for (Date date : set) {
				filterList[i++] = new FilterAction(date, dateFormat.format(date));
			}
		}
		
		StatusFilter sf = (StatusFilter) filter;
		Set triggerDates = sf.getTriggerDates();

		// Runs on every call, including when the cached actions are reused, so their checked state
		// always follows the current filter.
		for (FilterAction filterAction : filterList) {
			filterAction.setBooleanValue(triggerDates.contains(filterAction.getDate()));
			filterAction.setModel((MappedListModel) lm);
		}
		
		return filterList;
	}
	
	private boolean isStale(Set<Date> dates) {
		// A size mismatch alone means stale. With equal sizes and no duplicate dates on either
		// side, finding every cached date in the new set means the two sets are equal.
		if (filterList == null || filterList.length != dates.size()) {
			return true;
		}
		for (FilterAction filterAction : filterList) {
			if (!dates.contains(filterAction.getDate())) {
				return true;
			}
		}
		return false;
	}

	public ColActionFilterFactory.FilterDisplay getFilterDisplay() {
		return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
	}


	@Override
	protected void clearFilter(MappedListModel mlm) {
		if (mlm == null) {
			return;
		}
		
		Filter filter = mlm.getFilter();
		
		if (!(filter instanceof StatusFilter)) {
			return;
		}
		
		StatusFilter sf = (StatusFilter) filter;
		
		// Skipped if getColActions has not built the actions yet; otherwise they are unchecked to
		// match the cleared set.
		if (filterList != null) {
			for (FilterAction filterAction : filterList) {
				filterAction.setBooleanValue(false);
			}
		}

		sf.clearTriggerDates();
		
		mlm.setFilter(filter);
	}

	@Override
	protected boolean isFilteringActive(MappedListModel mlm) {
		if (mlm == null) {
			return false;
		}
		
		Filter filter = mlm.getFilter();

		if (filter != null && filter instanceof StatusFilter) {
			StatusFilter sf = (StatusFilter) filter;
			// Active when at least one trigger date is selected.
			return !sf.getTriggerDates().isEmpty();
		}
		
		return false;
	}

	@Override
	public void addFilterValue(TableModel tableModel, Order order) {
		if (tableModel instanceof DefaultOrderTableModel) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			
			if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
				
				MappedListModel mappedListModel = (MappedListModel) listModel;
				StatusFilter statusFilter = (StatusFilter) filter;
	
				// Adds only this order's trigger time to the dates already selected, then passes
				// the filter back to the list model.
				statusFilter.addTriggerDate(order.getOrderInfo().getSyomsTriggerTime());
				mappedListModel.setFilter(statusFilter);
			}
		}
	}

	class FilterAction extends BasicAction {
		private MappedListModel mlm ;
		private Date date;
		
		FilterAction(Date newDate, String dateString) {
			super(dateString);
			this.date = newDate;
		}

		void setModel(MappedListModel mlm) {
			this.mlm = mlm;
		}
		
		public Date getDate() {
			return date;
		}

		public void actionPerformed(ActionEvent ae) {
			if (mlm == null) {
				return;
			}
			
			Filter filter = mlm.getFilter();
			
			if (filter instanceof StatusFilter) {
				if (getBooleanValue()) {
					((StatusFilter)filter).addTriggerDate(date);
				} else {
					((StatusFilter)filter).removeTriggerDate(date);
				}
				mlm.setFilter(filter);
			}
		}		
	}	
}

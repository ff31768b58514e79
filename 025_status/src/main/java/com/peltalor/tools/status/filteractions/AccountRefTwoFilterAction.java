/*
 * Same scheme as the first account reference, applied to each order's second account reference. A
 * list of selected values in the StatusFilter drives the checkboxes, clearing sets that list to
 * null, and any non-null list counts as active. Each change ends with the same filter object
 * passed back to the list model's setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class AccountRefTwoFilterAction extends AbstractStatusColActionFilterFactory {

	/**
	 * Merges the stored selections with every order's normalized second reference into a HashSet,
	 * so each distinct value gets exactly one action. Example: selections [X] and orders X, Y give
	 * X checked and Y unchecked.
	 */
	public BasicAction[] getColActions(TableModel tm) {

		if((tm != null) && (tm instanceof DefaultOrderTableModel)) {

			DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;

			Filter filter = dotm.getListFilter();
			ListModel lm = dotm.getListModel();

			if((filter instanceof StatusFilter) && (lm instanceof MappedListModel)) {

				StatusFilter sf = (StatusFilter)filter;

				List list = sf.getAccountRefTwoStrings();

				HashSet set = null;
				String tmpAccountRefTwo = null;

				if(list != null)
					set = new HashSet(list);
				else
					set = new HashSet();

				// Iterates the model from getModel(); orders whose reference normalizes to a value
				// already present add nothing new.
				for(int i = 0, size = ((MappedListModel)lm).getModel().getSize(); i < size; i++) {
					tmpAccountRefTwo = ((Order)((MappedListModel)lm).getModel().getElementAt(i)).getOrderInfo().getAccountRefTwo();

						set.add(sf.getFilterValue(tmpAccountRefTwo));
				}

				List tmpList = new Vector();

				for(Iterator iter = set.iterator(); iter.hasNext();) {
					tmpAccountRefTwo = (String)iter.next();
					FilterAction cfa = new FilterAction(tmpAccountRefTwo, (MappedListModel)lm);
					// The checked state compares against the raw stored list, not against
					// normalized values.
					cfa.setBooleanValue((list != null) && list.contains(tmpAccountRefTwo));
					tmpList.add(cfa);
				}

				BasicAction[] actions = new BasicAction[tmpList.size()];
				return (BasicAction[])tmpList.toArray(actions);
			}
			else {
				return new BasicAction[0];
			}

		} else {
			// Models of any other type yield no actions.
			return new BasicAction[0];
		}

	}

	protected void clearFilter(MappedListModel mlm) {

		if(mlm == null)
			return;

		Filter filter = mlm.getFilter();

		if(!(filter instanceof StatusFilter))
			return;

		StatusFilter sf = (StatusFilter)filter;
		// Setting null makes isFilteringActive report false for this column.
		sf.setAccountRefTwoStrings(null);
		mlm.setFilter(filter);
	}

	protected boolean isFilteringActive(MappedListModel mlm) {

		if(mlm == null)
			return false;

		Filter filter = mlm.getFilter();

		if((filter == null) || !(filter instanceof StatusFilter)) {
			return false;
		}

		StatusFilter sf = (StatusFilter)filter;

		return (sf.getAccountRefTwoStrings() != null);
	}

	/**
	 * Adds the given order's normalized second reference with false as the flag, the same call a
	 * checked FilterAction makes.
	 */
	public void addFilterValue(TableModel tableModel, Order order) {

		if(tableModel instanceof DefaultOrderTableModel) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			if ((listModel instanceof MappedListModel) &&
								(filter instanceof StatusFilter)) {
				MappedListModel mappedListModel = (MappedListModel)listModel;
				StatusFilter statusFilter = (StatusFilter)filter;
				String accountTwoRef = order.getOrderInfo().getAccountRefTwo();
				statusFilter.addAccountRefTwo(statusFilter.getFilterValue(accountTwoRef), false);
				mappedListModel.setFilter(statusFilter);
			}
		}
	}

	/**
	 * Its click handler sends the normalized label and the negated checkbox state to
	 * addAccountRefTwo, then reapplies the filter object through setFilter.
	 */
	private class FilterAction extends BasicAction {

		private MappedListModel mlm;
		private String s;

		FilterAction(String s, MappedListModel mlm) {
			super(s);
			this.s = s;
			this.mlm = mlm;
		}

		public void actionPerformed(ActionEvent ae) {

			Filter filter = mlm.getFilter();
			if(filter instanceof StatusFilter) {
				((StatusFilter)filter).addAccountRefTwo(((StatusFilter)filter).getFilterValue(s), !getBooleanValue());
				mlm.setFilter(filter);
			}
		}
	}
}

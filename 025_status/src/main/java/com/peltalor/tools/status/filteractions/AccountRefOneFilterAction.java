/*
 * Filters orders by their first account reference. The selected values are kept as a list in the
 * shared StatusFilter, and null in that list means this column is not filtering. getColActions
 * builds one checkbox action per distinct value, and a click or addFilterValue passes the
 * normalized value to addAccountRefOne. After every change the same filter object is handed back
 * to the MappedListModel with setFilter.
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

public class AccountRefOneFilterAction extends AbstractStatusColActionFilterFactory {

	/**
	 * Seeds the set with the current selections, so a selected value keeps its checkbox even when
	 * no listed order carries it. Each order's value is then added after normalizing through
	 * getFilterValue. Because a HashSet is used, duplicates collapse and the action order is
	 * unspecified. Example: selections [A] and orders A, B, B give two actions, A checked and B
	 * unchecked.
	 */
	public BasicAction[] getColActions(TableModel tm) {

		if((tm != null) && (tm instanceof DefaultOrderTableModel)) {

			DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;

			Filter filter = dotm.getListFilter();
			ListModel lm = dotm.getListModel();

			if((filter instanceof StatusFilter) && (lm instanceof MappedListModel)) {

				StatusFilter sf = (StatusFilter)filter;

				List list = sf.getAccountRefOneStrings();

				HashSet set = null;
				String tmpAccountRefOne = null;

				if (list != null)
					set = new HashSet(list);
				else
					set = new HashSet();

				// Reads orders from the model returned by getModel(), not from the MappedListModel
				// itself.
				for(int i = 0, size = ((MappedListModel)lm).getModel().getSize(); i < size; i++) {
					tmpAccountRefOne = ((Order)((MappedListModel)lm).getModel().getElementAt(i)).getOrderInfo().getAccountRefOne();

						set.add(sf.getFilterValue(tmpAccountRefOne));
				}

				List tmpList = new Vector();

				for(Iterator iter = set.iterator(); iter.hasNext();) {
					tmpAccountRefOne = (String)iter.next();
					FilterAction cfa = new FilterAction(tmpAccountRefOne, (MappedListModel)lm);
					// A box is checked only if its value appears in the stored selection list;
					// with no list, every box starts unchecked.
					cfa.setBooleanValue((list != null) && list.contains(tmpAccountRefOne));
					tmpList.add(cfa);
				}

				BasicAction[] actions = new BasicAction[tmpList.size()];
				return (BasicAction[])tmpList.toArray(actions);
			}
			else {
				// An empty array means the dialog shows no value checkboxes for this column.
				return new BasicAction[0];
			}

		} else {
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
		// Null is the no-filter state that isFilteringActive tests for.
		sf.setAccountRefOneStrings(null);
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

		// Any non-null list counts as active, even an empty one.
		return (sf.getAccountRefOneStrings() != null);
	}

	/**
	 * Adds the order's normalized first account reference with false as the second argument. That
	 * is the same call a FilterAction makes when its boolean value is true.
	 */
	public void addFilterValue(TableModel tableModel, Order order) {

		if(tableModel instanceof DefaultOrderTableModel) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			if ((listModel instanceof MappedListModel) &&
								(filter instanceof StatusFilter)) {
				MappedListModel mappedListModel = (MappedListModel)listModel;
				StatusFilter statusFilter = (StatusFilter)filter;
				String accountOneRef = order.getOrderInfo().getAccountRefOne();
				statusFilter.addAccountRefOne(statusFilter.getFilterValue(accountOneRef), false);
				mappedListModel.setFilter(statusFilter);
			}
		}
	}

	/**
	 * Holds its label in s. On a click, it passes the normalized label and the negated checkbox
	 * state to addAccountRefOne, then pushes the filter back to the list model.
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
				((StatusFilter)filter).addAccountRefOne(((StatusFilter)filter).getFilterValue(s), !getBooleanValue());
				mlm.setFilter(filter);
			}
		}
	}
}

/*
 * Filters an order table's user id column through a regular expression held in the StatusFilter.
 * getColActions offers one action for each distinct user id among the orders in the wrapped list
 * model, sorted by id, and checks the ids that fully match the current regex. The options dialog
 * receives these actions together with the list model and the clear action. The actions only
 * refresh their own checked state from the regex when they fire. addFilterValue sets the regex
 * from one order's user, clearFilter removes it, and isFilteringActive treats a null or empty
 * regex as off.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.UserIdFilterOptionsDialog;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Responsible for filtering the user id column of an order display table
 */
public class UserIdColFilterAction extends AbstractStatusColActionFilterFactory {
	
	public UserIdColFilterAction() {
	}
	

	public ColActionFilterFactory.FilterDisplay getFilterDisplay() {
		return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
	}
	
	public void displayFilterOptionsDialog( Grid grid, JComponent launchingComponent ) {
		Window parent = SwingUtilities.getWindowAncestor( grid );
		if ( parent instanceof Frame )  {
			TableModel tm = grid.getModel();
			if ( tm == null || !( tm instanceof DefaultOrderTableModel ) )  {
				return;
			}
			DefaultOrderTableModel dotm = ( DefaultOrderTableModel )tm;
			// The list model must be a MappedListModel; any other type throws ClassCastException
			// here.
			MappedListModel mlm = ( MappedListModel )dotm.getListModel();
			// The actions and the clear action are both computed from the table model as it is
			// when the dialog opens.
			JDialog dialog = new UserIdFilterOptionsDialog( grid, ( Frame )parent, getFilterTitle(), launchingComponent, mlm, getColActions(grid.getModel()), getClearFilterAction(grid.getModel()));
			dialog.setVisible( true );
		}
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

		List<FilterAction> tmpList = new Vector<FilterAction>();

		StatusFilter sf = (StatusFilter) filter;
		Set<String> set = new HashSet<String>();
		
		// Reads the model wrapped by the MappedListModel; each element must be an Order, or the
		// cast throws ClassCastException.
		int size = ((MappedListModel) lm).getModel().getSize();	
		for (int i=0;i<size;i++) {
			String userId = ((Order) ((MappedListModel) lm).getModel().getElementAt(i)).getOrderInfo().getUser();
			// The HashSet drops duplicate ids, so each user gets only one action.
			set.add(userId);	
		}

		String userId;
		for (Iterator<String> iter = set.iterator() ; iter.hasNext();) {
			userId = iter.next();
			FilterAction cfa = new FilterAction( userId, (MappedListModel) lm);
			// String.matches requires the whole id to match, so the regex "ab.*" checks "abc" but
			// not "xab".
			if (sf.getUserIdRegex() != null) {
				cfa.setBooleanValue( userId.matches(sf.getUserIdRegex()));
			} else {
				cfa.setBooleanValue( false);
			}
			tmpList.add(cfa);
		}
		BasicAction[] actions = tmpList.toArray( new BasicAction[tmpList.size()]);
		Arrays.sort( actions, new FilterComparator() );
		return actions;
	}
	

	protected void clearFilter(MappedListModel mlm) {
		if (mlm != null) {
			Filter filter = mlm.getFilter();
			
			if (filter instanceof StatusFilter) {
				StatusFilter sf = (StatusFilter) filter;
				sf.setUserIdRegex(null);
				mlm.setFilter(filter);
			}
		}
	}

	protected boolean isFilteringActive(MappedListModel mlm) {
		boolean result = false;
		if (mlm != null) {
			Filter filter = mlm.getFilter();
	
			if (filter instanceof StatusFilter) {
				StatusFilter sf = (StatusFilter) filter;
				// An empty regex is treated the same as no regex.
				result = sf.getUserIdRegex() != null && !sf.getUserIdRegex().equals( "" );
			}
		}
		return result;
	}

	public void addFilterValue(TableModel tableModel, Order order) {
		if (tableModel instanceof DefaultOrderTableModel) {
			ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			
			if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
				
				MappedListModel mappedListModel = (MappedListModel) listModel;
				StatusFilter statusFilter = (StatusFilter) filter;
	
				String userIdRegex = order.getOrderInfo().getUser();
				// Appending ".*" makes the filter match any id that starts with this user's id
				// read as a pattern; for example, "trader1" becomes "trader1.*", which also
				// matches "trader10".
				statusFilter.setUserIdRegex(userIdRegex + ".*");
				// The filter goes to the list model only when the user id matches itself read as a
				// regex; an id such as "a+b" fails this test, because the pattern a+b does not
				// match the literal "a+b".
				if ( order.getOrderInfo().getUser().matches( userIdRegex ) )  {
					mappedListModel.setFilter(statusFilter);
				}
			}
		}
	}
	
	// Inner classes
	private class FilterComparator implements Comparator<BasicAction> {
		public int compare( BasicAction o1, BasicAction o2 ) {
			// Pairs that are not both FilterAction compare as equal, and Arrays.sort on objects is
			// stable, so such pairs keep their relative order.
			if ( o1 instanceof FilterAction && o2 instanceof FilterAction ) {
				return (( FilterAction )o1).getName().compareTo( (( FilterAction )o2).getName());
			}
			else {
				return 0;
			}
		}
	}
		
	class FilterAction extends BasicAction {
		private String userId;
		private MappedListModel mlm;
		
		FilterAction( String userId, MappedListModel mlm ) {
			super(userId);
			this.userId = userId;
			this.mlm = mlm;
		}

		public String getName() {
			return userId;
		}
		
		public void dispose() {
			userId = null;
		}
		
		/**
		 * Only updates the checked state from the filter's regex and never changes the filter; a
		 * null or empty regex leaves the state unchanged. The list model's filter must be a
		 * StatusFilter, or the cast throws.
		 */
		public void actionPerformed(ActionEvent ae) {
			StatusFilter filter = (StatusFilter)mlm.getFilter();
			String userIdRegex = filter.getUserIdRegex();
			if (userIdRegex != null && !userIdRegex.equals("")) {
				setBooleanValue( userId.matches( userIdRegex ) );
			} 
		}		
	}	
}

/*
 * Offers one toggle action for each trader account to filter an order table, along with an options
 * dialog, all working on the StatusFilter behind the table's MappedListModel. Depending on the
 * status tool's show-accounts-with-orders setting, getColActions lists either the accounts found
 * in the table's rows or every account in the session's reference data. It marks the accounts
 * already in the filter's account set and sorts the actions by display name. These actions are
 * rebuilt on each call, and each one holds the StatusFilter itself; firing one updates that
 * filter's account set. clearFilter, isFilteringActive and addFilterValue act on the same set.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.status.TraderAccountFilterOptionsDialog;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Responsible for filtering the trader account column of an order display table
 */
public class TraderAccountFilterAction extends AbstractStatusColActionFilterFactory {
	
	public TraderAccountFilterAction() {
	}
	

	public ColActionFilterFactory.FilterDisplay getFilterDisplay() {
		return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
	}
	
	/**
	 * Opens the dialog only when the grid sits inside a Frame and its model is a
	 * DefaultOrderTableModel; otherwise nothing happens. The dialog is kept in the dialog field.
	 */
	public void displayFilterOptionsDialog( Grid grid, JComponent launchingComponent ) {
		Window parent = SwingUtilities.getWindowAncestor( grid );
		if ( parent instanceof Frame )  {
			TableModel tm = grid.getModel();
			if ( tm == null || !( tm instanceof DefaultOrderTableModel ) )  {
				return;
			}
			dialog = new TraderAccountFilterOptionsDialog( grid, ( Frame )parent, getFilterTitle(), launchingComponent, this );
			dialog.setVisible( true );
		}
	}

	
	/**
	 * Routes the grid-based lookup through the same table-model logic.
	 */
	protected BasicAction[] getColActions(Grid grid) {
		return getColActions(grid.getModel());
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
		
		TraderAccount selectedAccount = sf.getAccount();
		
		// When the filter has a selected account, no branch runs and an empty array is returned.
		if (selectedAccount == null) {
			Set<TraderAccount> filteredTraderAccounts = sf.getTraderAccounts();
			// The status tool must be registered under TOOL_NAME, otherwise the call on the next
			// line fails.
			StatusTool tool = (StatusTool)ToolBarModel.getInstance().getTool( StatusTool.TOOL_NAME );
			ListModel traderAccounts = null;
			if ( tool.isShowAccountsWithOrders() ) {
				traderAccounts = getAvailableAccountList( ( DefaultOrderTableModel )tm );
			}
			else {
				// The full account list comes from the session's reference data, so accounts with
				// no orders in the table still get an action.
				traderAccounts = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
			}
			for ( int i = 0; i < traderAccounts.getSize(); i++ ) {
				TraderAccount traderAccount = ( TraderAccount )traderAccounts.getElementAt( i );
				FilterAction cfa = new FilterAction( traderAccount.getFullDisplayName(), traderAccount, sf );
				// A null account set counts as no account selected.
				cfa.setBooleanValue( filteredTraderAccounts != null && filteredTraderAccounts.contains( traderAccount ) );
				// The state is also stored under SELECTED_KEY so that components bound to the
				// action show it as checked.
				cfa.putValue(BasicAction.SELECTED_KEY, Boolean.valueOf(cfa.getBooleanValue()));
				tmpList.add( cfa );
			}			
		}
		BasicAction[] actions = tmpList.toArray( new BasicAction[tmpList.size()]);
		// Sorts by display name using String.compareTo, which is case-sensitive, so "Zeta" sorts
		// before "alpha".
		Arrays.sort( actions, new FilterComparator() );
		return actions;
	}
	
	/**
	 * Collects each distinct account from the table's rows in the order first seen;
	 * DefaultListModel.contains compares with equals, and a null account is kept only once.
	 */
	private ListModel getAvailableAccountList( DefaultOrderTableModel tm ) {
		DefaultListModel accounts = new DefaultListModel();
		for ( int i = 0; i < tm.getRowCount(); i++ ) {
			Order order = tm.getOrder( i );
			TraderAccount account = order.getOrderInfo().getTraderAccount();
			if ( !accounts.contains( account ) ) {
				accounts.addElement( account );
			}
		}
		return accounts;		
	}
	

	protected void clearFilter(MappedListModel mlm) {
		if (mlm == null) {
			return;
		}
		
		Filter filter = mlm.getFilter();
		
		if (filter instanceof StatusFilter) {
			StatusFilter sf = (StatusFilter) filter;
			sf.clearTraderAccounts();
			mlm.setFilter(filter);
		}
	}

	protected boolean isFilteringActive(MappedListModel mlm) {
		boolean result = false;
		if (mlm != null) {
			Filter filter = mlm.getFilter();
	
			if (filter instanceof StatusFilter) {
				StatusFilter sf = (StatusFilter) filter;
				// Both a null set and an empty set mean no account filtering.
				result = sf.getTraderAccounts() != null && !sf.getTraderAccounts().isEmpty();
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
	
				Set traderAccounts = statusFilter.getTraderAccounts();
				// A missing set is replaced with a new one so the first account can be added to
				// it.
				if ( traderAccounts == null ) {
					traderAccounts = new HashSet();
				}
				traderAccounts.add( order.getOrderInfo().getTraderAccount() );				
				statusFilter.setTraderAccounts( traderAccounts );
				mappedListModel.setFilter(statusFilter);
				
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
	
	public class FilterAction extends BasicAction {
		private TraderAccount traderAccount;
		private StatusFilter filter;
		private String name;
		
		FilterAction( String newName, TraderAccount newTraderAccount, StatusFilter filter ) {
			super( newName );
			this.name = newName;
			this.traderAccount = newTraderAccount;
			this.filter = filter;
		}

		public String getName() {
			return name;
		}
		
		public TraderAccount getTraderAccount() {
			return traderAccount;
		}
		
		/**
		 * Clears the account and filter references; after this, actionPerformed cannot be used.
		 */
		public void dispose() {
			this.traderAccount = null;
			this.filter = null;
		}
		
		/**
		 * Works on the filter captured at construction, not on one read from a list model. A
		 * checked action adds its account and an unchecked one removes it, and the set is then
		 * written back with setTraderAccounts.
		 */
		public void actionPerformed(ActionEvent ae) {
			Set<TraderAccount> filtered = filter.getTraderAccounts();
			if ( filtered == null ) {
				filtered = new HashSet<TraderAccount>();
			}
			if (getBooleanValue()) {
				filtered.add( traderAccount );
			} else {
				filtered.remove( traderAccount );
			}
			filter.setTraderAccounts( filtered );
		}		
	}	
}

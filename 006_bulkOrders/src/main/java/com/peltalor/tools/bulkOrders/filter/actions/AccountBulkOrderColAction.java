/*
 * Builds a filter menu with one checkable action per trader account found in the grid's rows,
 * sorted by name. The rows hold account names as strings, so they are matched by name to the
 * TraderAccount objects from reference data. Checking an action adds its account to the ACCOUNT
 * part of the shared filter, unchecking removes it, and the grid is refreshed each time. add puts
 * a row's account into the filter, but only if getColActions has already discovered that account.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class AccountBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory
{
	private static BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE ACCOUNT_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.ACCOUNT;
	
	/**
	 * This set grows with each getColActions call and is never cleared here, so an account stays
	 * on offer after its rows leave the grid.
	 */
	Set<TraderAccount> filterableAccounts = new HashSet<TraderAccount>();
	
	public BasicAction[] getColActions(TableModel tableModel)
	{
		Set<String> bulkOrderAccounts = new HashSet<String>();;
		// The filter is read from the model directly because, in displayFilterOptionsDialog, this
		// runs before init has set the field. Any model other than a BulkOrderModel causes a
		// ClassCastException.
		BulkOrderModel bulkOrderModel = (BulkOrderModel)tableModel;
		BulkOrderTableFilter filter = bulkOrderModel.getFilter();
		
		for (int i = 0; i < bulkOrderModel.getRowCount(); i++)
		{
			BulkOrder bulkOrder = bulkOrderModel.getBulkOrder(i);
			
			if(bulkOrder.getAccount() != null)
				bulkOrderAccounts.add(bulkOrder.getAccount());
		}
		
    	// Loop through all accounts and find ones that match
		ListModel traderAccounts = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();
		
		for (int i = 0; i < traderAccounts.getSize(); i++)
		{
			TraderAccount account = (TraderAccount)traderAccounts.getElementAt(i);

			// A row account with no reference-data account of the same name gets no action.
			if (bulkOrderAccounts.contains(account.getName()))
			{
				filterableAccounts.add(account);
			}
		}
		
		List<FilterAction> tmpList = new ArrayList<FilterAction>();
		
        for (TraderAccount account : filterableAccounts)
        {
        	FilterAction cfa = new FilterAction(account);
        	// Each action starts checked if its account is already in the filter.
        	boolean filtered = filter.contains(ACCOUNT_FILTER_TYPE,account);
            cfa.setBooleanValue(filtered);
            tmpList.add(cfa);
        }
        
        Collections.sort(tmpList, new AccountFilterActionComparator());
        
        BasicAction[] actions = new BasicAction[tmpList.size()];
        return tmpList.toArray(actions);
	}
	
    public class AccountFilterActionComparator implements Comparator<FilterAction>
    {
		public int compare(FilterAction action1, FilterAction action2)
		{
			// A pair where either name is null is treated as equal.
			if(action1.getName() != null && action2.getName() != null)
			{
				return action1.getName().compareTo(action2.getName());
			}
			
			return 0;
		}
    }


	public void add(TableModel model, BulkOrder order)		
	{
		// Nothing happens for an account that has not yet been discovered. For example, a row with
		// account "ABC" before any getColActions call leaves the filter unchanged, because the set
		// is still empty.
		if (filterableAccounts == null  || order.getAccount() == null)
			return;

		String bulkOrderAccount = order.getAccount();
		
		if (bulkOrderAccount != null)
		{
			for(TraderAccount account : filterableAccounts)
			{
				if (bulkOrderAccount.equals(account.getName()))
				{
					// Writes to the field set by init, unlike getColActions, which reads the
					// filter from the model.
					bulkOrderFilter.add(ACCOUNT_FILTER_TYPE,account);
				}
			}
		}
	}
	
	private class FilterAction extends BasicAction
	{
		private static final long serialVersionUID = 3665465628785073458L;

		private TraderAccount account;

		         FilterAction(TraderAccount account)
		{
			super(account.getName());

			this.account = account;
		}
		
		public String getName()
		{
			if (account != null)
				return account.getName();
			
				return null;
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			boolean selected = false;
			
			// Only a button source can report a check. Any other source counts as unchecked and
			// removes the account.
			if(ae.getSource() instanceof AbstractButton)
			{
				AbstractButton button = (AbstractButton)ae.getSource();
				selected = button.isSelected();
			}

			if (selected)
			{
		    	bulkOrderFilter.add(ACCOUNT_FILTER_TYPE,account);
			}
			else
			{
		    	bulkOrderFilter.remove(ACCOUNT_FILTER_TYPE,account);				
			}
			
			updateModel(bulkOrderModel, bulkOrderFilter);
		}

		public boolean getBooleanValue()
	   	{
	   		// Reads the live filter, so the checked state follows the filter rather than any value
	   		// set earlier.
	   		return bulkOrderFilter.contains(ACCOUNT_FILTER_TYPE, account) ;
	   	}	 
	}

	@Override
	public BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType() {
		return ACCOUNT_FILTER_TYPE;
	}
}

/*
 * Base for the column filter menus on the bulk-order grid. Each subclass handles one
 * BULK_ORDER_FILTER_TYPE and supplies its checkable actions. The shared BulkOrderTableFilter and
 * the BulkOrderModel are cached from the table model by init. Every change is pushed back by
 * setting the filter on the model and firing a data change, so the rows are filtered again.
 * displayFilterOptionsDialog builds a pane from the subclass's actions and a clear action.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Abstract factory for creating individual ColActions for filtering a grid by one member of BulkOrder.
 * Sub classes will contain the specific implementation for adding to the filter.
 *
 */
public abstract class AbstractBulkOrderColActionFilterFactory extends ColActionFilterFactory<BulkOrder>
{
    /**
     * Supplies the label for the clear action.
     */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");;
	
	/**
	 * Stays null until init runs. One filter object held by the model serves every filter type,
	 * and each subclass touches only its own type.
	 */
	protected BulkOrderTableFilter bulkOrderFilter;
	protected BulkOrderModel bulkOrderModel;
	
	public abstract BasicAction[] getColActions(TableModel model);
	
	abstract BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE getBulkOrderFilterType();
	
	public abstract void add(TableModel model, BulkOrder order);
	
	public void addFilterValue(TableModel model, BulkOrder order)
	{
		add(model, order);
    	updateModel(model);
	}
		
	public BasicAction getClearFilterAction(TableModel model)
	{
		// init runs first so ClearAction captures the model's filter and model rather than nulls.
		init(model);
		return new ClearAction(bulkOrderModel,bulkOrderFilter);
	}

	public boolean isFilteringApplied(TableModel tableModel) 
	{
		// The table model argument is ignored; the answer comes from the cached filter and is
		// false before init.
		return isFilteringActive((MappedListModel)null);
	}
	

	protected void clearFilter(MappedListModel listModel)
	{
		final BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE filterType = getBulkOrderFilterType();
		
		// Only this subclass's filter type is emptied; filters of other types stay in force.
		bulkOrderFilter.clear(filterType);
	}
	
	/**
	 * Returns whether this particular filter is active or not 
	 * @param listModel
	 * @return boolean
	 */
	protected boolean isFilteringActive(MappedListModel listModel)
	{
		if(bulkOrderFilter == null)
			return false;
		
		return !bulkOrderFilter.isEmpty(getBulkOrderFilterType());
	}
	
	/**
	 * Returns the title of the filter dialog
	 * @return String
	 */
	public String getFilterTitle()
	{
		return "Set Filter";
	}
	

	public void displayFilterOptionsDialog(Grid grid, JComponent launchingComponent)
	{
		Window parent = SwingUtilities.getWindowAncestor(grid);
		
		// The pane is only opened when the grid's window is a Frame; inside a dialog or with no
		// window, nothing is shown.
		if (parent instanceof Frame)
		{
			// Arguments run left to right, so getColActions is called before getClearFilterAction
			// runs init.
			new FilterOptionsPane(
				grid, 
				(Frame)parent, 
				getColActions(grid.getModel()), 
				getClearFilterAction(grid.getModel()),
				getFilterTitle(),
				launchingComponent);
		}

	}

	
    class ClearAction extends BasicAction
    {
        private static final long serialVersionUID = 5385552044179447698L;

		private BulkOrderModel model;
        private BulkOrderTableFilter filter;

        public ClearAction(BulkOrderModel model, BulkOrderTableFilter filter)
        {
            super(bundle.getString("ClearFilter"));
			this.model = model;
			this.filter = filter;
        }

        public void actionPerformed(ActionEvent ae)
        {
			// The argument is not read by clearFilter; the refresh uses the model and filter
			// captured when the action was built.
			clearFilter(null);
			updateModel(model, filter);
        }
    }
    
	protected BulkOrderTableFilter getFilter(TableModel model)
	{
		// Returns null for any model that is not a BulkOrderModel, as does getBulkOrderModel.
		if (model instanceof BulkOrderModel)
		{
			return ((BulkOrderModel)model).getFilter();
		}
		else
		{
			return null;
		}
	}
	
	protected BulkOrderModel getBulkOrderModel(TableModel model)
	{
		if (model instanceof BulkOrderModel)
		{
			return (BulkOrderModel)model;
		}
		else
		{
			return null;
		}
	}
	
	public void updateModel(TableModel model)
	{
		BulkOrderTableFilter filter = getFilter(model);
		BulkOrderModel bulkOrderModel = getBulkOrderModel(model);
		updateModel(bulkOrderModel, filter);
	}

	public void updateModel(BulkOrderModel model, BulkOrderTableFilter filter)
	{
		// The filter is set before firing, so the refresh uses its current contents.
		model.setFilter(filter);
		model.fireTableDataChanged();
	}	
	
	public void init(TableModel model)
	{
		// Only the first model seen is cached; later calls with another model leave the cached
		// values unchanged.
		if (bulkOrderFilter == null)
		{
			bulkOrderFilter = getFilter(model);
		}
		
		if (bulkOrderModel == null)
		{
			bulkOrderModel = getBulkOrderModel(model);
		}
	}
	
}

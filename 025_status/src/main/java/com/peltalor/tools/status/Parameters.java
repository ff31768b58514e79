/*
 * Holds on/off choices for order printing and exporting, together with whether each matching
 * button should be enabled. Both constructors fill the choice and existence flags and then derive
 * the *Enabled flags from them. The export flags are set by neither constructor, so they start
 * false.
 */
package com.peltalor.tools.status;

/**
 * This class handles the various states various buttons can be in
 * 
 */
public class Parameters
{
	public boolean allOrdersParam;
	public boolean completedOrdersParam;
	public boolean workingOrdersParam;
	public boolean selectedOrdersParam;
	public boolean printFillsParam;
	public boolean printHistoryParam;
	public boolean filterParam;
	/**
	 * When true, the all-orders option is disabled.
	 */
	public boolean fromDetail;
	public boolean completedExists;
	public boolean workingExists;
	public boolean selectedExists;
	public boolean filterExists;

	public boolean allOrdersEnabled;
	public boolean completedOrdersEnabled;
	public boolean workingOrdersEnabled;
	public boolean selectedOrdersEnabled;
	public boolean printFillsEnabled;
	public boolean printHistoryEnabled;
	public boolean filterEnabled;

	/**
	 * Not set by either constructor; left for callers to assign.
	 */
	public boolean exportAll;
	public boolean exportedSelected;
	public boolean includeExported;

	public Parameters()
	{
		allOrdersParam = false;
		completedOrdersParam = false;
		workingOrdersParam = false;
		selectedOrdersParam = false;
		printFillsParam = false;
		printHistoryParam = false;
		filterParam = false;
		// With fromDetail true and nothing existing, only the print-fills and print-history
		// buttons come out enabled.
		fromDetail = true;
		workingExists = false;
		completedExists = false;
		selectedExists = false;
		filterExists = false;
		setEnabled();

	}

	/**
	 * @param allOrders
	 * @param completedOrders
	 * @param workingOrders
	 * @param selectedOrders
	 * @param printFills
	 * @param printHistory
	 * @param filter
	 * @param fromDetail
	 * @param completedExists
	 * @param workingExists
	 * @param selectedExists
	 * @param filterExists
	 */
	public Parameters(boolean allOrders, boolean completedOrders, boolean workingOrders, boolean selectedOrders, boolean printFills,
			boolean printHistory, boolean filter, boolean fromDetail, boolean completedExists, boolean workingExists, boolean selectedExists,
			boolean filterExists)
	{
		allOrdersParam = allOrders;
		completedOrdersParam = completedOrders;
		workingOrdersParam = workingOrders;
		selectedOrdersParam = selectedOrders;
		printFillsParam = printFills;
		printHistoryParam = printHistory;
		filterParam = filter;
		this.fromDetail = fromDetail;
		this.completedExists = completedExists;
		this.workingExists = workingExists;
		this.selectedExists = selectedExists;
		this.filterExists = filterExists;
		setEnabled();
	}

	/**
	 * Sets the enabled state of the buttons.
	 */
	private void setEnabled()
	{
		// All-orders is enabled only when not opened from detail.
		if (fromDetail)
			allOrdersEnabled = false;
		else
			allOrdersEnabled = true;

		// Each category button is enabled only when orders of that kind exist.
		workingOrdersEnabled = workingExists;
		completedOrdersEnabled = completedExists;
		selectedOrdersEnabled = selectedExists;

		filterEnabled = filterExists;

		// Print options are enabled in every case.
		printFillsEnabled = true;
		printHistoryEnabled = true;
	}

}

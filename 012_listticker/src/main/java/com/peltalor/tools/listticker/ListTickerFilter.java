package com.peltalor.tools.listticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class ListTickerFilter extends TickerFilter
{
	private static final Logger logger = Logger
			.getLogger(ListTickerFilter.class);

	/** Store filter status - leave in so persistence can work. */
	private boolean wantsFutures = true;
	/** The option filter. */
	private boolean wantsOptions = true;
	/** Want strategies. */
	private boolean wantsStrategies = true;
	/** Want strategy alerts. */
	private boolean wantsStrategyAlerts = true;
	/** Want rfqs. */
	private boolean wantsRFQs = true;
	private boolean wantsBlockVolumes = true;
	/** Persistence - store the month filters. */
	private Map<Commodity, List<DeliveryMonth>> commodityFilters = new HashMap<Commodity, List<DeliveryMonth>>();

	public ListTickerFilter(ListTickerModel model)
	{
		super(model);
	}

	/**
	 * Accepts method
	 * @param obj the object to filter
	 * @return a boolean do we accept it or not
	 */
	public boolean accepts(Object obj)
	{
		// Assumes every object passed in is a TickerDisplayObject; anything else throws
		// ClassCastException.
		TickerDisplayObject ltdo = (TickerDisplayObject) obj;
		boolean result = true;
		Tradable market = ltdo.market;
		
		//Filter out futures/options/strategies depending on user settings
		if (ltdo.type == 0)
		{
			// The type filters apply only to type 0 rows and are skipped when the market is null,
			// so such rows pass this stage.
			if (result && !wantsFutures && market != null)
			{
				result = market.getType() != Tradable.Type.FUTURE;
			}
			
			if (result && !wantsOptions && market != null)
			{
				result = market.getType() != Tradable.Type.OPTION;
			}
			
			if (result && !wantsStrategies && market != null)
			{
				result = market.getType() != Tradable.Type.STRATEGY;
			}
		}
		
		//Filter out rfqs depending on user settings
		if ( result && !wantsRFQs )
		{
			// RFQ rows are types 1, 3, 4, 5 and 6, matching the RFQ colour branches in the colour
			// rule.
			result = ((ltdo.type != 1) &&
					  (ltdo.type != 3) &&
					  (ltdo.type != 6) &&
					  (ltdo.type != 4) &&
					  (ltdo.type != 5) );
		}
		
		//Filter out EFPs/EFSs/BlockVolumes depending on user settings
		if (result && !wantsBlockVolumes)
		{
			// EFP, EFS and block rows are types 8, 7 and 9.
			result = ((ltdo.type != 8) &&
					  (ltdo.type != 7) &&
					  (ltdo.type != 9) );
		}

		
		//Filter out ALERTs depending on user settings
		if ( result && !wantsStrategyAlerts )
		{
			result = (ltdo.type != 2);
		}
		
		//Filter out contracts with a delivery month not in the list depending on user settings
		if (result && ltdo.market instanceof Contract)
		{
			// The delivery month check runs last and only for contracts, after every type filter
			// has passed.
			result = acceptsContract((Contract) ltdo.market);
		}

		return result;
	}
		
	/**
	 * Turn on futures filter.
	 * @param include     Set to false to remove futures.
	 */
	public void setFutures(boolean include)
	{
		wantsFutures = include;
		// Each setter hands the filter back to the model so the visible rows are recomputed
		// straight away.
		model.setFilter(this);
	}

	/**
	 * Are futures shown?
	 */
	public boolean isShowingFutures()
	{
		return wantsFutures;
	}

	/**
	 * Turn on option filter.
	 * @param include to show options.
	 */
	public void setOptions(boolean include)
	{
		wantsOptions = include;
		model.setFilter(this);
	}

	/**
	 * Are options shown?
	 */
	public boolean isShowingOptions()
	{
		return wantsOptions;
	}

	/**
	 * Turn on strategy filter.
	 * @param include to show strategies.
	 */
	public void setStrategies(boolean include)
	{
		wantsStrategies = include;
		model.setFilter(this);
	}

	/**
	 * Are strategies shown?
	 */
	public boolean isShowingStrategies()
	{
		return wantsStrategies;
	}

	/**
	 * Turn on strategy alert filter.
	 * @param include to show strategy alerts.
	 */
	public void setStrategyAlerts(boolean include)
	{
		wantsStrategyAlerts = include;
		model.setFilter(this);
	}
	
	/**
	 * Turn on block volume filter.
	 * @param include to show EFPs, EFSs and block volumes.
	 */
	public void setBlockVolumes(boolean include)
	{
		wantsBlockVolumes = include;
		model.setFilter(this);
	}	

	/**
	 * Are strategy alerts shown?
	 */
	public boolean isShowingStrategyAlerts()
	{
		return wantsStrategyAlerts;
	}
	
	/**
	 * Turn on rfq filter.
	 * @param include to show RFQs.
	 */
	public void setRFQs(boolean include)
	{
		wantsRFQs = include;
		model.setFilter(this);
	}

	/**
	 * Are RFQs shown?
	 */
	public boolean isShowingRFQs()
	{
		return wantsRFQs;
	}
	
	public boolean isShowingBlockVolumes()
	{
		return wantsBlockVolumes;
	}	

    /**
     * Persistence
     * @param node the node to write to
     * @param saveFilter whether to write the delivery month filters
     */
    public void save(Preferences node, boolean saveFilter)
    {
        node.putBoolean("option", wantsOptions);
        node.putBoolean("future", wantsFutures);
        node.putBoolean("rfq", wantsRFQs);
        node.putBoolean("strategies", wantsStrategies);
        node.putBoolean("strat_alert", wantsStrategyAlerts);
        node.putBoolean("block", wantsBlockVolumes);
        
        // The deliveryMonths child node is created even when saveFilter is false, so load always
        // finds it.
        Preferences deliveryMonthsNode = node.node("deliveryMonths");
        
        if (saveFilter) {
	        try
	        {
	        	for (String childName : deliveryMonthsNode.childrenNames())
	        	{
	        		deliveryMonthsNode.node(childName).removeNode();
	        	}
	        }
	        catch (BackingStoreException e)
	        {
	        	logger.warn(e);
	        }
	        for (Iterator<Commodity> commodityKeys = commodityFilters.keySet().iterator(); commodityKeys.hasNext();)
	        {
	        	Commodity commodity = commodityKeys.next();
	        	// The key joins exchange name and commodity name with a pipe; load splits on the
	        	// first pipe, so a pipe in the exchange name would split wrongly.
	        	Preferences commodityNode = deliveryMonthsNode.node(commodity.getExchange().getName() + "|" + commodity.getName());
	        	List<DeliveryMonth> months = commodityFilters.get(commodity);
	            Iterator<DeliveryMonth> monthIterator = months.iterator();
	            int monthCount = 0;
	            while (monthIterator.hasNext())
	            {
	        		DeliveryMonth month = monthIterator.next();
	        		// Months are stored under keys "0", "1", and so on; load reads only the
	        		// values, so key order does not matter.
	        		commodityNode.put(String.valueOf(monthCount++), month.toString());
	            }
	        }
        }
    }

    /**
     * Persistence
     * @param node the node to read from
     */
    public void load(Preferences node)
    {
        try
        {
            // Missing keys default to true, so a fresh node shows everything.
            wantsOptions = node.getBoolean("option", true);
            wantsFutures = node.getBoolean("future", true);
            wantsRFQs = node.getBoolean("rfq", true);
            wantsStrategies = node.getBoolean("strategies", true);
            wantsStrategyAlerts = node.getBoolean("strat_alert", true);
            wantsBlockVolumes = node.getBoolean("block", true);
            Preferences months = node.node("deliveryMonths");
            String[] childNames = months.childrenNames();
            for (String childName : childNames)
			{
            	Preferences exchangeCommodityNode = months.node(childName);
            	String[] monthNames = exchangeCommodityNode.keys();
            	List<String> monthStrings = new ArrayList<String>();
            	for (String monthKey : monthNames)
				{
            		String monthString = exchangeCommodityNode.get(monthKey, null);
            		if (monthString != null) {
            			monthStrings.add(monthString);
            		}
            	}
            	int pipeIndex = childName.indexOf("|");
            	// A child name without a pipe gives indexOf -1, and substring then throws
            	// StringIndexOutOfBoundsException, which the BackingStoreException catch does not
            	// handle.
            	String exchangeString = childName.substring(0, pipeIndex);
            	String commodityString = childName.substring(pipeIndex + 1, childName.length());
            	
                RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
                Exchange exchange  = mgr.getExchange(exchangeString);
            	if (exchange != null) {
                    Commodity commodity = exchange.getCommodity(commodityString);
                    if (commodity != null) {
        	            ListModel deliveryMonths = commodity.getDeliveryMonths();

						for (int i = 0; i < deliveryMonths.getSize(); i++) {
							DeliveryMonth month = (DeliveryMonth) deliveryMonths
									.getElementAt(i);
							
							// Saved months are matched by their string form against the
							// commodity's current months; stored months that no longer exist are
							// dropped quietly.
							if (monthStrings.contains(month.toString())) {
								applyFilter(commodity, new DeliveryMonthFilterData(month, true));
							}
						}
                    }
                }
            }
        }
        catch (BackingStoreException e)
        {
        	logger.warn(e);
        }
    }

    /**
     * @param ct the contract to check
     * @return true if the contract's delivery month passes the filter
     */
    public boolean acceptsContract(Contract ct)
    {
        DeliveryMonth cdm = ct.getDeliveryMonth();

        if (cdm != null)
        {
        	// A commodity with no entry in the map has no month filter, so all its contracts pass;
        	// an empty list rejects them all.
        	List<DeliveryMonth> deliveryMonths = commodityFilters.get(ct.getCommodity());
        	
        	if (deliveryMonths != null)
        	{
        		return deliveryMonths.contains(cdm);
        	}
        }

        // Contracts with no delivery month always pass.
        return true;
    }

	/**
	 * @param commodity the commodity whose delivery months are set
	 * @param ticked whether all its delivery months are ticked
	 */
    public void setDeliveryMonths(Commodity commodity, boolean ticked)
    {
        ListModel deliveryMonths = commodity.getDeliveryMonths();
        
        if (deliveryMonths != null) {
            for (int i = 0; i < deliveryMonths.getSize(); i++) 
            {
            	DeliveryMonth month = (DeliveryMonth) deliveryMonths.getElementAt(i);
            	// Each month triggers its own model refresh through applyFilter.
            	applyFilter(commodity, new DeliveryMonthFilterData(month, ticked));
            }
        }
    }
    
    public void removeCommodity(Commodity commodity)
    {
    	commodityFilters.remove(commodity);
    }
    
    public void applyFilter(Commodity commodity, DeliveryMonthFilterData dmFilterData)
    {
    	List<DeliveryMonth> selectedDeliveryMonths = commodityFilters.get(commodity);
    	
    	if (selectedDeliveryMonths == null) 
    	{
    		// The first call for a commodity creates its list, so from then on that commodity is
    		// filtered by the list, even if the month was being unticked.
    		selectedDeliveryMonths = new ArrayList<DeliveryMonth>();
    		commodityFilters.put(commodity, selectedDeliveryMonths);
    	}
    	
    	if (selectedDeliveryMonths != null)
    	{
    		if (dmFilterData.isFiltered())
    		{
    			// The contains checks keep each month in the list at most once.
    			if (!selectedDeliveryMonths.contains(dmFilterData.getDeliveryMonth()))
    			{
    				selectedDeliveryMonths.add(dmFilterData.getDeliveryMonth());
    			}
    		}
    		else
    		{
    			if (selectedDeliveryMonths.contains(dmFilterData.getDeliveryMonth()))
    			{
    				selectedDeliveryMonths.remove(dmFilterData.getDeliveryMonth());
    			}
    		}
    	}

    	model.setFilter(this);
    }
    
    public List<DeliveryMonth> getFilteredDeliveryMonths(Commodity commodity)
    {
    	return commodityFilters.get(commodity);
    }
    
    public boolean isFiltered(Commodity commodity)
    {
    	boolean isFiltered = false;
    	
    	List<DeliveryMonth> dmList = commodityFilters.get(commodity);
    	
    	if (dmList != null)
    	{
    		// Filtered means fewer months selected than the commodity offers; a commodity with no
    		// list counts as unfiltered.
    		if (dmList.size() < commodity.getDeliveryMonths().getSize())
    		{
    			isFiltered = true;
    		}
    	}
    	
    	return isFiltered;
    }
}

/*
 * Checks a BulkOrder's text fields by running a static list of four validators in order: buy/sell,
 * lots, the tradable with its order-type-dependent fields, and the account. The static initializer
 * fills the list through init, and both validate methods stop at the first validator that rejects
 * the order. In every validator the one-argument form delegates with logging switched on. The
 * order-type flags from BulkOrderWindowUtil decide which prices, dates and priority must be
 * present and must parse.
 */
package com.peltalor.tools.bulkOrders.validator;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderWindowUtil;
import com.peltalor.tools.bulkOrders.model.BulkOrderModelUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BulkOrderValidator {
	
	
	/**
	 * Public and mutable; each call to init appends another four validators, so a second call
	 * makes every check run twice.
	 */
	public static List<Validator> validators = new ArrayList<Validator>();
	
	public static Logger logger = Logger.getLogger(BulkOrderValidator.class);	
	
	
	 static{
		 
		 // Runs when the class loads, so the list is filled before either validate method is first
		 // called.
		 init();
		 		 
	 }
	/**
	 * Runs all validators on the order; stops at the first failure.
	 */
	public static boolean validate(BulkOrder bulkOrder, boolean logMessages) {
		
		for (Validator validator : validators) {
			if(!validator.validate(bulkOrder, logMessages))
				return false;
			
		}
		return true;		
	}
	/**
	 * Runs all validators on the order, logging failures; stops at the first failure.
	 */
	public static boolean validate(BulkOrder bulkOrder) {
		
		for (Validator validator : validators) {
			if(!validator.validate(bulkOrder))
				return false;
			
		}
		return true;		
	}
	
	public static  void init()
	{
		//	BUYSELL VALIDATOR
		validators.add(new Validator()
		{
			
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				// A null or empty buy/sell fails without any message. Only a value that getBuySell
				// rejects with IllegalArgumentException is logged.
				if(bulkOrder.getBuySell()!=null && !"".equals(bulkOrder.getBuySell()))
					try
					{
						BulkOrderModelUtil.getBuySell(bulkOrder.getBuySell());
						
					}catch(IllegalArgumentException ex)
					{
						logMessage("[validate] BuySell VALIDATOR : invalid " + bulkOrder.getBuySell(), logMessages);	
						return false;
					}
				else
					return false;
				
				return true;
			}

			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder, true);
			}	
		});
		//	 LOTS VALIDATOR	
		validators.add(new Validator()
		{
			
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {				
				if(bulkOrder.getLots()!=null && !"".equals(bulkOrder.getLots()))
					try
					{
						
						// A false result, a NumberFormatException and any other exception all fail
						// with the same message; a null or empty lots value fails silently.
						boolean validLots = BulkOrderModelUtil.isValidLots(bulkOrder.getLots());
						if(validLots)
							return true;
						if(logMessages)
							logMessage("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);		
						return false;
						
						
					}catch(java.lang.NumberFormatException ex)
					{
						if(logMessages)
							logMessage("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);		
						return false;
					}catch(Exception ex)
					{
						if(logMessages)
							logMessage("[validate] Lots VALIDATOR : invalid " + bulkOrder.getLots(), logMessages);		
						return false;
					}
				else
					return false;
				
				
			}

			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder, true);
			}
		});
		//	TRADABLE VALIDATOR
		validators.add(new Validator()
		{
						
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				Tradable tradable = null;
				try
				{
					// The tradable is looked up from exchange, commodity and maturity. An
					// IllegalArgumentException and a null result each fail, with different
					// messages.
					tradable = BulkOrderModelUtil.getTradable(bulkOrder.getExchange(),bulkOrder.getCommodity(),
							bulkOrder.getMaturity());	
				}catch(IllegalArgumentException ex)
				{
					logMessage("[validate] Tradable VALIDATOR : invalid tradable: " 	+ bulkOrder.getExchange() + " : "  			
							+ bulkOrder.getCommodity() + " : "  	 
							+ bulkOrder.getMaturity() , logMessages);	
					
					return false;
				}						
				if(tradable == null)
				{
					logMessage("[validate] Tradable VALIDATOR : tradable null : " 	+ bulkOrder.getExchange() + " : "  			
							+ bulkOrder.getCommodity() + " : "  	 
							+ bulkOrder.getMaturity() , logMessages);	
					return false;
				}	
				
				//	ORDER TYPE
				if(bulkOrder.getOrderType()!=null && !"".equals(bulkOrder.getOrderType()))
				{				
					OrderType orderType  = null;
					try
					{	
						// The order type is resolved against this tradable, so the same text can
						// pass for one tradable and fail for another.
						orderType = BulkOrderModelUtil.getOrderType(bulkOrder.getOrderType(), tradable);	
					}catch(IllegalArgumentException ex)
					{
						logMessage("[validate] Tradable VALIDATOR : invalid order type: " + bulkOrder.getOrderType(), logMessages);
						return false;
					}
					
					// price1 is checked only when priceApplied holds, and price2 only when
					// limitPriceApplied holds. For example, an order type with both flags false
					// accepts an empty price1 and price2.
					if(!validatePrice(bulkOrder.getPrice1(),BulkOrderWindowUtil.priceApplied(orderType), tradable))
					{
						logMessage("[validate] Tradable VALIDATOR : invalid price1: " + bulkOrder.getPrice1(), logMessages);
						return false;
					}	
					
					if(!validatePrice(bulkOrder.getPrice2(),BulkOrderWindowUtil.limitPriceApplied(orderType), tradable))
					{
						logMessage("[validate] Tradable VALIDATOR : invalid price2: " + bulkOrder.getPrice2(), logMessages);
						return false;
					}					
					
					// With obligatory false, validatePrice returns true at once, so price3 always
					// passes.
					if(!validatePrice(bulkOrder.getPrice3(),false, tradable))
					{
						logMessage("[validate] Tradable VALIDATOR : invalid price3: " + bulkOrder.getPrice3(), logMessages);
						return false;
					}
					
					if(BulkOrderWindowUtil.gdtApplied(orderType))
					{
						if(bulkOrder.getGtDate()==null || "".equals(bulkOrder.getGtDate()))
						{
							logMessage("[validate] Good Till Date VALIDATOR : invalid GtDate: " + bulkOrder.getGtDate(), logMessages);		
							return false;
						}
						try{
							// Only whether the text parses matters here; the parsed date is
							// discarded.
							BulkOrderModelUtil.getGoodTillDate(bulkOrder.getGtDate());
						}catch(ParseException ex)
						{
							logMessage("[validate] Good Till Date VALIDATOR : error invalid GtDate: " + bulkOrder.getGtDate(), logMessages);	
							return false;
						}							
					}
					
					if(BulkOrderWindowUtil.timeApplied(orderType))
					{
						if(bulkOrder.getTriggerTime()==null || "".equals(bulkOrder.getTriggerTime()))
						{
							logMessage("[validate] Trigger Time VALIDATOR : invalid trigger date: " + bulkOrder.getTriggerTime(), logMessages);		
							return false;
						}
						
						try{
							BulkOrderModelUtil.getTriggerDate(bulkOrder.getTriggerTime());
						}catch(ParseException ex)
						{
							logMessage("[validate] Trigger Time VALIDATOR error : invalid trigger date: " + bulkOrder.getTriggerTime(), logMessages);	
							return false;
						}
					}
					
					if(BulkOrderWindowUtil.priorityApplied(orderType))
					{
						if(bulkOrder.getPriority()==null || "".equals(bulkOrder.getPriority()))
						{
							if(logMessages)
								logMessage("[validate] Priority VALIDATOR : invalid " + bulkOrder.getPriority(), logMessages);		
							return false;
						}						
						try{
							// The priority must parse as an int: "5" passes, while "5.0" or " 5"
							// throw and fail.
							Integer.parseInt(bulkOrder.getPriority());
						}catch(NumberFormatException ex)
						{	
							if(logMessages)
								logMessage("[validate] Priority VALIDATOR error : invalid " + bulkOrder.getPriority(), logMessages);	
							return false;
						}
					}
					
				}
				else{
					// A null or empty order type fails, but only after the tradable lookup has
					// passed.
					logMessage("[validate] Tradable VALIDATOR : empty order type: " + bulkOrder.getOrderType(), logMessages);
					return false;
				}
				return true;				
			}

			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder, true);
			}				
		});
		//	ACCOUNT VALIDATOR
		validators.add(new Validator()
		{
			
			public boolean validate(BulkOrder bulkOrder, boolean logMessages) {
				TraderAccount traderAccount = null;
				// An account fails if it is null or empty, if lookup throws
				// IllegalArgumentException, or if lookup returns null.
				if(bulkOrder.getAccount()!=null && !"".equals(bulkOrder.getAccount()))
				{
					try
					{
						traderAccount =  BulkOrderModelUtil.getTraderAccount(bulkOrder.getAccount());
					}catch(IllegalArgumentException ex)
					{
						logMessage("[validate] Account VALIDATOR : error invalid account: " + bulkOrder.getAccount(), logMessages);
						return false;
					}
					if(traderAccount==null)
					{
						logMessage("[validate] Account VALIDATOR : invalid account: " + bulkOrder.getAccount(), logMessages);
						return false;
					}
					else
						return true;
				}				
				
				logMessage("[validate] Account VALIDATOR : empty account: " + bulkOrder.getAccount(), logMessages);
				return false;
			}

			public boolean validate(BulkOrder bulkOrder) {
				return validate(bulkOrder, true);
			}
		});
		
	}
	
	// a price that is not obligatory is always accepted
	public static boolean  validatePrice(String price, boolean obligatory, Tradable tradable)
	{
		// A price that is not obligatory passes whatever its text, even null. An obligatory one
		// fails if it is empty, if getPrice throws anything, or if getPrice returns null.
		if(!obligatory)
			return true;
		
		if(price!=null && !"".equals(price))
		{
			Price tradablePice = null;
			try
			{
				tradablePice = BulkOrderModelUtil.getPrice(price,tradable);
			}catch(Exception ex)
			{
				return false;
			}
			if(tradablePice == null)
				return false;
			else
				return true;
		}
		else
			return false;		
	}
	public static void logMessage(String message, boolean logMessage)
	{
		// With the flag false nothing is logged; failures are logged as warnings.
		if(logMessage)
			logger.warn(message);		
	}
	/**
	 * Implementations make the one-argument form call the two-argument form with logging set to
	 * true.
	 */
	interface Validator
	{
		boolean validate(BulkOrder bulkOrder);	
		
		boolean validate(BulkOrder bulkOrder, boolean logMessage);		
	}
}

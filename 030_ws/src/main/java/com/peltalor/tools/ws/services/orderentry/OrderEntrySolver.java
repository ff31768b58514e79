/*
 * Places an order from a request. execute applies a per-second rate limit and a duplicate
 * temporary ID check, and getOrderSpecification turns the text fields into an OrderSpecification.
 * The order is then placed on the Swing event thread while execute waits. Building the
 * specification checks fields in a fixed order and throws an OrderException for the first bad one,
 * which execute turns into an error reply. For FIX algo order types, validateAlgoParameters checks
 * and rewrites some query fields, and populateAlgoOrderValues then attaches them as algo tag
 * values found with getAlgoTag.
 */
package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoTag.AlgoOption;
import com.peltalor.api.BuySell;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.webserver.ErrorMessageReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderEntrySolver extends XSolver
{
	private static final Logger logger = Logger.getLogger(OrderEntrySolver.class);
	
	private static final String ACTIVE = "A";
	private static final String LOCAL_INACTIVE = "I";
	private static final String REMOTE_INACTIVE = "IR";
	
	/**
	 * Shared by all instances; every constructor call puts the same eight entries again, so later
	 * calls change nothing.
	 */
	private static HashMap<String, String> algoOrderTypesMap = new HashMap<String, String>();

	/**
	 * Localized resources whose OrderType entries give the display names used as keys in
	 * algoOrderTypesMap.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	/**
	 * One or two digits, a colon and two digits, such as 5:30 or 12:00; a slice time matching it
	 * passes checkSliceTimeToMarket whatever its total.
	 */
	private static final String REGEXP_SLICE_TIME_TO_MARKET = "\\d{1,2}:\\d{2}";

	/**
	 * SimpleDateFormat is not thread safe, and these static instances are shared by every call, so
	 * they are used only while holding formatReceived's lock.
	 */
	private static final SimpleDateFormat formatReceived = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");		
	/**
	 * Output form for algo start and end times, written from values parsed with formatReceived.
	 */
	private static final SimpleDateFormat formatToSend = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");		

	private Session session;

	public OrderEntrySolver(Session session)
	{
		this.session = session;

		// Maps the localized algo order type names to the names the exchange knows.
		algoOrderTypesMap.put(bundle.getString("OrderType_505"), "TWAP Norma");
		algoOrderTypesMap.put(bundle.getString("OrderType_501"), "VWAP Norma");
		algoOrderTypesMap.put(bundle.getString("OrderType_504"), "TWAP Aggre");
		algoOrderTypesMap.put(bundle.getString("OrderType_500"), "VWAP Aggre");
		algoOrderTypesMap.put(bundle.getString("OrderType_507"), "TWAP Patie");
		algoOrderTypesMap.put(bundle.getString("OrderType_503"), "VWAP Patie");
		algoOrderTypesMap.put(bundle.getString("OrderType_506"), "TWAP Slidi");
		algoOrderTypesMap.put(bundle.getString("OrderType_502"), "VWAP Slidi");

	}

	@Override
	public XReply execute(XQuery request) throws Exception
	{
		ProMarkServer pms = ProMarkServer.getInstance();

		// Checked before anything else, so a request over the limit is refused without parsing or
		// lookups.
		if (!pms.canPlaceOrder())
		{
			String msg = "Maximum limit for orders per second reached. Please wait for a second and try again.";
			logger.warn(msg);
			return new ErrorMessageReply(msg);
		}

		OrderEntryQuery query = (OrderEntryQuery) request;

		final ProMarkClient pmc = pms.getClient(query.sessionId);

		final String tempOrderId = query.tempOrderId;

		// The client's registered orders form the duplicate scope; this first check avoids
		// building a specification for a resend already placed.
		if (pmc.getOrder(tempOrderId) != null)
		{
			String msg = "Duplicate order id received - " + tempOrderId;
			logger.warn(msg);
			return new ErrorMessageReply(msg);
		}

		OrderSpecification spec;
		try
		{
			// Any exception becomes an error reply, not only the declared OrderException and
			// ParseException, and a blank message is replaced by a generic text.
			spec = getOrderSpecification(query);
		}
		catch(Exception e)
		{
			String msg = e.getMessage();

			if (msg == null || msg.trim().isEmpty())
			{
				msg = "Order add request failed.";
			}

			logger.warn(msg);

			return new ErrorMessageReply(msg);
		}

		spec.setExternallyPlaced(true);

		final OrderManager om = session.getOrderManager();
		// One-element holder lets the Swing runnable hand an error text back to execute; it stays
		// null on success.
		final String[] failure = new String[1];

		// Placement runs on the Swing thread and is waited for, so a refusal is answered as an
		// error; the temp ID is linked to the order only after it succeeds.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			// invokeAndWait throws if execute is itself running on the event dispatch thread, and
			// an unchecked exception thrown in run comes back out of execute wrapped in an
			// InvocationTargetException.
			@Override
			public void run()
			{
				// Checked again here, where placements run one at a time, for a resend that came
				// in before the first placement was done.
				if (pmc.getOrder(tempOrderId) != null)
				{
					failure[0] = "Duplicate order id received - " + tempOrderId;
					return;
				}

				try
				{
					Order order = om.placeOrder(spec);

					// Registered only after placeOrder returns, so a refused order leaves the temp
					// ID free for a retry.
					pmc.addOrder(tempOrderId, order);
				}
				catch (OrderException e)
				{
					String msg = e.getMessage();

					if (msg == null || msg.trim().isEmpty())
					{
						msg = "Order add request failed.";
					}

					logger.warn(msg);
					failure[0] = msg;
				}
			}
		});

		if (failure[0] != null)
		{
			return new ErrorMessageReply(failure[0]);
		}

		OrderEntryReply por = new OrderEntryReply();
		por.orderPlaced = true;

		logger.warn("Order add request. Excel Order Id - " + tempOrderId);
		return por;
	}

	@Override
	public Class getHandledQueryClass()
	{
		return OrderEntryQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses()
	{
		return new Class[] { OrderEntryReply.class };
	}

	/**
	 * Checks fields in this order and stops at the first failure: side, contract, trader account,
	 * order type, prices, lots, algo start and end times, algo parameters, active flag, dates,
	 * reference. Through validateAlgoParameters it also rewrites some query fields.
	 */
	@SuppressWarnings("deprecation")
	private OrderSpecification getOrderSpecification(OrderEntryQuery query)
	throws OrderException, ParseException
	{
		BuySell buySell = null;

		// Compared case-insensitively with the root-locale display names; a null side matches
		// neither and is refused.
		if (BuySell.BUY.getDisplayName(Locale.ROOT).equalsIgnoreCase(query.side))
		{
			buySell = BuySell.BUY;
		}
		else if (BuySell.SELL.getDisplayName(Locale.ROOT).equalsIgnoreCase(query.side))
		{
			buySell = BuySell.SELL;
		}

		if (buySell == null)
		{
			throw new OrderException("Side must be Buy or Sell");
		}

		Tradable tradable = session.getRefDataManager().getTradableFromCode(query.tradableId);
		if (tradable == null)
		{
			throw new OrderException("No contract found for "
				+ (query.tradableId != null ? " '" + query.tradableId + "'" : "")
				+ ". Drag and drop contract to ensure contract name is correct.");
		}

		TraderAccount traderAccount = WsUtil.getTraderAccount(query.traderAccount);
		if (traderAccount == null)
		{
			throw new OrderException("No trader account found for "
				+ (query.traderAccount != null ? " '" + query.traderAccount + "'" : ""));
		}

		String orderType = query.orderType;
		// An algo display name is replaced by its mapped name before the exchange lookup; any
		// other text is passed through as given.
		if(algoOrderTypesMap.containsKey(query.orderType))
		{
			orderType = algoOrderTypesMap.get(query.orderType);
		}

		OrderType ot = tradable.getExchange().getOrderType(orderType);
		if (ot == null)
		{
			throw new OrderException("No order type found for "
				+ (orderType != null ? " '" + orderType + "'" : ""));
		}

		Price price1 = null;

		Price price2 = null;

		// Prices are optional: null or empty leaves the price null, but a given value must pass
		// isPriceValid and parse with the contract's price format.
		if (query.price != null && !query.price.isEmpty())
		{
			if (WsUtil.isPriceValid(query.price))
			{
				price1 = tradable.getPriceFormat().getPriceFor(query.price);
			}

			if (price1 == null)
			{
				throw new OrderException("Invalid price '" + query.price + "'");
			}
		}

		if (query.price2 != null && !query.price2.isEmpty())
		{
			if (WsUtil.isPriceValid(query.price2))
			{
				price2 = tradable.getPriceFormat().getPriceFor(query.price2);
			}

			if (price2 == null)
			{
				throw new OrderException("Invalid price '" + query.price2 + "'");
			}
		}

		// Lots are required: "abc" fails isLotsValid and stays 0, "0" parses to 0, and both are
		// refused with the raw text shown.
		int lots = 0;
		if (query.lots != null && !query.lots.isEmpty() 
				&& WsUtil.isLotsValid(query.lots))
		{
			lots = Integer.parseInt(query.lots);
		}

		if (lots <= 0)
		{
			throw new OrderException("Invalid lots '" + query.lots + "'");
		}

		// Only emptiness is checked here; the time format is parsed later in
		// populateAlgoOrderValues.
		if (ot.isFixAlgo())
		{

			if (query.startDateTime == null || query.startDateTime.length() == 0)
			{
				throw new OrderException("Invalid Start Date Time '" + query.startDateTime + "'");
			}

			if (query.endDateTime == null || query.endDateTime.length() == 0)
			{
				throw new OrderException("Invalid End Date Time '" + query.endDateTime + "'");
			}

		}

		// Runs for every order type and rewrites query.sliceTimeToMarket, and possibly
		// query.convertSliceToMarketOption, before they are read again.
		validateAlgoParameters(query,ot);

		String active = query.active;
		// Exact, case-sensitive match, so "a" or a null value is refused.
		if (active == null || !(active.equals(ACTIVE) || active.equals(LOCAL_INACTIVE) || active.equals(REMOTE_INACTIVE)))
		{
			throw new OrderException("Invalid active value, must be one of: " + ACTIVE + ", "
				+ LOCAL_INACTIVE + ", " + REMOTE_INACTIVE);
		}

		String gtdString = query.goodTillDate;
		Date gtd = null;
		if (gtdString != null && !gtdString.isEmpty())
		{
			gtd = WsUtil.parseDate(gtdString, true);
		}

		String triggerDateTimeStr = query.triggerDateTime;
		Date triggerDateTime = null;
		if (triggerDateTimeStr != null && !triggerDateTimeStr.isEmpty())
		{
			triggerDateTime = WsUtil.parseDateTime(triggerDateTimeStr);
		}

		String ref = query.reference;
		// A 26-character reference is refused; a null or empty one is allowed.
		if (ref != null && !ref.isEmpty() && ref.length() > 25)
		{
			throw new OrderException("Reference cannot be more than 25 chars '" + ref + "'");
		}

		OrderSpecification orderSpec = new OrderSpecification(buySell, tradable, traderAccount, ot, price1, price2, lots,
			!ACTIVE.equals(active), query.open ? 0 : 1, gtd, query.reference);

		// set the extra order fields 
		if (query.brokerDesk != null
			&& query.brokerDesk != null)
		{
			// Each broker desk entry whose trimmed name equals an exchange field name replaces
			// that field, at the same index, with the field built for its value; unmatched names
			// are ignored.
			List<ExtraOrderField> extraOrderFields = tradable.getExchange().getExtraOrderFields();

			for (BrokerDeskField bField : query.brokerDesk)
			{
				for (int i = 0; i < extraOrderFields.size(); i++)
				{
					ExtraOrderField eField = extraOrderFields.get(i);

					if (eField.getName().equals(bField.name.trim()))
					{
						extraOrderFields.remove(i);
						extraOrderFields.add(i, eField.getFieldFor(bField.value));
					}
				}
			}

			orderSpec.setExtraOrderFields(extraOrderFields);
		}

		if (REMOTE_INACTIVE.equals(active))
		{
			orderSpec.setInactiveType(InactiveType.REMOTE_INACTIVE);
		}
		else if (LOCAL_INACTIVE.equals(active))
		{
			orderSpec.setInactiveType(InactiveType.LOCAL_INACTIVE);
		}

		if (orderSpec != null)
		{
			orderSpec.setSyomsTriggerTime(triggerDateTime);
		}

		// Adds algo tag values only for FIX algo types; other types come back unchanged.
		populateAlgoOrderValues(query,tradable,ot,orderSpec);

		return orderSpec;        	
	}

	/**
	 * Only order type IDs 501, 502, 503, 505, 506 and 507 have checks here. For every type,
	 * though, query.sliceTimeToMarket is replaced by the decimal total from FixAlgoUtil.
	 */
	private void validateAlgoParameters(OrderEntryQuery query,
		OrderType ot) throws OrderException
		{
		int orderTypeId = ot.getOrderTypeId();
		int sliceTimeToMarket = 0;
		String strSliceTimeToMarket = query.sliceTimeToMarket;

		if(!isNull(strSliceTimeToMarket))
		{
			sliceTimeToMarket= FixAlgoUtil.getTotalValue(strSliceTimeToMarket);
		}

		// From here on the query holds the total, while strSliceTimeToMarket keeps the original
		// text for the checks. A blank value becomes "0", which is not blank, so
		// populateAlgoOrderValues sends a slice time of "0" for types 502, 503, 506 and 507.
		query.sliceTimeToMarket = String.valueOf(sliceTimeToMarket);

		// order types taking a peg offset override
		if(501 == orderTypeId 
			|| 505 == orderTypeId)
		{
			if(!isNull(query.pegOffsetOverride))
			{
				// Only a whole number from 1 to 20 passes: "0", "21" and "x" (which becomes -1)
				// are refused, and a blank value is skipped.
				int pegOffSet = -1;
				try
				{
					pegOffSet = Integer.parseInt(query.pegOffsetOverride);
				}
				catch(NumberFormatException ne) 
				{
					pegOffSet = -1;
				}      
				if (pegOffSet <= 0 || pegOffSet > 20)
				{
					throw new OrderException("Invalid Peg Offset Override '" + query.pegOffsetOverride + "'");
				}	
			}			
		}
		// order types taking threshold and slice-to-market options
		else if(502 == orderTypeId 
			|| 506 == orderTypeId)
		{
			try
			{
				// The threshold type must equal one of the tag's display values, ignoring case; a
				// threshold value is then required, but only its presence is checked.
				AlgoTag algoTag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID());

				if(!isNull(query.wqThresholdType) 				
					&& !checkValidThresholdType(algoTag, query.wqThresholdType)) 
				{ 
					throw new OrderException("Invalid Threshold Type  '" + query.wqThresholdType + "'");
				}

				if(!isNull(query.wqThresholdType) 				
					&& isNull(query.wqThresholdValue)) 
				{ 
					throw new OrderException("Threshold Value is required if you specify Threshold Type  '" + 
						query.wqThresholdValue + "'");
				}

				algoTag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());

				if(!isNull(query.convertSliceToMarketOption) 				
					&& !checkValidConvertSliceToMarket(algoTag, query.convertSliceToMarketOption)) 
				{ 
					throw new OrderException("Invalid Convert Slice To Market Option  '" + query.convertSliceToMarketOption + "'");
				}

				if(!isNull(query.convertSliceToMarketOption)) 
				{ 
					// Replaces the display value with its wire value, so the USER comparison below
					// and the tag value sent later both use the wire form.
					query.convertSliceToMarketOption = getWireValue(algoTag, query.convertSliceToMarketOption);
				}

				// With USER, a slice time must be given and must pass checkSliceTimeToMarket;
				// other options leave it unchecked.
				if ("USER".equals(query.convertSliceToMarketOption) 
					&& (isNull(strSliceTimeToMarket) || !checkSliceTimeToMarket(sliceTimeToMarket, strSliceTimeToMarket)))
				{
					throw new OrderException("Invalid Slice Time to Market  '" + strSliceTimeToMarket + "'");
				}			     
			}
			catch (AlgoException ae)
			{
				// Any AlgoException raised while reading the tags is reported as an invalid order
				// type, and its own message is dropped.
				throw new OrderException("Invalid Order Type");	
			}		
		}
		// order types taking a slice time to market
		else if((503 == orderTypeId 
			|| 507 == orderTypeId)
			&& !isNull(strSliceTimeToMarket) 
			&& !checkSliceTimeToMarket(sliceTimeToMarket, strSliceTimeToMarket))
		{
			// For 503 and 507 a blank slice time is allowed, but a given one must pass
			// checkSliceTimeToMarket.
			throw new OrderException("Invalid Slice Time to Market  '" + strSliceTimeToMarket + "'");
		}     
		}

	/**
	 * Refuses a value only when it both fails the pattern and has a total outside 1 to 300, so a
	 * value matching the pattern passes whatever its total.
	 */
	private boolean checkSliceTimeToMarket(int sliceTimeToMarket, String strSliceTimeToMarket)
	{
		if( !strSliceTimeToMarket.matches(REGEXP_SLICE_TIME_TO_MARKET) 
			&& (sliceTimeToMarket < 1 || sliceTimeToMarket > 300))
		{
			return false;
		}
		return true; 
	}

	/**
	 * True when the text equals one of the tag's display values, ignoring case; the first match
	 * ends the scan.
	 */
	private boolean checkValidThresholdType(AlgoTag algoTag, String wqThresholdType)
	{
		boolean isValidThresholdType=false;

		for (AlgoOption option : algoTag.getPossibleValues())
		{
			if (wqThresholdType.equalsIgnoreCase(option.getDisplayValue()))
			{
				isValidThresholdType=true;
				break;
			}
		}		

		return isValidThresholdType;
	}	

	/**
	 * Same display-value match as checkValidThresholdType, applied to the convert slice option.
	 */
	private boolean checkValidConvertSliceToMarket(AlgoTag algoTag, String convertSliceToMarket)
	{
		boolean isValidThresholdType=false;

		for (AlgoOption option : algoTag.getPossibleValues())
		{
			if (convertSliceToMarket.equalsIgnoreCase(option.getDisplayValue()))
			{
				isValidThresholdType=true;
				break;
			}
		}		

		return isValidThresholdType;
	}

	/**
	 * Returns the wire value of the first option whose display value matches, ignoring case, or an
	 * empty string when none does.
	 */
	private String getWireValue(AlgoTag algoTag, String displayValue)
	{
		String wireValue="";

		for (AlgoOption option : algoTag.getPossibleValues())
		{
			if (displayValue.equalsIgnoreCase(option.getDisplayValue()))
			{
				wireValue = option.getWireValue();
				break;
			}
		}		

		return wireValue;
	}

	/**
	 * Treats null, empty and whitespace-only text alike as absent.
	 */
	private boolean isNull(String value)
	{
		if(value==null || value.trim().length()==0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Non-algo types are left untouched. For FIX algo types it adds volume, start and end times,
	 * then the type-specific tags. Parse and algo failures become OrderExceptions with fixed
	 * messages.
	 */
	private void populateAlgoOrderValues(OrderEntryQuery query, Tradable t, OrderType ot, OrderSpecification os) throws OrderException
	{
		try
		{
			if (ot.isFixAlgo())
			{

				int orderTypeId = ot.getOrderTypeId();

				AlgoTag tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.VOLUME.tagID());

				// Volume is sent as the raw lots text, which getOrderSpecification has already
				// parsed as a positive whole number.
				os.addAlgoValue(tag.createValue(query.lots,t));

				tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.START_TIME.tagID());

				String startTime, endTime;
				// Input in dd/MM/yyyy HH:mm:ss form is rewritten as yyyyMMdd-HH:mm:ss; text that
				// does not parse raises ParseException, which is reported below as a format error.
				synchronized (formatReceived)
				{
					startTime = formatToSend.format(formatReceived.parse(query.startDateTime));

					endTime = formatToSend.format(formatReceived.parse(query.endDateTime));
				}

				os.addAlgoValue(tag.createValue(startTime, t));

				tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.END_TIME.tagID());

				os.addAlgoValue(tag.createValue(endTime, t));

				if(501 == orderTypeId 
					|| 505 == orderTypeId)
				{

					if(!isNull(query.pegOffsetOverride))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID());

						os.addAlgoValue(tag.createValue(query.pegOffsetOverride, t));
					}
				}
				else if(503 == orderTypeId 
					|| 507 == orderTypeId)
				{
					if(!isNull(query.sliceTimeToMarket))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID());

						os.addAlgoValue(tag.createValue(query.sliceTimeToMarket, t));
					}
				}
				else if(502 == orderTypeId 
					|| 506 == orderTypeId)
				{
					if(!isNull(query.wqThresholdType))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID());

						// The threshold type is sent in the display form it arrived in, while the
						// convert option was swapped for its wire value during validation.
						os.addAlgoValue(tag.createValue(query.wqThresholdType, t));
					}

					if(!isNull(query.wqThresholdValue))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID());

						os.addAlgoValue(tag.createValue(query.wqThresholdValue, t));
					}

					if(!isNull(query.convertSliceToMarketOption))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());

						os.addAlgoValue(tag.createValue(query.convertSliceToMarketOption, t));
					}

					if(!isNull(query.sliceTimeToMarket))
					{
						tag = getAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID());

						os.addAlgoValue(tag.createValue(query.sliceTimeToMarket, t));
					}
				}
			}
		}
		catch(ParseException ex)
		{
			throw new OrderException("Invalid Start date time / End date time format");

		} catch (AlgoException e) {
			throw new OrderException("Algo order tags exception'");
		}
	}

	/**
	 * Returns the first tag whose tag string matches, ignoring case, or null when the list is null
	 * or has no match.
	 */
	private AlgoTag getAlgoTag(List<AlgoTag> lstAlgoTag, String tag)
{
	if(lstAlgoTag!=null)	
	{
		for (AlgoTag algoTag : lstAlgoTag) {
			if(algoTag.getTag().equalsIgnoreCase(tag)){
				return algoTag;
			}
		}       
	}
	return null;
}
}

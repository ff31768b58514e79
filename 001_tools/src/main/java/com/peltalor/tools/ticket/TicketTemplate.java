/*
 * Holds a named set of trade ticket presets (lots, price, tradable, ticket mode, account, order
 * type, reference and FIX algo parameters) and copies them onto a TradeTicketModel through apply.
 * Templates live in a static registry: createTemplate adds each one to a name map and a shared
 * list model, getTemplate looks one up, and remove also takes out the matching toolbar tool and
 * its hotkey. saveState and loadState write the set fields to a Preferences node and read them
 * back, resolving tradable and account codes through the session's RefDataManager. Algo values are
 * applied only when the order type resolves, against the model's selected tradable, to a FIX algo
 * type.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoDateValue;
import com.peltalor.api.AlgoEnumValue;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoTag.AlgoOption;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Exchange;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.util.OrderedListModel;
import com.peltalor.util.PreferenceConfigurable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class TicketTemplate implements PreferenceConfigurable {

	/**
	 * Sentinel for an unset int field. Lots and order type count as set only when above zero,
	 * while the algo ints count as set from zero upward, so a threshold value of 0 is still
	 * applied and saved.
	 */
	private static final int NOT_SET = -1;
	private int lots = NOT_SET;
	private Price price = null;
	private Tradable tradable = null;
	private String name;
	/**
	 * Keyed by template name; creating a second template with the same name replaces the earlier
	 * map entry.
	 */
	private static Map<String, TicketTemplate> templateMap = new HashMap<String, TicketTemplate>();
	private OrderHandler.TicketMode ticketMode = TicketMode.BUY_OR_SELL;
	/**
	 * Shared by all templates and handed out through getTemplateListModel as a read-only ListModel
	 * view.
	 */
	private static OrderedListModel templateListModel = new OrderedListModel();
	private static Logger logger = Logger.getLogger(TicketTemplate.class);

	private TraderAccount account;
	private int orderType = NOT_SET;
	private String reference;
	private Date startDate;
	private Date startTime;
	private Date endDate;
	private Date endTime;
	private String thresholdType;
	private int thresholdValue = NOT_SET;
	private String sliceToMarketOption;
	private int sliceTimeToMarket = NOT_SET;
	private int pegOffsetOverride = NOT_SET;

	/**
	 * Private so that every instance comes from createTemplate and is therefore registered.
	 */
	private TicketTemplate(String name){
		this.name = name;
	}

	/**
	 * Fields left unset are skipped, so the model keeps its current values for them; the ticket
	 * mode is the exception and is always written.
	 */
	void apply(TradeTicketModel model){
		OrderType ot = null;
		model.setTicketMode(getTicketMode());
		if (tradable != null)
			model.setSelectedTradable(tradable);
		if (lots > 0 )
			model.setLots(lots);
		if (price != null)
			model.setPrice(0, price);
		// The order type id is resolved against the exchange of the model's selected tradable,
		// which is why the tradable is set first; without a template tradable, the one already
		// selected on the model decides.
		if (orderType > 0 ){
			ot = getOrderType(model, orderType);
			
			if ( ot != null)
				model.setOrderType(ot);
		}
		if (account !=null)
			model.setSelectedAccount(account);
		if (reference != null)
			model.setReference(reference);
		
		// Algo settings are ignored unless an order type resolved and it is a FIX algo type.
		if ( ot != null && OrderType.isFixAlgo(ot.getOrderTypeId()) ){
			try {
				// Date and time combine: the date supplies the day and the time supplies hour,
				// minute and second. With only a time, the day comes from the current clock; with
				// only a date, its own time of day stays. Milliseconds come from the date, or from
				// now.
				if ( (startDate != null) || (startTime != null)  ){
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.START_TIME.tagID());					
					Calendar calendar = Calendar.getInstance();
					if (startDate!=null)
						calendar.setTimeInMillis(startDate.getTime());

					if (startTime!=null){
						Calendar detailCalendar = Calendar.getInstance();
						detailCalendar.setTimeInMillis(startTime.getTime());
						calendar.set(Calendar.HOUR_OF_DAY, detailCalendar.get(Calendar.HOUR_OF_DAY));
						calendar.set(Calendar.MINUTE, detailCalendar.get(Calendar.MINUTE));
						calendar.set(Calendar.SECOND, detailCalendar.get(Calendar.SECOND));
					}
					model.setAlgoValue(new AlgoDateValue(tag, calendar.getTime()));

				}
				// Same date and time merge as for the start tag, written to the end time tag.
				if ( (endDate != null) || (endTime != null)  ){
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.END_TIME.tagID());
					Calendar calendar = Calendar.getInstance();					
					if (endDate!=null)
						calendar.setTimeInMillis(endDate.getTime());

					if (endTime!=null){
						Calendar detailCalendar = Calendar.getInstance();
						detailCalendar.setTimeInMillis(endTime.getTime());
						calendar.set(Calendar.HOUR_OF_DAY, detailCalendar.get(Calendar.HOUR_OF_DAY));
						calendar.set(Calendar.MINUTE, detailCalendar.get(Calendar.MINUTE));
						calendar.set(Calendar.SECOND, detailCalendar.get(Calendar.SECOND));
					}
					model.setAlgoValue(new AlgoDateValue(tag, calendar.getTime()));
				}
				// The stored string is matched against the tag's option display values; with no
				// match getEnumValue returns null and that null is passed to the model.
				if (sliceToMarketOption != null) {
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());
					AlgoEnumValue enumValue = getEnumValue(tag, sliceToMarketOption);
					model.setAlgoValue(enumValue);
				}
				// Checked with >= 0, so a stored zero is applied while NOT_SET is skipped.
				if (sliceTimeToMarket >= 0) {
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID());
					model.setAlgoValue(new AlgoValue(tag, sliceTimeToMarket));
				}
				if (thresholdType != null) {
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID());
					AlgoEnumValue enumValue = getEnumValue(tag, thresholdType);
					model.setAlgoValue(enumValue);
				}
				if (thresholdValue >= 0) {
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID());
					model.setAlgoValue(new AlgoValue(tag, thresholdValue));
				}
				if (pegOffsetOverride >= 0) {
					AlgoTag tag = FixAlgoUtil.giveAlgoTag(ot.getAlgoTags(), FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID());
					model.setAlgoValue(new AlgoValue(tag, pegOffsetOverride));
				}
			}
			catch (Exception e){
				logger.error("Error at validating Fix Algo fields");
			}
		}
	}

	/**
	 * Registers the new template in both the map and the list model before returning it.
	 */
	public static TicketTemplate createTemplate(String name){
		TicketTemplate template = new TicketTemplate(name);
		templateMap.put(name, template);
		templateListModel.add(template);
		return template;
	}

	public static TicketTemplate getTemplate(String name){
		return templateMap.get(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Captures only lots, tradable, the first price and ticket mode; account, order type,
	 * reference and algo fields keep their previous values.
	 */
	public void setValues(TradeTicketModel tradeTicketModel) {
		setLots(tradeTicketModel.getLots());
		setTradable(tradeTicketModel.getSelectedTradable());
		setPrice(tradeTicketModel.getPrice(0));
		setTicketMode(tradeTicketModel.getTicketMode());
	}

	public TicketMode getTicketMode() {
		return ticketMode;
	}

	public void setTicketMode(TicketMode ticketMode) {
		this.ticketMode = ticketMode;
	}

	public static ListModel getTemplateListModel(){
		return templateListModel;
	}

	/**
	 * The name is what the template shows as its string form, for example in the list model.
	 */
	public String toString(){
		return name;
	}

	public int getLots() {
		return lots;
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public void setAccount(TraderAccount account){
		this.account = account;
	}

	public void setOrderType(int orderTypeId) {
		orderType = orderTypeId;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setThresholdType(String thresholdType) {
		this.thresholdType = thresholdType;
	}

	public void setThresholdValue(int thresholdValue) {
		this.thresholdValue = thresholdValue;
	}

	public void setSliceToMarketOption(String sliceToMarketOption) {
		this.sliceToMarketOption = sliceToMarketOption;
	}

	public void setSliceTimeToMarket(int sliceTimeToMarket) {
		this.sliceTimeToMarket = sliceTimeToMarket;
	}

	public void setPegOffsetOverride(int pegOffsetOverride) {
		this.pegOffsetOverride = pegOffsetOverride;
	}

	/**
	 * Only fields that are set are written, so absent keys make loadState fall back to its
	 * defaults.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		if(lots>0){
			node.putInt("lots", lots);
		}
		if(orderType>0){
			node.putInt("ordertype", orderType);
		}
		if (tradable!=null){
			node.put("tradable",tradable.getCode());
			// The price is stored as text in the tradable's price format, so it is saved only
			// together with a tradable.
			if (price!=null){
				node.put("price",tradable.getPriceFormat().format(price));
			}
		}
		if (account != null){
			node.put("account", account.getName());
		}
		// An empty reference is not stored, so it loads back as null.
		if (reference!=null && !reference.isEmpty() ){
			node.put("reference", reference);
		}
		if (ticketMode!=null){
			node.put("mode", ticketMode.toString());
		}
		if (startDate!=null){
			node.putLong("startDate", startDate.getTime());
		}
		if (startTime!=null){
			node.putLong("startTime", startTime.getTime());
		}
		if (endDate!=null){
			node.putLong("endDate", endDate.getTime());
		}
		if (endTime!=null){
			node.putLong("endTime", endTime.getTime());
		}
		if (sliceTimeToMarket>=0){
			node.putInt("sliceTimeToMarket", sliceTimeToMarket);
		}
		if (sliceToMarketOption!=null){
			node.put("sliceToMarketOption", sliceToMarketOption);
		}
		if (thresholdValue>=0){
			node.putInt("thresholdValue", thresholdValue);
		}
		if (thresholdType!=null){
			node.put("thresholdType", thresholdType);
		}
		if (pegOffsetOverride>=0){
			node.putInt("pegOffsetOverride", pegOffsetOverride);
		}
	}

	/**
	 * Tradable, price and account are assigned only when their keys exist and resolve, so
	 * otherwise they keep their current values; the other fields are overwritten with stored
	 * values or their defaults.
	 */
	public void loadState(Preferences node) throws BackingStoreException {		
		RefDataManager rfMgr = SessionContext.getSessionContext().getSession().getRefDataManager();
		lots = node.getInt("lots", NOT_SET);
		// The default here is the current order type rather than NOT_SET, so a missing key leaves
		// the field unchanged.
		orderType  = node.getInt("ordertype", orderType);
		String tradableCode = node.get("tradable", null);
		if (tradableCode!=null){
			tradable = rfMgr.getTradableFromCode(tradableCode);
			if (tradable != null){
				String priceString = node.get("price", null);
				if (priceString!=null){
					// The price is parsed with the resolved tradable's own format, mirroring how
					// saveState formatted it.
					price = tradable.getPriceFormat().getPriceFor(priceString);
				}
			}
		}
		String accountName = node.get("account", null);
		if (accountName !=null){
			account = rfMgr.getTraderAccount(accountName);
		}
		reference = node.get("reference", null);
		// valueOf throws IllegalArgumentException if the stored text is not a TicketMode constant
		// name.
		ticketMode = TicketMode.valueOf(node.get("mode", "BUY_OR_SELL"));
		long date = node.getLong("startDate", -1);
		long time = node.getLong("startTime", -1);
		// -1 marks an absent key, so a stored timestamp of exactly -1 also loads as null.
		if ( date == -1 ){
			startDate = null;
		}
		else{
			startDate = new Date(date);
		}

		if ( time == -1 ){
			startTime = null;
		}
		else{
			startTime = new Date(time);
		}
		date = node.getLong("endDate", -1);
		time = node.getLong("endTime", -1);
		if ( date == -1 ){
			endDate = null;
		}
		else{
			endDate = new Date(date);
		}
		if ( time == -1 ){
			endTime = null;
		}
		else{
			endTime = new Date(time);
		}
		// Missing algo keys reset these fields to -1 or null, which apply and saveState treat as
		// unset.
		sliceTimeToMarket = node.getInt("sliceTimeToMarket", -1);
		sliceToMarketOption = node.get("sliceToMarketOption", null);
		thresholdValue = node.getInt("thresholdValue", -1);
		thresholdType = node.get("thresholdType", null);
		pegOffsetOverride = node.getInt("pegOffsetOverride", -1);
	}

	/**
	 * The toolbar tool is looked up by the template's name and cast to TradingTool. Its hotkey is
	 * released only when such a tool was found, after which the template leaves both the list
	 * model and the map.
	 */
	public static void remove(TicketTemplate t){
		ToolBarModel toolModel = ToolBarModel.getInstance();
		TradingTool tool = (TradingTool) toolModel.getTool(t.getName());
		if (tool != null)
			toolModel.removeElement(tool);
		templateListModel.removeElement(t);
		templateMap.remove(t.getName());
		if (tool != null)
			GlobalHotkeyManager.getInstance().remove(tool.getShortcutKey());
}
	
	/**
	 * Looks up the OrderType for the given order type ID on the exchange of the model's selected tradable.
	 * @param orderTypeId requested order type
	 * @return the OrderType of that exchange, or null if there is no tradable, exchange or matching type.
	 */
	private OrderType getOrderType(TradeTicketModel model, int orderTypeId) {
		Tradable t = model.getSelectedTradable();
		OrderType orderType = null;
		if (t != null) {
			Exchange exchange = t.getExchange();
			if (exchange != null) {
				orderType = exchange.getOrderType(orderTypeId);
			}
		}
		return orderType;
	}
	
	/**
	 * Every option is checked and the last one whose display value equals the given text wins;
	 * with no match the result is null. The comparison is case-sensitive.
	 */
	private AlgoEnumValue getEnumValue(AlgoTag tag, String value) {
		AlgoEnumValue enumValue = null;
		for (AlgoOption option : tag.getPossibleValues()) {
			if (option.getDisplayValue().equals(value)) {
				enumValue = new AlgoEnumValue(tag, option);
			}
		}
		return enumValue;
	}
	
}

/*
 * Supplies the cell values for the hot-quotes table of tradables, one row per tradable plus
 * optional drilled-down depth rows. Each column has an int index constant and a ColumnInfo entry
 * built once at class load in the same order, and getValueAt picks a column's value by that index
 * from the row's Tradable. The values come from numbered price keys, counterparty orders,
 * block-trade volumes, the market status or the last trade time. The branding flag read through
 * Branding.isTradingProStyleEnabled() fixes both the leading name columns and every later index,
 * so every place that reads it must agree. Aggregated order depth reads depth prices by key, while
 * non-aggregated depth reads individual counterparty orders and may blank whole rows through
 * canDisplayNonaggregate.
 */
package com.peltalor.tools.hotquotes.model;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.hotquotes.tradeinitiators.HQHitTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQTakeTradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Abstract base whose column layout and value lookup are shared by every instance through the
 * static COLUMN_INFO array.
 */
public abstract class
		DefaultTradableTableModel
		extends
		AbstractContractTableModel
{
	/**
	 * EXCHANGE to MATURITY are only meaningful in the branded layout; in the plain layout 1, 2 and
	 * 3 are BID_PRICE, ACCUM_BID_VOLUME and BID_VOLUME, so these constants may only be tested
	 * inside a branding check.
	 */
	public static final int EXCHANGE = 0;
	public static final int INSTRUMENT = 1;
	public static final int INSTRUMENT_TYPE = 2;
	public static final int MATURITY = 3;
	/**
	 * Index of the last name column, which shifts every later index: branded gives 3, so BID_PRICE
	 * is 4 after the four name columns 0 to 3; plain gives 0, so BID_PRICE is 1 after the single
	 * TradableName column.
	 */
	public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? 3 : 0;
	/**
	 * Each index below is the previous one plus one, so this chain must follow the exact order of
	 * the list.add calls in buildColumnInfos; INDICATIVE_PRICE ends at TRADABLE_NAME + 51, that is
	 * 54 branded or 51 plain.
	 */
	public static final int BID_PRICE = TRADABLE_NAME + 1;
	public static final int ACCUM_BID_VOLUME = BID_PRICE + 1;
	public static final int BID_VOLUME = ACCUM_BID_VOLUME + 1;
	public static final int OFFER_PRICE = BID_VOLUME + 1;
	public static final int OFFER_VOLUME = OFFER_PRICE + 1;
	public static final int ACCUM_OFFER_VOLUME = OFFER_VOLUME + 1;
	public static final int LAST_TRADED_PRICE = ACCUM_OFFER_VOLUME + 1;
	public static final int LAST_TRADED_VOLUME = LAST_TRADED_PRICE + 1;
	public static final int LOW_PRICE = LAST_TRADED_VOLUME + 1;
	public static final int HIGH_PRICE = LOW_PRICE + 1;
	public static final int OPENING_PRICE = HIGH_PRICE + 1;
	public static final int CLOSING_PRICE = OPENING_PRICE + 1;
	public static final int TOTAL_TRADED_VOLUME = CLOSING_PRICE + 1;
	public static final int CHANGE_ON_DAY = TOTAL_TRADED_VOLUME + 1;
	public static final int STATUS = CHANGE_ON_DAY + 1;
	public static final int OUTRIGHT_BID_PRICE = STATUS + 1;
	public static final int OUTRIGHT_BID_VOLUME = OUTRIGHT_BID_PRICE + 1;
	public static final int OUTRIGHT_OFFER_PRICE = OUTRIGHT_BID_VOLUME + 1;
	public static final int OUTRIGHT_OFFER_VOLUME = OUTRIGHT_OFFER_PRICE + 1;
	public static final int ORDER_STATE = OUTRIGHT_OFFER_VOLUME + 1;
	public static final int NET_POSITION = ORDER_STATE + 1;
	public static final int INDICATIVE_BID_PRICE = NET_POSITION + 1;
	public static final int INDICATIVE_BID_VOLUME = INDICATIVE_BID_PRICE + 1;
	public static final int INDICATIVE_OFFER_PRICE = INDICATIVE_BID_VOLUME + 1;
	public static final int INDICATIVE_OFFER_VOLUME = INDICATIVE_OFFER_PRICE + 1;
	public static final int TODAYS_SETTLEMENT_PRICE = INDICATIVE_OFFER_VOLUME + 1;
	public static final int YESTERDAYS_SETTLEMENT_PRICE = TODAYS_SETTLEMENT_PRICE + 1;
	public static final int HIT = YESTERDAYS_SETTLEMENT_PRICE + 1;
	public static final int TAKE = HIT + 1;
	public static final int WORKING_BUY_ORDERS = TAKE + 1;
	public static final int WORKING_SELL_ORDERS = WORKING_BUY_ORDERS + 1;
	public static final int EFP = WORKING_SELL_ORDERS + 1;
	public static final int EFS = EFP + 1;
	public static final int BLOCK_VOLUME = EFS + 1;
	public static final int IMPLIED_BID_PRICE = BLOCK_VOLUME + 1;
	public static final int IMPLIED_BID_VOLUME = IMPLIED_BID_PRICE + 1;
	public static final int IMPLIED_OFFER_PRICE = IMPLIED_BID_VOLUME + 1;
	public static final int IMPLIED_OFFER_VOLUME = IMPLIED_OFFER_PRICE + 1;
	public static final int CHANGE_LAST_MINUS_CLOSE = IMPLIED_OFFER_VOLUME + 1;
	public static final int REFERENCE_PRICE = CHANGE_LAST_MINUS_CLOSE + 1;
	public static final int OPEN_INTEREST = REFERENCE_PRICE + 1;

	/**
	 * The session and day weighted-average indices continue the same chain; the spelling of
	 * SESSION_WEIGTED_AVG_PRICE is part of its public name.
	 */
	public static final int SESSION_WEIGTED_AVG_PRICE = OPEN_INTEREST + 1;
	public static final int PREV_SESSION_WEIGHTED_AVG_PRICE = SESSION_WEIGTED_AVG_PRICE + 1;
	public static final int DAY_WEIGHTED_AVG_PRICE = PREV_SESSION_WEIGHTED_AVG_PRICE + 1;
	public static final int PREV_DAY_WEIGHTED_AVG_PRICE = DAY_WEIGHTED_AVG_PRICE + 1;
	public static final int OPEN_FIXING_PRICE = PREV_DAY_WEIGHTED_AVG_PRICE + 1;
	public static final int LAST_TRADED_TIME = OPEN_FIXING_PRICE + 1;
	public static final int CHANGE_ON_DAY_PERCENTAGE = LAST_TRADED_TIME + 1;
	public static final int BID_FIRM_ID = CHANGE_ON_DAY_PERCENTAGE + 1;
	public static final int OFFER_FIRM_ID = BID_FIRM_ID + 1;
	public static final int INDICATIVE_PRICE = OFFER_FIRM_ID + 1;

	/**
	 * The two firm-ID column names are public constants that buildColumnInfos also uses, so the
	 * names are written in one place only.
	 */
	public static final String OFFER_FIRM_ID_COLUMN_NAME = "OfferFirmID";
	public static final String BID_FIRM_ID_COLUMN_NAME = "BidFirmID";

	/**
	 * Builds the column descriptors in index order: the name columns chosen by the branding flag,
	 * then 51 shared columns. Inserting, removing or reordering an entry means changing the index
	 * chain above to match.
	 */
	private static ColumnInfo<TradeInitiator>[] buildColumnInfos()
	{
		List<ColumnInfo<TradeInitiator>> list = new ArrayList<ColumnInfo<TradeInitiator>>();

		// Reads the same flag as TRADABLE_NAME, so the list length agrees with the indices: 4 + 51
		// = 55 columns branded, 1 + 51 = 52 plain.
		if (Branding.isTradingProStyleEnabled())
		{
			list.add(new ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
			list.add(new ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
			list.add(new ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
			list.add(new ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));

		}
		else
		{
			list.add(new ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
		}
		// The bid and offer price and volume columns carry a left-click and a right-click trade
		// initiator, so clicks on those cells can start orders; most other columns pass null for
		// both.
		list.add(new ColumnInfo<TradeInitiator>("BidPrice", Price.class, HQLeftClickBidPriceTradeInitiator.INSTANCE,
				HQRightClickBidPriceTradeInitiator.INSTANCE, 1));
		list.add(new ColumnInfo<TradeInitiator>("AccumBidVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("BidVolume", Price.class, HQLeftClickBidVolumeTradeInitiator.INSTANCE,
				HQRightClickBidVolumeTradeInitiator.INSTANCE));
		list.add(new ColumnInfo<TradeInitiator>("OfferPrice", Price.class, HQLeftClickOfferPriceTradeInitiator.INSTANCE,
				HQRightClickOfferPriceTradeInitiator.INSTANCE, 1));
		list.add(new ColumnInfo<TradeInitiator>("OfferVolume", Price.class,
				HQLeftClickOfferVolumeTradeInitiator.INSTANCE, HQRightClickOfferVolumeTradeInitiator.INSTANCE));
		list.add(new ColumnInfo<TradeInitiator>("AccumOfferVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("LastTradedPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("LastTradedVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("LowPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("HighPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OpeningPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ClosingPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("TotalTradedVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ChangeOnDay", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("Status", String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OutrightBidPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OutrightBidVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OutrightOfferPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OutrightOfferVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OrderState", String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("Net", String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("IndicativeBidPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("IndicativeBidVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("IndicativeOfferPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("IndicativeOfferVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("TodaysSettlementPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("YesterdaysSettlementPrice", Price.class, null, null));
		// Hit and Take have only a left-click initiator, and the right-click slot is null.
		list.add(new ColumnInfo<TradeInitiator>("Hit", Price.class, HQHitTradeInitiator.INSTANCE, null));
		list.add(new ColumnInfo<TradeInitiator>("Take", Price.class, HQTakeTradeInitiator.INSTANCE, null));
		list.add(new ColumnInfo<TradeInitiator>("WorkingBuyOrders", Order.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("WorkingSellOrders", Order.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("EFP", Object.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("EFS", Object.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("BlockVolume", Object.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ImpliedBidPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ImplieBidVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ImplieOfferPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ImplieOfferVolume", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ChangeClosing", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ReferencePrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OpenInterest", String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("SessionWAP", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("PrevSessionWAP", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("DayWAP", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("PrevDayWAP", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("OpenFixingPrice", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("LastTradedTime", String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("ChangePercentage", Price.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>(DefaultTradableTableModel.BID_FIRM_ID_COLUMN_NAME, String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>(DefaultTradableTableModel.OFFER_FIRM_ID_COLUMN_NAME, String.class, null, null));
		list.add(new ColumnInfo<TradeInitiator>("IndicativePrice", String.class, null, null));

		// Copies into a raw ColumnInfo array because a generic array cannot be created directly;
		// its length is 55 or 52 depending on branding.
		return list.toArray(new ColumnInfo[list.size()]);
	}


	/**
	 * Hands the row source and the shared static column layout to the base table model.
	 */
	public DefaultTradableTableModel(
			final ListModel listModel)
	{
		// COLUMN_INFO is assigned during class initialisation, which finishes before any
		// constructor runs, so it is never null here.
		super(listModel, DefaultTradableTableModel.COLUMN_INFO);
	}

	/**
	 * Maps a row and a column index to a cell value for the renderer, returning null whenever the
	 * value is absent or cannot be shown.
	 */
	@Override
	public Object getValueAt(
			final int row,
			final int column)
	{
		// The implied-price setting, depth mode and drilldown index are read once per call, and
		// every branch below uses them.
		final boolean impliedPrices = this.getImpliedPrices();
		final boolean aggregatedOrderDepth = this.isAggregatedOrderDepth();
		final int drilldownIndex = this.getDrilldownIndex(row);

		final Tradable tradable = this.getTradable(row);

		// A null tradable, or a tradable whose values canDisplayNonaggregate refuses, falls
		// straight to the final null, blanking the whole row including its name.
		if ((tradable != null) && this.canDisplayNonaggregate(tradable))
		{
			// The branding check must come first because in the plain layout INSTRUMENT and
			// MATURITY share their values with BID_PRICE and BID_VOLUME; branded column 3 is
			// MATURITY even though TRADABLE_NAME is also 3.
			if (Branding.isTradingProStyleEnabled())
			{
				if (column == EXCHANGE)
				{
					// The branded name columns replace a missing exchange, commodity or short name
					// with an empty string rather than null.
					return (tradable.getExchange() != null ? tradable.getExchange().getFullDisplayName() : "");
				}
				else if (column == INSTRUMENT)
				{
					return (tradable.getCommodity() != null ? tradable.getCommodity().getShortDisplayName() : "");
				}
				else if (column == INSTRUMENT_TYPE)
				{
					return this.getGenericTypeDescription(tradable);
				}
				else if (column == MATURITY)
				{
					return (tradable.getShortDisplayName() != null ? tradable.getShortDisplayName() : "");
				}
			}
			else if (column == TRADABLE_NAME)
			{
				// Plain layout puts the full display name in column 0; branded columns outside 0
				// to 3 fall on to the checks below.
				return tradable.getFullDisplayName();
			}
			// BID_PRICE, BID_VOLUME and HIT all receive the same object.
			if ((column == DefaultTradableTableModel.BID_PRICE)
					|| (column == DefaultTradableTableModel.BID_VOLUME)
					|| (column == DefaultTradableTableModel.HIT))
			{
				// In aggregated mode a top row reads bid price key 0, and drilled row n reads key
				// 30 + n, e.g. the third depth row (index 2) reads key 32.
				if (aggregatedOrderDepth)
				{
					if (!this.isDrilledDown(row))
					{
						return tradable.getPrice(0, impliedPrices);
					}
					else
					{
						return tradable.getPrice(
								30 + drilldownIndex,
								impliedPrices);
					}
				}
				else
				{
					// In non-aggregated mode the cell holds the buy-side counterparty order at the
					// drilldown index instead of a Price.
					return tradable.getCounterpartyOrder(
							BuySell.BUY,
							drilldownIndex);
				}
			}
			else if (column == DefaultTradableTableModel.ACCUM_BID_VOLUME)
			{
				// Builds the prices from the top bid depth key down to this row, keys 30 to 30 +
				// drilldownIndex; for index 2 that is keys 30, 31 and 32. This runs in both depth
				// modes.
				final Price[] depthSegments = new Price[drilldownIndex + 1];

				for (int i = 0; i <= drilldownIndex; i++)
				{
					depthSegments[i] = tradable.getPrice(
							30 + i,
							impliedPrices);
				}

				return depthSegments;
			}
			else if (column == DefaultTradableTableModel.BID_FIRM_ID)
			{
				// Firm IDs exist only for individual counterparty orders, so aggregated mode
				// returns null.
				if (!aggregatedOrderDepth)
				{
					return this.getCounterpartyFirmID(
							tradable,
							drilldownIndex,
							BuySell.BUY);
				}
				else
				{
					return null;
				}
			}
			else if ((column == DefaultTradableTableModel.OFFER_PRICE)
					|| (column == DefaultTradableTableModel.OFFER_VOLUME)
					|| (column == DefaultTradableTableModel.TAKE))
			{
				// Offer side mirrors the bid side, using key 1 for the top row and key 50 + n for
				// drilled rows, and TAKE shares the offer value.
				if (aggregatedOrderDepth)
				{
					if (!this.isDrilledDown(row))
					{
						return tradable.getPrice(1, impliedPrices);
					}
					else
					{
						return tradable.getPrice(
								50 + drilldownIndex,
								impliedPrices);
					}
				}
				else
				{
					return tradable.getCounterpartyOrder(
							BuySell.SELL,
							drilldownIndex);
				}
			}
			else if (column == DefaultTradableTableModel.ACCUM_OFFER_VOLUME)
			{
				// Cumulative offer depth uses keys 50 to 50 + drilldownIndex, e.g. index 1 gives
				// keys 50 and 51.
				final Price[] depthSegments = new Price[drilldownIndex + 1];

				for (int i = 0; i <= drilldownIndex; i++)
				{
					depthSegments[i] = tradable.getPrice(
							50 + i,
							impliedPrices);
				}

				return depthSegments;
			}
			else if (column == DefaultTradableTableModel.OFFER_FIRM_ID)
			{
				if (!aggregatedOrderDepth)
				{
					return this.getCounterpartyFirmID(
							tradable,
							drilldownIndex,
							BuySell.SELL);
				}
				else
				{
					return null;
				}
			}
			else if ((column == DefaultTradableTableModel.LAST_TRADED_PRICE)
					// TODO: clarify this assumption regarding Last traded price
					|| (column == DefaultTradableTableModel.LAST_TRADED_VOLUME))
			{
				// The price and volume columns both receive the same Price object read from key 5.
				return tradable.getPrice(
						5,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.LOW_PRICE)
			{
				return tradable.getPrice(
						27,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.HIGH_PRICE)
			{
				return tradable.getPrice(
						26,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.OPENING_PRICE)
			{
				return tradable.getPrice(
						28,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.CLOSING_PRICE)
			{
				return tradable.getPrice(
						29,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.TOTAL_TRADED_VOLUME)
			{
				return tradable.getPrice(
						25,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.CHANGE_ON_DAY)
			{
				// Both operands must be present; the difference is key 5, which honours the
				// implied setting, minus key 77, which is read through the one-argument getPrice.
				final Price lastPrice = tradable.getPrice(
						5,
						impliedPrices);
				final Price ydsp = tradable.getPrice(77);

				if ((lastPrice != null) && (ydsp != null))
				{
					// The raw difference goes back through the tradable's price format, e.g. 101.5
					// - 100.0 yields the format's Price for 1.5.
					return tradable.getPriceFormat().getPriceFor(lastPrice.getPrice() - ydsp.getPrice());
				}
				else
				{
					return null;
				}
			}
			else if (column == DefaultTradableTableModel.CHANGE_ON_DAY_PERCENTAGE)
			{
				// Returned as a Double fraction, not a formatted Price.
				return DefaultTradableTableModel.getChangeOnDayPercentage(tradable);
			}
			else if (column == DefaultTradableTableModel.STATUS)
			{
				return tradable.getMarketStatus();
			}
			else if (column == DefaultTradableTableModel.OUTRIGHT_BID_PRICE)
			{
				// All four outright columns return null in this model.
				return null;
			}
			else if (column == DefaultTradableTableModel.OUTRIGHT_BID_VOLUME)
			{
				return null;
			}
			else if (column == DefaultTradableTableModel.OUTRIGHT_OFFER_PRICE)
			{
				return null;
			}
			else if (column == DefaultTradableTableModel.OUTRIGHT_OFFER_VOLUME)
			{
				return null;
			}
			else if ((column == DefaultTradableTableModel.INDICATIVE_BID_PRICE)
					|| (column == DefaultTradableTableModel.INDICATIVE_BID_VOLUME))
			{
				// Indicative bid price and volume share key 78, and the offer pair shares key 79.
				return tradable.getPrice(
						78,
						impliedPrices);
			}
			else if ((column == DefaultTradableTableModel.INDICATIVE_OFFER_PRICE)
					|| (column == DefaultTradableTableModel.INDICATIVE_OFFER_VOLUME))
			{
				return tradable.getPrice(
						79,
						impliedPrices);
			}
			else if (column == DefaultTradableTableModel.YESTERDAYS_SETTLEMENT_PRICE)
			{
				return tradable.getPrice(77);
			}
			else if (column == DefaultTradableTableModel.TODAYS_SETTLEMENT_PRICE)
			{
				return tradable.getPrice(76);
			}
			else if (column == DefaultTradableTableModel.EFP)
			{
				return tradable.getBlockTrade(BlockTradeVolume.Type.EFP);
			}
			else if (column == DefaultTradableTableModel.EFS)
			{
				return tradable.getBlockTrade(BlockTradeVolume.Type.EFS);
			}
			else if (column == DefaultTradableTableModel.BLOCK_VOLUME)
			{
				return tradable.getBlockTrade(BlockTradeVolume.Type.BLOCK_TRADE);
			}
			else if ((column == DefaultTradableTableModel.IMPLIED_BID_PRICE)
					|| (column == DefaultTradableTableModel.IMPLIED_BID_VOLUME))
			{
				// Implied price and volume columns share one value per side, with true selecting
				// bid and false selecting offer.
				return this.getImpliedPrice(
						tradable,
						true);
			}
			else if ((column == DefaultTradableTableModel.IMPLIED_OFFER_PRICE)
					|| (column == DefaultTradableTableModel.IMPLIED_OFFER_VOLUME))
			{
				return this.getImpliedPrice(
						tradable,
						false);
			}
			else if (column == DefaultTradableTableModel.REFERENCE_PRICE)
			{
				// Reference price passes false for the implied flag whatever the table's implied
				// setting is.
				return tradable.getPrice(74, false);
			}
			else if (column == DefaultTradableTableModel.CHANGE_LAST_MINUS_CLOSE)
			{
				// Same as the change-on-day calculation but subtracts key 29, which is read
				// through the one-argument getPrice.
				final Price lastPrice = tradable.getPrice(
						5,
						impliedPrices);
				final Price closingPrice = tradable.getPrice(29);

				if ((lastPrice != null) && (closingPrice != null))
				{
					return tradable.getPriceFormat().getPriceFor(lastPrice.getPrice() - closingPrice.getPrice());
				}
				else
				{
					return null;
				}
			}
			else if (column == DefaultTradableTableModel.OPEN_INTEREST)
			{
				// Open interest, the weighted averages, open fixing and the indicative price use
				// one-argument getPrice calls, keys 90 to 95 and 98, so the implied setting does
				// not affect them.
				return tradable.getPrice(90);
			}
			else if (column == DefaultTradableTableModel.SESSION_WEIGTED_AVG_PRICE)
			{
				return tradable.getPrice(91);
			}
			else if (column == DefaultTradableTableModel.PREV_SESSION_WEIGHTED_AVG_PRICE)
			{
				return tradable.getPrice(92);
			}
			else if (column == DefaultTradableTableModel.DAY_WEIGHTED_AVG_PRICE)
			{
				return tradable.getPrice(93);
			}
			else if (column == DefaultTradableTableModel.PREV_DAY_WEIGHTED_AVG_PRICE)
			{
				return tradable.getPrice(94);
			}
			else if (column == DefaultTradableTableModel.OPEN_FIXING_PRICE)
			{
				return tradable.getPrice(95);
			}
			else if (column == DefaultTradableTableModel.LAST_TRADED_TIME)
			{
				return tradable.getLastTradedDateTime();
			}
			else if (column == DefaultTradableTableModel.INDICATIVE_PRICE)
			{
				return tradable.getPrice(98);
			}
		}

		// Reached for a null or refused tradable, or for a column without a branch above, such as
		// ORDER_STATE, NET_POSITION or the working-order columns.
		return null;
	}

	/**
	 * Returns true in aggregated mode. In non-aggregated mode it also returns true for a tradable
	 * with no exchange or a MATBA-behaviour exchange, and false for every other exchange.
	 */
	protected boolean canDisplayNonaggregate(
			final Tradable tradable)
	{
		boolean canDisplay = true;

		// The exchange is checked for null before its behaviour is read, so a null exchange never
		// throws here.
		if (!this.isAggregatedOrderDepth()
				&& (tradable.getExchange() != null)
				&& (tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.MATBA))
		{
			canDisplay = false;
		}

		return canDisplay;
	}

	/**
	 * Columns listed here can differ between drilled-down depth rows; all others show only the
	 * parent row's value.
	 */
	@Override
	protected boolean isDrillableColumn(
			final int columnIndex)
	{
		// Both accumulated columns and both firm-ID columns are included because their values
		// depend on the drilldown index.
		return ((columnIndex == DefaultTradableTableModel.BID_PRICE)
				|| (columnIndex == DefaultTradableTableModel.BID_VOLUME)
				|| (columnIndex == DefaultTradableTableModel.ACCUM_BID_VOLUME)
				|| (columnIndex == DefaultTradableTableModel.OFFER_PRICE)
				|| (columnIndex == DefaultTradableTableModel.OFFER_VOLUME)
				|| (columnIndex == DefaultTradableTableModel.ACCUM_OFFER_VOLUME)
				|| (columnIndex == DefaultTradableTableModel.WORKING_BUY_ORDERS)
				|| (columnIndex == DefaultTradableTableModel.WORKING_SELL_ORDERS)
				|| (columnIndex == DefaultTradableTableModel.HIT)
				|| (columnIndex == DefaultTradableTableModel.TAKE)
				|| (columnIndex == DefaultTradableTableModel.BID_FIRM_ID) || (columnIndex == DefaultTradableTableModel.OFFER_FIRM_ID));
	}

	@Override
	protected int getDomChildCount()
	{
		// The number of depth rows under a drilled row comes from the registered hot-quotes tool,
		// looked up by name on the toolbar singleton and cast to HotQuotesTool.
		return ((HotQuotesTool) ToolBarModel.getInstance().getTool(HotQuotesTool.NAME)).getDomDepth();
	}

	/**
	 * Returns the firm ID of the counterparty order at the given depth and side, or null when no
	 * order exists there.
	 */
	private Object getCounterpartyFirmID(
			final Tradable tradable,
			final int drilldownIndex,
			final BuySell buySell)
	{
		Object value = null;

		final CounterpartyOrder co = tradable.getCounterpartyOrder(
				buySell,
				drilldownIndex);

		if (co != null)
		{
			value = co.getFirmID();
		}

		return value;
	}

	/**
	 * Computes (last - base) / base as a plain fraction, e.g. a last of 102 against a base of 100
	 * gives 0.02, not 2. The result is not scaled to a percentage here.
	 */
	private static Double getChangeOnDayPercentage(
			final Tradable tradable)
	{
		// relative change of the last traded price against yesterday's settlement price
		Double changeOnDay = null;

		// Passes false for the implied flag, so this can differ from the CHANGE_ON_DAY column when
		// implied prices are on.
		final Price ltp = tradable.getPrice(
				5,
				false);
		final Price base = tradable.getPrice(77);

		// A base of 0 produces Infinity or NaN under double division rather than an exception.
		if ((ltp != null) && (base != null))
		{
			final double baseVal = base.getPrice();

			changeOnDay = (ltp.getPrice() - baseVal) / baseVal;
		}
		else if (base != null)
		{
			// A present base with no last price reports zero change; a missing base returns null.
			changeOnDay = 0.0;
		}

		return changeOnDay;
	}

	/**
	 * Declared last but evaluated during class initialisation, before any constructor can read it;
	 * the name strings it uses are compile-time constants.
	 */
	public static final ColumnInfo<TradeInitiator>[] COLUMN_INFO = buildColumnInfos();
}

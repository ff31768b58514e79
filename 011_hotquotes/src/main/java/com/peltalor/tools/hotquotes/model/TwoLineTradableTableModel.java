/*
 * Supplies the cell values and click behaviour for the hot-quotes table, whose rows are handled in
 * even/odd pairs: name columns show text only on the even line of a pair. Column indices are fixed
 * once from Branding.isTradingProStyleEnabled(), which chooses four name columns or one, and
 * buildColumnInfos must add its descriptors in the same order as those constants. getValueAt looks
 * up the row's tradable and drilldown index and reads the prices by column. isCellVisible hides
 * the non-price columns on drilled-down rows. The click getters pick a trade initiator per cell,
 * with odd lines using the volume initiators on Bid and Offer.
 */
package com.peltalor.tools.hotquotes.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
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
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Model class representing the HotQuotes table.
 * This is a TwoLineTradableTable Model.
 */
public class TwoLineTradableTableModel extends AbstractTwoLineContractTableModel {

	/*
	 * This defines the column arrangements.  We support two:
	 * 
	 * Trading Pro style:  Exchange   Instrument   Type   Maturity
	 * Other styles:       Tradable name
	 */
    public static final int EXCHANGE = 0;
    public static final int INSTRUMENT = 1;
    public static final int TYPE = 2;
    public static final int MATURITY = 3;
    
    /**
     * Fixed when the class is initialised. In the branded layout the name columns end at MATURITY
     * (3); otherwise the single name column is 0. Every later index counts on from here, so Take
     * is 12 with four name columns and 9 with one.
     */
    public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? MATURITY : EXCHANGE;
	
	/**
	 * Each index is one past the previous, matching the order in which buildColumnInfos adds its
	 * entries. Inserting a column means changing both together, or values land under the wrong
	 * headers.
	 */
	public static final int ACCUM_BID_VOLUME = TRADABLE_NAME + 1;
	public static final int BID = ACCUM_BID_VOLUME + 1;
	public static final int OFFER = BID + 1;
	public static final int ACCUM_OFFER_VOLUME = OFFER + 1;
	public static final int LAST = ACCUM_OFFER_VOLUME + 1;
	public static final int INDICATIVE_BID = LAST + 1;
	public static final int INDICATIVE_OFFER = INDICATIVE_BID + 1;
	public static final int HIT = INDICATIVE_OFFER + 1;
	public static final int TAKE = HIT + 1;

	/**
	 * Name, volume, last and indicative columns get no click initiators. Bid and Offer get a left
	 * and a right initiator, while Hit and Take get only a left one. The click getters below
	 * return these on even rows.
	 */
	private static AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[] buildColumnInfos(){
		List<AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>> result = new ArrayList<AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>>();
		
		if(Branding.isTradingProStyleEnabled()){
			//Trading Pro style- exchange, instrument, type, maturity
			result.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
			result.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
			result.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
			result.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));	
		}else{
			//Other styles- single tradable name column
			result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
		}
		
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("BidAccumVolume", Price.class, null, null));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Bid", Price.class, 
				HQLeftClickBidPriceTradeInitiator.INSTANCE, HQRightClickBidPriceTradeInitiator.INSTANCE));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Offer", Price.class, 
                HQLeftClickOfferPriceTradeInitiator.INSTANCE, HQRightClickOfferPriceTradeInitiator.INSTANCE));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("OfferAccumVolume", Price.class, null, null));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Last", Price.class, null, null));		
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("IndicativeBid", Price.class, null, null));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("IndicativeOffer", Price.class, null, null));
		
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Hit", Price.class,
                HQHitTradeInitiator.INSTANCE, null));
		result.add( new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Take", Price.class,
                HQTakeTradeInitiator.INSTANCE, null));
		
		// The raw array is created because Java cannot directly create an array of the generic
		// ColumnInfo<TradeInitiator> type.
		return result.toArray(new AbstractCompoundObjectTableModel.ColumnInfo[result.size()]);
	}
	
	/**
	 * Built once at class initialisation and handed to every instance's super constructor, so all
	 * tables share one descriptor array.
	 */
	public static final AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[] COLUMN_INFOS = buildColumnInfos();
	
	/**
	 * Reads the depth from the registered HotQuotesTool on every call rather than caching it, so a
	 * depth change in the tool is seen without rebuilding the model.
	 */
	protected int getDomChildCount()
	{
		HotQuotesTool hqt = (HotQuotesTool) ToolBarModel.getInstance().getTool(HotQuotesTool.NAME);
		return hqt.getDomDepth();
	}

	public TwoLineTradableTableModel(ListModel parentModel) {
		super(parentModel, COLUMN_INFOS);
	}

	/**
	 * Get the value at the specified row and column.
	 * 
	 * @see TableModel.getValueAt
	 */
	public Object getValueAt(int rowNo, int colNo) {

		boolean impliedPrices = getImpliedPrices();

		Tradable trd = getTradable(rowNo);
		boolean isAggregatedOrderDepth = isAggregatedOrderDepth();

		// A row without a tradable yields null for every column.
		if (trd == null)
			return null;

		// domRowNo offsets the depth lookups below. For example, a drilldown index of 2 makes the
		// aggregated Bid read getPrice(32) and the non-aggregated Bid read the BUY counterparty
		// order at position 2.
		int domRowNo = getDrilldownIndex(rowNo);

		// The EXCHANGE to MATURITY constants are tested only inside this branch because, in the
		// single-name layout, their values 1 to 3 coincide with ACCUM_BID_VOLUME, BID and OFFER.
		if(Branding.isTradingProStyleEnabled()){
			// On odd rows the name columns return an empty string, so each name appears once per
			// pair. A missing exchange, commodity or short name also gives an empty string rather
			// than null.
			if (colNo == EXCHANGE)
			{
				if (trd.getExchange() != null)
					return (((rowNo & 1) == 0) ? trd.getExchange().getFullDisplayName() : "");
				else
					return "";
			}
			else if (colNo == INSTRUMENT) 
			{
				if (trd.getCommodity() != null)
					return (((rowNo & 1) == 0) ? trd.getCommodity().getShortDisplayName() : "");
				else
					return "";
			}
			else if (colNo == TYPE) 
			{
				return (((rowNo & 1) == 0) ? getGenericTypeDescription(trd) : "");
			}			
			else if (colNo == MATURITY)
			{
				if (trd.getShortDisplayName() != null)
					return (((rowNo & 1) == 0) ? trd.getShortDisplayName() : "");
				else
					return "";
			}			
		}else{
			if (colNo == TRADABLE_NAME)
			{
				return (((rowNo & 1) == 0) ? trd.getFullDisplayName() : "");
			}
		}
		
		// Hit and Bid return the same value; they differ only in the click initiators assigned in
		// buildColumnInfos.
		if (colNo == HIT|| colNo == BID)
		{
			// With aggregated depth, prices are read by index: the top line uses getPrice(0) and
			// drilled-down lines use getPrice(30 + domRowNo). Otherwise the individual BUY order
			// at that position is returned.
			if (isAggregatedOrderDepth)
			{
				if (!isDrilledDown(rowNo))
					return trd.getPrice(0, impliedPrices);
				else
					return trd.getPrice(30 + domRowNo, impliedPrices);
			}
			else
				return trd.getCounterpartyOrder(BuySell.BUY, domRowNo);
		}
		else if (colNo == TAKE || colNo == OFFER)
		{
			// Mirrors the bid branch, using getPrice(1), getPrice(50 + domRowNo) and SELL orders.
			if (isAggregatedOrderDepth)
			{
				if (!isDrilledDown(rowNo))
					return trd.getPrice(1, impliedPrices);
				else
					return trd.getPrice(50 + domRowNo, impliedPrices);
			}
			else
				return trd.getCounterpartyOrder(BuySell.SELL, domRowNo);
		}
		else if (colNo == LAST)
		{
			return trd.getPrice(5, impliedPrices);
		}
		else if (colNo == INDICATIVE_BID)
		{
			return trd.getPrice(78, impliedPrices);
		}	
		else if (colNo == INDICATIVE_OFFER)
		{
			return trd.getPrice(79, impliedPrices);
		}
		else if (colNo == ACCUM_BID_VOLUME)
		{
			// Returns every level up to this row's rather than a single value. For example,
			// domRowNo 2 gives a three-element array read from getPrice(30), 31 and 32.
			Price result[] = new Price[domRowNo + 1];
			for (int i = 0; i <= domRowNo; i++)
			{
				result[i] = trd.getPrice(30 + i, impliedPrices);
			}
			return result;
		}
		else if (colNo == ACCUM_OFFER_VOLUME)
		{
			// Same as the bid accumulation but with indices from 50, e.g. 50 and 51 when domRowNo
			// is 1.
			Price result[] = new Price[domRowNo + 1];
			for (int i = 0; i <= domRowNo; i++)
			{
				result[i] = trd.getPrice(50 + i, impliedPrices);
			}
			return result;
		}
		else
		{
			// Any column index not matched above yields null.
			return null;
		}

	}

	/**
	 * Get the blank line title for this row.  Only the first line of each
	 * pair carries the title; the second line returns an empty string.
	 * 
	 * @param rowNo The row index of interest.
	 * @return The title, or an empty string on the second line of a pair.
	 */
	@Override
	public String getBlankLineTitle(int rowNo)
	{
		return (((rowNo & 1) == 0) ? super.getBlankLineTitle(rowNo) : "");
	}

	/**
	 * Set the blank line title for this row.  Only the first line of each
	 * pair carries the title, so the call is ignored for the second line.
	 *  
	 *  @param rowNo The row index of interest.
	 *  @param blankLineTitle The new title.
	 */
	@Override
	public void setBlankLineTitle(int rowNo, String blankLineTitle)
	{
		if ((rowNo & 1) == 0)
		{
			super.setBlankLineTitle(rowNo, blankLineTitle);
		}
	} 
	
	/*
	 * Drilled-down rows only show the price and volume columns.
	 */
	public boolean isCellVisible(int rowNo, int colNo) {
		// A row of -1, a row past the end or a column past the end reports invisible, before
		// getTableRowEntry is reached.
		if (rowNo != -1 && rowNo < getRowCount() && colNo < getColumnCount()) {
			TableRowEntry tableRowEntry = getTableRowEntry(rowNo);

			// Only drilldown index 0 shows every column; deeper lines keep just the six price and
			// volume columns listed.
			if (tableRowEntry.getDrilldownIndex() > 0) {
				if (colNo == BID
						|| colNo == OFFER
						|| colNo == HIT
						|| colNo == TAKE
						|| colNo == ACCUM_BID_VOLUME
						|| colNo == ACCUM_OFFER_VOLUME) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
		return false;
	}

    public TradeInitiator getLeftClickTradeInitiator(int rowNo, int columnNum)
    {
        // Even rows use the column's own descriptor. Odd rows substitute volume initiators on Bid
        // and Offer and return null for every other column, so Hit and Take act only on even rows.
        if ((rowNo % 2) == 0)
        {
            // Gives null for columns built without a left-click initiator.
            return (TradeInitiator) columnInfo[columnNum].leftClick;
        }
        else
        {
            if (columnNum == BID)
            {
                return HQLeftClickBidVolumeTradeInitiator.INSTANCE;
            }
            else if (columnNum == OFFER)
            {
                return HQLeftClickOfferVolumeTradeInitiator.INSTANCE;
            }
        }
        return null;
    }

    
    public TradeInitiator getRightClickTradeInitiator(int rowNo, int columnNum)
    {
        // Follows the left-click lookup but uses the right-click descriptors. Hit and Take have
        // none, so they return null on both lines of a pair.
        if ((rowNo % 2) == 0)
        {
            return (TradeInitiator) columnInfo[columnNum].rightClick;
        }
        else
        {
            if (columnNum == BID)
            {
                return HQRightClickBidVolumeTradeInitiator.INSTANCE;
            }
            else if (columnNum == OFFER)
            {
                return HQRightClickOfferVolumeTradeInitiator.INSTANCE;
            }
        }
        return null;
    }
	
}

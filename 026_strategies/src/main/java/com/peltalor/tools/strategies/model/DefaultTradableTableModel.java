/*
 * Maps strategy tradables to table cells. Column indexes are fixed at class load from the branding
 * setting, and the column infos pair each bid and offer column with left-click and right-click
 * trade initiators. getValueAt turns a row and column into a display string, a price value or a
 * counterparty order. Row state such as drilldown, implied prices and aggregated depth comes from
 * the inherited AbstractContractTableModel. The number of drilldown rows is read from the
 * registered StrategiesTool.
 */
package com.peltalor.tools.strategies.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.strategies.StrategiesTool;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickBidPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickOfferVolumeTradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public abstract class DefaultTradableTableModel extends AbstractContractTableModel
{
    /**
     * These four are only meaningful with pro style; without it, index 0 is TRADABLE_NAME instead.
     */
    public static final int EXCHANGE = 0;
    public static final int INSTRUMENT = EXCHANGE + 1;
    public static final int INSTRUMENT_TYPE = INSTRUMENT + 1;
    public static final int MATURITY = INSTRUMENT_TYPE + 1;
    
    /**
     * Set to 3 under pro style so that BID_PRICE lands at 4, right after the identification
     * columns at 0 to 3; otherwise TRADABLE_NAME is 0 and BID_PRICE is 1. These constants must
     * line up with the order in which buildColumnInfos adds columns. That gives LAST_TRADED_PRICE
     * 12 or 9, the last index of a 13-column or 10-column table.
     */
    public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? 3 : 0;
    public static final int BID_PRICE = TRADABLE_NAME + 1;
    public static final int BID_VOLUME = BID_PRICE + 1;
    public static final int OFFER_PRICE = BID_VOLUME + 1;
    public static final int OFFER_VOLUME = OFFER_PRICE + 1;
    public static final int TOTAL_TRADED_VOLUME = OFFER_VOLUME + 1;
    public static final int HIGH_PRICE = TOTAL_TRADED_VOLUME + 1;
    public static final int LOW_PRICE = HIGH_PRICE + 1;
    public static final int CLOSING_PRICE = LOW_PRICE + 1;
    public static final int LAST_TRADED_PRICE = CLOSING_PRICE + 1;
    public static final String OFFER_FIRM_ID_COLUMN_NAME = "OfferFirmID";
    public static final String BID_FIRM_ID_COLUMN_NAME = "BidFirmID";

    /**
     * Adds columns in the same order as the index constants above. The bid and offer price entries
     * carry an extra trailing argument of 1 that the volume entries lack, and the name,
     * total-volume and statistics columns get no trade initiators.
     */
    @SuppressWarnings("unchecked")
    private static ColumnInfo<TradeInitiator>[] buildColumnInfos()
    {
        List<ColumnInfo<TradeInitiator>> list = new ArrayList<ColumnInfo<TradeInitiator>>();
        
        if (Branding.isTradingProStyleEnabled()) {
            list.add(new ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
            list.add(new ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
            list.add(new ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
            list.add(new ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));
        } else {
            list.add(new ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
        }

        list.add(new ColumnInfo<TradeInitiator>("BidPrice", Price.class, StrategiesLeftClickBidPriceTradeInitiator.INSTANCE, StrategiesRightClickBidPriceTradeInitiator.INSTANCE, 1));
        list.add(new ColumnInfo<TradeInitiator>("BidVolume", Price.class, StrategiesLeftClickBidVolumeTradeInitiator.INSTANCE, StrategiesRightClickBidVolumeTradeInitiator.INSTANCE));
        list.add(new ColumnInfo<TradeInitiator>("OfferPrice", Price.class, StrategiesLeftClickOfferPriceTradeInitiator.INSTANCE, StrategiesRightClickOfferPriceTradeInitiator.INSTANCE, 1));
        list.add(new ColumnInfo<TradeInitiator>("OfferVolume", Price.class, StrategiesLeftClickOfferVolumeTradeInitiator.INSTANCE, StrategiesRightClickOfferVolumeTradeInitiator.INSTANCE));
        list.add(new ColumnInfo<TradeInitiator>("TotalTradedVolume", Price.class, null, null));
        list.add(new ColumnInfo<TradeInitiator>("HighPrice", Price.class, null, null));
        list.add(new ColumnInfo<TradeInitiator>("LowPrice", Price.class, null, null));
        list.add(new ColumnInfo<TradeInitiator>("ClosingPrice", Price.class, null, null));
        list.add(new ColumnInfo<TradeInitiator>("LastTradedPrice", Price.class, null, null));
        
        return (ColumnInfo<TradeInitiator>[])list.toArray(new ColumnInfo[list.size()]);
    }

    /**
     * Evaluated once at class load and passed unchanged to every instance through the constructor.
     */
    public final static ColumnInfo<TradeInitiator>[] COLUMN_INFO = buildColumnInfos();

    
    public DefaultTradableTableModel(ListModel listModel)
    {
        super(listModel, COLUMN_INFO);
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        boolean impliedPrices = getImpliedPrices();
        
        boolean aggregatedOrderDepth = isAggregatedOrderDepth();

        int drilldownIndex = getDrilldownIndex(rowIndex);

        Tradable impl = getTradable(rowIndex);
        
        // Rows without a tradable yield null for every column.
        if(impl == null)
        {
            return null;
        }
        
        // Under pro style, columns 0 to 3 are answered here, with an empty string when the
        // exchange, commodity or short name is missing; any other index falls through to the price
        // branches below. Without pro style, only column 0 is answered here.
        if (Branding.isTradingProStyleEnabled()) {
            if (columnIndex == EXCHANGE) {
                return impl.getExchange() != null ? impl.getExchange().getFullDisplayName() : "";
            } else if (columnIndex == INSTRUMENT) {
                return impl.getCommodity() != null ? impl.getCommodity().getShortDisplayName() : "";
            } else if (columnIndex == INSTRUMENT_TYPE) {
                return getGenericTypeDescription(impl);
            } else if (columnIndex == MATURITY) {
                return impl.getShortDisplayName() != null ? impl.getShortDisplayName() : "";
            } 
        } else if (columnIndex == TRADABLE_NAME) { // TRADABLE_NAME = 0
            return impl.getFullDisplayName();
        }

        // The price and volume columns of one side receive the same object. With aggregated depth,
        // the top row reads a fixed price index, and a drilled-down row adds its drilldown index
        // to a base. For example, drilldown index 2 reads getPrice(32) on the bid side and
        // getPrice(52) on the offer side. Without aggregated depth, the counterparty order at the
        // drilldown index is returned instead.
        if (columnIndex == BID_PRICE || columnIndex == BID_VOLUME) {
            if (aggregatedOrderDepth) {
                if (!isDrilledDown(rowIndex)) {
                    return impl.getPrice(0, impliedPrices);
                } else {
                    return impl.getPrice(30 + drilldownIndex, impliedPrices);
                }
            } else {
                return impl.getCounterpartyOrder(BuySell.BUY, drilldownIndex);
            }
        } else if (columnIndex == OFFER_PRICE || columnIndex == OFFER_VOLUME) {
            if (aggregatedOrderDepth) {
                if (!isDrilledDown(rowIndex)) {
                    return impl.getPrice(1, impliedPrices);
                } else {
                    return impl.getPrice(50 + drilldownIndex, impliedPrices);
                }
            } else {
                return impl.getCounterpartyOrder(BuySell.SELL, drilldownIndex);
            }
        } else if (columnIndex == LAST_TRADED_PRICE) {
            return impl.getPrice(5, impliedPrices);
        } else if (columnIndex == LOW_PRICE) {
            return impl.getPrice(27, impliedPrices);
        } else if (columnIndex == HIGH_PRICE) {
            return impl.getPrice(26, impliedPrices);
        } else if (columnIndex == CLOSING_PRICE) {
            return impl.getPrice(29, impliedPrices);
        } else if (columnIndex == TOTAL_TRADED_VOLUME) {
            return impl.getPrice(25, impliedPrices);
        } else
        {
            // Any column outside the defined indexes yields null.
            return null;
        }
    }
    
    /**
     * @see com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel#isDrillableColumn(int)
     */
    protected boolean isDrillableColumn(int columnIndex)
    {
        // Only the four bid and offer columns drill down, which matches the only branches in
        // getValueAt that use drilldownIndex.
        return columnIndex == BID_PRICE || columnIndex == BID_VOLUME ||
               columnIndex == OFFER_PRICE || columnIndex == OFFER_VOLUME;
    }

    protected int getDomChildCount()
    {
        // Looks the tool up by StrategiesTool.NAME and casts it. If the tool registered under that
        // name is not a StrategiesTool, the cast throws ClassCastException.
        return ((StrategiesTool)ToolBarModel.getInstance().getTool(StrategiesTool.NAME)).getDomDepth();
    }
}

/*
 * Backs a Swing table in which each tradable takes two rows. The even row shows the name columns
 * and prices. The odd row blanks the name columns and sends bid and offer clicks to the volume
 * initiators instead of the price initiators. getValueAt reads prices from the Tradable by numeric
 * key, or reads counterparty orders when depth is not aggregated, and drilled-down rows read
 * deeper levels. The column layout depends on Branding.isTradingProStyleEnabled(). The index
 * constants and buildColumnInfos both branch on that flag, so their order must stay matched.
 */
package com.peltalor.tools.strategies.model;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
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
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class TwoLineTradableTableModel extends AbstractTwoLineContractTableModel {
    public static final int EXCHANGE = 0;
    public static final int INSTRUMENT = 1;
    public static final int TYPE = 2;
    public static final int MATURITY = 3;
    /**
     * In trading-pro style the name column shares index 3 with MATURITY, so BID to TAKE run 4 to
     * 10. Otherwise the name is column 0 and BID to TAKE run 1 to 7. EXCHANGE, INSTRUMENT and TYPE
     * are only checked inside the trading-pro branch of getValueAt, because without it their
     * values 0 to 2 overlap TRADABLE_NAME, BID and OFFER.
     */
    public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? MATURITY : 0;
    public static final int BID = TRADABLE_NAME + 1;
    public static final int OFFER = BID + 1;
    public static final int LAST = OFFER + 1;
    public static final int INDICATIVE_BID = LAST + 1;
    public static final int INDICATIVE_OFFER = INDICATIVE_BID + 1;
    public static final int HIT = INDICATIVE_OFFER + 1;
    public static final int TAKE = HIT + 1;

    public TwoLineTradableTableModel(ListModel theListModel) {
        super(theListModel, COLUMN_INFOS);
    }

    /**
     * Name columns return text only on even rows, and return an empty string on odd rows or when
     * the source object is missing. In trading-pro style a null type description or maturity name
     * falls through to the final null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        boolean impliedPrices = getImpliedPrices();
        Tradable aTradable = getTradable(rowIndex);
        final boolean aggregatedDepth = isAggregatedOrderDepth();

        // Rows whose tradable cannot be resolved render as empty cells.
        if (aTradable == null)
            return null;

        final int drillDepth = getDrilldownIndex(rowIndex);

        if (Branding.isTradingProStyleEnabled()) {
            if (columnIndex == EXCHANGE) {
                if (aTradable.getExchange() != null) {
                    return (rowIndex & 1) == 0 ? aTradable.getExchange().getFullDisplayName() : "";
                } else {
                    return "";
                }
            } else if (columnIndex == INSTRUMENT) {
                if (aTradable.getCommodity() != null) {
                    return (rowIndex & 1) == 0 ? aTradable.getCommodity().getShortDisplayName() : "";
                } else {
                    return "";
                }
            } else if (columnIndex == TYPE) {
                if (aTradable.getTypeDescription() != null) {
                    return (rowIndex & 1) == 0 ? getGenericTypeDescription(aTradable) : "";
                }
            } else if (columnIndex == MATURITY) {
                if (aTradable.getShortDisplayName() != null) {
                    return (rowIndex & 1) == 0 ? aTradable.getShortDisplayName() : "";
                }
            }
        } else if (columnIndex == TRADABLE_NAME) {
            return (rowIndex & 1) == 0 ? aTradable.getFullDisplayName() : "";
        }

        // Price keys: 0/1 top of book bid/offer, 30+/50+ depth bid/offer, 5 last, 78/79 indicative bid/offer
        if (columnIndex == HIT || columnIndex == BID) {
            // With aggregated depth, the top row reads key 0 and a drilled row at depth d reads 30
            // + d, so depth 2 gives key 32. Without aggregation, the buy-side counterparty order
            // at that depth is returned instead of a price.
            if (aggregatedDepth) {
                if (!isDrilledDown(rowIndex))
                    return aTradable.getPrice(0, impliedPrices);
                else
                    return aTradable.getPrice(30 + drillDepth, impliedPrices);
            } else {
                return aTradable.getCounterpartyOrder(BuySell.BUY, drillDepth);
            }
        } else if (columnIndex == TAKE || columnIndex == OFFER) {
            // Mirrors the bid branch on the sell side, so depth 2 reads key 52.
            if (aggregatedDepth) {
                if (!isDrilledDown(rowIndex))
                    return aTradable.getPrice(1, impliedPrices);
                else
                    return aTradable.getPrice(50 + drillDepth, impliedPrices);
            } else {
                return aTradable.getCounterpartyOrder(BuySell.SELL, drillDepth);
            }
        } else if (columnIndex == LAST) {
            return aTradable.getPrice(5, impliedPrices);
        } else if (columnIndex == INDICATIVE_BID) {
            return aTradable.getPrice(78, impliedPrices);
        } else if (columnIndex == INDICATIVE_OFFER) {
            return aTradable.getPrice(79, impliedPrices);
        }

        // Any other column, including TYPE or MATURITY with a null source name, has no value.
        return null;
    }

    /**
     * Titles are kept only for even indexes, so the second row of each pair never shows a title.
     */
    public String getBlankLineTitle(int index) {
        return (index & 1) == 0 ? super.getBlankLineTitle(index) : "";
    }

    public void setBlankLineTitle(int index, String blankLineTitle) {
        // Writes to odd indexes are dropped.
        if ((index & 1) == 0) {
            super.setBlankLineTitle(index, blankLineTitle);
        }
    }

    public boolean isCellVisible(int rowIndex, int columnIndex) {
        // Invalid or out of range line or column number
        if ((rowIndex == -1) || (rowIndex >= getRowCount()) || (columnIndex >= getColumnCount())) {
            return false;
        }

        TableRowEntry entry = getTableRowEntry(rowIndex);
        // Drilled-down rows hold only depth prices, so only the four price-bearing columns are
        // shown on them; a row with drilldown index 0 shows every column.
        if (entry.getDrilldownIndex() > 0) {
            return ((columnIndex == BID)
                    || (columnIndex == OFFER)
                    || (columnIndex == HIT)
                    || (columnIndex == TAKE));
        }

        return true;
    }

    /**
     * Even rows use the click handlers from COLUMN_INFOS, which are the price initiators for Bid
     * and Offer and null for every other column. Odd rows map Bid and Offer to the volume
     * initiators and every other column to null.
     */
    public TradeInitiator getLeftClickTradeInitiator(int r, int c) {
        if (r % 2 == 0)
            return columnInfo[c].leftClick;
        else if (c == BID)
            return StrategiesLeftClickBidVolumeTradeInitiator.INSTANCE;
        else if (c == OFFER)
            return StrategiesLeftClickOfferVolumeTradeInitiator.INSTANCE;
        else
            return null;
    }

    /**
     * Right-click counterpart of getLeftClickTradeInitiator, with the same even/odd split.
     */
    public TradeInitiator getRightClickTradeInitiator(int r, int c) {
        if (r % 2 == 0)
            return columnInfo[c].rightClick;
        else if (c == BID)
            return StrategiesRightClickBidVolumeTradeInitiator.INSTANCE;
        else if (c == OFFER)
            return StrategiesRightClickOfferVolumeTradeInitiator.INSTANCE;
        else
            return null;
    }

    @Override
    protected int getDomChildCount() {
        // The depth shown under a drilled-down tradable is read on each call from the Strategies
        // tool registered on the toolbar. The cast requires that the registered tool be a
        // StrategiesTool.
        return ((StrategiesTool) ToolBarModel.getInstance().getTool(StrategiesTool.NAME)).getDomDepth();
    }


    /**
     * Adds descriptors in the same order as the index constants. Only Bid and Offer get left- and
     * right-click initiators.
     */
    private static AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[] buildColumnInfos() {
        final List<ColumnInfo<TradeInitiator>> l = new ArrayList<ColumnInfo<TradeInitiator>>();

        if (Branding.isTradingProStyleEnabled()) {
            l.add(new ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
            l.add(new ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
            l.add(new ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
            l.add(new ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));
        } else {
            l.add(new ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
        }
        l.add(new ColumnInfo<TradeInitiator>("Bid", Price.class, StrategiesLeftClickBidPriceTradeInitiator.INSTANCE, StrategiesRightClickBidPriceTradeInitiator.INSTANCE));
        l.add(new ColumnInfo<TradeInitiator>("Offer", Price.class, StrategiesLeftClickOfferPriceTradeInitiator.INSTANCE, StrategiesRightClickOfferPriceTradeInitiator.INSTANCE));
        l.add(new ColumnInfo<TradeInitiator>("Last", Price.class, null, null));
        l.add(new ColumnInfo<TradeInitiator>("IndicativeBid", Price.class, null, null));
        l.add(new ColumnInfo<TradeInitiator>("IndicativeOffer", Price.class, null, null));
        // A generic array cannot be created directly, so the list is copied into a raw ColumnInfo
        // array and cast.
        return (ColumnInfo<TradeInitiator>[]) l.toArray(new ColumnInfo[l.size()]);
    }

    public static final ColumnInfo<TradeInitiator>[] COLUMN_INFOS = buildColumnInfos();


}

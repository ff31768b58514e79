/*
 * Builds a one-line market quote grid for a list of tradables and handles clicks on its working
 * order cells. When the class loads, it assembles a fixed list of column definitions into one
 * shared grid definition that every instance uses. A branding switch decides whether the name
 * appears as four split columns or as one combined column. Each instance passes that definition, a
 * one-line grid model over the tradables and the order handler to the contract table grid
 * superclass. Clicks on the working buy or sell order columns amend or cancel the order in the
 * cell, and all other clicks go to the superclass.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.hotquotes.model.DefaultTradableTableModel;
import com.peltalor.util.MappedListModel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class HotQuotesGrid extends ContractTableGrid
{
	/**
	 * Shared width for the narrow hit, take and status columns.
	 */
	private static final int STATUS_WIDTH = 8;
	/**
	 * Width of the two working order columns; it is protected so subclasses can reuse it.
	 */
	protected static final int ORDER_WIDTH = 25;
	/**
	 * Read once when the class loads, so the session must already exist at that point, and later
	 * changes to the global trading setting never reach the column definitions. It must stay
	 * declared above COL_DEFS: static initializers run in textual order, and
	 * buildColumnDefinitions would otherwise read the default false when it builds the weighted
	 * average price columns.
	 */
	private static boolean globalTrading = SessionContext.getSessionContext().getSession().isGlobalTrading();
	
	/**
	 * Builds one column for the branded layout. The column identifier comes from COLUMN_INFO at
	 * the given position rather than from a named constant, and the short and full header texts
	 * come from the two bundle keys. Apart from width, renderer and visibility, every argument is
	 * fixed, including left alignment in both alignment positions.
	 */
	private static ColumnDefinition buildColumnDefinition(int columnNumber, String keyTablesHeaderName, String keyTablesFullName, int width, String renderer, boolean visible)
	{
		ColumnDefinition colDef = new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[columnNumber].name,
				bundle.getString(keyTablesHeaderName), bundle.getString(keyTablesFullName),
				width,
				SwingConstants.LEFT, SwingConstants.LEFT,
				null,
				null,
				null,
				null,
				renderer,
				null, null, null, true, true, false,
				true, visible,
				true, false, null, true, true);
		return colDef;
	}

	/**
	 * Returns every column in the order it is added, and runs once to fill COL_DEFS. Each entry
	 * takes its identifier from DefaultTradableTableModel.COLUMN_INFO at a model index. A new
	 * column therefore needs a matching model index, and the click and column getter methods
	 * further down compare against those same index constants.
	 */
	private static ColumnDefinition[] buildColumnDefinitions()
	{
		List<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		
		// In the branded style, COLUMN_INFO positions 0 to 3 give exchange, instrument, type and
		// maturity columns, and only the type column is passed visible as false. Otherwise one
		// wider combined name column is used instead. So with branding on, four name columns come
		// before Hit; with it off, only one does.
		if (Branding.isTradingProStyleEnabled())
		{
			list.add(buildColumnDefinition(0, "TradableHeaderExchangeName", "TradableHeaderExchangeName", 10, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer", true));
			list.add(buildColumnDefinition(1, "TradableHeaderInstrumentName", "TradableHeaderInstrumentName", 15, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", true));
			list.add(buildColumnDefinition(2, "TradableHeaderTypeName", "TradableHeaderTypeName", 15, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", false));
			list.add(buildColumnDefinition(3, "TradableHeaderMaturityName", "TradableHeaderMaturityName", 15, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", true));
		}
		else
		{
			// Uses the same long constructor form as buildColumnDefinition, but with the
			// TRADABLE_NAME index, a width of 30 and visibility fixed to true.
			list.add(new ColumnDefinition(
					DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TRADABLE_NAME].name,
					bundle.getString("TradableHeaderName"), bundle.getString("TradableFullName"),
					30,
					SwingConstants.LEFT, SwingConstants.LEFT,
					null,
					null,
					null,
					null,
					"com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
					null, null, null, true, true, false,
					true, true,
					true, false, null, true, true));
		}
		// From here on each column uses the shorter constructor form, which ends with two booleans
		// instead of the trailing null, true, true of the name columns. Hit is centered and uses
		// STATUS_WIDTH.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.HIT].name,
				bundle.getString("HitColumnName"), bundle.getString("HitColumnFullName"),
				STATUS_WIDTH,
				SwingConstants.CENTER, SwingConstants.CENTER,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));
		
		// The bid side runs accumulated volume, volume, firm ID, then price. It is followed by
		// offer price, volume, accumulated volume and firm ID, so the bid and offer prices sit
		// side by side.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.ACCUM_BID_VOLUME].name,
				bundle.getString("TradableBidAccumVolName"), bundle.getString("TradableBidAccumVolFullName"),
				12,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.AccumVolumeRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BID_VOLUME].name,
				bundle.getString("TradableBidVolName"), bundle.getString("TradableBidVolFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, true,
				true, false,
				true, false));
		// Firm ID columns pass a null renderer class. isColumnEnabled turns the BidFirmID and
		// OfferFirmID names off while the panel is aggregated.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BID_FIRM_ID].name,
				bundle.getString("TradableBidFirmIDName"), bundle.getString("TradableBidFirmIDFullName"),
				15,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				null,
				null, null, null, false, false, true,
				false, false,
				true, false));
		// Alignments mirror around the prices: bid price is left-aligned and offer price
		// right-aligned, while bid volume is right-aligned and offer volume left-aligned.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BID_PRICE].name,
				bundle.getString("TradableBidPriceName"), bundle.getString("TradableBidPriceFullName"),
				8,
				SwingConstants.LEFT, SwingConstants.LEFT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, true,
				true, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OFFER_PRICE].name,
				bundle.getString("TradableOfferPriceName"), bundle.getString("TradableOfferPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, true,
				true, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OFFER_VOLUME].name,
				bundle.getString("TradableOfferVolName"), bundle.getString("TradableOfferVolFullName"),
				8,
				SwingConstants.LEFT, SwingConstants.LEFT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, true,
				true, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.ACCUM_OFFER_VOLUME].name,
				bundle.getString("TradableOfferAccumVolName"), bundle.getString("TradableOfferAccumVolFullName"),
				12,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.AccumVolumeRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OFFER_FIRM_ID].name,
				bundle.getString("TradableOfferFirmIDName"), bundle.getString("TradableOfferFirmIDFullName"),
				15,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				null,
				null, null, null, false, false, true,
				false, false,
				true, false));
		// Take mirrors Hit: it is centered, STATUS_WIDTH wide and has its own renderer class.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TAKE].name,
				bundle.getString("TakeColumnName"), bundle.getString("TakeColumnFullName"),
				STATUS_WIDTH,
				SwingConstants.CENTER, SwingConstants.CENTER,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));
		
		// isLastColumn reports this LAST_TRADED_PRICE index as the last column, even though many
		// columns are added after it.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LAST_TRADED_PRICE].name,
				bundle.getString("TradableLastTradedPriceName"), bundle.getString("TradableLastTradedPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, true,
				true, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LAST_TRADED_VOLUME].name,
				bundle.getString("TradableLastTradedVolName"), bundle.getString("TradableLastTradedVolFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				true, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LOW_PRICE].name,
				bundle.getString("TradableLowPriceName"), bundle.getString("TradableLowPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.HIGH_PRICE].name,
				bundle.getString("TradableHighPriceName"), bundle.getString("TradableHighPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OPENING_PRICE].name,
				bundle.getString("TradableOpeningPriceName"), bundle.getString("TradableOpeningPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.CLOSING_PRICE].name,
				bundle.getString("TradableClosingPriceName"), bundle.getString("TradableClosingPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TOTAL_TRADED_VOLUME].name,
				bundle.getString("TradableTotalVolName"), bundle.getString("TradableTotalVolFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.CHANGE_ON_DAY].name,
				bundle.getString("TradableChangeName"), bundle.getString("TradableChangeFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.CHANGE_ON_DAY_PERCENTAGE].name,
				bundle.getString("TradableChangePercentageName"), bundle.getString("TradableChangePercentageFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PercentageTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.CHANGE_LAST_MINUS_CLOSE].name,
				bundle.getString("TradableChangeClosingName"), bundle.getString("TradableChangeClosingFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		// Status also uses STATUS_WIDTH but, unlike Hit and Take, it is right-aligned and has no
		// renderer class.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.STATUS].name,
				bundle.getString("TradableStatusName"), bundle.getString("TradableStatusFullName"),
				STATUS_WIDTH,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				null,
				null, null, null, false, false, false,
				true, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.NET_POSITION].name,
				bundle.getString("NetPosition"), bundle.getString("NetPositionFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				null,
				null, null, null, false, false, false,
				true, false,
				true, false));

		// The two working order columns are the only ones handleGridClick intercepts. Their cell
		// values are read back there as Order objects.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.WORKING_BUY_ORDERS].name,
				bundle.getString("TradableWorkingBuyOrdersName"), bundle.getString("TradableWorkingBuyOrdersFullName"),
				ORDER_WIDTH,
				SwingConstants.LEFT, SwingConstants.LEFT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.WORKING_SELL_ORDERS].name,
				bundle.getString("TradableWorkingSellOrdersName"), bundle.getString("TradableWorkingSellOrdersFullName"),
				ORDER_WIDTH,
				SwingConstants.LEFT, SwingConstants.LEFT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer",
				null, null, null, false, false, true,
				false, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.REFERENCE_PRICE].name,
				bundle.getString("TradableReferencePriceName"), bundle.getString("TradableReferencePriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		// The implied and indicative bid and offer columns repeat the main price and volume
		// pattern, using the price and volume renderers, but are all right-aligned.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.IMPLIED_BID_PRICE].name,
				bundle.getString("TradableImpliedBidPriceName"), bundle.getString("TradableImpliedBidPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.IMPLIED_BID_VOLUME].name,
				bundle.getString("TradableImpliedBidVolName"), bundle.getString("TradableImpliedBidVolFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.IMPLIED_OFFER_PRICE].name,
				bundle.getString("TradableImpliedOfferPriceName"), bundle.getString("TradableImpliedOfferPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.IMPLIED_OFFER_VOLUME].name,
				bundle.getString("TradableImpliedOfferVolName"), bundle.getString("TradableImpliedOfferVolFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INDICATIVE_BID_PRICE].name,
				bundle.getString("TradableIndicativeBidPriceName"), bundle.getString("TradableIndicativeBidPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INDICATIVE_BID_VOLUME].name,
				bundle.getString("TradableIndicativeBidVolumeName"), bundle.getString("TradableIndicativeBidVolumeFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INDICATIVE_OFFER_PRICE].name,
				bundle.getString("TradableIndicativeOfferPriceName"), bundle.getString("TradableIndicativeOfferPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INDICATIVE_OFFER_VOLUME].name,
				bundle.getString("TradableIndicativeOfferVolumeName"), bundle.getString("TradableIndicativeOfferVolumeFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.YESTERDAYS_SETTLEMENT_PRICE].name,
				bundle.getString("TradableYesterdaysSettlementPriceName"), bundle.getString("TradableYesterdaysSettlementPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.TODAYS_SETTLEMENT_PRICE].name,
				bundle.getString("TradableTodaysSettlementPriceName"), bundle.getString("TradableTodaysSettlementPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null,
				null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.EFP].name,
				bundle.getString("TradableEFPName"), bundle.getString("TradableEFPFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				null,
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.EFS].name,
				bundle.getString("TradableEFSName"), bundle.getString("TradableEFSFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				null,
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.BLOCK_VOLUME].name,
				bundle.getString("TradableBLOCKName"), bundle.getString("TradableBLOCKFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				null,
				null, null, null, false, false, false,
				false, false,
				true, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OPEN_INTEREST].name,
				bundle.getString("TradableOpenInterestName"), bundle.getString("TradableOpenInterestFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.VolumeRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		// The four weighted average price columns and the open fixing price pass globalTrading
		// where every other short-form column passes true. That flag therefore follows the
		// session's global trading setting as read at class load.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.SESSION_WEIGTED_AVG_PRICE].name,
				bundle.getString("TradableSessionWAPName"), bundle.getString("TradableSessionWAPFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				globalTrading, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.PREV_SESSION_WEIGHTED_AVG_PRICE].name,
				bundle.getString("TradablePrevSessionWAPName"), bundle.getString("TradablePrevSessionWAPFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				globalTrading, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.DAY_WEIGHTED_AVG_PRICE].name,
				bundle.getString("TradableDayWAPName"), bundle.getString("TradableDayWAPFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				globalTrading, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.PREV_DAY_WEIGHTED_AVG_PRICE].name,
				bundle.getString("TradablePrevDayWAPName"), bundle.getString("TradablePrevDayWAPFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				globalTrading, false));
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.OPEN_FIXING_PRICE].name,
				bundle.getString("TradableOpenFixingPriceName"), bundle.getString("TradableOpenFixingPriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				globalTrading, false));
		// Last traded time is the only column that uses a date renderer.
		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.LAST_TRADED_TIME].name,
				bundle.getString("TradableLastTradedTimeName"), bundle.getString("TradableLastTradedTimeFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));

		list.add(new ColumnDefinition(
				DefaultTradableTableModel.COLUMN_INFO[DefaultTradableTableModel.INDICATIVE_PRICE].name,
				bundle.getString("TradableIndicativePrice"), bundle.getString("TradableIndicativePriceFullName"),
				8,
				SwingConstants.RIGHT, SwingConstants.RIGHT,
				null, null,
				null,
				null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
				null, null, null, false, false, false,
				false, false,
				true, false));
		
		// Copies the list into an array sized to its length, keeping the order of insertion.
		return list.toArray(new ColumnDefinition[list.size()]);
	}
	
	/**
	 * Built once per class load and shared by every grid instance through GRID_DEFINITION.
	 */
	private static final ColumnDefinition[] COL_DEFS = buildColumnDefinitions();

	/**
	 * One definition named HotQuotesGrid, the same string getName returns, holding the color rule
	 * class name and every column definition built above.
	 */
	private static final GridDefinition GRID_DEFINITION = new GridDefinition("HotQuotesGrid", Color.white, Color.black,
			null, null,
			0, null, null, false,
			false, true,
			false, true, false,
			0, 0, 1,
			TEXT_COLOR,
			null,
			"com.peltalor.generalgui.ui.contracttable.ContractTableColorRule",
			COL_DEFS);

	/**
	 * This block must stay below GRID_DEFINITION, because static initializers run in textual order
	 * and the field would still be null if the block came first.
	 */
	static
	{
		GRID_DEFINITION.setCellHeightResizingAllowed(true);
	}

	/**
	 * Each instance gets a new OneLineGridModel over the tradables list. The casts in
	 * handleGridClick and setOrderHandler rely on getModel returning that model. isColumnEnabled
	 * casts contractTablePanel to HotQuotesPanel, so that cast fails unless the panel held there
	 * is a HotQuotesPanel.
	 */
	public HotQuotesGrid(MappedListModel tradables, ContractTableTool contractTablePanel, HotQuotesPanel hotQuotesPanel, OrderHandler orderHandler)
	{
		super(tradables, contractTablePanel, hotQuotesPanel, orderHandler, GRID_DEFINITION, "oneLineHQ", new OneLineGridModel(tradables));
	}

	/**
	 * Only the last traded price index returns true; every other index returns false, including
	 * columns placed after it.
	 */
	protected boolean isLastColumn(int columnNumber)
	{
		return columnNumber == DefaultTradableTableModel.LAST_TRADED_PRICE;
	}

	/**
	 * Intercepts clicks on the two working order columns and passes every other column to the
	 * superclass. In those columns a right click opens the order for amendment, any other click
	 * cancels it, and an empty cell does nothing.
	 */
	protected void handleGridClick(int rowNumber, int columnNumber, boolean rightMouseClick)
	{
		// The cast is needed for getTableRowEntry in the right-click row walk, and it requires the
		// model to be an AbstractTradableTableModel.
		AbstractTradableTableModel tableModel = (AbstractTradableTableModel) getModel();
		
		if (columnNumber == DefaultTradableTableModel.WORKING_BUY_ORDERS || columnNumber == DefaultTradableTableModel.WORKING_SELL_ORDERS)
		{
			// Reads the cell through the model and casts it to Order; a null cell skips all the
			// handling below.
			Order order = (Order) getModel().getValueAt(rowNumber, columnNumber);
			if (order != null)
			{
				// The top-level component is the parent passed with the cancel request.
				Component top = GuiUtils.getTopLevelComponent(this);					
				if (rightMouseClick)
				{
					// Starts from the grid's active cell row, not from rowNumber. For example,
					// suppose rows 3, 4 and 5 are type 2 entries with drilldown indexes 0, 1 and
					// 2. Starting at 5, the loop moves to 4 and then 3, and stops because row 3
					// has index 0, so row 3 is selected.
					int topRowNumber = super.getActiveCellRow();
					 
					// move up past drilldown rows (entry type 2) to the first row of the entry
					while (tableModel.getTableRowEntry(topRowNumber).getEntryType() == 2 && tableModel.getTableRowEntry(topRowNumber).getDrilldownIndex() > 0)
						topRowNumber--;

					// Selects the first row of the entry before the order is handed on for
					// amendment.
					setSelectedRow(topRowNumber);
					// Climbs the parent chain while the parent is on the identical Tradable
					// object, compared with == rather than equals. For example, if a child's
					// parent is on the same tradable and its grandparent is on another, the climb
					// stops at the parent.
					while (order.getParentOrder() != null && order.getParentOrder().getTradable() == order.getTradable())
						order = order.getParentOrder();
					// When the overriding trade action is an OrderHandlingDockable, it receives
					// the order directly. Otherwise, including when that field is null, the shared
					// amend action is filled with the order and this grid.
					if (overridingTradeAction instanceof OrderHandlingDockable)
					{
						((OrderHandlingDockable)overridingTradeAction).setOrder(order);
					}
					else
					{
						AmendAction amendAction = AmendActionProvider.getAmendAction();
						amendAction.populate(order, this);
					}
				}
				else
				{
					try
					{
						// The cancel goes through the current order handler, which setOrderHandler
						// keeps in step with the model and the color rule.
						orderHandler.cancelOrder(order,top);
					}
					catch (OrderException oe)
					{
						// A failed cancel shows an error dialog with a fixed message line and the
						// exception's localized message, parented on this grid's parent. The
						// exception ends here and is not rethrown.
						DialogPane.showMessageDialog(getParent(), new String[] {bundle.getString("CancelErrorMessage"), oe.getLocalizedMessage()}, bundle.getString("ErrorTitle"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		else
		{
			// Clicks on other columns are handled by the contract table grid
			super.handleGridClick(rowNumber, columnNumber, rightMouseClick);
		}
	}

	/**
	 * These four getters give the superclass the model indices of the bid and offer price and
	 * volume columns. They are the same constants used to build those columns above.
	 */
	protected int getBidPriceColumn()
	{
		return DefaultTradableTableModel.BID_PRICE;
	}

	protected int getOfferPriceColumn()
	{
		return DefaultTradableTableModel.OFFER_PRICE;
	}

	protected int getBidVolumeColumn()
	{
		return DefaultTradableTableModel.BID_VOLUME;
	}

	protected int getOfferVolumeColumn()
	{
		return DefaultTradableTableModel.OFFER_VOLUME;
	}

	/**
	 * Fixed name, matching the name given to the grid definition.
	 */
	public String getName()
	{
		return "HotQuotesGrid";
	}


	/**
	 * Disables the BidFirmID and OfferFirmID columns while the hot quotes panel is aggregated, and
	 * enables them otherwise. Any other name, including null, is always enabled.
	 */
	public boolean isColumnEnabled(Object name)
	{
		if ("BidFirmID".equals(name) || "OfferFirmID".equals(name))
		{
			return !((HotQuotesPanel)contractTablePanel).isAggregate();
		}

		return true;
	}

	/**
	 * Pushes one handler to the superclass, the color rule and the one-line model so that all
	 * three use the same handler. The model cast relies on the OneLineGridModel created in the
	 * constructor.
	 */
	public void setOrderHandler(OrderHandler orderHandler)
	{
		super.setOrderHandler(orderHandler);
		colorRule.setOrderHandler(orderHandler);
		((OneLineGridModel)getModel()).setOrderHandler(orderHandler);
	}

	/**
	 * Adds nothing beyond the superclass disposal.
	 */
	public void dispose()
	{
		super.dispose();
	}
}

/*
 * Displays a GrdModel as a grid with one name column and one column per expiry month, whose cells
 * hold tradables or PossibleStrategy values. Mouse movement over a cell asks the
 * ThreePricesRenderer which sub-area is under the pointer and stores it as the model's
 * subselection. A later click uses that subselection to open a trading tool, show a context menu,
 * or start a trade. Clicking a possible strategy opens a popup that creates the strategy. Dropped
 * or added tradables become rows, and the expiry columns they need are made visible. GrdFilter
 * hides set rows whose required month column is not shown, and dispose detaches the table from the
 * shared background setting.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.BuySell;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Future;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableFilter;
import com.peltalor.tools.spreadgrid.model.BlankRow;
import com.peltalor.tools.spreadgrid.model.BundleRow;
import com.peltalor.tools.spreadgrid.model.ButterflyRow;
import com.peltalor.tools.spreadgrid.model.CondorRow;
import com.peltalor.tools.spreadgrid.model.ExpiryMonth;
import com.peltalor.tools.spreadgrid.model.FutureRow;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.GrdRow;
import com.peltalor.tools.spreadgrid.model.PckRow;
import com.peltalor.tools.spreadgrid.model.PossibleStrategy;
import com.peltalor.tools.spreadgrid.renderers.ThreePricesRenderer;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickBidPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickOfferVolumeTradeInitiator;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class GrdTable extends ProMarkGrid
		implements TableColumnModelListener, PropertyChangeListener, Disposable {
	private static Logger logger = Logger.getLogger(GrdTable.class);

	protected static final String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableNameRenderer";

	private static final ResourceBundle compBundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static final ResourceBundle uiBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private CreateStrategyPopup createStrategyPopup;
	/**
	 * Raw map from the four action-name constants below to the row actions registered in the
	 * constructor. getAction consults it only after the superclass finds nothing.
	 */
	private HashMap actionMap = new HashMap();
	/**
	 * When non-null, this action replaces the one each TradeInitiator would build in startTrade,
	 * and getTickerType then returns null, so no price ticker appears.
	 */
	private TradeAction overridingTradeAction;
	private OrderHandler orderHandler;

	/**
	 * Builds one ColumnDefinition for the name column plus one per model expiry, so an array of N
	 * expiries yields N + 1 definitions with the expiry at index i placed in slot i + 1. That
	 * offset is why other methods subtract 1 from a column's model index to find its ExpiryMonth.
	 * The grid definition names GrdColorRule, which the constructor later casts to and wires to
	 * the model.
	 */
	public static GridDefinition createGridDefinition(GrdModel model) {
		ColumnDefinition[] definitions = new ColumnDefinition[model.getExpiries().length + 1];
		definitions[0] = new ColumnDefinition(model.getColumnName(0), uiBundle.getString("GrdNameColumn"),
				uiBundle.getString("GrdNameColumn"), 20, 4, 2, null, null, null,
				null, NAME_RENDERER, null, null, null, true, true, false, true, true, true, false);
		for (int i = 0; i < model.getExpiries().length; i++) {
			// Expiry columns use the expiry itself as the second argument and ThreePricesRenderer
			// for painting. A flag is set only for expiries among the first 36 that are quarterly.
			// For example, a quarterly expiry at index 40 gets false.
			definitions[i + 1] = new ColumnDefinition(model.getExpiries()[i].toString(), model.getExpiries()[i],
					model.getExpiries()[i].toString(), 20, 2, 2, Color.WHITE,
					Color.BLACK, Color.BLACK, Color.WHITE,
					"com.peltalor.tools.spreadgrid.renderers.ThreePricesRenderer", null, null, null, false, false,
					true, i < 36 && model.getExpiries()[i].isQuartely(), false, true, false);
		}
		return new GridDefinition("theGrid", Color.white, Color.black, null, null, 0,
				null, null, true, true, true, false, true, false, 1, 20, 1, Color.BLACK, Color.GRAY,
				"com.peltalor.tools.spreadgrid.GrdColorRule", definitions, 3);
	}

	/**
	 * Optional label whose text mouseMovement replaces with the model's trade text whenever the
	 * hovered sub-area changes. It stays untouched while null.
	 */
	private JLabel tradeDescriptionComponent = null;

	TradableContextMenu menu;
	public static final int DISPLAY_NO_TICKER = 0;
	public static final int DISPLAY_BUY_TICKER = 1;
	public static final int DISPLAY_SELL_TICKER = 2;

	/**
	 * Created lazily on the first ticker display and reused afterwards. dispose releases it and
	 * sets it back to null.
	 */
	private GrdPriceTicker priceTicker;
	public static final String REMOVE_LINE_ACTION = "REMOVE";
	public static final String MOVE_LINE_UP_ACTION = "UP";
	public static final String MOVE_LINE_DOWN_ACTION = "DOWN";
	public static final String ADD_BLANK_ROW_ACTION = "BLANK";

	/**
	 * Registers listeners and actions, installs GrdFilter, and then wires the color rule. The
	 * filter is attached to both table-model and column-model events so its cache of visible
	 * months follows row inserts, row deletes and column changes.
	 */
	public GrdTable(TableModel tableModel, OrderHandler orderHandler, GridDefinition definition) {
		super(definition, tableModel);
		setReorderingAllowed(false);
		// GRID_EMPTY_CELL_BG is a static setting, so this listener keeps the table reachable until
		// dispose removes it.
		GrdTool.GRID_EMPTY_CELL_BG.addPropertyChangeListener(this);
		this.orderHandler = orderHandler;
		setName("MatrixGrid");
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		actionMap.put(REMOVE_LINE_ACTION, new RemoveRowAction());
		actionMap.put(MOVE_LINE_UP_ACTION, new UpAction());
		actionMap.put(MOVE_LINE_DOWN_ACTION, new DownAction());
		actionMap.put(ADD_BLANK_ROW_ACTION, new AddBlankRowAction());
		addGridListener(new GridListener() {
			@Override
			public void gridRowSelectionChanged(GridEvent evt) {
			}

			// A tradable cell highlights the headers of its future columns, and a
			// possible-strategy cell highlights its legs. Any other cell clears the highlight.
			@Override
			public void gridActiveCellChanged(GridEvent evt) {
				GrdModel model = (GrdModel) getModel();
				Tradable tradable = model.getTradable(evt.getModelRow(), evt.getModelColumn());
				if (tradable != null) {
					tradableChanged(tradable);
				} else {
					if (model.isPossible(evt.getModelRow(), evt.getModelColumn())) {
						PossibleStrategy possible = (PossibleStrategy) model.getValueAt(evt.getModelRow(),
								evt.getModelColumn());
						possibleStrategyChanged(possible);
					} else {
						highLightColumnHeader(null, false);
					}
				}
			}

			@Override
			public void gridFocusCellChanged(GridEvent evt) {

			}

			// Single and double clicks are handled identically.
			@Override
			public void gridCellClicked(GridEvent evt) {
				handleCellClick(evt);
			}

			@Override
			public void gridCellDoubleClicked(GridEvent evt) {
				handleCellClick(evt);
			}
		});
		setFont(getDefaultFont());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		GrdFilter grdFilter = new GrdFilter();
		setFilter(grdFilter);
		tableModel.addTableModelListener(grdFilter);
		addTableColumnListener(grdFilter);
		addTableColumnListener(this);

		// Column 1 is the first expiry column. Its color rule must be the GrdColorRule named in
		// the grid definition, and it needs the model before any painting. This relies on the
		// model having at least one expiry.
		ExtendedTableColumn eColumn = (ExtendedTableColumn) getTableColumn(1);
		ColorRule colorRule = eColumn.getColorRule();
		((GrdColorRule) colorRule).setGrdModel((GrdModel) getModel());
		setBackground(GrdTool.GRID_EMPTY_CELL_BG.getColor());

		// Drops are accepted as copies, and the transfer is read as a list of tradables in the
		// platform flavour. Each one goes through addTradable, in list order. Any exception while
		// reading or adding is logged as a warning, and the items already added stay in the grid.
		DropTarget dt = new DropTarget(this, new DropTargetListener() {
			@Override
			public void dragEnter(DropTargetDragEvent dtde) {
			}

			@Override
			public void dragOver(DropTargetDragEvent dtde) {
			}

			@Override
			public void dropActionChanged(DropTargetDragEvent dtde) {
			}

			@Override
			public void dragExit(DropTargetEvent dte) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void drop(DropTargetDropEvent event) {
				event.acceptDrop(DnDConstants.ACTION_COPY);
				Transferable transferable = event.getTransferable();
				DataFlavor flavor = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
				try {
					ArrayList<Tradable> tradables = (ArrayList<Tradable>) transferable.getTransferData(flavor);
					for (Tradable tradable : tradables) {
						addTradable(tradable);
					}
				} catch (Exception ex) {
					logger.warn("Drop failed ", ex);
				}
			}

		});
		setDropTarget(dt);
	}

	/**
	 * New rows go at the model row of the first selected view row, or at -1 when nothing is
	 * selected. Futures always add a FutureRow. Strategies add a row only when both their subtype
	 * and their leg count match one of the cases below; otherwise nothing changes. After a row is
	 * added, the needed expiry column is made visible and the tradable becomes the order handler's
	 * selection.
	 */
	public void addTradable(Tradable tradable) {
		GrdModel grdModel = (GrdModel) getModel();
		int[] rows = getSelectedRows();
		int insertionPoint;
		if (rows == null || rows.length < 1) {
			insertionPoint = -1;
		} else {
			insertionPoint = viewRowToModelRow(rows[0]);
		}
		if (tradable.getType() == Tradable.Type.FUTURE) {
			grdModel.addRow(new FutureRow(tradable.getCommodity()), insertionPoint);
			ensureColumn((Future) tradable);
			orderHandler.setSelectedTradable(tradable);
		}
		if (tradable.getType() == Tradable.Type.STRATEGY) {
			List<Tradable> legTradables = tradable.getSubObjects();
			Future futureThatMustBeShown = null;
			// The row classes receive month gaps between consecutive legs computed by diff, for
			// example three legs give two gaps. Subtype 5 accepts leg counts that are multiples of
			// four and at least eight, such as 8 or 12, and reveals the last leg's column. Subtype
			// 8 with two legs calls addMatrix and leaves futureThatMustBeShown null, so neither a
			// column nor the handler's selection is changed.
			switch (tradable.getSubtype()) {
			case 3:
				if (legTradables.size() == 3) {
					GrdRow row = new ButterflyRow(tradable.getCommodity(),
							diff(legTradables.get(0), legTradables.get(1)),
							diff(legTradables.get(1), legTradables.get(2)));
					grdModel.addRow(row, insertionPoint);
					futureThatMustBeShown = (Future) legTradables.get(0);
				}
				break;
			case 5:
				if (legTradables.size() % 4 == 0 && legTradables.size() > 7) {
					GrdRow row = new BundleRow(tradable.getCommodity());
					grdModel.addRow(row, insertionPoint);
					futureThatMustBeShown = (Future) legTradables.get(legTradables.size() - 1);
				}
				break;
			case 8:
				if (legTradables.size() == 2) {
					grdModel.addMatrix(tradable.getCommodity(), insertionPoint);
				}
				break;
			case 17:
				if (legTradables.size() == 4) {
					GrdRow row = new CondorRow(tradable.getCommodity(),
							diff(legTradables.get(0), legTradables.get(1)),
							diff(legTradables.get(1), legTradables.get(2)),
							diff(legTradables.get(2), legTradables.get(3)));
					grdModel.addRow(row, insertionPoint);
					futureThatMustBeShown = (Future) legTradables.get(0);
				}
				break;
			case 26:
				if (legTradables.size() == 4) {
					GrdRow row = new PckRow(tradable.getCommodity());
					grdModel.addRow(row, insertionPoint);
					futureThatMustBeShown = (Future) legTradables.get(0);
				}
				break;
			}
			if (futureThatMustBeShown != null) {
				ensureColumn(futureThatMustBeShown);
			}
			if (futureThatMustBeShown != null) {
				orderHandler.setSelectedTradable(tradable);
			}
		}
	}

	/**
	 * Looks up the future's ExpiryMonth in the model and reveals that month's column.
	 */
	private void ensureColumn(Future future) {
		GrdModel model = (GrdModel) getModel();
		ExpiryMonth month = model.getExpiryMonth(future);
		ensureColumn(month);
	}

	@SuppressWarnings("unchecked")
	private void ensureColumn(ExpiryMonth month) {
		GrdModel model = (GrdModel) getModel();
		List<ExtendedTableColumn> visibleCols = getVisibleColumns();
		List<ExtendedTableColumn> newVisibleCols = new ArrayList<ExtendedTableColumn>();
		List<ExtendedTableColumn> allColumns = getColumns();
		for (ExtendedTableColumn column : allColumns) {
			if (visibleCols.contains(column)) {
				newVisibleCols.add(column);
				continue;
			} else {
				ExpiryMonth m = model.getExpiries()[column.getModelIndex() - 1];
				if (m.equals(month)) {
					newVisibleCols.add(column);
				}
			}
		}
		this.setVisibleColumns(newVisibleCols, true);
	}

	/**
	 * Returns the number of months from the first contract's delivery month to the second's, by
	 * converting each to year * 12 + month. For example, year Y month 11 to year Y+1 month 2 gives
	 * (12Y + 12 + 2) - (12Y + 11) = 3. The result is negative if the second contract delivers
	 * earlier.
	 */
	private int diff(Tradable tradable1, Tradable tradable2) {
		DeliveryMonth m1 = ((Contract) tradable1).getDeliveryMonth();
		DeliveryMonth m2 = ((Contract) tradable2).getDeliveryMonth();
		return (m2.getDeliveryYear() * 12 + m2.getDeliveryMonth()) - (m1.getDeliveryYear() * 12 + m1.getDeliveryMonth());
	}

	public boolean managesChildFonts() {
		return true;
	}

	/**
	 * Events covering all columns or several rows are passed to the default mapping. A single-row,
	 * single-column event has its row translated by realRowToMappedRow, so only the mapped row is
	 * announced and repainted.
	 */
	protected MappedTableModel createMappedTableModel() {
		return new MappedTableModel(null) {
			@Override
			public void tableChanged(TableModelEvent evt) {
				if (evt.getColumn() == TableModelEvent.ALL_COLUMNS || evt.getFirstRow() != evt.getLastRow()) {
					super.tableChanged(evt);
				} else {
					int realRow = realRowToMappedRow(evt.getFirstRow());
					fireTableChanged(new TableModelEvent(this, realRow, realRow, evt.getColumn(), evt.getType()));
				}
			}
		};
	}

	/**
	 * Here x is the view row and y the view column, and -1 in either means the pointer left the
	 * cells, which resets the subselection to 0. Only cells drawn by ThreePricesRenderer and
	 * holding a Tradable are examined. The event point is shifted into cell-local coordinates so
	 * the renderer can map it to a sub-area.
	 */
	protected void mouseMovement(MouseEvent evt, int x, int y) {
		TableModel tableModel = getModel();
		GrdModel model = (GrdModel) tableModel;
		if (x == -1 || y == -1) {
			model.setSubselection(0);
			return;
		}
		TableCellRenderer cellRend = getCellRenderer(x, y);
		if (!(cellRend instanceof ThreePricesRenderer)) {
			return;
		}
		ThreePricesRenderer rend = (ThreePricesRenderer) cellRend;
		Rectangle rect = getCellRect(x, y, false);

		Point p = evt.getPoint();
		p.x -= rect.x;
		p.y -= rect.y;
		TableColumn tableColumn = getTableColumn(y);
		int modelColumn = tableColumn.getModelIndex();
		int selection = model.getSubselection();
		Object value = tableModel.getValueAt(viewRowToModelRow(x), modelColumn);
		if (value instanceof Tradable) {
			selection = rend.getSelectionFromPoint(p);
			// Work is done only when the sub-area changes, so moving within one area causes no
			// repaint, no label update and no ticker refresh.
			if (selection != model.getSubselection()) {
				model.setSubselection(selection);
				repaint(rect);
				if (tradeDescriptionComponent != null) {
					String string = ((GrdModel) tableModel).getTradeText(viewRowToModelRow(x), modelColumn, selection, this.orderHandler);
					tradeDescriptionComponent.setText(string);
				}
				selectionChanged(x, y, selection);
			}
		}

	}

	/**
	 * Clicks outside the cells are ignored. The clicked tradable, possibly null, is always passed
	 * to the order handler first. A price is fetched only when the current subselection maps to a
	 * price type other than -1.
	 */
	protected void handleCellClick(GridEvent evt) {
		if (evt.getRow() == -1 || evt.getColumn() == -1) {
			return;
		}
		GrdModel model = (GrdModel) getModel();
		int row = evt.getRow();
		int column = evt.getColumn();
		Tradable tradable = model.getTradable(evt.getModelRow(), evt.getModelColumn());
		orderHandler.setSelectedTradable(tradable, true);

		Price price = null;
		if (ThreePricesRenderer.getPriceType(model.getSubselection()) != -1) {
			price = model.getPrice(evt.getModelRow(), evt.getModelColumn(),
					ThreePricesRenderer.getPriceType(model.getSubselection()));
		}
		Rectangle rect = getCellRect(row, column, true);
		// Possible-strategy cells open the create popup at the click point translated into table
		// coordinates by adding the cell rectangle's origin.
		if (model.getValueAt(evt.getModelRow(), evt.getModelColumn()) instanceof PossibleStrategy) {
			int x = evt.getX() + rect.x;
			int y = evt.getY() + rect.y;
			createStrategyPopup(x, y,
					(PossibleStrategy) model.getValueAt(evt.getModelRow(), evt.getModelColumn()));
		} else {
			if (tradable != null) {
				// event type 5 is a right click
				if (model.getSubselection() == 2) {
					TradingTool tool = evt.getType() == 5
							? model.getTool().getRightClickOnLastVolumeTool()
							: model.getTool().getLeftClickOnLastVolumeTool();
					if (tool != null) {
						ManagedWindow mw = tool.activate(tradable);
						Desktop dt = DesktopController.getInstance().getActiveDesktop();
						if (mw != null) {
							dt.addWindow(mw);
						}
					}
					return;
				} else if (model.getSubselection() == 1) {
					showTradableContextMenu(tradable, evt.getX() + rect.x, evt.getY() + rect.y);
				} else {
					TradeInitiator ti = getTradeInitiator(model.getSubselection(),
							evt.getType() == 5);
					startTrade(ti, price);
				}
			}
		}
	}

	/**
	 * Maps subselections 3 to 6 to singleton initiators, one set for right clicks and one for left
	 * clicks. Any other subselection, including 0, 1 and 2, yields null.
	 */
	private TradeInitiator getTradeInitiator(int subselection, boolean rightClick) {
		if (rightClick) {
			switch (subselection) {
			case 3:
				return GrdRightClickOfferPriceTradeInitiator.INSTANCE;
			case 4:
				return GrdRightClickOfferVolumeTradeInitiator.INSTANCE;
			case 5:
				return GrdRightClickBidPriceTradeInitiator.INSTANCE;
			case 6:
				return GrdRightClickBidVolumeTradeInitiator.INSTANCE;
			}
		} else {
			switch (subselection) {
			case 3:
				return GrdLeftClickOfferPriceTradeInitiator.INSTANCE;
			case 4:
				return GrdLeftClickOfferVolumeTradeInitiator.INSTANCE;
			case 5:
				return GrdLeftClickBidPriceTradeInitiator.INSTANCE;
			case 6:
				return GrdLeftClickBidVolumeTradeInitiator.INSTANCE;
			}
		}
		return null;
	}

	/**
	 * Nothing happens when the price is null or indicative. The default trader account is checked
	 * before an action is built. An overriding action is refilled with the handler, initiator and
	 * price, and when auto-lots is on and lots were edited, auto-lots is set again. An
	 * OrderException from activation is reported through the model and logged.
	 */
	private void startTrade(TradeInitiator initiator, Price price) {
		if (price != null && !price.isIndicative()) {
			GrdModel model = (GrdModel) getModel();
			orderHandler.checkDefaultTraderAccount();
			TradeAction action = overridingTradeAction;
			if (action == null) {
				action = initiator.getTradeAction(model.getOrderHandler(), price);
			} else {
				action.populate(orderHandler, initiator, price);
				if (orderHandler.getAutoLots()) {
					if (orderHandler.isLotsEdited()) {
						orderHandler.setAutoLots(true);
					}
				}
			}
			Desktop dt = DesktopController.getInstance().getActiveDesktop();
			try {
				action.activate(dt);
			} catch (OrderException ex) {
				reportError(ex.getLocalizedMessage());
				logger.error("error", ex);
			}
		}
	}

	public void setTradeAction(TradeAction action) {
		overridingTradeAction = action;
	}

	private void reportError(String string) {
		final GrdModel model = (GrdModel) getModel();
		model.reportError(string);
	}

	/**
	 * The context menu is built once, with the enclosing managed window as parent, and reused.
	 * Each call replaces its items with a one-element list holding the clicked tradable.
	 */
	private void showTradableContextMenu(Tradable tradable, int x, int y) {
		GrdModel model = (GrdModel) getModel();
		if (menu == null) {
			ManagedWindow parent = DesktopUtils.getParentManagedWindow(GrdTable.this);
			menu = new TradableContextMenu(this.orderHandler, parent, true);
		}
		List tradables = new ArrayList();
		tradables.add(tradable);
		menu.setItems(tradables);
		menu.show(GrdTable.this, x, y);
	}

	/**
	 * Both actions receive the strategy before showing the popup, so the label and the action's
	 * target always match the clicked cell.
	 */
	private void createStrategyPopup(int x, int y, PossibleStrategy possibleStrategy) {
		if (createStrategyPopup == null) {
			createStrategyPopup = new CreateStrategyPopup();
		}
		createStrategyPopup.createStrategyAction.setPossibleStrategy(possibleStrategy);
		createStrategyPopup.createAndRFQAction.setPossibleStrategy(possibleStrategy);
		createStrategyPopup.show(GrdTable.this, x, y);
	}

	public void setTradeDescriptionComponent(JLabel comp) {
		tradeDescriptionComponent = comp;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setBackground(GrdTool.GRID_EMPTY_CELL_BG.getColor());
	}

	@Override
	public void dispose() {
		GrdTool.GRID_EMPTY_CELL_BG.removePropertyChangeListener(this);
		if (priceTicker != null) {
			priceTicker.dispose();
			priceTicker = null;
		}
	}

	public TradeAction getTradeAction() {
		return overridingTradeAction;
	}

	/**
	 * Built once by createStrategyPopup and reused. It holds both actions so they can be
	 * retargeted before each display.
	 */
	private class CreateStrategyPopup extends JPopupMenu {
		CreateStrategyAction createStrategyAction = new CreateStrategyAction();
		CreateAndRFQAction createAndRFQAction = new CreateAndRFQAction();

		CreateStrategyPopup() {
			add(createStrategyAction);
			add(createAndRFQAction);
		}
	}

	class CreateStrategyAction extends BasicAction {
		PossibleStrategy possible;

		CreateStrategyAction() {
			super(uiBundle.getString("GrdCreateStrategy"));
		}

		/**
		 * Besides storing the strategy, it rewrites the menu label from the GrdCreateCustom
		 * pattern with the strategy's name.
		 */
		void setPossibleStrategy(PossibleStrategy strategy) {
			possible = strategy;
			this.putValue(NAME, MessageFormat.format(uiBundle.getString("GrdCreateCustom"), strategy.getName()));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (possible != null) {
				StrategyCreator creator = SessionContext.getSessionContext().getSession().getStrategyCreator();
				try {
					creator.createStrategy(possible.getStrategyType(), 0, possible.getLegs());
				} catch (StrategyException ex) {
					logger.error("error", ex);
					GrdModel model = (GrdModel) GrdTable.this.getModel();
					model.reportError(ex.getLocalizedMessage());
				}
			}
		}
	}

	class CreateAndRFQAction extends BasicAction {
		PossibleStrategy possible;

		CreateAndRFQAction() {
			super(uiBundle.getString("GrdCreateRfq"));
		}

		void setPossibleStrategy(PossibleStrategy strategy) {
			possible = strategy;
		}

		/**
		 * delayedRfq receives the handler's current account and lot count and is called before
		 * createStrategy. If creation throws StrategyException, the error is logged and reported
		 * through the model.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (possible != null) {
				StrategyCreator creator = SessionContext.getSessionContext().getSession().getStrategyCreator();
				try {
					possible.delayedRfq(orderHandler.getSelectedAccount(), orderHandler.getLots());
					creator.createStrategy(possible.getStrategyType(), 0, possible.getLegs());
				} catch (StrategyException ex) {
					logger.error("error", ex);
					GrdModel model = (GrdModel) GrdTable.this.getModel();
					model.reportError(ex.getLocalizedMessage());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void removeSerials() {
		GrdModel model = (GrdModel) getModel();
		List columns = getColumns();
		Iterator iter = columns.iterator();
		while (iter.hasNext()) {
			TableColumn column = (TableColumn) iter.next();
			int i = column.getModelIndex();
			if (i > 0) {
				ExpiryMonth month = model.getExpiries()[i - 1];
				if (month.isSerial()) {
					iter.remove();
				}
			}
		}
		setVisibleColumns(columns, true);
	}

	@SuppressWarnings("unchecked")
	public void showSerials() {
		GrdModel model = (GrdModel) getModel();
		List columns = getColumns();
		List visibleColumns = getVisibleColumns();
		ListIterator iter = columns.listIterator();
		iter.next();
		while (iter.hasNext()) {
			TableColumn column = (TableColumn) iter.next();
			int i = column.getModelIndex();
			ExpiryMonth month = model.getExpiries()[i - 1];
			if (month.isQuartely() && !visibleColumns.contains(column)) {
				iter.remove();
			}
		}
		setVisibleColumns(columns, true);
	}

	/**
	 * View column indices whose headers are currently painted yellow, or null when none are.
	 * highLightColumnHeader compares against it to skip redundant repaints.
	 */
	int[] highlights;

	/**
	 * Always hides the previous ticker first, so moving to a cell without a ticker leaves none
	 * showing. A new one appears only when a ticker type exists, the cell holds a tradable, the
	 * handler allows trading at the price, and the price is firm. Its rectangle is the renderer's
	 * sub-area for the subselection, shifted by the cell's origin into table coordinates.
	 */
	protected void displayTicker(int row, int column, int subselection) {
		GrdModel model = (GrdModel) getModel();
		if (priceTicker != null) {
			priceTicker.hide();
		}
		int modelRow = row == -1 ? -1 : viewRowToModelRow(row);
		int modelColumn = column == -1 ? -1 : viewColumnToModelColumn(column);
		if (modelRow != -1 && modelColumn != -1) {
			PriceTicker.TickerType tickerType = getTickerType(modelRow, modelColumn, subselection);
			if (tickerType != null) {
				Tradable tradable = ((GrdModel) (getModel())).getTradable(modelRow, modelColumn);
				Price price = model.getPrice(modelRow, modelColumn,
						ThreePricesRenderer.getPriceType(subselection));
				if (tradable != null) {
					if (orderHandler.canTrade(tradable, price, 2)) {
						if (price != null && !price.isIndicative()) {
							if (priceTicker == null) {
								priceTicker = new GrdPriceTicker(orderHandler);
							}
							ThreePricesRenderer renderer = (ThreePricesRenderer) getCellRenderer(row, column);
							Rectangle rect = renderer.getRect(subselection);
							Rectangle cellRect = getCellRect(row, column, false);
							rect.x += cellRect.x;
							rect.y += cellRect.y;
							TradeInitiator left = getTradeInitiator(model.getSubselection(), false);
							TradeInitiator right = getTradeInitiator(model.getSubselection(), true);
							priceTicker.displayTicker(this, rect, tradable, price, left, right);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns early for a negative column or a missing table column. Headers are re-highlighted
	 * only when the hovered tradable is a different object from the handler's selection, and a
	 * ticker is requested only over a tradable.
	 */
	private void selectionChanged(int row, int column, int subselection) {
		if (column < 0) {
			return;
		}
		GrdModel model = (GrdModel) getModel();
		if (getTableColumn(column) == null) {
			return;
		}
		int modelColumn = getTableColumn(column).getModelIndex();
		Tradable tradable = model.getTradable(viewRowToModelRow(row), modelColumn);
		if (tradable != orderHandler.getSelectedTradable()) {
			tradableChanged(tradable);
		}
		if (tradable != null) {
			displayTicker(row, column, subselection);
		}
	}

	/**
	 * Converts each leg future to its model column and then to a view column before highlighting.
	 * A null strategy leaves the current highlight unchanged.
	 */
	private void possibleStrategyChanged(PossibleStrategy pos) {
		if (pos != null) {
			GrdModel model = (GrdModel) getModel();
			Tradable[] legs = pos.getLegs();
			int[] cols = new int[legs.length];
			for (int i = 0; i < cols.length; i++) {
				Future future = (Future) legs[i];
				int modelColumn = model.getColumn(future);
				cols[i] = modelColumnToViewColumn(modelColumn);
			}
			highLightColumnHeader(cols, true);
		}
	}

	/**
	 * Strategies highlight the view columns of all their futures, and a future highlights its own
	 * column. Null or any other tradable clears the highlight.
	 */
	private void tradableChanged(Tradable newTradable) {
		GrdModel model = (GrdModel) getModel();
		if (newTradable instanceof Strategy) {
			Strategy strategy = (Strategy) newTradable;
			int[] cols = new int[strategy.getFutures().getSize()];
			for (int i = 0; i < cols.length; i++) {
				Future future = (Future) strategy.getFutures().getElementAt(i);
				int modelColumn = model.getColumn(future);
				cols[i] = modelColumnToViewColumn(modelColumn);
			}
			highLightColumnHeader(cols, false);
		} else if (newTradable instanceof Future) {
			int modelColumn = model.getColumn((Future) newTradable);
			highLightColumnHeader(new int[] { modelColumnToViewColumn(modelColumn) }, false);
		} else {
			highLightColumnHeader(null, false);
		}
	}

	/**
	 * Returns null, meaning no ticker, when an overriding trade action is set, when tickers are
	 * switched off in the tool, or when the cell has no tradable. Otherwise the left-click
	 * initiator's side decides the type: SELL gives a sell ticker, and any other side gives a buy
	 * ticker.
	 */
	private PriceTicker.TickerType getTickerType(int modelRow, int modelColumn, int subselection) {
		if (overridingTradeAction != null) {
			return null;
		}
		GrdModel model = (GrdModel) getModel();
		if (!model.getTool().isPriceTickersShow()) {
			return null;
		}
		if (model.getTradable(modelRow, modelColumn) != null) {
			TradeInitiator ti = getTradeInitiator(subselection, false);
			// no ticker over the volume areas
			if (ti == null || subselection == 6
					|| subselection == 4) {
				return null;
			}
			if (ti.getBuySell(orderHandler) == BuySell.SELL) {
				return PriceTicker.TickerType.SELL_TICKER;
			} else {
				return PriceTicker.TickerType.BUY_TICKER;
			}
		}
		return null;
	}

	/**
	 * Returns early when the new columns equal the old ones in the same order, for example {3, 4}
	 * against {3, 4}; {4, 3} still repaints. Otherwise the old headers are cleared, the new list
	 * is stored, and those headers turn yellow. A null argument simply clears. The possible flag
	 * does not affect this method's result.
	 */
	private void highLightColumnHeader(int[] cols, boolean possible) {
		if (cols != null && highlights != null && cols.length == highlights.length) {
			boolean headersChanged = false;
			for (int i = 0; i < cols.length; i++) {
				if (cols[i] != highlights[i]) {
					headersChanged = true;
					break;
				}
			}
			if (!headersChanged) {
				return;
			}
		}
		for (int i = 0; highlights != null && i < highlights.length; i++) {
			int col = highlights[i];
			TableColumn column = getTableColumn(col);
			if (column instanceof ExtendedTableColumn) {
				ExtendedTableColumn ext = (ExtendedTableColumn) column;
				ext.setHeaderBackground(null);
			}
		}
		highlights = cols;
		for (int i = 0; cols != null && i < cols.length; i++) {
			int col = cols[i];
			TableColumn column = getTableColumn(col);
			if (column instanceof ExtendedTableColumn) {
				ExtendedTableColumn ext = (ExtendedTableColumn) column;
				ext.setHeaderBackground(Color.YELLOW);
			}
		}
		refreshHeader();
	}

	/**
	 * Actions known to the superclass take precedence over the four row actions in actionMap. An
	 * unknown name returns null.
	 */
	public BasicAction getAction(String name) {
		BasicAction action = super.getAction(name);
		if (action != null) {
			return action;
		} else {
			return (BasicAction) actionMap.get(name);
		}
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	/**
	 * After the filter refreshes its month cache, applyMappings re-runs filtering so set rows
	 * appear or vanish with their columns.
	 */
	@Override
	public void columnAdded(TableColumnModelEvent e) {
		((GrdFilter) getFilter()).columnAdded(e);
		applyMappings();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		((GrdFilter) getFilter()).columnRemoved(e);
		applyMappings();
	}

	private class DownAction extends BasicAction {
		DownAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Down_image"),
					compBundle.getString("tt_down"));
			setProxyEnabled(false);
		}

		/**
		 * Acts only when a row is selected and it is not the last view row. Both positions are
		 * converted to model rows before the move, and the selection follows the moved row down.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			int[] row = getSelectedRows();
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			if (row.length > 0 && row[0] < (getRowCount() - 1) && row[0] > -1) {
				model.moveRow(viewRowToModelRow(row[0]), viewRowToModelRow(row[0] + 1));
				setSelectedRow(row[0] + 1);
			}
		}
	}

	private class UpAction extends BasicAction {
		UpAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Up_image"),
					compBundle.getString("tt_up"));
			setProxyEnabled(false);
		}

		/**
		 * Row 0 cannot move up. The selection follows the moved row to the view row above.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			int[] row = getSelectedRows();
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			if (row.length > 0 && row[0] < model.getRowCount() && row[0] > 0) {
				model.moveRow(viewRowToModelRow(row[0]), viewRowToModelRow(row[0] - 1));
				setSelectedRow(row[0] - 1);
			}
		}
	}

	private class RemoveRowAction extends BasicAction {
		RemoveRowAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Remove_image"),
					compBundle.getString("tt_remove"));
			setProxyEnabled(false);
		}

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent evt) {
			int[] selectedIndex = getSelectedRows();
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			if (selectedIndex.length > 0 && selectedIndex[0] != -1) {
				model.removeRow(viewRowToModelRow(selectedIndex[0]));
				if (selectedIndex[0] < model.getRowCount()) {
					setSelectedRow(selectedIndex[0]);
					invalidate();
					repaint();
				} else {
					if (model.getRowCount() > 0) {
						setSelectedRow(model.getRowCount() - 1);
						invalidate();
						repaint();
					}
				}
			}
		}
	}

	private class AddBlankRowAction extends BasicAction {

		AddBlankRowAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "BlankLine_image"),
					compBundle.getString("tt_blank"));
			setProxyEnabled(false);
		}

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent evt) {
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			int[] selection = getSelectedRows();
			int insertionPoint;
			if (selection == null || selection.length < 1) {
				insertionPoint = model.getRowCount() - 1;
			} else {
				insertionPoint = viewRowToModelRow(selection[0]);
			}
			model.addRow(new BlankRow(), insertionPoint);
		}
	}

	/**
	 * Row filter backed by a cache of the ExpiryMonth headers of the visible columns. It starts
	 * empty, so set rows are rejected until the first cache update.
	 */
	final class GrdFilter implements TableFilter, TableColumnModelListener, TableModelListener {
		private ExpiryMonth[] expiryMonths = new ExpiryMonth[0];

		/**
		 * Null rows are rejected, and rows that are not part of a set always pass. A set row
		 * passes only when its required month equals one of the cached visible months, checked
		 * with equals.
		 */
		public boolean accept(TableModel model, int rowIndex) {
			GrdModel grdModel = (GrdModel) getModel();
			GrdRow row = grdModel.getRow(rowIndex);
			if (row == null) {
				return false;
			}
			if (!(row.isPartOfSet())) {
				return true;
			}

			ExpiryMonth reqExp = row.getReqMonth();
			int count = expiryMonths.length;
			for (int i = 0; i < count; i++) {
				ExpiryMonth expiryMonth = expiryMonths[i];
				if (expiryMonth.equals(reqExp)) {
					return true;
				}
			}
			return false;
		}

		public void columnAdded(TableColumnModelEvent e) {
			updateCache();
		}

		public void columnRemoved(TableColumnModelEvent e) {
			updateCache();
		}

		public void columnMoved(TableColumnModelEvent e) {
		}

		public void columnMarginChanged(ChangeEvent e) {
		}

		public void columnSelectionChanged(ListSelectionEvent e) {
		}

		/**
		 * Only row inserts and deletes rebuild the cache. Plain updates leave it as it is.
		 */
		public void tableChanged(TableModelEvent e) {
			switch (e.getType()) {
			case TableModelEvent.INSERT:
			case TableModelEvent.DELETE:
				updateCache();
				break;
			}
		}

		/**
		 * Keeps only headers that are ExpiryMonth instances, so the name column never enters the
		 * cache. The array is replaced as a whole rather than edited.
		 */
		private void updateCache() {
			List columns = getVisibleColumns();
			List expiryMonthsList = new ArrayList(columns.size());
			int count = columns.size();
			for (int i = 0; i < count; i++) {
				ExtendedTableColumn column = (ExtendedTableColumn) columns.get(i);
				if (column.getHeaderValue() instanceof ExpiryMonth) {
					expiryMonthsList.add(column.getHeaderValue());
				}
			}
			expiryMonths = (ExpiryMonth[]) expiryMonthsList
					.toArray(new ExpiryMonth[expiryMonthsList.size()]);
		}
	}

	private class GrdPriceTicker extends TradingPriceTicker {

		public GrdPriceTicker(OrderHandler orderHandler) {
			super(orderHandler);
		}

		/**
		 * Order failures raised from the ticker are shown through the model's error report and
		 * logged, the same way as in startTrade.
		 */
		protected void handleOrderException(OrderException ex) {
			GrdModel model = (GrdModel) GrdTable.this.getModel();
			model.reportError(ex.getLocalizedMessage());
			logger.error("error", ex);
		}

	}

	/**
	 * Reads the font from the grid settings. The constructor applies it once during setup.
	 */
	public Font getDefaultFont() {
		return super.getDefaultFontFromSettings();
	}
}

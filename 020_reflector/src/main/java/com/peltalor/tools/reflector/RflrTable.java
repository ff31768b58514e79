/*
 * Presents a five-column trading ladder as a Swing table, and turns mouse, keyboard and drop input
 * on it into model actions, trade actions and notifications to registered TableWalkListeners. The
 * constructor builds renderers for the chosen column order, binds key strokes and attaches one
 * CellSelectionListener to both the row and the column selection model. As a result, every
 * selection change locks order-state sides, freezes or unfreezes prices and validates anchors in
 * the underlying RflrTableModel. The mouse handlers share isDragging, dragColumn, coveringPopup
 * and a lazily created VolumeAmender with that listener. setColumnOrder can mirror the columns at
 * runtime, and dispose releases the amender, the model, the listeners and the renderers.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.model.OrderStateHolder;
import com.peltalor.tools.reflector.model.PriceHolder;
import com.peltalor.tools.reflector.model.RflrInsideMarketTableModel;
import com.peltalor.tools.reflector.model.RflrTableModel;
import com.peltalor.tools.reflector.renderers.RflrOrderStateRenderer;
import com.peltalor.tools.reflector.renderers.RflrPriceRenderer;
import com.peltalor.tools.reflector.renderers.RflrVolumeRenderer;
import com.peltalor.tools.reflector.tradeinitiators.BidDimeTradeInitiator;
import com.peltalor.tools.reflector.tradeinitiators.OfferDimeTradeInitiator;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message.MessageSeverity;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Model columns 0 and 4 hold order-state holders, 1 and 3 volumes, and 2 prices. The view order
 * may be mirrored, so handlers convert view indexes to model indexes before deciding what a cell
 * means.
 */
public class RflrTable extends JTable implements DropTargetListener, Disposable {
	private static final Logger logger = Logger.getLogger(RflrTable.class);
	
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Static, so all instances share it; the static block below fills it once from the display
	 * settings when the class loads.
	 */
	public static Color LAST_PRICE_BG_COLOR = null;
	/**
	 * The two values accepted by the constructor and setColumnOrder; initRenderers and the
	 * price-side branch of setColumnOrder treat any other value like BID_THEN_OFFER.
	 */
	public static final int BID_THEN_OFFER = 0;
	public static final int OFFER_THEN_BID = 1;
	public static final String TICK_UP_ACTION = "TickUpAction";
	/**
	 * Created by processRightClickRelease on the first right click over a cell and reused
	 * afterwards; it stays null until then, so every other use checks for null first.
	 */
	private VolumeAmender amender;
	public static final String TICK_DOWN_ACTION = "TickDownAction";
	/**
	 * Keys of the private actionMap that getAction looks up.
	 */
	public static final String BID_DIME_ACTION = "BidDimeAction";
	public static final String OFFER_DIME_ACTION = "OfferDimeAction";
	/**
	 * Names used in Swing's input and action maps in createActions; the Enter binding is
	 * additionally filtered by processKeyBinding.
	 */
	private static final String TRADE_KEY_ACTION = "TRADE";
	private static final String LEFT_KEY_ACTION = "LEFT_KEY_ACTION";
	private static final String RIGHT_KEY_ACTION = "RIGHT_KEY_ACTION";
	private static final String UP_KEY_ACTION = "UP_KEY_ACTION";
	private static final String DOWN_KEY_ACTION = "DOWN_KEY_ACTION";
	private static final String PLUS_KEY_ACTION = "PLUS_KEY_ACTION";
	private static final String MINUS_KEY_ACTION = "MINUS_KEY_ACTION";

	/**
	 * Read once for the class; isActionOnPress decides whether cell actions run on mouse press or
	 * on mouse click.
	 */
	private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

	/**
	 * One instance per direction; each ArrowKeyAction branches on the name it was given.
	 */
	private ArrowKeyAction upKeyAction = new ArrowKeyAction(UP_KEY_ACTION);

	private ArrowKeyAction downKeyAction = new ArrowKeyAction(DOWN_KEY_ACTION);

	private ArrowKeyAction rightKeyAction = new ArrowKeyAction(RIGHT_KEY_ACTION);

	private ArrowKeyAction leftKeyAction = new ArrowKeyAction(LEFT_KEY_ACTION);

	/**
	 * setFont raises any smaller font to this size, so the small font never drops below 8 (two
	 * thirds of 12).
	 */
	private static final int MINIMUM_FONT_SIZE = 12;

	/**
	 * Model indexes of the bid and offer order-state columns; processRightClickRelease also
	 * compares them with the view column when placing the amender.
	 */
	private static final int LEFT_ORDERSTATE_COLUMN = 0;

	private static final int RIGHT_ORDERSTATE_COLUMN = 4;

	private JCheckBox impliedPrices = null;

	/**
	 * Preferred widths measured in widths of the digit zero, indexed by view column;
	 * setColumnPreferredWidths expects at most five columns. With a 7-pixel zero, the middle
	 * column gets 161 pixels and each other column 105.
	 */
	private static final int[] COLUMN_PREFERRED_WIDTHS = { 15, 15, 23, 15, 15, };

	static {
		GUIDisplaySettings settings = GUISettings.getDisplaySettings();
		LAST_PRICE_BG_COLOR = settings.getColor(122);
	}

	/**
	 * initRenderers creates these according to columnOrder; setColumnOrder later changes only the
	 * price side of the volume renderers.
	 */
	protected RflrVolumeRenderer bidVolumeRenderer;

	protected RflrVolumeRenderer offerVolumeRenderer;
	protected RflrOrderStateRenderer offerOrderStateRenderer;
	protected RflrOrderStateRenderer bidOrderStateRenderer;

	protected RflrTableModel model;

	protected OrderHandler orderHandler;

	private int columnOrder = BID_THEN_OFFER;
	/**
	 * Kept apart from Swing's getActionMap(); it holds only the dime actions that getAction hands
	 * out.
	 */
	private HashMap<String, BasicAction> actionMap;

	private FontMetrics fontMetrics;
	private Font smallFont;
	private FontMetrics smallFontMetrics;
	/**
	 * Model column being dragged, or -1. The selection listener also locks the order-state side
	 * that matches it; in this class only fireDrop writes it, resetting it to -1.
	 */
	private int dragColumn = -1;

	protected RflrPriceRenderer priceRenderer = new RflrPriceRenderer();

	/**
	 * Held in a field so that dispose can remove the same instance from both selection models.
	 */
	private CellSelectionListener cellSelectionListener = new CellSelectionListener();

	/**
	 * The steps run in order: renderers must exist before columns receive them and before
	 * setColumnOrder sets their price side. Turning off automatic column creation after the
	 * reordering keeps later model structure events from rebuilding the columns in model order.
	 */
	RflrTable(int columnOrder, RflrTableModel model,
			OrderHandler orderHandler) {
		// setColumnPreferredWidths below reads fontMetrics, which only setFont assigns, so it
		// relies on the look-and-feel font having been set through the overridden setFont during
		// superclass construction.
		super(model);
		this.model = model;
		this.orderHandler = orderHandler;
		this.columnOrder = columnOrder;
		initRenderers();

		createActions();
		// Enables these event types so the processMouseEvent and processMouseMotionEvent overrides
		// receive events even when no listener is registered.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// Columns are fetched by fixed view index before setColumnOrder runs, while the view order
		// still equals the model order.
		TableColumnModel tcm = getColumnModel();
		TableColumn bidState = tcm.getColumn(LEFT_ORDERSTATE_COLUMN);
		TableColumn bidVolume = tcm.getColumn(1);
		TableColumn offerVolume = tcm.getColumn(3);
		TableColumn offerState = tcm.getColumn(4);
		bidVolume.setCellRenderer(bidVolumeRenderer);
		offerVolume.setCellRenderer(offerVolumeRenderer);
		// The price column gets its renderer through its value class, so model column 2 must
		// report PriceHolder as its column class.
		setDefaultRenderer(PriceHolder.class, priceRenderer);
		offerState.setCellRenderer(offerOrderStateRenderer);
		bidState.setCellRenderer(bidOrderStateRenderer);

		setSelectionBackground(Color.black);
		setSelectionForeground(Color.white);
		setCellSelectionEnabled(true);
		// The freshly built columns are in model order, so this mirrors them only when
		// OFFER_THEN_BID is requested.
		setColumnOrder(columnOrder);
		setColumnPreferredWidths();
		setAutoCreateColumnsFromModel(false);

		// Registers the table as its own drop listener; only drop does any work.
		new DropTarget(this, this);

		// The same listener watches both the row and the column selection, so a move in either
		// direction triggers its processing; a change of both fires it twice.
		getSelectionModel().addListSelectionListener(cellSelectionListener);

		getColumnModel().getSelectionModel().addListSelectionListener(
				cellSelectionListener);
		// Columns allow a single selection, while rows keep JTable's default multiple-interval
		// mode, which placeOrders and EnterKeyAction iterate over.
		getColumnModel().getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		addKeyListener(new ControlKeyListener());
	}

	/**
	 * Copies the current colors from RflrTool's color settings into the grid and volume renderers
	 * and resets the price renderer's mixed colors. initRenderers and setColumnOrder call it so
	 * that new or re-sided renderers pick up the colors.
	 */
	public void refreshColors() {
		setGridColor(RflrTool.GRID_COLOR.getColor());
		bidVolumeRenderer.setUnselectedBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
		bidVolumeRenderer.setUnselectedForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
		offerVolumeRenderer.setUnselectedBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
		offerVolumeRenderer.setUnselectedForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		priceRenderer.resetMixedColors();
	}

	/**
	 * Each renderer gets 1 or 0: in OFFER_THEN_BID the offer renderers get 1 and the bid renderers
	 * 0, otherwise the reverse. setColumnOrder later resets the same values on the volume
	 * renderers only.
	 */
	private void initRenderers() {
		if(columnOrder == OFFER_THEN_BID) {
			offerVolumeRenderer = new RflrVolumeRenderer(1);
			offerOrderStateRenderer = new RflrOrderStateRenderer(
					1);
			bidVolumeRenderer = new RflrVolumeRenderer(0);
			bidOrderStateRenderer = new RflrOrderStateRenderer(
					0);
		}
		else {
			bidVolumeRenderer = new RflrVolumeRenderer(1);
			bidOrderStateRenderer = new RflrOrderStateRenderer(
					1);
			offerVolumeRenderer = new RflrVolumeRenderer(0);
			offerOrderStateRenderer = new RflrOrderStateRenderer(
					0);
		}
		refreshColors();
	}

	/**
	 * Mirrors the view only when needed, judged by which model column sits at view index 4. For
	 * example, asking for OFFER_THEN_BID on a table in model order (model 4 at view 4) removes all
	 * five columns and re-adds them as 4, 3, 2, 1, 0. Asking again finds model 0 at view 4 and
	 * leaves the columns alone.
	 */
	void setColumnOrder(int columnOrder) {
		// invert columns
		TableColumnModel tcm = getColumnModel();
		TableColumn col0 = tcm.getColumn(0), col1 = tcm.getColumn(1), col2 = tcm.getColumn(2), col3 = tcm.getColumn(3), col4 = tcm
				.getColumn(4);
		if (columnOrder == OFFER_THEN_BID && col4.getModelIndex() == 4
				|| columnOrder == BID_THEN_OFFER && col4.getModelIndex() == 0) {
			// Removing index 0 count times empties the column model; removing index i would skip
			// columns, because the rest shift left after each removal.
			int count = tcm.getColumnCount();
			for (int i = 0; i < count; i++) {
				tcm.removeColumn(tcm.getColumn(0)); // first column, not last
			}
			// Re-adding in reverse order also un-mirrors an already mirrored set, which happens
			// when BID_THEN_OFFER is requested while model 0 sits at view 4.
			tcm.addColumn(col4);
			tcm.addColumn(col3);
			tcm.addColumn(col2);
			tcm.addColumn(col1);
			tcm.addColumn(col0);
		}
		// Renderer price sides and colors are reapplied on every call, even when no columns moved.
		this.columnOrder = columnOrder;
		if (columnOrder == OFFER_THEN_BID) {
			bidVolumeRenderer.setPriceSide(0);
			offerVolumeRenderer.setPriceSide(1);
		}
		else {
			bidVolumeRenderer.setPriceSide(1);
			offerVolumeRenderer.setPriceSide(0);
		}
		refreshColors();
	}

	/**
	 * Returns null for any name other than BID_DIME_ACTION or OFFER_DIME_ACTION.
	 */
	BasicAction getAction(String name) {
		return actionMap.get(name);
	}
	
	/**
	 * Listeners are notified in registration order. A listener added twice is notified twice, and
	 * removeTableWalkListener drops only its first occurrence.
	 */
	LinkedList<TableWalkListener> twListeners = new LinkedList<TableWalkListener>();

	public void addTableWalkListener(TableWalkListener listener) {
		twListeners.add(listener);
	}
	
	public void removeTableWalkListener(TableWalkListener listener) {
		twListeners.remove(listener);
	}
	
	/**
	 * Passes the currently selected view column and the step count to each listener;
	 * ArrowKeyAction calls it when the selection steps above row 0.
	 */
	private void fireTableWalkUp(int steps) {
		for (TableWalkListener listener : twListeners) {
			listener.movedUpFromTable(this, getSelectedColumn(), steps);
		}
	}
	
	private void fireTableWalkDown(int steps) {
		for (TableWalkListener listener : twListeners) {
			listener.movedDownFromTable(this, getSelectedColumn(), steps);
		}
	}
	
	/**
	 * The selection listener passes the model column here; row and column are -1 when the
	 * selection has been cleared.
	 */
	protected void fireCellSelection(int row, int column) {
		for (TableWalkListener listener : twListeners) {
			listener.cellSelection(row, column, this);
		}
	}

	protected void fireDragging(int row, int col, int x, int y) {
		for (TableWalkListener listener : twListeners) {
			listener.dragging(this, row, col, x, y);
		}
	}

	/**
	 * x and y are the cell's top-left corner on screen, and the offsets locate the press inside
	 * that cell.
	 */
	protected void fireInsideStartDragging(int row, int col, int x, int y, int offsetX, int offsetY) {
		for (TableWalkListener listener : twListeners) {
			listener.startDragging(this, row, col, x, y, offsetX, offsetY);
		}
	}

	/**
	 * Drag state is reset before listeners run, so they already see isDragging false. The release
	 * handler passes the row and column under the pointer.
	 */
	protected void fireDrop(int x, int y) {
		dragColumn = -1;
		isDragging= false;
		for (TableWalkListener listener : twListeners) {
			listener.dropOrderState(this, x, y);
		}
	}

	/**
	 * Moves the selection with the pointer, so hovering alone triggers the selection listener's
	 * locking and price freezing. When a covering InsideMarketPopup contains the point, the event
	 * is converted to the popup's coordinates and handed to it instead.
	 */
	@Override
	protected void processMouseMotionEvent(MouseEvent evt) {
		switch(evt.getID()) {
		case MouseEvent.MOUSE_MOVED: 
			if (coveringPopup != null) {
				MouseEvent pevt = SwingUtilities.convertMouseEvent(this, evt, coveringPopup);
				if (coveringPopup.contains(pevt.getX(), pevt.getY())) {
					coveringPopup.processMouseMotionEvent(pevt);
					evt.consume();
					return;
				}
			}
			
			// Select the cell under the mouse
			Point pt= evt.getPoint();
			int rowIndex= rowAtPoint(pt);
			int columnIndex= columnAtPoint(pt);
			// rowAtPoint and columnAtPoint return -1 outside the cells; JTable rejects -1 in the
			// interval setters, hence the guard.
			if (rowIndex >= 0  &&  columnIndex >= 0) {
				setRowSelectionInterval(rowIndex, rowIndex);
				setColumnSelectionInterval(columnIndex, columnIndex);
			}
			super.processMouseMotionEvent(evt);
			break;
		// Drag events never reach super, so JTable's own drag selection does not run. Listeners
		// get the cell, which may be -1 outside the table, and the pointer in screen coordinates.
		case MouseEvent.MOUSE_DRAGGED:
			pt= evt.getPoint();
			if (coveringPopup != null) {
				MouseEvent pevt = SwingUtilities.convertMouseEvent(this, evt, coveringPopup);
				if (coveringPopup.contains(pevt.getX(), pevt.getY())) {
					coveringPopup.processMouseMotionEvent(pevt);
					evt.consume();
					return;
				}
			}
			
			rowIndex= rowAtPoint(pt);
			columnIndex= columnAtPoint(pt);
			fireDragging(rowIndex, columnIndex, evt.getPoint().x + getLocationOnScreen().x, evt.getPoint().y + getLocationOnScreen().y);
		
		}
	}

	/**
	 * Clearing the selection fires the selection listener with no cell selected, which clears
	 * stop-limit markers and unfreezes prices. The two lock calls then release both order-state
	 * sides that the listener had locked.
	 */
	private void unlockAll() {
		clearSelection();
		this.model.getRflrModel().lockBidOrderState(false);
		this.model.getRflrModel().lockOfferOrderState(false);
		// KLUDGE to force unlocking of insidemarket table
		if (this.model instanceof RflrInsideMarketTableModel) {
			((RflrInsideMarketTableModel)this.model).lock(false);
			repaint();
		}
	}

	/**
	 * Every event type still reaches super at the end, including consumed press events and presses
	 * outside any cell.
	 */
	@Override
	protected void processMouseEvent(MouseEvent evt) {
		boolean right = false;
		boolean ctrl = false;
		if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			right = true;
		}
		if ((evt.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
			ctrl = true;
		}
		switch (evt.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			Point pt = evt.getPoint();
			int row = rowAtPoint(pt);
			int column = columnAtPoint(pt);
			int modelColumn = convertColumnIndexToModel(column);

			if (row == -1 || column == -1)
				break;
			// With action-on-press off, the cell action runs here on click; otherwise the
			// MOUSE_PRESSED branch has already run it.
			if (!tradingSettings.isActionOnPress())
				handleMouseClick(row, column, right, ctrl);
			// fireDrop on the preceding release clears isDragging, so a completed right click over
			// a cell opens the amender path.
			if (right && !isDragging) {
				Rectangle rect = getCellRect(row, column, true);
				processRightClickRelease(column, row, rect, modelColumn);
			}
			break;
		case MouseEvent.MOUSE_PRESSED:
			// Any press hides a visible amender before the press is handled.
			if (amender != null && amender.isVisible())
				amender.setVisible(false);
			pt = evt.getPoint();
			column = columnAtPoint(pt);
			modelColumn = convertColumnIndexToModel(column);
			// A right press on either order-state column sets isDragging, even when
			// startDraggingOrderState then finds no draggable order and notifies no one.
			if(evt.getButton() == MouseEvent.BUTTON3 && (modelColumn == LEFT_ORDERSTATE_COLUMN || modelColumn == RIGHT_ORDERSTATE_COLUMN)) {
				isDragging= true;
				startDraggingOrderState(evt);
			}
			// The press is consumed after the action runs; super is still called below.
			if (tradingSettings.isActionOnPress()) {
				row = rowAtPoint(pt);
				if (row == -1 || column == -1)
					break;
				handleMouseClick(row, column, right, ctrl);
				evt.consume();
			}
			break;
		// A release always reports a drop, whether or not a drag started.
		case MouseEvent.MOUSE_RELEASED:
			pt = evt.getPoint();
			row = rowAtPoint(pt);
			column = columnAtPoint(pt);
			fireDrop(row, column);
			break;
		// Locks are kept while dragging or while the amender is showing, so leaving the table
		// toward the amender does not unlock the sides.
		case MouseEvent.MOUSE_EXITED:
			if (!isDragging && (amender == null || !amender.isVisible())) {
				unlockAll();
			}
			break;
		default:
			break;
		}
		super.processMouseEvent(evt);
	}

	/**
	 * Looks up the order-state holder at the clicked price and side, colors the amender blue for
	 * the bid column and red for the offer column, and places it beside the cell. It is shown only
	 * when the holder has working or stop lots. For example, a holder with 0 working and 2 stop
	 * lots shows it, and one with 0 of both hides it.
	 */
	private void processRightClickRelease(int column, int row, Rectangle rect,
			int modelColumn) {
		// Packed once on creation; later calls only recolor, move and fill it.
		if(amender == null) {
			amender = new VolumeAmender(model.getRflrModel(), this);
			amender.pack();
		}
		Price p = model.getOrderStatePriceAtCell(row, modelColumn);
		OrderStateHolder holder = model.getRflrModel()
				.getOrderStateHolder(p, modelColumn == LEFT_ORDERSTATE_COLUMN);
		if (holder != null) {
			if (modelColumn == LEFT_ORDERSTATE_COLUMN) {
				amender.setBackground(Color.BLUE);
				amender.setForeground(Color.WHITE);
				amender.spinner.setForeground(Color.WHITE);
			} else if (modelColumn == RIGHT_ORDERSTATE_COLUMN) {
				amender.setBackground(Color.RED);
				amender.setForeground(Color.BLACK);
				amender.spinner.setForeground(Color.BLACK);
			} else {
				// Cells outside the two order-state columns never open the amender.
				holder = null;
			}
		}

		// Placed left of view column 0 and right of view column 4; for any other column the
		// previous location is kept.
		if (column == LEFT_ORDERSTATE_COLUMN)
			amender.setLocation(rect.x + getLocationOnScreen().x
					- amender.getWidth(), rect.y + getLocationOnScreen().y);
		if (column == RIGHT_ORDERSTATE_COLUMN)
			amender.setLocation(rect.x + getLocationOnScreen().x + rect.width,
					rect.y + getLocationOnScreen().y);
		if (holder != null && holder.getWorkingLots() > 0) {
			amender.setOrderStateHolder(holder);
			amender.setVisible(true);
		} else if(holder != null && holder.getStopLots() > 0) {
			amender.setOrderStateHolder(holder);
			amender.setVisible(true);
		}else
			amender.setVisible(false);

	}

	/**
	 * Takes the price at the first selected row and offsets it by the row distance in ticks for
	 * each further selected row, skipping unselected rows in between. For example, rows 3 and 5
	 * selected with price P at row 3 give actions at P and P.addTicks(-2). A failing action is
	 * reported and logged, and the loop continues.
	 */
	public void placeOrders(TradeInitiator ti) {
		int firstRow = getSelectionModel().getMinSelectionIndex();
		int lastRow = getSelectionModel().getMaxSelectionIndex();
		Price price = model.getPriceAtRow(firstRow);
		for (int row = firstRow; row <= lastRow; row++) {
			if (getSelectionModel().isSelectedIndex(row)) {
				TradeAction action = ti.getTradeAction(orderHandler, price
						.addTicks(firstRow - row));
				try {
					action.activate(DesktopController.getInstance()
							.getActiveDesktop());
				} catch (OrderException ex) {
					MessagePoster.userMessage(ex.getMessage(), MessageSeverity.WARN, this);
					logger.error("Error activating trade action.", ex);
				}
			}
		}
	}

	/**
	 * Converts to a model column and leaves all interpretation of the click, including right
	 * button and Ctrl, to model.action.
	 */
	protected void handleMouseClick(int row, int column, boolean right,
			boolean ctrl) {
		int modelColumn = convertColumnIndexToModel(column);
		model.action(row, modelColumn, right, ctrl, this);
	}
	
	/**
	 * sets up common actions for the views. For use internally in the class only.
	 */
	private void createActions() {
		// Only the two dime actions go into this map; the key bindings below use Swing's
		// getActionMap instead.
		actionMap = new HashMap<String, BasicAction>();
		actionMap.put(BID_DIME_ACTION, new BidDimeAction());
		actionMap.put(OFFER_DIME_ACTION, new OfferDimeAction());
		
		// Enter is bound on key release in all three focus conditions, so it fires even when
		// another component in the window has focus; processKeyBinding also requires a preceding
		// press.
		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				TRADE_KEY_ACTION);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				TRADE_KEY_ACTION);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				TRADE_KEY_ACTION);
		getActionMap().put(TRADE_KEY_ACTION, new EnterKeyAction());

		// Arrow keys are bound on press for the focused and ancestor conditions only, so a held
		// arrow key repeats the move.
		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), LEFT_KEY_ACTION);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), LEFT_KEY_ACTION);
		getActionMap().put(LEFT_KEY_ACTION, leftKeyAction);

		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
				RIGHT_KEY_ACTION);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
				RIGHT_KEY_ACTION);
		getActionMap().put(RIGHT_KEY_ACTION, rightKeyAction);

		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				UP_KEY_ACTION);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), UP_KEY_ACTION);
		getActionMap().put(UP_KEY_ACTION, upKeyAction);

		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				DOWN_KEY_ACTION);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				DOWN_KEY_ACTION);
		getActionMap().put(DOWN_KEY_ACTION, downKeyAction);

		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), PLUS_KEY_ACTION);
		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0, false),
				MINUS_KEY_ACTION);
	}

	/**
	 * fits the row height to the current font
	 */
	private void adjustRowHeight() {
		// Adds 4 pixels of padding; for example, a font height of 16 gives rows of 20. The height
		// is set only when it changes, to avoid a needless relayout.
		int rowHeight = fontMetrics.getHeight() + 4;
		if (rowHeight != getRowHeight())
			setRowHeight(rowHeight);
	}

	/**
	 * configure column widths
	 */
	private void setColumnPreferredWidths() {
		// Reads fontMetrics, so it must run after setFont has assigned it.
		int charWidth = fontMetrics.charWidth('0');
		TableColumnModel tcm = getColumnModel();
		int columnCount = tcm.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			tcm.getColumn(i).setPreferredWidth(
					charWidth * COLUMN_PREFERRED_WIDTHS[i]);
		}

	}

	/**
	 * Fonts below 12 points are raised to 12, and a small font of two thirds the size is derived;
	 * for example, a 10-point font becomes 12 with an 8-point small font. Row height and column
	 * widths are recomputed only when the size changes, not for a new face of the same size. font
	 * must not be null.
	 */
	public void setFont(Font font) {
		Font oldFont = getFont();
		if (font.equals(oldFont))
			return;
		// A missing old font counts as size 0, so the first font set always sizes the rows and
		// columns.
		int oldSize = oldFont == null ? 0 : oldFont.getSize();
		int size = font.getSize();
		if (size < MINIMUM_FONT_SIZE) {
			size = MINIMUM_FONT_SIZE;
			font = font.deriveFont((float) MINIMUM_FONT_SIZE);
		}
		super.setFont(font);
		fontMetrics = this.getFontMetrics(font);
		// Float division keeps fractions; a 13-point font gives a small font of about 8.67 points.
		smallFont = font.deriveFont(size * 2 / 3f);
		smallFontMetrics = this.getFontMetrics(smallFont);
		if (size != oldSize) {
			adjustRowHeight();
			setColumnPreferredWidths();
		}
	}

	public Font getSmallFont() {
		return smallFont;
	}

	/**
	 * Places an order one tick above the tradable's side-0 price, in implied mode when the model
	 * is, through BidDimeTradeInitiator. It first checks for non-zero lots and a selected account,
	 * warning the user and stopping at the first failed check; a missing tradable returns
	 * silently. For example, 100.25 with a 0.25 tick gives 100.50.
	 */
	private class BidDimeAction extends BasicAction {

		public BidDimeAction() {
			super(bundle.getString("DOMEDime"));
		}

		public void actionPerformed(ActionEvent e) {
			doTrade();
		}

		private void doTrade() {
			Tradable tradable = model.getRflrModel().getTradable();
			if (tradable == null) {
				return;
			}
			if (orderHandler.getLots() == 0) {
				MessagePoster.userMessage("Cannot trade ZERO lots", MessageSeverity.WARN, RflrTable.this);
				return;
			}
			if (orderHandler.getSelectedAccount() == null) {
				MessagePoster.userMessage("An account must be selected", MessageSeverity.WARN, RflrTable.this);
				return;
			}
			Price bidPrice = tradable.getPrice(0,
					model.getRflrModel().isImplied());
			if (bidPrice == null) {
				MessagePoster.userMessage("No bid price to DIME with", MessageSeverity.WARN, RflrTable.this);
				return;
			}
			double tickSize = tradable.getTickSize();
			Price price = bidPrice.addTicks(1, tickSize);
			TradeInitiator ti = BidDimeTradeInitiator.INSTANCE;
			TradeAction action = ti.getTradeAction(RflrTable.this.orderHandler,
					price);
			try {
				action.activate(DesktopController.getInstance()
						.getActiveDesktop());
			} catch (OrderException ex) {
				MessagePoster.userMessage(ex.getMessage(), MessageSeverity.WARN, RflrTable.this);
				logger.error("Error activating trade action.", ex);
			}
		}
	}

	/**
	 * Mirror of BidDimeAction: one tick below the tradable's side-1 price through
	 * OfferDimeTradeInitiator, with the same checks. For example, 100.75 with a 0.25 tick gives
	 * 100.50. The implied flag is read through getModel(), so the table model must be an
	 * RflrTableModel.
	 */
	private class OfferDimeAction extends BasicAction {

		public OfferDimeAction() {
			super(bundle.getString("DOMEDime"));
		}

		public void actionPerformed(ActionEvent e) {
			doTrade();
		}

		private void doTrade() {
			Tradable tradable = model.getRflrModel().getTradable();
			if (tradable == null) {
				return;
			}
			if (orderHandler.getLots() == 0) {
				MessagePoster.userMessage(bundle.getString("SBNoLots"),MessageSeverity.WARN, RflrTable.this);
				return;
			}
			if (orderHandler.getSelectedAccount() == null) {
				MessagePoster.userMessage("An account must be selected", MessageSeverity.WARN, RflrTable.this);
				return;
			}
			boolean implied = (((RflrTableModel) getModel()).getRflrModel().isImplied());
		   	Price offerPrice = tradable.getPrice(1, implied);
			if (offerPrice == null) {
				MessagePoster.userMessage(bundle.getString("SBNoOfferToDime"), MessageSeverity.WARN, RflrTable.this);
				return;
			}
			double tickSize = tradable.getTickSize();
			Price price = offerPrice.addTicks(-1, tickSize);
			TradeInitiator ti = OfferDimeTradeInitiator.INSTANCE;
			TradeAction action = ti.getTradeAction(RflrTable.this.orderHandler,
					price);
			try {
				action.activate(DesktopController.getInstance()
						.getActiveDesktop());

			} catch (OrderException ex) {
				MessagePoster.userMessage(ex.getLocalizedMessage(), MessageSeverity.WARN, RflrTable.this);
				logger.error("Error activating trade action.", ex);

			}
		}
	}

	/**
	 * Branches on the view column. Outside view columns 1 and 3, every row from the first to the
	 * last selected row is handled as a plain left click. In columns 1 and 3, orders are placed
	 * over the selected rows with the model's trade initiator for the model column.
	 */
	private class EnterKeyAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			int col = getSelectedColumn();
			if(col < 0)
				return;
			int modelCol = getColumnModel().getColumn(col).getModelIndex();
			if (col != 1 && col != 3) {
				int startRow = getSelectionModel().getMinSelectionIndex();
				int endRow = getSelectionModel().getMaxSelectionIndex();
				for (int row = startRow; row <= endRow; row++) {
					if (row > -1 && col > -1)
						handleMouseClick(row, col, false, false);
				}
			} else
				placeOrders(model.getTradeInitiator(modelCol, false));
		}
	}

	/**
	 * Moves the single selected cell one step. Stepping off the top or bottom edge instead
	 * notifies listeners of a one-step walk and unfreezes prices; stepping off the left or right
	 * edge does nothing.
	 */
	private class ArrowKeyAction extends AbstractAction {
		String direction;

		public ArrowKeyAction(String name) {
			this.direction = name;
		}

		public void actionPerformed(ActionEvent e) {
			int col = getSelectedColumn();
			int row = getSelectedRow();
			int maxCol = getColumnCount();
			int maxRow = getRowCount();
			int newCol = col;
			int newRow = row;
			if (direction.equals(LEFT_KEY_ACTION)) {
				newCol = col - 1;
			} else if (direction.equals(RIGHT_KEY_ACTION)) {
				newCol = col + 1;
			} else if (direction.equals(UP_KEY_ACTION)) {
				newRow = row - 1;
			} else if (direction.equals(DOWN_KEY_ACTION)) {
				newRow = row + 1;
			}
			if (-1 < newRow && newRow < maxRow && -1 < newCol
					&& newCol < maxCol) {
				int modelColumn = getColumnModel().getColumn(newCol)
						.getModelIndex();
				// The price column is stepped over: moving right from view column 1 lands on 3,
				// and moving left from 3 lands on 1.
				if (modelColumn == 2) { // price
					
					if (newCol > col)
						newCol++;
					else if (newCol < col)
						newCol--;
				}
				getSelectionModel().setSelectionInterval(newRow, newRow);
				getColumnModel().getSelectionModel().setSelectionInterval(
						newCol, newCol);
			} else if(row == 0 && newRow == -1) {
				fireTableWalkUp(1);
				((RflrTableModel)getModel()).freezePrice(-1, -1);
			} else if(row == maxRow - 1 && newRow == maxRow) {
				fireTableWalkDown(1);
				((RflrTableModel)getModel()).freezePrice(-1, -1);
			}
		}
	}

	private class CellSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			int row = getSelectedRow();
			int col = getSelectedColumn();
			// Listeners get the model column, which is -1 when nothing is selected.
			fireCellSelection(row, convertColumnIndexToModel(col));
			// Stop-limit markers are cleared on every change and rebuilt below only when an
			// order-state cell is selected.
			model.getRflrModel().clearLimitsOfStopLimit();
			if (col > -1 && row > -1) {

				int modelColumn = getColumnModel().getColumn(col)
						.getModelIndex();
				// Selection also follows hovering, so this pulls keyboard focus into the table and
				// lets the arrow and Enter bindings work.
				requestFocusInWindow();
				// A side stays locked while its order-state cell is selected or while that column
				// is being dragged.
				model.getRflrModel().lockBidOrderState(
						modelColumn == LEFT_ORDERSTATE_COLUMN || dragColumn == LEFT_ORDERSTATE_COLUMN);
				model.getRflrModel().lockOfferOrderState(
						modelColumn == RIGHT_ORDERSTATE_COLUMN || dragColumn == RIGHT_ORDERSTATE_COLUMN);
				// KLUDGE to force locking of insidemarket table
				if (model instanceof RflrInsideMarketTableModel) {
					((RflrInsideMarketTableModel)model).lock(true);
					repaint();
				}

				if (!(modelColumn == LEFT_ORDERSTATE_COLUMN || modelColumn == RIGHT_ORDERSTATE_COLUMN)
						&& amender != null)
					amender.setVisible(false);
				if (modelColumn == LEFT_ORDERSTATE_COLUMN || modelColumn == RIGHT_ORDERSTATE_COLUMN) {
					OrderStateHolder oh= model.getOrderStateHolder(row, modelColumn);
					if (oh != null && oh.getOrders() != null) {
						for (Order order : oh.getOrders()) {
							int orderTypeId= order.getOrderType().getOrderTypeId();
							// Orders whose type id matches one of these three values are passed to
							// addMarketStopLimit, with a flag saying whether the cell is in the
							// bid column.
							if (orderTypeId == 16 || orderTypeId == 7 || orderTypeId == 28)
								model.getRflrModel().addMarketStopLimit(order, modelColumn == LEFT_ORDERSTATE_COLUMN);
						}
					}
				}
				// Prices freeze only while a volume cell is selected and unfreeze for every other
				// cell.
				if (modelColumn == 1 || modelColumn == 3) {
					model.freezePrice(row, modelColumn);
				} else{
					model.freezePrice(-1, -1);
				}
				
				// The side comes from the model column; in the inside-market table, the price
				// column takes its side from the model, with getSide() equal to 0 counting as bid.
				boolean isBid= (modelColumn == 1);

				// this is a bit of a mess...maybe I should iterate around the cols to check for the one that is at this view index...
				if (getModel() instanceof RflrInsideMarketTableModel) {
					if(modelColumn == 2) {
						isBid= ((RflrInsideMarketTableModel)getModel()).getSide() == 0;
					}
				}
				model.getRflrModel().validateAnchor(model.getPriceAtRow(row), isBid);
			} else {
				model.freezePrice(-1, -1);
			}
		}
	}
	
	/**
	 * Releasing Ctrl clears both anchors; releasing any other key is ignored.
	 */
	private class ControlKeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
				model.getRflrModel().setBidAnchor(null);
				model.getRflrModel().setOfferAnchor(null);
			}
		}
	}
	
	public void offset(int i) {
		offset = i;
	}

	/**
	 * Left empty so that nothing is installed into an enclosing scroll pane.
	 */
	protected void configureEnclosingScrollPane() {
	}
	
	protected int offset = 0;
	boolean isDragging;

	/**
	 * Set by an Enter press and cleared by the first release that is let through; see
	 * processKeyBinding.
	 */
	private boolean enterKeyPressed;

	/**
	 * Set through coverArea; while it is set, motion events inside the popup go to it instead of
	 * the table.
	 */
	private InsideMarketPopup coveringPopup;

	/**
	 * After this call the renderers are null and both action maps are empty, so refreshColors,
	 * adjustFont and setColumnOrder must not be called again, and key bindings find no actions.
	 */
	public void dispose() {
		if(amender != null)
			amender.dispose();
		if(model != null)
			model.dispose();
		this.getSelectionModel().removeListSelectionListener(cellSelectionListener);
		this.getColumnModel().getSelectionModel().removeListSelectionListener(cellSelectionListener);
		this.actionMap.clear();
		this.getActionMap().clear();
		bidOrderStateRenderer = null;
		bidVolumeRenderer = null;
		offerOrderStateRenderer = null;
		offerOrderStateRenderer = null;
		priceRenderer = null;
	}

@Override
public void dragEnter(DropTargetDragEvent e) {
}

@Override
public void dragOver(DropTargetDragEvent e) {
}

@Override
public void dropActionChanged(DropTargetDragEvent dtde) {
}

/**
 * Reads only the tradable-list flavor and selects its first tradable in the order handler. An
 * empty list, an unsupported flavor or an IO failure changes nothing; the two failures are logged.
 */
@Override
public void drop(DropTargetDropEvent e) {
	Transferable transferable = e.getTransferable();
	if (transferable != null) {
		try {
			ArrayList<Tradable> tradables= null;
			try {
				tradables = (ArrayList<Tradable>) transferable
						.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
			} catch (IOException e1) {
				logger.error(e1);
			}
			if (tradables != null && tradables.size() > 0) {
				Tradable tradable = tradables.get(0);
				orderHandler.setSelectedTradable(tradable);
			}
		} catch (UnsupportedFlavorException e1) {
			logger.error(e1);
		}
	}

}

@Override
public void dragExit(DropTargetEvent dte) {
}

/**
 * Returns at once for columns other than the two order-state columns. Otherwise listeners are
 * notified only if some order in the holder has bit value 8 set in its amendable-fields mask. For
 * example, a cell at (40,60), a table at screen (100,200) and a press at (45,70) send x 140, y 260
 * and offsets 5 and 10.
 */
public void startDraggingOrderState(MouseEvent me) {
	
	Point p = me.getPoint();
	int col = columnAtPoint(p);
	col = getColumnModel().getColumn(col).getModelIndex();
	int row = rowAtPoint(p);
	
	if(col != LEFT_ORDERSTATE_COLUMN && col != RIGHT_ORDERSTATE_COLUMN) {
		return;
	}
	// The model is read with the model column index, while getCellRect below needs the view index,
	// hence the conversion there.
	OrderStateHolder osh = (OrderStateHolder)getModel().getValueAt(row, col);
	
	if(osh != null) {
		ArrayList<Order> list = osh.getOrders();
		boolean isThereAtLeastOneDraggableOrder = false;
		for (int i = 0; list != null && i < list.size(); i++) {
			Order order= (Order)list.get(i); 
			if ((order.getOrderInfo().getAmendableFields() & 8) != 0) {
				isThereAtLeastOneDraggableOrder = true;
				break;
			}
		}
		if (!isThereAtLeastOneDraggableOrder) {
			return;
		}
		Rectangle rect = getCellRect(row, convertColumnIndexToView(col), false);
		int x = rect.x + getLocationOnScreen().x;
		int y = rect.y + getLocationOnScreen().y;
		
		int offsetX = p.x - rect.x;
		int offsetY = p.y - rect.y;

		fireInsideStartDragging(row, col, x, y, offsetX, offsetY);
		
		return;
	} else {
		return;
	}
}

/**
 * Gives the one font from the general settings to all five renderers; the table's own font and row
 * height are left unchanged.
 */
public void adjustFont() {
	Font priceFont= GUISettings.getGeneralSettings().getFontFromSettings();
	priceRenderer.adjustFont(priceFont);
	offerVolumeRenderer.adjustFont(priceFont);
	bidVolumeRenderer.adjustFont(priceFont);
	offerOrderStateRenderer.adjustFont(priceFont);
	bidOrderStateRenderer.adjustFont(priceFont);
}

public void clearSelection() {
	super.clearSelection();
}

/**
 * Returns false before the first right click has created the amender.
 */
boolean volumeAmenderHasFocus() {
	if(amender == null)
		return false;
	return amender.hasNumberFocus();
}

/**
 * Passing null stops motion events from being forwarded to a popup.
 */
public void coverArea(InsideMarketPopup menu) {
	coveringPopup = menu;
}

/**
 * An Enter press only sets the flag and returns false, so the press itself triggers nothing here.
 * A release runs the binding only after a press has been seen. For example, press, press, press,
 * release runs the Enter action once, and a release with no press before it is dropped.
 */
@Override
protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
		boolean pressed) {
	//KLUDGE to prevent problems from the enter key repeating when held down:
	// adapters which are registered for the enter
	// key will only be invoked when there has been a keypress and then a keyrelease of the enter key.
	if(ks.getKeyCode() == KeyEvent.VK_ENTER) {
		if(ks.getKeyEventType() == KeyEvent.KEY_PRESSED)
			enterKeyPressed= true;
		else if(ks.getKeyEventType() == KeyEvent.KEY_RELEASED) {
			if(enterKeyPressed) {
				enterKeyPressed = false;
				return super.processKeyBinding(ks, e, condition, pressed);
			}
		}
		return false;
	}
	return super.processKeyBinding(ks, e, condition, pressed);
}
}

/*
 * Abstract Swing table model for a price ladder of five columns: bid order state, bid volume,
 * price, offer volume and offer order state. It listens to property changes from its RflrModel and
 * records which columns changed as a min/max column range, or flags a full repopulation. A later
 * call to doUpdates turns that record into a single table event. getValueAt builds a holder object
 * for each cell from the model, and action turns clicks into order cancellation, anchor changes,
 * trade actions or movement-indicator toggles. Subclasses supply row prices, row count, which
 * side's start changes matter and whether they are the upper table; checkFarOrders tells
 * FarOrderListeners whether working or stop orders lie beyond the shown prices.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.tradeinitiators.DOMELeftClickOnBid;
import com.peltalor.tools.reflector.tradeinitiators.DOMELeftClickOnOffer;
import com.peltalor.tools.reflector.tradeinitiators.DOMERightClickOnBid;
import com.peltalor.tools.reflector.tradeinitiators.DOMERightClickOnOffer;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public abstract class RflrTableModel extends AbstractTableModel implements PropertyChangeListener {
	private static Logger logger = Logger.getLogger(RflrTableModel.class);

	/**
	 * The order-state columns sit at both edges and the price in the middle. getColumnCount
	 * derives the column count from ORDER_STATE_OFFER_COLUMN, and the changed-column range relies
	 * on this numeric order, so ORDER_STATE_OFFER_COLUMN must stay the highest index.
	 */
	public final static int ORDER_STATE_BID_COLUMN = 0;
	public final static int ORDER_STATE_OFFER_COLUMN = 4;
	public final static int VOLUME_BID_COLUMN = 1;
	public final static int VOLUME_OFFER_COLUMN = 3;
	public final static int PRICE_COLUMN = 2;

	protected RflrModel model;
	/**
	 * When non-null, these pin an order-state column to a fixed ladder: row r maps to the lock
	 * price moved by -r ticks, whatever the table's own row prices are. A lock event sets them to
	 * the price at row 0, and the scroll methods shift them.
	 */
	private Price bidOrderStateLock;
	private Price offerOrderStateLock;
	/**
	 * Cleared by getValueAt whenever the price cell it builds reports itself inside the market.
	 */
	protected Price fixPrice;

	/**
	 * Copy-on-write lets a listener add or remove listeners during a fire loop without breaking
	 * the iteration.
	 */
	private List<FarOrderListener> farOrdersListeners = new CopyOnWriteArrayList<>();

	/**
	 * Registering here means propertyChange receives every model event from construction on.
	 */
	public RflrTableModel(RflrModel model) {
		this.model = model;
		model.addPropertyChangeListener(this);
	}

	/**
	 * One event covering every row of a single column, so only that column repaints.
	 */
	private void fireCellsInColumnChanged(int column) {
		final TableModelEvent event = new TableModelEvent(this, 0, getRowCount() - 1, column);
		fireTableChanged(event);
	}

	/**
	 * Only one lock moves, and the bid lock wins if both are set. Adding one tick to the lock
	 * shifts every price in that column by one tick, because row r shows lock minus r ticks.
	 */
	public void scrollOrderStateDown() {
		if (bidOrderStateLock != null) {
			bidOrderStateLock = PriceUtils.addTicks(1, bidOrderStateLock, model.getTradable());
			fireCellsInColumnChanged(ORDER_STATE_BID_COLUMN);
		} else {
			if (offerOrderStateLock != null) {
				offerOrderStateLock = PriceUtils.addTicks(1, offerOrderStateLock, model.getTradable());
				fireCellsInColumnChanged(ORDER_STATE_OFFER_COLUMN);
			}
		}
	}

	/**
	 * Mirror of scrollOrderStateDown with -1 ticks, and the same bid-first precedence.
	 */
	public void scrollOrderStateUp() {
		if (bidOrderStateLock != null) {
			bidOrderStateLock = PriceUtils.addTicks(-1, bidOrderStateLock, model.getTradable());
			fireCellsInColumnChanged(ORDER_STATE_BID_COLUMN);
		} else {
			if (offerOrderStateLock != null) {
				offerOrderStateLock = PriceUtils.addTicks(-1, offerOrderStateLock, model.getTradable());
				fireCellsInColumnChanged(ORDER_STATE_OFFER_COLUMN);
			}
		}
	}

	/**
	 * DOME control ignores the locks entirely. A lock applies only to its own column, and only
	 * while the model's order price lock is active and the lock is set. For example, row 0 returns
	 * the lock price itself and row 4 returns it moved by -4 ticks. The cast requires the model's
	 * order handler to be a DefaultOrderHandler.
	 */
	public Price getOrderStatePriceAtCell(int row, int column) {
		if (((DefaultOrderHandler) model.getOrderHandler()).isDomeControlSelected()) {
			return getPriceAtRow(row);
		}

		if (column == RflrTableModel.ORDER_STATE_BID_COLUMN && model.isOrderPriceLockActive() && bidOrderStateLock != null) {
			return PriceUtils.addTicks(-row, bidOrderStateLock, model.getTradable());
		} else {
			if (column == RflrTableModel.ORDER_STATE_OFFER_COLUMN && model.isOrderPriceLockActive() && offerOrderStateLock != null) {
				return PriceUtils.addTicks(-row, offerOrderStateLock, model.getTradable());
			} else {
				return getPriceAtRow(row);
			}
		}
	}

	/**
	 * Pending changed-column range. Starting with min 4 and max 0, min is greater than max, which
	 * doUpdates reads as nothing pending.
	 */
	int min_changeColumn = RflrTableModel.ORDER_STATE_OFFER_COLUMN;
	int max_changeColumn;

	/**
	 * Widens the range to include the column. For example, BID_VOLUME_CHANGE followed by
	 * LAST_CHANGE leaves min 1 and max 2, so doUpdates fires a whole-row update rather than a
	 * single-column one.
	 */
	private void columnChanged(int column) {
		if (column < min_changeColumn) {
			min_changeColumn = column;
		}
		if (max_changeColumn < column) {
			max_changeColumn = column;
		}
	}

	/**
	 * Marks all five columns, and makes doUpdates rebuild the prices before it fires.
	 */
	private void allColumnsChanged() {
		min_changeColumn = RflrTableModel.ORDER_STATE_BID_COLUMN;
		max_changeColumn = RflrTableModel.ORDER_STATE_OFFER_COLUMN;
		needToPopulatePrices = true;
	}

	/**
	 * Starts true so the first doUpdates populates the prices. numberOfRows is read once from the
	 * display settings when the model is built, and checkFarOrders uses it as its size threshold.
	 */
	protected boolean needToPopulatePrices = true;
	private int numberOfRows = GUISettings.getDisplaySettings().getReflectorRowCount();

	/**
	 * With a repopulation pending, this rebuilds prices and rechecks far orders, then always
	 * fires. Otherwise it returns when nothing is pending. A range of one column fires that column
	 * only; anything wider fires all rows.
	 */
	public void doUpdates() {
		if (needToPopulatePrices) {
			populatePrices();
			checkFarOrders();
		} else {
			if (min_changeColumn > max_changeColumn) {
				return;
			}
		}

		if (min_changeColumn == max_changeColumn) {
			fireCellsInColumnChanged(min_changeColumn);
		} else {
			fireTableRowsUpdated(0, getRowCount() - 1);
		}
		// Resets to the empty range and clears the repopulation flag under this object's monitor,
		// so changes recorded before the next call accumulate from scratch.
		synchronized (this) {
			min_changeColumn = RflrTableModel.ORDER_STATE_OFFER_COLUMN;
			max_changeColumn = RflrTableModel.ORDER_STATE_BID_COLUMN;
			needToPopulatePrices = false;
		}
	}

	public abstract void populatePrices();

	public abstract int getRowCount();

	public abstract Price getPriceAtRow(int row);

	protected abstract boolean isBidSignificant();

	protected abstract boolean isOfferSignificant();

	public abstract boolean isUpperTableModel();

	/**
	 * Only the first matching property name takes effect, and unknown names are ignored. Start
	 * changes force a full repopulation only when the subclass says that side matters. Lock events
	 * capture the current top-row price and expect a Boolean new value. Order changes recheck far
	 * orders at once, while everything else only marks columns for the next doUpdates.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		final String propName = evt.getPropertyName();

		if (propName.equals("START_BID_CHANGE") && isBidSignificant()) {
			allColumnsChanged();
		} else {
			if (propName.equals("START_OFFER_CHANGE") && isOfferSignificant()) {
				allColumnsChanged();
			} else {
				if (propName.equals("BID_ORDER_STATE_LOCK")) {
					final boolean locked = ((Boolean) evt.getNewValue()).booleanValue();
					bidOrderStateLock = locked ? getPriceAtRow(0) : null;
					columnChanged(RflrTableModel.ORDER_STATE_BID_COLUMN);
				} else {
					if (propName.equals("OFFER_ORDER_STATE_LOCK")) {
						final boolean locked = ((Boolean) evt.getNewValue()).booleanValue();
						offerOrderStateLock = locked ? getPriceAtRow(0) : null;
						columnChanged(RflrTableModel.ORDER_STATE_OFFER_COLUMN);
					} else {
						if (propName.equals("OFFER_ORDER_CHANGE")) {
							checkFarOrders();
							columnChanged(RflrTableModel.ORDER_STATE_OFFER_COLUMN);
						} else {
							if (propName.equals("BID_ORDER_CHANGE")) {
								checkFarOrders();
								columnChanged(RflrTableModel.ORDER_STATE_BID_COLUMN);
							} else {
								if (propName.equals("ANCHOR_CHANGE")) {
									columnChanged(RflrTableModel.VOLUME_BID_COLUMN);
									columnChanged(RflrTableModel.VOLUME_OFFER_COLUMN);
								} else {
									if (propName.equals("LIMIT_ON_STOP_LIMIT_CHANGE")) {
										columnChanged(RflrTableModel.ORDER_STATE_BID_COLUMN);
										columnChanged(RflrTableModel.ORDER_STATE_OFFER_COLUMN);
									} else {
										if (propName.equals("BID_VOLUME_CHANGE")) {
											columnChanged(RflrTableModel.VOLUME_BID_COLUMN);
										} else {
											if (propName.equals("OFFER_VOLUME_CHANGE")) {
												columnChanged(RflrTableModel.VOLUME_OFFER_COLUMN);
											} else {
												if (propName.equals("LAST_CHANGE") || propName.equals("LAST_VOLUME")) {
													columnChanged(RflrTableModel.PRICE_COLUMN);
												} else {
													if (propName.equals("tickSize")) {
														allColumnsChanged();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Cell whose price is being held, with -1 meaning none. The string form may be shortened for
	 * display.
	 */
	private int frozenRow = -1;
	private int frozenColumn = -1;
	private String frozenPriceAsString = null;
	private Price frozenPrice = null;

	/**
	 * Does nothing but clear frozenPrice while hold prices are off. A negative row clears the
	 * price but still records that row and column. A row without a price clears the held price and
	 * repaints the previously frozen cell. A new cell with a price captures it, and the string
	 * keeps only its last len characters when len is not -1; for example "1234.50" with len 4
	 * becomes "4.50". Repeating the same cell keeps the earlier capture, so the held price does
	 * not follow the ladder as it moves.
	 */
	public void freezePrice(int row, int column) {
		if (model.isHoldPrices()) {
			if (row < 0) {
				frozenPrice = null;
				frozenRow = row;
				frozenColumn = column;
				return;
			}
			Price price = getPriceAtRow(row);
			if (price == null) {
				frozenPrice = null;
				fireTableCellUpdated(frozenRow, frozenColumn);
			}

			if (price != null && (row != frozenRow || column != frozenColumn)) {
				frozenPrice = price;
				frozenPriceAsString = frozenPrice.getStringValue();

				final int len = GUISettings.getContractSettings().getShortPrice(model.getTradable(), true);
				if (len != -1 && len < frozenPriceAsString.length()) {
					frozenPriceAsString = frozenPriceAsString.substring(frozenPriceAsString.length() - len, frozenPriceAsString.length());
				}
				frozenRow = row;
				frozenColumn = column;
			}
		} else {
			frozenPrice = null;
		}
	}

	/**
	 * When a price is held in this column, the row's price is shifted by the offset between the
	 * held price and the price now at the frozen row. The anchor highlight then follows the held
	 * price rather than the moving ladder. The bid volume column compares against the bid anchor,
	 * and every other column against the offer anchor.
	 */
	private boolean isAnchor(int row, int column) {
		Price price = getPriceAtRow(row);
		if (frozenPrice != null && frozenColumn == column && price != null) {
			final Price tablePrice = getPriceAtRow(frozenRow);
			final int offset = frozenPrice.getPriceOffset(tablePrice);
			price = PriceUtils.addTicks(offset, price, model.getTradable());
		}

		final boolean bid = column == RflrTableModel.VOLUME_BID_COLUMN;
		return (model.getAnchor(bid) != null && price != null && price.getPriceOffset(model.getAnchor(bid)) == 0);
	}

	/**
	 * Returns a holder per column and null for unknown columns. Reading the price column can clear
	 * fixPrice as a side effect.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		Price price = getPriceAtRow(row);
		Object result = null;
		final Tradable tradable = model.getTradable();

		switch (column) {
			case ORDER_STATE_BID_COLUMN:
				result = getOrderStateHolder(row, column);
				break;
			case VOLUME_BID_COLUMN: {
				int vol = model.getBidVolume(price);
				if (this instanceof RflrUpperTableModel && tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS) {
					// hide the bid volume for TDEX+ in the upper table
					vol = 0;
				}
				final VolumeHolder vh;
				// The held price is attached only to the frozen cell, and only while the model's
				// lots price lock is active.
				if (row == frozenRow && model.isLotsPriceLockActive() && column == frozenColumn) {
					vh = new VolumeHolder(vol, frozenPrice, frozenPriceAsString, model.isBidImplied(price));
				} else {
					vh = new VolumeHolder(vol, null, null, model.isBidImplied(price));
				}

				if (isAnchor(row, column)) {
					vh.setAnchor(true, model.isAchorValid());
				}
				vh.setNariyukiMarket(this.model.isNariyukiMarket());
				vh.setOverVolume(this.model.isOverPrice(price));
				vh.setUnderVolume(this.model.isUnderPrice(price));

				result = vh;
				break;
			}
			case PRICE_COLUMN: {

				// createPriceHolder may return null, so the inside-market check is guarded.
				result = this.model.createPriceHolder(price, getRoundingPreferences());
				if (result != null && ((PriceHolder) result).isInsideMarket()) {
					setFixPrice(null);
				}
				break;
			}
			case VOLUME_OFFER_COLUMN: {
				int vol = model.getOfferVolume(price);
				if (this instanceof RflrLowerTableModel && tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS) {
					// hide the offer volume for TDEX+ in the lower table
					vol = 0;
				}
				final VolumeHolder vh;
				if (row == frozenRow && model.isLotsPriceLockActive() && column == frozenColumn) {
					vh = new VolumeHolder(vol, frozenPrice, frozenPriceAsString, model.isOfferImplied(price));
				} else {
					vh = new VolumeHolder(vol, null, null, model.isOfferImplied(price));
				}
				if (isAnchor(row, column)) {
					vh.setAnchor(true, model.isAchorValid());
				}
				vh.setNariyukiMarket(this.model.isNariyukiMarket());
				vh.setOverVolume(this.model.isOverPrice(price));
				vh.setUnderVolume(this.model.isUnderPrice(price));

				result = vh;
				break;
			}
			case ORDER_STATE_OFFER_COLUMN:
				result = getOrderStateHolder(row, column);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Holder classes returned here let JTable choose renderers by class; any column not listed
	 * returns null.
	 */
	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case RflrTableModel.VOLUME_BID_COLUMN:
				return VolumeHolder.class;
			case RflrTableModel.PRICE_COLUMN:
				return PriceHolder.class;
			case RflrTableModel.VOLUME_OFFER_COLUMN:
				return VolumeHolder.class;
			case RflrTableModel.ORDER_STATE_OFFER_COLUMN:
				return OrderStateHolder.class;
			default:
				return null;
		}
	}

	/**
	 * Shared initiator instances chosen by side and mouse button. Other columns get null, and
	 * action calls this only for volume columns.
	 */
	public TradeInitiator getTradeInitiator(int column, boolean rightClick) {
		switch (column) {
			case RflrTableModel.VOLUME_BID_COLUMN:
				return rightClick ? DOMERightClickOnBid.INSTANCE : DOMELeftClickOnBid.INSTANCE;

			case RflrTableModel.VOLUME_OFFER_COLUMN:
				return rightClick ? DOMERightClickOnOffer.INSTANCE : DOMELeftClickOnOffer.INSTANCE;
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return ORDER_STATE_OFFER_COLUMN + 1; // [order state, bid, price, offer, order state]
	}

	public RflrModel getRflrModel() {
		return model;
	}

	/**
	 * Order-state columns cancel orders on a left click and ignore right clicks. Price clicks
	 * toggle the movement indicator. OrderExceptions raised while building a trade action are
	 * reported to the model rather than propagated.
	 */
	public void action(int row, int modelColumn, boolean right, boolean ctrl, Component component) {
		Price price = getPriceAtRow(row);
		try {
			switch (modelColumn) {
				case ORDER_STATE_BID_COLUMN:
				case ORDER_STATE_OFFER_COLUMN:
					if (!right) {
						OrderStateHolder orderStateHolder = (OrderStateHolder) getValueAt(row, modelColumn);
						if (orderStateHolder != null) {
							orderStateHolder.cancelOrders(component);
						}
					}
					break;

				case VOLUME_BID_COLUMN:
				case VOLUME_OFFER_COLUMN:
					// A ctrl-click on a side with no anchor only sets that side's anchor and
					// clears the other, placing no order. For example, a first ctrl-click on a bid
					// sets the bid anchor; a second ctrl-click on a bid then finds the anchor and
					// takes the bracket path below.
					if (modelColumn == VOLUME_BID_COLUMN && ctrl && model.getAnchor(true) == null) {
						model.setOfferAnchor(null); // only one anchor allowed
						model.setBidAnchor(price);
						return;
					} else if (modelColumn == VOLUME_OFFER_COLUMN && ctrl && model.getAnchor(false) == null) {
						model.setBidAnchor(null); // only one anchor allowed
						model.setOfferAnchor(price);
						return;
					}
					// A volume holder carries a hold price only for the frozen cell under the lots
					// lock, so the order goes at the held price instead of the price of the
					// clicked row.
					VolumeHolder h = (VolumeHolder)getValueAt(row, modelColumn);
					
					if (h != null && h.getHoldPrice() != null) {
						price = h.getHoldPrice();
					}
					
					TradeInitiator ti = getTradeInitiator(modelColumn, right);
					TradeAction ta;
					// Ctrl with an anchor builds a bracket action from the anchor and the price.
					// If the exchange lacks that order type, both anchors are cleared and no order
					// is sent. Otherwise a protection specification is used when the panel is
					// shown and protection is enabled, and a plain price action in all other
					// cases.
					if (ctrl && model.getAnchor(modelColumn == VOLUME_BID_COLUMN) != null) {
						// 10010: bracket order type
						if (model.getTradable().getExchange().getOrderType(10010) == null) {
							model.reportError(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("BRACKET_not_supported"));
							model.setBidAnchor(null);
							model.setOfferAnchor(null);
							break;
						}
						ta = ti.getTradeAction(model.getOrderHandler(), model.getAnchor(modelColumn == VOLUME_BID_COLUMN), price);
					} else if (this.model.isShowProtectionPanel() && this.model.isProtectionEnabled()) {
						ta = ti.getTradeAction(model.getOrderHandler(), createProtectionOrderSpecification(model, ti, price));
					} else {
						ta = ti.getTradeAction(model.getOrderHandler(), price);
					}
					// Activation errors are caught here so that both anchors are still cleared
					// after a failed attempt.
					try {
						ta.activate(DesktopController.getInstance().getActiveDesktop());
					} catch (OrderException ex) {
						model.reportError(ex.getLocalizedMessage());
					}
					model.setBidAnchor(null);
					model.setOfferAnchor(null);
					break;
				case PRICE_COLUMN:
					model.setMovementIndicator(price, !model.isMovementIndicator(price));
					break;
			}
		} catch (OrderException ex) {
			model.reportError(ex.getLocalizedMessage());
		}
	}

	/**
	 * Fails with an OrderException when the profit-target quantities exceed the handler's lots.
	 * Validation reads the field model, not the parameter, and action passes the field, so both
	 * agree.
	 */
	public ProtectionOrderSpecification createProtectionOrderSpecification(RflrModel model, TradeInitiator ti, Price price) throws OrderException {

		if (!validateProfitTargetsSelectedQty()) {
			throw new OrderException(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("protect_oredr_volume_limit"));
		}

		RflrProtectionAttributes protectionAttributes = model.getProtectionAttributes();
		ProtectionOrderSpecification protectionOrderSpecification = null;

		// 134: stop order type
		protectionOrderSpecification = new ProtectionOrderSpecification(ti.getBuySell(model.getOrderHandler()), model.getTradable(),
				model.getOrderHandler().getSelectedAccount(), model.getTradable().getExchange().getOrderType(134), price,
				model.getOrderHandler().getLots(), false, -1, model.getOrderHandler().getReference(), protectionAttributes.getStopType(),
				protectionAttributes.getLossLimit());

		// Targets are set in order while the count exceeds the target's index, so a count above
		// three still sets only three.
		if (protectionAttributes.getNumbOfProfitTargets() > 0) {
			protectionOrderSpecification.setProfitTarget1(protectionAttributes.getProtectionTarget1());
		}
		if (protectionAttributes.getNumbOfProfitTargets() > 1) {
			protectionOrderSpecification.setProfitTarget2(protectionAttributes.getProtectionTarget2());
		}
		if (protectionAttributes.getNumbOfProfitTargets() > 2) {
			protectionOrderSpecification.setProfitTarget3(protectionAttributes.getProtectionTarget3());
		}
		protectionOrderSpecification.setFrequency(protectionAttributes.getFrequency());

		return protectionOrderSpecification;
	}

	/**
	 * The price comes from the lock-aware mapping, and the column decides whether the bid or offer
	 * side is read.
	 */
	public OrderStateHolder getOrderStateHolder(int row, int col) {
		Price price = getOrderStatePriceAtCell(row, col);
		return model.getOrderStateHolder(price, col == ORDER_STATE_BID_COLUMN);
	}

	public void setFixPrice(Price price) {
		this.fixPrice = price;
	}

	public Price getFixPrice() {
		return fixPrice;
	}

	public abstract void setFixPrice(int row);

	/**
	 * Passing this lets a listener shared by several tables tell which table reported.
	 */
	public void fireFarOrdersAbove(boolean yesNo) {
		for (FarOrderListener listener : farOrdersListeners) {
			listener.hasOrderAbove(yesNo, this);
		}
	}

	public void fireFarOrdersBelow(boolean yesNo) {
		for (FarOrderListener listener : farOrdersListeners) {
			listener.hasOrderBelow(yesNo, this);
		}
	}

	public void addFarOrdersListener(FarOrderListener listener) {
		farOrdersListeners.add(listener);
	}

	public void removeFarOrdersListener(FarOrderListener listener) {
		farOrdersListeners.remove(listener);
	}

	/**
	 * Returns null when the selected account has no position; otherwise returns the nearest order
	 * price strictly beyond basePrice in the chosen direction.
	 */
	public Price getNextOrderPriceOutsideOfDisplay(boolean isUp, Price basePrice) {
		Price nextPrice = null;
		TraderPosition position = model.getTradable().getTraderPosition(model.getOrderHandler().getSelectedAccount());
		if (position == null) {
			return null;
		}
		nextPrice = isUp ? getNextUpperPrice(position, basePrice) : getNextLowerPrice(position, basePrice);
		return nextPrice;
	}

	/**
	 * Keeps the lowest price above topPrice whose working and stop volume sum is positive; the
	 * 1e-9 margin stops a price equal to topPrice from counting as above through rounding. For
	 * example, with top 100 and entries 101 (volume 2), 102 (volume 0) and 103 (volume 1), the
	 * result is 101.
	 */
	private Price getNextUpperPrice(TraderPosition position, Price topPrice) {
		Price nextPrice = null;

		Iterator<OrderPositionEntry> iter = position.getOrderPositionEntries();
		OrderPositionEntry entry;
		while (iter.hasNext()) {
			entry = (OrderPositionEntry) iter.next();
			if (entry.getPrice() != null && entry.getPrice().getPrice() > topPrice.getPrice() + 1.e-9) {
				int volume = entry.getWorkingBuys() + entry.getWorkingSells() + entry.getStopSells() + entry.getStopBuys();
				if (volume > 0) {
					nextPrice = nextPrice == null ? entry.getPrice() : entry.getPrice().getPrice() >= nextPrice.getPrice() ? nextPrice : entry.getPrice();
				}
			}
		}
		return nextPrice;
	}

	/**
	 * Mirror of getNextUpperPrice, keeping the highest qualifying price below bottomPrice. With
	 * bottom 100 and entries 99 (volume 1) and 97 (volume 3), the result is 99.
	 */
	private Price getNextLowerPrice(TraderPosition position, Price bottomPrice) {
		Price nextPrice = null;

		Iterator<OrderPositionEntry> iter = position.getOrderPositionEntries();
		OrderPositionEntry entry;
		while (iter.hasNext()) {
			entry = iter.next();

			if (entry.getPrice() != null && entry.getPrice().getPrice() + 1E-09 < bottomPrice.getPrice()) {
				int volume = entry.getWorkingBuys() + entry.getWorkingSells() + entry.getStopSells() + entry.getStopBuys();
				if (volume > 0) {
					nextPrice = nextPrice == null ? entry.getPrice() : entry.getPrice().getPrice() <= nextPrice.getPrice() ? nextPrice : entry.getPrice();
				}
			}
		}
		return nextPrice;
	}

	/**
	 * Returns quietly on an empty table, missing edge prices or no tradable, handler, account or
	 * position. A table shorter than twice numberOfRows checks only the side it faces: the upper
	 * table checks above and the lower table checks below. For example, with numberOfRows 20, 30
	 * rows check one side and 40 rows check both.
	 */
	public void checkFarOrders() {
		if (getRowCount() < 1) {
			return;
		}
		Price topPrice = getPriceAtRow(0);
		Price bottomPrice = getPriceAtRow(getRowCount() - 1);
		if (topPrice == null || bottomPrice == null) {
			return;
		}
		RflrModel model = getRflrModel();
		if (model.getTradable() == null || model.getOrderHandler() == null || model.getOrderHandler().getSelectedAccount() == null) {
			return;
		}
		TraderPosition position = model.getTradable().getTraderPosition(model.getOrderHandler().getSelectedAccount());
		if (position == null) {
			return;
		}
		if (getRowCount() < 2 * numberOfRows) {
			try {
				if (isUpperTableModel()) {
					boolean hasAbove = getNextUpperPrice(position, topPrice) != null;
					fireFarOrdersAbove(hasAbove);
				} else {
					boolean hasBelow = getNextLowerPrice(position, bottomPrice) != null;
					fireFarOrdersBelow(hasBelow);
				}
			} catch (ConcurrentModificationException ex) {
				logger.error(ex);
			}
		} else {
			boolean hasAbove = getNextUpperPrice(position, topPrice) != null;
			fireFarOrdersAbove(hasAbove);
			boolean hasBelow = getNextLowerPrice(position, bottomPrice) != null;
			fireFarOrdersBelow(hasBelow);
		}
	}

	public void dispose() {
	}

	/**
	 * Used by getValueAt when building the price cell's holder.
	 */
	protected abstract RoundingPreferences getRoundingPreferences();
	
	/**
	 * Sums element 1 of each active target's array and compares it with the handler's lots. For
	 * example, two targets of 2 and 3 against 4 lots give 5, which fails; zero targets give 0 and
	 * pass.
	 */
	private boolean validateProfitTargetsSelectedQty() {
		int selectedQty;
		RflrProtectionAttributes protectionAttributes = model.getProtectionAttributes();
		
		selectedQty = 0;
		if (protectionAttributes.getNumbOfProfitTargets() > 0) {
			selectedQty += protectionAttributes.getProtectionTarget1()[1];
		}
		if (protectionAttributes.getNumbOfProfitTargets() > 1) {
			selectedQty += protectionAttributes.getProtectionTarget2()[1];
		}
		if (protectionAttributes.getNumbOfProfitTargets() > 2) {
			selectedQty += protectionAttributes.getProtectionTarget3()[1];
		}
		
		return selectedQty <= model.getOrderHandler().getLots();
	}
}

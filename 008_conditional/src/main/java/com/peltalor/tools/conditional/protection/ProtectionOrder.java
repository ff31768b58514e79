package com.peltalor.tools.conditional.protection;

import com.peltalor.api.BuySell;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.orderManager.CoOrderInfo;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <p>
 * Extend ProtectionOrder and implement calculateProtection() to create a
 * dynamic protection order, the implementation of calculateProtection() should
 * calculate the profit and loss protection
 * </p>
 * 
 * <p>
 * Actions of the calculateProtection() implementation will drive the creation,
 * amendment, and cancellation of sub protection orders
 * </p>
 * 
 * <p>
 * Audits through auditMessage(), which the subclass implements:
 * <ul>
 * <li>Audit Level 1 - when a protection sub order is placed</li>
 * <li>Audit Level 2 - when a protection sub order is amended</li>
 * <li>Audit Level 3 - when a protection sub order is cancelled</li>
 * </ul>
 * </p>
 */
public abstract class ProtectionOrder extends ConditionalOrder implements
		OrderDelegate {
	public static final String COPYRIGHT = "Copyright (c) Acme Software Ltd 2000-2005";

	private static Logger logger = Logger.getLogger(ProtectionOrder.class);

	/**
	 * Active and current protection specification
	 */
	private ProtectionSpecification protectionSpec; // protection specification

	/**
	 * Child order representing the stop loss protection order
	 */
	protected Order lossProtectionOrder = null;

	/**
	 * Child order representing the limit profit protection order
	 */
	protected Order profitProtectionOrder = null;

	/**
	 * Listener that listens to stop and limit changes
	 */
	private ChildOrderStateListener childListener = new ChildOrderStateListener();

	/**
	 * All sub orders
	 */
	protected ArrayList<Order> subOrders = new ArrayList<Order>();

	/**
	 * The state of a cancel requested to the profit lock order
	 */
	private ActionState cancelProfitLockActionState = ActionState.NOT_PENDING;

	/**
	 * The state of a cancel requested to the loss lock order
	 */
	private ActionState cancelLossLockActionState = ActionState.NOT_PENDING;

	/**
	 * The state of a amend requested to the profit lock order
	 */
	private ActionState amendProfitLockActionState = ActionState.NOT_PENDING;

	/**
	 * The state of a amend requested to the loss lock order
	 */
	private ActionState amendLossLockActionState = ActionState.NOT_PENDING;

	/**
	 * Temporary home for the remaining lots to protect - set by
	 * calculateProtection() for use in adjust();
	 */
	protected int remainingLots = 0;

	/**
	 * Temporary home for the price of the spread to protect - set by
	 * calculateProtection() for use in adjust();
	 */
	protected Price protectionPrice = null;

	/**
	 * Construct a protection order
	 */
	protected ProtectionOrder(String orderId, OrderSpecification spec,
			ProtectionSpecification pspec, CoOrderManager manage) {
		super(spec, orderId, manage, 35);
		// The spec is cloned so later changes made by the caller do not alter this order. This
		// class mutates its own copy as legs are amended.
		this.protectionSpec = pspec.clone();
	}

	/**
	 * Retrieve the lots desired
	 */
	protected int getLots() {
		// only the order will the number of working lots a sub order could be
		// present that is not representative of all the sub orders
		int workingLots = 0;
		// Only one leg's working lots is counted so the same lots are not reserved twice. The
		// profit leg wins when both exist, and a triggered loss leg is skipped because
		// getTriggeredLots() already counts it.
		if (profitProtectionOrder != null) {
			workingLots = profitProtectionOrder.getOrderInfo()
					.getWorkingLots();
		} else {
			if (lossProtectionOrder != null
					&& !lossProtectionOrder.getOrderInfo().isTriggered()) {
				workingLots = lossProtectionOrder.getOrderInfo()
						.getWorkingLots();
			}
		}
		// now add in filled lots - this should be the reserved lots
		return workingLots + getFilledLots() + getTriggeredLots();
	}

	/**
	 * Retrieve the lots that already have been filled
	 */
	protected int getFilledLots() {
		int result = 0;
		for (Order subOrder: subOrders) {
			result += subOrder.getOrderInfo().getFilledLots();
		}
		return result;
	}

	/**
	 * Returns all those sequence numbers that could be used to represent this
	 * conditional
	 */
	@Override
	protected long[] getAllSequenceNumbersThatCouldBeUsed() {
		// Slot 0 holds the loss leg and slot 1 the profit leg. -1 marks a missing leg.
		long[] temp = new long[2]; // 2 as we have a stop loss and limit profit
		if (lossProtectionOrder != null) {
			temp[0] = lossProtectionOrder.getOrderInfo().getSequence();
		} else {
			temp[0] = -1;
		}

		if (profitProtectionOrder != null) {
			temp[1] = profitProtectionOrder.getOrderInfo().getSequence();
		} else {
			temp[1] = -1;
		}

		return temp;
	}

	protected abstract void cleanUp();

	/**
	 * Set the completed order state to the correct value, so if canceling
	 * insure the state is cancelled when it should be. Constraint here is that
	 * one child order could well have been completed, c.f. profit protected
	 */
	protected void setCompletedOrderState() {
		// if the loss order has been completed need ot stop profit
		int stopOrderState = (lossProtectionOrder == null) ? -1
				: lossProtectionOrder.getOrderInfo().getOrderState();
		// This is computed the same way as stopOrderState but never read.
		int stopOrderState2 = (lossProtectionOrder == null) ? -1
				: lossProtectionOrder.getOrderInfo().getOrderState();
		int limitOrderState = (profitProtectionOrder == null) ? -1
				: profitProtectionOrder.getOrderInfo().getOrderState();

		int filledLots = getFilledLots();

		// the statement here is if the loss was hit then the profit should just
		// cancel
		if (stopOrderState == 4 || limitOrderState == 4) {
			setOrderState(4, filledLots, filledLots);
		} else {
			if ((lossProtectionOrder != null && !lossProtectionOrder
					.getOrderInfo().isCancelled()) ||
			// if the profit has been hit we need to ensure that a cancelled
			// loss order sits around a false cancel now a complete
					(profitProtectionOrder != null && !profitProtectionOrder
							.getOrderInfo().isCancelled())) {

				// need to declare how the order was completed
				// if all the lots have been filled then we are complete
				if (this.getOrderInfo().getLots() == filledLots) {
					CoOrderInfo orderInfo = (CoOrderInfo) getOrderInfo();
					int oldState = orderInfo.getOrderState();
					orderInfo = orderInfo.clone();
					orderInfo.setOrderState(8);
					orderInfo.setFilledLots(filledLots);
					orderInfo.setLots(filledLots); // claim all as remaining, as
					// its done
					this.addOrderInfo(orderInfo);
					getPropertyChangeSupport().firePropertyChange("state",
							oldState, orderInfo.getOrderState());
				} else {
					CoOrderInfo orderInfo = (CoOrderInfo) getOrderInfo();
					int oldState = orderInfo.getOrderState();
					orderInfo = orderInfo.clone();
					orderInfo.setOrderState(6);
					orderInfo.setFilledLots(filledLots);
					orderInfo.setLots(getLots());
					if (profitProtectionOrder != null) {
						orderInfo.setPrice(profitProtectionOrder.getOrderInfo()
								.getPrice());
					}

					if (lossProtectionOrder != null) {
						orderInfo.setPrice2(lossProtectionOrder.getOrderInfo()
								.getPrice());
					}
					this.addOrderInfo(orderInfo);
					getPropertyChangeSupport().firePropertyChange("state",
							oldState, orderInfo.getOrderState());
				}
			} else {
				// if no filled lots then can set cancelled - else set false
				// cancel
				if (getOrderInfo().getFilledLots() == 0) {
					// Only reached when both legs are absent or cancelled. With no fills the
					// parent is simply cancelled.
					setOrderState(5, getLots(), filledLots);
				} else {
					// need to declare how the order was completed
					// if all the lots are filled, then the loss and profit
					// should be set
					// the same
					if (filledLots == getOrderInfo().getLots()) {
						setOrderState(8, getLots(), filledLots);
					} else {
						setOrderState(6, getLots(), filledLots);
					}
				}
			}
		} // need another clean up just in case we have been completed
		// Runs on every path, including after state 4.
		cleanUp();
	}

	/**
	 * @return the number of lots that are triggered and will turn into filled
	 *         lots (e.g. market orders, or ordinary orders that have passed
	 *         their final trigger point
	 */
	protected int getTriggeredLots() {
		int triggerLots = 0;

		for (Order o: subOrders) {
			if (o.getOrderInfo().isTriggered()) {
				triggerLots += o.getOrderInfo().getWorkingLots();
			}
		}
		return triggerLots;
	}

	/**
	 * Implemented as the underlying order determines this
	 */
	@Override
	public BuySell getBuySell() {
		return buySell;
	}

	BuySell buySell = null;

	/**
	 * @return when mananging the protection order, the child orders don't need
	 *         to be added to the position
	 */
	public boolean shouldBeAddedToPosition() {
		return false;
	}

	/**
	 * Supply an implementation of calculateProtection() that sets
	 * remainingLots and protectionPrice
	 */
	abstract protected void calculateProtection() throws OrderException;

	/**
	 * Recalculate the protection via calculateProtection() and then attempt
	 * to get the sub orders to protect remainingLots, offset from
	 * protectionPrice by the number of ticks as per the Protection
	 * Specification
	 */
	protected void adjust() throws OrderException {
		// calculateProtection() must set remainingLots and protectionPrice first, because
		// adjust(int, Price) reads both.
		calculateProtection();
		adjust(remainingLots, protectionPrice);
	}

	/**
	 * Get the loss lock in
	 */
	protected int getLossLockIn() {
		return this.protectionSpec.getLossLockIn();
	}

	/**
	 * <p>
	 * Adjust the protection order, this will
	 * <ul>
	 * <li/>Cancel either the profit or loss protection order outside the
	 * specification
	 * <li/>
	 * <li/>Amend the protection orders that we can and full fill protection to
	 * the spec
	 * <li/>
	 * <li/>Place missing protection orders
	 * </p>
	 */
	private void adjust(int workingLots, Price aroundPrice)
			throws OrderException {
		// if no lots to protect then cancel the protection orders if not
		// cancelled
		if (workingLots == 0 || aroundPrice == null || getBuySell() == null) {
			cancelProfitProtection();
			cancelLossProtection();
			return;
		} else {
			// if we have loss protection but not profit protection
			if (protectionSpec.isLossLockEnabled()) {
				// we need to work out the sell point - this could be done once
				// so should get a pure PureConditionalOrderInfo to do this and
				// save it
				// when initialised and then spew it out
				int ticksToLoss = 0;
				// The loss lock-in is added in ticks for a buy and subtracted for a sell, so the
				// stop sits on the exit side of aroundPrice. Example: BUY, aroundPrice 100,
				// lock-in 5 gives a stop at 100 + 5 ticks. A null side leaves the offset at 0.
				if (getBuySell() == BuySell.BUY) {
					ticksToLoss = getLossLockIn();
				} else {
					if (getBuySell() == BuySell.SELL) {
						ticksToLoss = -getLossLockIn();
					}
				}
				Price lossPrice = aroundPrice.addTicks(ticksToLoss);
				// if our loss fails, then pointless protecting profit
				if (lossProtectionOrder != null
						&& lossProtectionOrder.getOrderInfo().getOrderState() == 4) {
					cancelProfitProtection();
					return;
				} else {
					// A completed leg, whether filled, cancelled or otherwise ended, is replaced
					// by a fresh order for workingLots.
					if (lossProtectionOrder == null
							|| lossProtectionOrder.getOrderInfo()
									.isCompleted()) {
						// if none exists or has completed for good or bad
						placeLossProtectionOrder(workingLots, lossPrice); // this
						// could
						// be
						// a
						// rejection
						// basically
					} else {
						// if here then the order is currently working, so see
						// if
						// need
						// to amend
						// furthermore we might need to cancel because the buy
						// sell
						// direction has changed
						if (lossProtectionOrder.getBuySell() != getBuySell()) {
							cancelLossProtection();
						} else {
							// The amended size includes the leg's fills, because the order's lots
							// are total lots and not remaining lots. Example: 3 left to protect
							// and 2 already filled gives an amend to 5.
							int lossLots = workingLots
									+ lossProtectionOrder.getOrderInfo()
											.getFilledLots();
							// if there is no difference in price then only need
							// to amend the lots or
							// cancel (as profit doesn't need altering either)
							// amend if never have need too - this is perhaps
							// too slow so maybe there should
							// be another update event designed for updating
							// internal state and notifying subscribers?
							// e.g. price changed
							if (lossLots != lossProtectionOrder.getOrderInfo()
									.getLots()
									|| lossProtectionOrder.getOrderInfo()
											.getPrice().getPriceOffset(
													lossPrice) != 0) {
								// need to amend? How do we get the order
								// amendable options?
								if (lossProtectionOrder.getOrderInfo()
										.getPrice2() == null) {
									amendLossProtectionOrder(lossLots,
											lossPrice, null);
								} else {
									int limitVal = this.protectionSpec
											.getStopLimitDelta();
									if (limitVal == 0) {
										amendLossProtectionOrder(lossLots,
												lossPrice, null);
									} else {
										// limit order
										if (getBuySell() != BuySell.BUY) {
											limitVal *= -1;
										}
										Price newStopLimit = lossPrice
												.addTicks(limitVal);
										// got the idea now let exchange decide
										// if we can amend
										// what we want
										if (lossLots > lossProtectionOrder
												.getOrderInfo()
												.getFilledLots()) {
											amendLossProtectionOrder(lossLots,
													lossPrice, newStopLimit);
										} else {
											// cancel the loss lock as we have
											// filled all the lots that we can
											cancelLossProtection();
										}
									}
								}
							} else {
								// ensure if we are amending the limit or spec
								// that it is amended
								if (lossProtectionOrder.getOrderType()
										.getNumPricesReqd() > 1
										&& lossProtectionOrder.getOrderInfo()
												.getPrice2() != null
										&& lossProtectionOrder.getOrderInfo()
												.getPrice() != null) {
									// When the working order's own stop-to-limit gap (signed by
									// side) differs from the spec, the order is amended to the
									// spec's gap held in limitVal.
									int stopLimitDelta = lossProtectionOrder
											.getOrderInfo()
											.getPrice()
											.getPriceOffset(
													lossProtectionOrder
															.getOrderInfo()
															.getPrice2());
									int limitVal = this.protectionSpec
											.getStopLimitDelta();
									if (stopLimitDelta != (getBuySell() == BuySell.BUY ? -limitVal : limitVal)) {
										// need to amend this!
										if (getBuySell() != BuySell.BUY) {
											limitVal *= -1;
										}
										Price newStopLimit = lossPrice
												.addTicks(limitVal);

										// got the idea now let exchange decide
										// if we can amend
										// what we want
										amendLossProtectionOrder(lossLots,
												lossPrice, newStopLimit);
									}
								}
							}
						}
					}
				}
			} else {
				// if no loss protection cancel existing order
				if (lossProtectionOrder != null
						&& !lossProtectionOrder.getOrderInfo().isCompleted()) {
					cancelLossProtection();
				}
			}
			if (protectionSpec.isProfitLockEnabled()) {
				int ticksToProfit = 0;
				if (getBuySell() == BuySell.BUY) {
					// The profit offset has the opposite sign to the loss offset: subtracted for a
					// buy, added for a sell.
					ticksToProfit = -this.protectionSpec.getProfitLockIn();
				} else {
					if (getBuySell() == BuySell.SELL) {
						ticksToProfit = this.protectionSpec.getProfitLockIn();
					}
				}
				Price profitPrice = aroundPrice.addTicks(ticksToProfit);
				if (profitProtectionOrder == null
						|| profitProtectionOrder.getOrderInfo().isCompleted()) {
					placeProfitProtectionOrder(workingLots, profitPrice); // this
					// could
					// be
					// a
					// rejection
					// basically
				} else {
					// if here then the order is currently working, so see if
					// need
					// to amend
					// furthermore we might need to cancel because the buy sell
					// direction has changed
					if (profitProtectionOrder.getBuySell() != getBuySell()) {
						cancelProfitProtection();
					} else {
						int profitLots = workingLots
								+ profitProtectionOrder.getOrderInfo()
										.getFilledLots();
						// if there is no difference in price then only need to
						// amend the lots or
						// cancel (as profit doesn't need altering either)
						// amend if never have need too - this is perhaps too
						// slow so maybe there should
						// be another update event designed for updating
						// internal state and notifying subscribers?
						// e.g. price changed
						if (profitLots != profitProtectionOrder.getOrderInfo()
								.getLots()
								|| profitProtectionOrder.getOrderInfo()
										.getPrice()
										.getPriceOffset(profitPrice) != 0) {
							// need to amend? How do we get the order amendable
							// options?
							// increase or shrink lots if full then cancel?
							// calc the number of filled lots
							int filledLots = 0;
							// The fills list is summed as a second check alongside the order
							// info's filled count. Both must be below profitLots before an amend
							// is sent.
							for (int i = 0; i < profitProtectionOrder
									.getFills().getSize(); i++) {
								Fill f = (Fill) profitProtectionOrder
										.getFills().getElementAt(i);
								filledLots += f.getLots();
							}

							if (profitLots > profitProtectionOrder
									.getOrderInfo().getFilledLots()
									&& profitLots > filledLots) {
								amendProfitProtectionOrder(profitLots,
										profitPrice);
							} else {
								// cancel the profit lock as we have filled the
								// lots requested
								cancelProfitProtection();
							}
						}
					}
				}
			} else {
				if (profitProtectionOrder != null
						&& !profitProtectionOrder.getOrderInfo().isCompleted()) {
					cancelProfitProtection();
				}
			}
		}
	}

	/**
	 * Amend the loss protection with the supplied lots and price - calling this
	 * method for an instance of this class might not actually amend the
	 * protection order, it may wait for to connect or any number of things
	 * first.
	 */
	private void amendLossProtectionOrder(int lots, Price lossPrice,
			Price stopLimtLossPrice) throws OrderException {
		// Only one amend of the loss leg is outstanding at a time. Further calls are dropped until
		// the listener resets the state.
		if (amendLossLockActionState != ActionState.NOT_PENDING) {
			return;
		} else {
			if (!isWaitingFor(lossProtectionOrder)) {
				OrderInfo orderInfo = lossProtectionOrder.getOrderInfo();
				int amendableFields = orderInfo.getAmendableFields();

				// can only alter lots if can be amended for lots
				if (lots != orderInfo.getLots()
						&& (amendableFields & 4) == 0) {
					return;
				}

				// if price is not the same as order info then only amend it
				// if able to
				if (orderInfo.getPrice() != null
						&& orderInfo.getPrice().getPriceOffset(lossPrice) != 0
						&& (amendableFields & 8) == 0) {
					return;
				}

				if (orderInfo.getPrice2() != null
						&& stopLimtLossPrice != null
						&& orderInfo.getPrice2()
								.getPriceOffset(stopLimtLossPrice) != 0
						&& (amendableFields & 8) == 0) {
					return;
				}

				// note that we cannot alter the account or the reference here
				OrderAmendment amendment = new OrderAmendment(null, lossPrice,
						stopLimtLossPrice, lots, -1);
				auditLossAmend(amendment);
				// The state is marked before the amend is sent, so a re-entrant adjust triggered
				// by the amend sees it as pending.
				amendLossLockActionState = ActionState.QUEUED;
				orderManager.amend(lossProtectionOrder, amendment, true);
			}
		}
	}

	/**
	 * Amend the profit protection with the supplied lots and price - calling
	 * this method for an instance of this class might not actually amend the
	 * protection order, it may wait for to connect or any number of things
	 * first.
	 */
	protected void amendProfitProtectionOrder(int lots, Price profitPrice)
			throws OrderException {
		// if we have an amendment delayed this is bad
		if (amendProfitLockActionState == ActionState.NOT_PENDING
				&& cancelProfitLockActionState == ActionState.NOT_PENDING
				&& profitProtectionOrder.getOrderInfo().canAmend()
				&& profitProtectionOrder.getOrderInfo().getOrderState() != 10) {
			OrderInfo orderInfo = profitProtectionOrder.getOrderInfo();
			int amendableFields = orderInfo.getAmendableFields();

			// can only alter lots if can be amended for lots
			if (lots != orderInfo.getLots()
					&& (amendableFields & 4) == 0) {
				return;
			}

			// if price is not the same as order info then only amend it
			// if able to
			if (orderInfo.getPrice().getPriceOffset(profitPrice) != 0
					&& (amendableFields & 8) == 0) {
				return;
			}

			if (!isWaitingFor(profitProtectionOrder)) {
				// note that we cannot alter the account or the reference here
				OrderAmendment amendment = new OrderAmendment(null, profitPrice,
						null, lots, -1);
				auditProfitAmend(amendment);
				amendProfitLockActionState = ActionState.QUEUED;
				orderManager.amend(profitProtectionOrder, amendment, true);
			}
		}
	}

	/**
	 * Place a profit protection order at the price and supply the number of
	 * lots specified.
	 */
	private void placeProfitProtectionOrder(int lots, Price profitPrice)
			throws OrderException {
		if (profitProtectionOrder != null) {
			// The old leg is detached so events from a completed order no longer drive this one.
			// It stays in subOrders for fill and lot totals.
			profitProtectionOrder.removePropertyChangeListener(childListener);
		}
		// need to add PureConditionalOrderInfo as child
		OrderType limitOrderType = getTradable().getExchange().getOrderType(2);
		if (limitOrderType != null) {
			ChildOrderSpecification limitOrderSpec = new ChildOrderSpecification(
					this, getBuySell(), getTradable(), getOrderInfo()
							.getTraderAccount(), limitOrderType, profitPrice,
					null, lots, 1,
					null, getOrderInfo()
							.getReference());
			limitOrderSpec.setManaged(true);
			limitOrderSpec.setAmendableFields(getLimitAmendableFields());
			profitProtectionOrder = orderManager.placeOrder(limitOrderSpec);
			profitProtectionOrder.addPropertyChangeListener(childListener);
			listenForFills(profitProtectionOrder);
			subOrders.add(profitProtectionOrder);
			// Fired with differing old and new values so listeners always receive the event.
			getPropertyChangeSupport().firePropertyChange("subObjects", 1, 0);
			placeAudit();
		} else {
			throw new OrderException(
					"Could not protect profit, due to order type unavailable");
		}
	}

	/**
	 * Place a loss protection order at the price and supply the number of lots
	 * specified.
	 */
	private void placeLossProtectionOrder(int lots, Price lossPrice)
			throws OrderException {
		if (lossProtectionOrder != null) {
			lossProtectionOrder.removePropertyChangeListener(childListener);
		}

		OrderType stopOrderType = getTradable().getExchange().getOrderType(
				protectionSpec.getLossProtectionOrderType());
		if (stopOrderType != null) {
			// need to add PureConditionalOrderInfo as child
			Price p2 = null;
			// Only a two-price order type gets a limit price. It sits delta ticks beyond the stop,
			// with the sign flipped for a sell.
			if (stopOrderType.getNumPricesReqd() > 1) {
				int stopDelta = 0;
				// direction we need to work, limit needs to be below the loss -
				// as its a buy
				if (getBuySell() == BuySell.BUY) {
					stopDelta = protectionSpec.getStopLimitDelta();
				} else {
					// limit needs to be above the loss price as its a sell
					stopDelta = (protectionSpec.getStopLimitDelta() * -1);
				}
				p2 = lossPrice.addTicks(stopDelta);
			}
			ChildOrderSpecification stopOrderSpec = new ChildOrderSpecification(
					this, getBuySell(), getTradable(), getOrderInfo()
							.getTraderAccount(), stopOrderType, lossPrice, p2,
					lots, 1, null,
					getOrderInfo().getReference());
			stopOrderSpec.setManaged(true);
			stopOrderSpec.setAmendableFields(getStopAmendableFields());
			lossProtectionOrder = orderManager.placeOrder(stopOrderSpec);
			// The pending flags belong to the replaced leg and are cleared for the new one.
			this.cancelLossLockActionState = ActionState.NOT_PENDING;
			this.amendLossLockActionState = ActionState.NOT_PENDING;
			lossProtectionOrder.addPropertyChangeListener(childListener);
			listenForFills(lossProtectionOrder);
			subOrders.add(lossProtectionOrder);
			getPropertyChangeSupport().firePropertyChange("subObjects", 1, 0);
			placeAudit();
		} else {
			throw new OrderException(
					"Could not protect loss, due to order type unavailable");
		}
	}

	/**
	 * Not actually supported here as can't amend a complex order as such
	 */
	@Override
	public void amend(OrderAmendment amendment) throws OrderException {

	}

	/**
	 * Cancel both the loss protection order and the profit protection order,
	 * triggered orders are only cancelled when neither protection order was
	 */
	@Override
	public void cancel() throws OrderException {
		boolean canceledSomething = cancelLossProtection();
		// cancelAllTriggeredOrders() is short-circuited away whenever a leg cancel was requested,
		// so triggered orders are only cancelled when neither leg was. If nothing was cancelled,
		// the completed state is set directly.
		canceledSomething = cancelProfitProtection() || canceledSomething
				|| cancelAllTriggeredOrders();

		// if the order is not completed - or waiting to be completed
		if (!canceledSomething) {
			this.setCompletedOrderState();
		}
	}

	private boolean cancelAllTriggeredOrders() throws OrderException {
		boolean result = false;
		for (Order order: subOrders) {
			if (order.getOrderInfo().canCancel()
					&& order.getOrderInfo().isTriggered()) {
				orderManager.cancel(order, true);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Cancel the profit protection order if it exists and can be cancelled,
	 * return true if we actually asked for a cancel
	 */
	private boolean cancelProfitProtection() throws OrderException {
		if (amendProfitLockActionState == ActionState.NOT_PENDING
				&& cancelProfitLockActionState == ActionState.NOT_PENDING) {
			if (profitProtectionOrder != null
					&& !profitProtectionOrder.getOrderInfo().isCompleted()) {
				if (!isWaitingFor(profitProtectionOrder)) {
					cancelAuditProfit();
					orderManager.cancel(profitProtectionOrder, true);
					cancelProfitLockActionState = ActionState.QUEUED;
					return true;
				}
			}
		}
		// Returns true while a cancel is still pending, even if no new one was sent, so cancel()
		// does not complete the parent early.
		return cancelProfitLockActionState != ActionState.NOT_PENDING;
	}

	/**
	 * Cancel the loss protection order if it exists and can be cancelled,
	 * return true if we actually asked for a cancel.
	 */
	private boolean cancelLossProtection() throws OrderException {
		if (lossProtectionOrder != null
				&& !lossProtectionOrder.getOrderInfo().isCompleted()) {
			if (cancelLossLockActionState == ActionState.NOT_PENDING) {
				if (!isWaitingFor(lossProtectionOrder)) {
					cancelAuditLoss();
					// A triggered stop is not cancelled and its state is not marked, yet the call
					// still reports true.
					if (!lossProtectionOrder.getOrderInfo().isTriggered()) {
						orderManager.cancel(lossProtectionOrder, true);
						cancelLossLockActionState = ActionState.QUEUED;
					}
					return true;
				}
			}
		} else {
			return false;
		}
		return cancelLossLockActionState != ActionState.NOT_PENDING;
	}

	/**
	 * default amendable fields of the stop loss order
	 */
	protected int getStopAmendableFields() {
		return 41;
	}

	/**
	 * default amendable fields of the limit profit order
	 */
	protected int getLimitAmendableFields() {
		return 41;
	}

	/**
	 * If we are amending in direct then we are amending the protection level
	 */
	public void amend(Order order, OrderAmendment amendment)
			throws OrderException {
		// A direct price amend on a leg is translated back into lock-in ticks relative to
		// protectionPrice, so the next adjust() keeps the new distance.
		if (amendment.getPrice() != null || amendment.getPrice2() != null) {
			if (order == lossProtectionOrder) {
				if (amendment.getPrice() != null) {
					int tickOffset = amendment.getPrice().getPriceOffset(
							protectionPrice);
					if (getBuySell() == BuySell.SELL) {
						tickOffset = -tickOffset;
					}
					protectionSpec.setLossLockIn(tickOffset);

					if (lossProtectionOrder.getOrderInfo().getPrice2() != null) {
						int priceOffset = amendment.getPrice().getPriceOffset(
								lossProtectionOrder.getOrderInfo().getPrice2());
						int dir = -1;
						if (lossProtectionOrder.getBuySell() == BuySell.SELL) {
							dir = 1;
						}
						protectionSpec.setStopLimitDelta(dir * priceOffset);
					}
				}

				if (amendment.getPrice2() != null
						&& lossProtectionOrder.getOrderInfo().getPrice2() != null
						&& amendment.getPrice2().getPriceOffset(
								lossProtectionOrder.getOrderInfo().getPrice2()) != 0) {
					Price price1 = amendment.getPrice();

					if (price1 == null) {
						price1 = order.getOrderInfo().getPrice();
					}
					int dir = -1;
					if (lossProtectionOrder.getBuySell() == BuySell.SELL) {
						dir = 1;
					}
					int priceOffset = price1.getPriceOffset(amendment
							.getPrice2());
					protectionSpec.setStopLimitDelta(dir * priceOffset);
				}
				adjust();

			} else if (order == profitProtectionOrder) {
				// This assumes a profit amend carries price 1, because getPrice() is dereferenced
				// without a check.
				int tickOffset = amendment.getPrice().getPriceOffset(
						protectionPrice);
				if (getBuySell() == BuySell.BUY) {
					tickOffset = -tickOffset;
				}
				protectionSpec.setProfitLockIn(tickOffset);
				adjust();
			}
		}

	}

	/**
	 * Cancel the triggered order, by default this cancels on the exchange
	 * without cancelling the rest, this may not be wanted, so override, this is
	 * for users to override to do something different
	 * 
	 * @param order
	 *            the order to cancel
	 */
	protected void cancelTriggeredOrder(final Order order)
			throws OrderException {
		orderManager.cancel(order, true);
	}

	/**
	 * Cancelling the profit or loss protection order disables that leg if the
	 * other leg is enabled, otherwise the whole protection order is cancelled.
	 */
	public void cancel(Order order) throws OrderException {
		// A triggered child is cancelled on its own. For a working leg, cancelling it disables
		// that leg only if the other leg stays enabled; otherwise the whole order is cancelled.
		if (order.getOrderInfo().isTriggered()) {
			this.cancelTriggeredOrder(order);
		} else {
			if (order == lossProtectionOrder) {
				if (protectionSpec.isProfitLockEnabled()) {
					protectionSpec.setLossLockEnabled(false);
					adjust();
				} else {
					cancel();
				}
			} else {
				if (order == profitProtectionOrder) {
					if (protectionSpec.isLossLockEnabled()) {
						protectionSpec.setProfitLockEnabled(false);
						adjust();
					} else {
						cancel();
					}
				}
			}
		}
	}

	/**
	 * Foe a protection order, always true
	 */
	public boolean isCompound() {
		return true;
	}

	/**
	 * @return the counted number of sub orders
	 */
	@Override
	public int getSubObjectCount() {
		return subOrders.size();
	}

	/**
	 * Return the suborders as an arrayList cheaply please!
	 */
	@Override
	public ArrayList getSubObjects() {
		// The live list is returned, not a copy, so callers see later additions.
		return subOrders;
	}

	/**
	 * Sort out the way that the stop orderState and limit orderState is
	 * reflected in the order state for the parent here
	 */
	private void calculateOrderState() {
		// the working state taken is the smaller orderState of the stop and
		// the limit
		int filledLots = getFilledLots();
		if (!isWaitingFor(lossProtectionOrder)
				&& !isWaitingFor(profitProtectionOrder)) {
			if (getOrderInfo().getFilledLots() != filledLots) {
				CoOrderInfo oi = (CoOrderInfo) getOrderInfo();
				oi = oi.clone();
				oi.setFilledLots(filledLots);
				this.addOrderInfo(oi);
			}

			int stopOrderState = 8;
			if (lossProtectionOrder != null) {
				stopOrderState = lossProtectionOrder.getOrderInfo().getOrderState();
			}
			int limitOrderState = 3;
			if (profitProtectionOrder != null) {
				limitOrderState = profitProtectionOrder.getOrderInfo()
						.getOrderState();
			}
			// check limit multiple releases first
			if (((limitOrderState == 3) || (limitOrderState == 7))
					&& ((stopOrderState == 3) || (stopOrderState == 13))) {
				setOrderState(3, getLots(), filledLots);
				return;
			}
			// check if we are ok to make this complete if we have an uncomplete
			// stop and limit protection order
			if ((lossProtectionOrder != null
					&& !lossProtectionOrder.getOrderInfo().isCompleted() && !lossProtectionOrder
					.getOrderInfo().isTriggered())
					|| (profitProtectionOrder != null && !profitProtectionOrder
							.getOrderInfo().isCompleted())) {
				if ((lossProtectionOrder != null && lossProtectionOrder
						.getOrderInfo().getOrderState() == 4)
						|| (profitProtectionOrder != null && profitProtectionOrder
								.getOrderInfo().getOrderState() == 4)) {
					setOrderState(9, getLots(), filledLots);
				} else
					if (lossProtectionOrder == null
							|| !lossProtectionOrder.getOrderInfo()
									.isCompleted()
							&& !lossProtectionOrder.getOrderInfo()
									.isTriggered()) {
						// if we have one that is in the working state then we
						// can return the value that reflects the one with the
						// most lots
						// that will be the smaller limit order code, if we have
						// that will be working if both have different lots
						// which you would never do as their lot values must be
						// the
						// same
						int orderState = Math.min(stopOrderState,
								limitOrderState);
						if (orderState >= 3) {
							if (filledLots > 0) {
								setOrderState(7, getLots(), filledLots);
							} else {
								if (getLots() > 0) {
									setOrderState(3, getLots(), filledLots);
								} else {
									setOrderState(13, 0, filledLots);
								}
							}
						} else {
							setOrderState(orderState, getLots(), filledLots);
						}
					}
			} else {
				// complete both if one completes
				setCompletedOrderState();
			}
		}
	}

	/**
	 * Update the filled lots of this order and re-adjust the protection for
	 * the lots remaining, unless waiting for either protection order
	 */
	private void calculateLots() throws OrderException {
		if (!isWaitingFor(profitProtectionOrder)
				&& !isWaitingFor(lossProtectionOrder)) {
			int filledLots = getFilledLots();
			// Example: 10 lots with 4 filled across sub-orders gives 6 left to work.
			int targetWorkingLots = getOrderInfo().getLots() - filledLots;
			int oldWorkingLots = getOrderInfo().getLots()
					- getOrderInfo().getFilledLots();

			// The order info is only rewritten when the remaining count moved and is non-zero.
			// adjust() still runs either way.
			if (targetWorkingLots != oldWorkingLots
					&& targetWorkingLots != 0) {
				CoOrderInfo newOrderInfo = (CoOrderInfo) getOrderInfo();
				newOrderInfo = newOrderInfo.clone();
				newOrderInfo.setFilledLots(filledLots);

				// update the sell and buy price
				if (profitProtectionOrder != null) {
					newOrderInfo.setPrice(profitProtectionOrder.getOrderInfo().getPrice());
				}
				if (lossProtectionOrder != null) {
					newOrderInfo.setPrice2(lossProtectionOrder.getOrderInfo().getPrice());
				}
				addOrderInfo(newOrderInfo);
			}

			adjust();
		}
	}

	/**
	 * Apply the supplied protection specification and adjust the protection
	 * orders to it
	 * 
	 * @throws OrderException
	 *             when adjusting the protection orders fails
	 */
	public void setProtectionSpecification(ProtectionSpecification spec)
			throws OrderException {
		protectionSpec.setDefaultValues(spec);
		// Loss is adjusted before profit, and a loss leg in state 4 stops the profit leg from
		// being placed.
		adjust(); // will do loss, then profit.
	}

	/**
	 * This guy listens for PropertyChangeEvents on the orderInfo field on both
	 * loss and profit protection orders, the response to this needs to be to
	 * change the state of the parent and to re-adjust the protection for the
	 * remaining lots
	 */
	private class ChildOrderStateListener implements PropertyChangeListener {
		private void handleChangeOnProfit() {
			if (profitProtectionOrder.getOrderInfo().getOrderState() == 4) {
				setCompletedOrderState();
			}
			if (profitProtectionOrder.getOrderInfo().getOrderState() == 9) {
				cancelProfitLockActionState = ActionState.SENT;
			} else {
				cancelProfitLockActionState = ActionState.NOT_PENDING;
			}

			if (profitProtectionOrder.getOrderInfo().getOrderState() == 10) {
				amendProfitLockActionState = ActionState.SENT;
			} else {
				// if an amendment of the profit didn't happen rollback our
				// expectation of the spread protected
				if (profitProtectionOrder.getOrderInfo().getReason() != null
						&& profitProtectionOrder.getOrderInfo().getReason()
								.length() > 0) {
					// Rolls the profit lock-in back to the tick distance the working profit order
					// still sits at from protectionPrice. abs() keeps the value positive for both
					// buy and sell.
					protectionSpec
							.setProfitLockIn(Math.abs(profitProtectionOrder
									.getOrderInfo().getPrice().getPriceOffset(
											protectionPrice)));
					CoOrderInfo co = (CoOrderInfo) getOrderInfo();
					co = co.clone();
					co
							.setReason("amendment of profit protection leg failed due to:"
									+ profitProtectionOrder.getOrderInfo()
											.getReason());
					addOrderInfo(co);
				}
				amendProfitLockActionState = ActionState.NOT_PENDING;
			}
		}

		private void handleChangeOnLoss() throws OrderException {
			if (lossProtectionOrder.getOrderInfo().isTriggered()) {
				// Once the stop has triggered, the loss leg is dropped and its pending flags are
				// reset, so the next adjust() places a fresh loss order. The triggered order stays
				// in subOrders and is still counted by getTriggeredLots().
				lossProtectionOrder = null;
				cancelLossLockActionState = ActionState.NOT_PENDING;
				amendLossLockActionState = ActionState.NOT_PENDING;
			} else {

				if (lossProtectionOrder.getOrderInfo().getOrderState() == 4) {
					setCompletedOrderState();
				}
				if (lossProtectionOrder.getOrderInfo().getOrderState() == 9) {
					cancelLossLockActionState = ActionState.SENT;
				} else {
					cancelLossLockActionState = ActionState.NOT_PENDING;
				}

				if (lossProtectionOrder.getOrderInfo().getOrderState() == 10) {
					amendLossLockActionState = ActionState.SENT;
				} else {
					// A failed amend of the loss leg (a non-empty reason) cancels the whole
					// protection order. A failed profit amend only rolls back the profit lock-in.
					if (amendLossLockActionState != ActionState.NOT_PENDING) {
						amendLossLockActionState = ActionState.NOT_PENDING;
						// if an amendment of the loss protection fails the
						// whole order is cancelled
						if (lossProtectionOrder.getOrderInfo().getReason() != null
								&& lossProtectionOrder.getOrderInfo()
										.getReason().length() > 0) {
							cancel();
							setOrderState(4);

							cleanUp();
						}
					}
				}
			}
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			try {
				if ("orderInfo".equals(evt.getPropertyName())) {
					Order order = (Order) evt.getSource();
					// A child other than the profit leg reaching state 4 is stored as the loss leg
					// before the completed state is worked out.
					if (order.getOrderInfo().getOrderState() == 4) {
						if (order != profitProtectionOrder) lossProtectionOrder = order;
						setCompletedOrderState();
					} else {
						if (order == profitProtectionOrder) {
							handleChangeOnProfit();
						} else {
							if (order == lossProtectionOrder) {
								handleChangeOnLoss();
							}
						}
					}

					calculateOrderState();
					// State 9 is set by calculateOrderState() when either leg reached state 4
					// while the other was still working, so the rest is cancelled here.
					if (getOrderInfo().getOrderState() == 9) {
						cancel();
						return;
					}
				}
				// This runs for every property change, not only "orderInfo", so fills also trigger
				// a recount and a re-adjust.
				calculateLots(); // as we might have changed post full fill, or
				// part or including anything, events
				// positive, infact any events are woth calulating again for.
			} catch (OrderException e) {
				logger.error("protection order state change failed", e);
			}
		}

	}

	/**
	 * Return a copy of the protection specification
	 */
	public ProtectionSpecification getProtectionSpecification() {
		return (ProtectionSpecification) this.protectionSpec.clone();
	}

	/**
	 * Default audit string
	 */
	@Override
	public String auditString() {
		StringBuffer buf = new StringBuffer("[Protection] ");
		buf.append(CoMAuditor.getDelimiters()).append(" Loss protection ")
				.append(getLossAuditString()).append(
						CoMAuditor.getDelimiters());
		buf.append(CoMAuditor.getDelimiters()).append(" Profit protection ")
				.append(getProfitAuditString()).append(
						CoMAuditor.getDelimiters()).append(
						CoMAuditor.getDelimiters());
		return buf.toString();
	}

	protected String getProfitAuditString() {
		StringBuffer buf = new StringBuffer("[Protection (Profit)] ");
		buf.append(
				CoMAuditor.getAdvancedOrderInformation(profitProtectionOrder))
				.append(CoMAuditor.getDelimiters()).append("  ").append(
						CoMAuditor.getDelimiters());
		return buf.toString();
	}

	protected String getLossAuditString() {
		StringBuffer buf = new StringBuffer("[Protection (Loss)] ");
		buf.append(CoMAuditor.getAdvancedOrderInformation(lossProtectionOrder))
				.append(CoMAuditor.getDelimiters()).append("  ").append(
						CoMAuditor.getDelimiters());
		return buf.toString();
	}

	private void cancelAuditLoss() {
		StringBuffer buf = new StringBuffer("[Protection (Loss)] ");
		buf.append("Cancelling the following loss Protection order ").append(
				CoMAuditor.getDelimiters()).append(
				CoMAuditor.getAdvancedOrderInformation(lossProtectionOrder));
		auditMessage(buf.toString(), CoMAuditor.CANCEL);
	}

	private void cancelAuditProfit() {
		StringBuffer buf = new StringBuffer("[Protection (Profit)] ");
		buf.append("Cancelling the following profit Protection order ").append(
				CoMAuditor.getDelimiters()).append(
				CoMAuditor.getAdvancedOrderInformation(profitProtectionOrder));
		auditMessage(buf.toString(), CoMAuditor.CANCEL);
	}

	private void placeAudit() {
		auditMessage("nothing", CoMAuditor.PLACE);
	}

	private void auditProfitAmend(OrderAmendment amendment) {
		StringBuffer buf = new StringBuffer();
		buf.append(" Altering the protect profit order ").append(
				getProfitAuditString());
		buf.append(" with the following amendment ").append(
				CoMAuditor.getFormattedOrderAmendmentString(amendment));
		auditMessage(buf.toString(), CoMAuditor.AMEND);
	}

	private void auditLossAmend(OrderAmendment amendment) {
		StringBuffer buf = new StringBuffer();
		buf.append(" Altering the protect loss order ").append(
				getLossAuditString());
		buf.append(" with the following amendment ").append(
				CoMAuditor.getFormattedOrderAmendmentString(amendment));
		auditMessage(buf.toString(), CoMAuditor.AMEND);
	}

	/**
	 * Implement how this order audits messages
	 */
	abstract protected void auditMessage(final String message,
			final int registerAs);
}

/*
 * Combines a limit child order and a stop child order, both for the same lots, into one compound
 * conditional order whose state, lots and prices are worked out from the two children. place
 * creates both children through the session order manager and registers listeners. After that,
 * each child "orderInfo" change flows through ChildOrderStateListener into calculateLots and then
 * calculateOrderState, which publish new bracket order infos and cancel the other child when one
 * ends in state 8 or 4. Bracket amendments, and child amendments redirected through the delegate
 * methods, are split into separate stop and limit amendments. The child references, target lots
 * and cancel action states are shared by all of these, and place must run before anything that
 * reads stop or limit.
 */
package com.peltalor.tools.conditional.bracket;

import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.conditional.CoMAuditor;
import com.peltalor.tools.conditional.orderManager.CoOrderInfo;
import com.peltalor.tools.conditional.orderManager.CoOrderManager;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Implements OrderDelegate so that actions a user takes on a single child are redirected:
 * amend(Order, ...) and cancel(Order) turn them into bracket-level operations.
 */
public class BracketOrder extends ConditionalOrder implements OrderDelegate, PropertyChangeListener {

    private static Logger logger = Logger.getLogger(BracketOrder.class);
	protected Order limit;
	protected Order stop;
	private ChildOrderStateListener childListener;
	/**
	 * Shared by all instances and incremented once per constructor call, so successive brackets
	 * are named "BR 1", "BR 2" and so on.
	 */
	private static int counter = 1;
	/**
	 * Fixed at construction; isStopTriggered compares the live stop's order type against it, so
	 * any change of type on the stop child is read as the stop having triggered.
	 */
	private final OrderType stopOrderType;

	BracketOrder (OrderSpecification spec, CoOrderManager manager){
		
		super(spec, "BR " + counter++, manager, -1);
		
	    childListener = new ChildOrderStateListener ();
		// getStopType can return null when the exchange offers neither of the two looked-up types.
		stopOrderType = getStopType(spec.getTradable().getExchange());
	}
	
	// bit masks of the fields each child order allows to be amended
	protected int getStopAmendableFields (){ return 41;}
	/**
	 * Overridable per subclass; the stop mask is applied in createStopSpec and the limit mask in
	 * createLimtSpec.
	 */
	protected int getLimitAmendableFields (){ return 45;}
		
    public void place () throws OrderException
    {
    	// Children are placed through the session's order manager, while later cancels and amends
    	// go through this.orderManager, the CoOrderManager given to the constructor.
    	OrderManager orderManager = SessionContext.getSessionContext ().getSession ().getOrderManager ();

    	OrderSpecification limitSpec = createLimtSpec ();
    	OrderSpecification stopSpec = createStopSpec ();
    	
    	// The limit is placed before the stop. If placing the stop throws, the limit is cancelled
    	// again before the exception is passed on.
    	limit = orderManager.placeOrder (limitSpec);
    	try {
    		stop = orderManager.placeOrder (stopSpec);
    	} catch (OrderException e) {
    		try {
    			this.orderManager.cancel (limit, true);
    		} catch (Exception ce) {
    			logger.error ("bracket limit cancel failed", ce);
    		}
    		throw e;
    	}
    	
    	// Listeners are attached only after both placements succeed, so a failed stop placement
    	// leaves nothing registered on the limit.
    	limit.addPropertyChangeListener (childListener);
    	stop.addPropertyChangeListener (childListener);
    	
    	limit.addPropertyChangeListener ("ExpiryStatus", this);
    	// Copies the limit's current expiry status; later changes arrive through propertyChange
    	// below.
    	setExpiryStatus (limit.getExpiryStatus());
    	
    	listenForFills (limit);
    	listenForFills (stop);
    	
    	// Kept in limit-then-stop order; getSubObjects hands out this same list.
    	subOrders.add (limit);
    	subOrders.add (stop);
    	
    	// All three targets equal the spec lots, so the first calculateOrderState that sees both
    	// children at, say, 5 lots publishes a bracket info of 5 lots.
    	int lots = spec.getLots();
    	stopTargetLots = lots;
    	limitTargetLots = lots;
    	
    	targetLots = lots;
    }
	
	/**
	 * The stop child is priced from the parent spec's price2 and uses the type chosen by
	 * getStopType.
	 */
	private OrderSpecification createStopSpec (){

		ChildOrderSpecification stopSpec = new ChildOrderSpecification
    		( this,
    		  spec.getBuySell(),
    		  spec.getTradable(),
    		  spec.getTraderAccount(),
    		  stopOrderType,
    		  spec.getPrice2 (),
    		  null,
    		  spec.getLots(),
    		  spec.getOpenClose(),
    		  null,
    		  spec.getReference()
    		);
		
    	stopSpec.setManaged (true); 
    	stopSpec.setAmendableFields (getStopAmendableFields ());
    	stopSpec.setInactive (spec.isInactive());
    	stopSpec.setExtraOrderFields (spec.getExtraOrderFields());
    	stopSpec.setInactiveType (spec.getInactiveType ());
		return stopSpec;
	}
	
	/**
	 * The limit child is priced from the parent spec's price; both children carry the parent's
	 * side, tradable, account, lots, open/close and reference.
	 */
	private OrderSpecification createLimtSpec (){
	
		Tradable tradable = spec.getTradable();
    	Exchange exchange = tradable.getExchange();
    	
    	OrderType limitOrderType = exchange.getOrderType(2);
   		
		
    	ChildOrderSpecification limitSpec = new ChildOrderSpecification
    		( this,
    		  spec.getBuySell(),
    		  spec.getTradable(),
    		  spec.getTraderAccount(),
    		  limitOrderType,
    		  spec.getPrice(),
    		  null,
    		  spec.getLots(),
    		  spec.getOpenClose(),
    		  null,
    		  spec.getReference()
    		);
    	
   		// Inactive flag and inactive type are copied to both children, so the pair activates or
   		// stays inactive together.
   		limitSpec.setInactive (spec.isInactive());
		limitSpec.setManaged (true); 
		limitSpec.setAmendableFields (getLimitAmendableFields());
		limitSpec.setExtraOrderFields (spec.getExtraOrderFields());
		limitSpec.setInactiveType (spec.getInactiveType ());
		
		return limitSpec;
	}
	
	
	/**
	 * amendment.lots refers to a lots count for the combined limit/stop order.
	 */
	public void amend (OrderAmendment amendment) throws OrderException {
		// Child lots start at their current values, so an amendment that leaves lots alone resends
		// each child its present lots.
		OrderInfo stopInfo = stop.getOrderInfo ();
		OrderInfo limitInfo = limit.getOrderInfo ();
		
		int stopLots = stopInfo.getLots ();
		int limitLots = limitInfo.getLots ();
		
		OrderInfo bracketInfo = getOrderInfo ();
		// are we changing the lots?
		boolean amendingLots =  amendment.getLots() != bracketInfo.getLots() && amendment.getLots() != -1;
		boolean amendingFieldOtherThenLots = isAmendingLimitFieldOtherThanLots (amendment, bracketInfo);
		
		
		if (amendingLots){
			// The stop only covers what the limit has not filled: bracket amended to 8 with the
			// limit filled 3 gives the stop 8 - 3 = 5.
			stopLots = amendment.getLots() - limitInfo.getFilledLots ();
			// The limit's lots include its own fills, so before the trigger it takes the full 8;
			// once the stop has triggered the limit keeps its old lots.
			if (!isStopTriggered ()){
				limitLots = amendment.getLots ();
			}
			targetLots = amendment.getLots ();
			
			// Recorded so calculateOrderState publishes the new bracket lots only after both
			// children report exactly these values.
			limitTargetLots = limitLots;
			stopTargetLots = stopLots;
		}
		
		// The bracket's price2 becomes the stop's price.
		OrderAmendment stopAmendment = new OrderAmendment
        ( amendment.getTraderAccount (),
          amendment.getPrice2 (),
          null,
          stopLots,
          amendment.getOpenClose (),
          null,
          amendment.getReference ()
        );
		
		// The stop is always amended, even when only limit fields changed.
		this.orderManager.amend (stop, stopAmendment, true);
		
		OrderAmendment limitAmendment = null;
		
		// After the stop has triggered, the limit is amended only if price, account, open/close or
		// reference actually differ.
		if (!isStopTriggered () || amendingFieldOtherThenLots){
			limitAmendment = new OrderAmendment
            ( amendment.getTraderAccount (),
              amendment.getPrice (),
              null,
              limitLots,
              amendment.getOpenClose (),
              null,
              amendment.getReference ()
            );
			this.orderManager.amend (limit, limitAmendment, true);
		}
		// limitAmendment is null when the limit was not amended, and auditAmend then writes only
		// the stop part.
		this.auditAmend (limitAmendment, stopAmendment);
	}
	
	/**
	 * Returns true if the amendment params contain a field other than lots that is different from the bracket orders current value.
	 */
	private static boolean isAmendingLimitFieldOtherThanLots (OrderAmendment amendment, OrderInfo orderInfo){
		
		// Each field counts only when present: null price, account or reference and an open/close
		// of -1 are skipped. Lots and price2 are not examined.
		Price price = amendment.getPrice();
		if (price != null && !price.equals (orderInfo.getPrice ())) return true;
		TraderAccount account = amendment.getTraderAccount ();
		if (account != null && !account.equals (orderInfo.getTraderAccount ())) return true;
		int openClose = amendment.getOpenClose ();
		if (openClose != -1 && openClose != orderInfo.getOpenClose ()) return true;
		String reference = amendment.getReference ();
		if (reference != null && !reference.equals (orderInfo.getReference ())) return true;
		return false;
		
	}



    private void auditAmend(OrderAmendment limitOM, OrderAmendment stopOM) {
		
		// Builds one audit text with the stop part first and the limit part only when a limit
		// amendment was sent.
		StringBuilder buf = new StringBuilder ();
		buf.append ("     ").append (CoMAuditor.getDelimiters ()).append (CoMAuditor.getDelimiters ()).append ("Stop order being amened");
		buf.append ("   Stop is currently: ").append (CoMAuditor.getAdvancedOrderInformation (stop)).append (" <   Amending with ");
		buf.append (CoMAuditor.getFormattedOrderAmendmentString(stopOM));
		if (limitOM != null){
			buf.append ("Limit order being amened");
			buf.append ("   Limit is currently ").append (CoMAuditor.getAdvancedOrderInformation (limit)).append (" <   Amending with ");
			buf.append (CoMAuditor.getFormattedOrderAmendmentString(limitOM));
		}
		buf.append (CoMAuditor.getDelimiters());
		CoMAuditor.auditAmend(this, buf.toString());
	}

	/**
	 * Called once the bracket's info is completed, so later child changes no longer reach
	 * calculateLots or calculateOrderState.
	 */
	private void stopListening (){
		if (stop != null) stop.removePropertyChangeListener (childListener);
		if (limit != null) limit.removePropertyChangeListener (childListener);
	}

	/**
	 * @return true if a cancel was issued for the stop.
	 */
	protected boolean cancelStop () throws OrderException
	{
		// The action-state guard allows only one queued cancel until the listener resets the
		// state; nothing is sent while a state change on the stop is still awaited.
		if (cancelStopActionState == ActionState.NOT_PENDING && 
			stop != null && 
			stop.getOrderInfo ().canCancel() && 
			!isWaitingFor (stop)){
    		this.orderManager.cancel(stop, true);
			// The child listener moves this to SENT when the stop reaches state 9, and back to
			// NOT_PENDING for any other state.
			cancelStopActionState = ActionState.QUEUED;
			return true;
		}
		else return false;
	}


	protected void cancelLimit () throws OrderException
	{
		// Same guard as cancelStop but without the waiting check; an audit entry is written only
		// when a cancel is actually sent.
		if (cancelLimitActionState == ActionState.NOT_PENDING){
			if (limit != null && limit.getOrderInfo().canCancel()){
				this.orderManager.cancel(limit, true);
				cancelLimitActionState = ActionState.QUEUED;
				CoMAuditor.auditCancel(this);
			}
		}
	}
	
	private void amendLimit (OrderAmendment amendment) throws OrderException
	{
		// Skipped once the stop has triggered or when the limit reports it cannot be amended.
		if (limit != null && !isStopTriggered () && limit.getOrderInfo ().canAmend()){
			this.orderManager.amend (limit, amendment, true);
			CoMAuditor.auditAmend (this, "amendingLimit " + auditString());
		}
	}
	
	private void amendStop (OrderAmendment amendment) throws OrderException
	{
		// amendable-field bits checked on the stop
		int mask = 28;
		// The amendment is sent only if the stop allows at least one of the masked fields.
		if (stop!= null && (stop.getOrderInfo ().getAmendableFields() & mask) != 0){
			this.orderManager.amend (stop, amendment, true);
			CoMAuditor.auditAmend (this, "amendingStop " + auditString());
		}
	}

	public boolean isCompound() {
		return true;
	}

	public int getSubObjectCount() {
		return subOrders.size();
	}

	/**
	 * Empty until place succeeds, so getSubObjectCount returns 0 before then.
	 */
	private ArrayList<Order> subOrders = new ArrayList<Order> ();
	public ArrayList getSubObjects() {
		return subOrders;
	}

	/**
	 * Logic for working out the state of this particular order.
	 */
	private int getOrderState() {
		// still waiting for a state transition on a child
		if (isWaitingFor (stop) || isWaitingFor (limit)) return 2;
		
		// Reached only when neither child has a pending transition, so both states are current.
		int stopOrderState = stop.getOrderInfo ().getOrderState();
		int limitOrderState = limit.getOrderInfo ().getOrderState();
		
		// State 10 on either child overrides every other combination.
		if (limitOrderState == 10 || stopOrderState == 10){
			return 10;
		}
		else if (
				(limitOrderState == 3 || limitOrderState == 7)  && 
				(stopOrderState == 3 || stopOrderState == 13)
				){
			// Whether the bracket reports 7 or 3 depends only on whether it has any fills yet.
			if (getOrderInfo ().getFilledLots() > 0) return 7;
			else return 3;
		}
		// completed? we need to work out whether its filled or cancelled
		else if (stop.getOrderInfo ().isCompleted() && limit.getOrderInfo ().isCompleted()){
			
			// Fills from both children are added, because the stop covers the lots the limit has
			// not filled.
			int filledLots = stop.getOrderInfo ().getFilledLots() + limit.getOrderInfo ().getFilledLots();
			
			if (stopOrderState == 4
					|| limitOrderState == 4){
				
				// State 4 on either completed child makes the whole bracket 4.
				return 4;
				
			}
			else if (stop.getOrderInfo().isCancelled() && limit.getOrderInfo().isCancelled()){
				
				// Both children cancelled gives 5 with no fills and 6 with some.
				if (getOrderInfo ().getFilledLots() == 0){
					return 5;
				}
				else {
					return 6;
				}
			}
			else {
				// Example: bracket of 5 lots, stop filled 2 and limit filled 3 gives 8; any
				// shortfall gives 6.
				if (getOrderInfo ().getLots() == filledLots) return 8;
				else return 6;
			}
		}
		else {
			// otherwise take the higher of the two child states
			int minOrderState = Math.max (stop.getOrderInfo ().getOrderState(), limit.getOrderInfo ().getOrderState());
			// The higher child state is used; anything at 3 or above collapses to 7 or 3 by fills,
			// and lower values pass through, e.g. child states 1 and 2 give 2.
			if (minOrderState >= 3){
				if (getOrderInfo ().getFilledLots() > 0) return 7;
				else return 3;
			}
			else return minOrderState;
		}
	}

	/**
	 * Calculates the order state of this order based on its children
	 * and creates the new order info object.
	 * @throws OrderException 
	 */
	private void calculateOrderState() throws OrderException {
		
		// Skipped while either child has a pending transition, so a half-updated pair is never
		// published.
		if (isWaitingFor (stop) || isWaitingFor (limit)) return;
		
		int currentOrderState = getOrderInfo ().getOrderState();
		int correctOrderState = getOrderState ();
		
		// if calculated state is new to this order, fire it
		if (currentOrderState != correctOrderState){
			
			// After the trigger, the lots come from the stop plus the limit's fills; before it,
			// from the limit alone (see getCurrentLots).
			int totalLots = getCurrentLots ();
			int totalFilledLots = getTotalFilledLots (); 
			
			setOrderState (correctOrderState, totalLots, totalFilledLots);
		}
		
		// The limit is checked first, so a call cancels at most one child: a limit ending in 8 or
		// 4 cancels the stop, otherwise a stop ending so cancels the limit.
		if (limit.getOrderInfo ().getOrderState ()  == 8 || limit.getOrderInfo ().getOrderState () == 4){
			cancelStop ();
		}
		else if (stop.getOrderInfo ().getOrderState () == 8 || stop.getOrderInfo ().getOrderState() == 4){
			cancelLimit();
		}
		
		// Completion takes precedence over publishing pending target lots.
		if (getOrderInfo ().isCompleted()){
			setCompletedOrderState ();
		}
		else if (targetLots > 0 &&
				stop.getOrderInfo ().getLots () == stopTargetLots &&
			    limit.getOrderInfo ().getLots () == limitTargetLots){
			// Publishes the target lots in a cloned info once both children carry their targets;
			// this happens once per place or lot amendment.
			CoOrderInfo coi = (CoOrderInfo)getOrderInfo ();
			
			coi = coi.clone ();
			coi.setLots (targetLots);
			coi.setRef (limit.getOrderInfo ().getReference());
			addOrderInfo (coi);
			
			// reset target to disable above break
			targetLots = -1;
		}
	}

	/**
	 * Classifies a completed bracket like getOrderState and publishes the result, firing a "state"
	 * event with the old and new state.
	 */
	protected void setCompletedOrderState() {
		int stopOrderState = stop.getOrderInfo ().getOrderState();
		int limitOrderState = limit.getOrderInfo ().getOrderState();
		int filledLots = stop.getOrderInfo ().getFilledLots() + limit.getOrderInfo ().getFilledLots();
		
		// Every bracket lot filled across the two children gives the fully filled state.
		if (getOrderInfo ().getLots() == filledLots){
			CoOrderInfo orderInfo = (CoOrderInfo)getOrderInfo ();
			int oldState = orderInfo.getOrderState ();
			
			orderInfo = orderInfo.clone ();
			orderInfo.setOrderState (8);
			orderInfo.setFilledLots (filledLots);
			
			addOrderInfo(orderInfo);
			getPropertyChangeSupport().firePropertyChange ("state", oldState, orderInfo.getOrderState ());

		}
		else if (stopOrderState == 4
				|| limitOrderState == 4){
			
			// Either child in state 4 makes the bracket 4.
			setOrderState (4);
			
		}
		else if (stop.getOrderInfo().isCancelled() && limit.getOrderInfo().isCancelled()){
			
			CoOrderInfo orderInfo = (CoOrderInfo)getOrderInfo ();
			int oldState = orderInfo.getOrderState ();
			
			if (getOrderInfo ().getFilledLots() == 0){
				setOrderState (5);
				getPropertyChangeSupport().firePropertyChange ("state", oldState, orderInfo.getOrderState ());
			}
			else {
				
				// Both cancelled with some fills: the published info carries the combined filled
				// lots.
				orderInfo = orderInfo.clone ();
				orderInfo.setOrderState (6);
				orderInfo.setFilledLots (filledLots);
				
				addOrderInfo(orderInfo);
				
				getPropertyChangeSupport().firePropertyChange ("state", oldState, orderInfo.getOrderState ());

			}
		}
		else{
			
			// Remaining completed cases, such as one child filled and the other cancelled, are
			// published as 6 with prices refreshed from both children.
			CoOrderInfo orderInfo = (CoOrderInfo)getOrderInfo ();
			int oldState = orderInfo.getOrderState ();
			
			orderInfo = orderInfo.clone ();
			orderInfo.setOrderState (6);
			orderInfo.setFilledLots (filledLots);
			if (limit != null){
				orderInfo.setPrice(limit.getOrderInfo().getPrice());
			}
			if (stop != null){
				orderInfo.setPrice2(stop.getOrderInfo().getPrice());
			}
			addOrderInfo(orderInfo);
		
			getPropertyChangeSupport().firePropertyChange ("state", oldState, orderInfo.getOrderState ());
		}
	}

	protected void addOrderInfo (CoOrderInfo orderInfo){
		if (limit != null){
			// Price comes from the limit and price2 from the stop. The reference falls back to the
			// spec's reference while there is no limit.
			orderInfo.setPrice (limit.getOrderInfo().getPrice());
			orderInfo.setRef (limit.getOrderInfo ().getReference());
		}
		else {
			orderInfo.setRef (spec.getReference());
		}
		if (stop != null)orderInfo.setPrice2(stop.getOrderInfo().getPrice());
		// Any state set by a caller is replaced here by getOrderState, so the published state
		// always follows the children.
		orderInfo.setOrderState (getOrderState ());

		
		super.addOrderInfo (orderInfo);
		
		// A completed info ends the child listening.
		if (orderInfo.isCompleted()) stopListening ();
	}

	private void calculateLots () throws OrderException {
		// Example: bracket of 10 with 2 filled, children now filled stop 0 and limit 5; the target
		// working lots are 10 - 5 = 5 against an old working value of 8.
		int filledLots = stop.getOrderInfo ().getFilledLots() + limit.getOrderInfo ().getFilledLots();
		int targetWorkingLots = getOrderInfo ().getLots() - filledLots;
		int oldWorkingLots = getOrderInfo ().getLots() - getOrderInfo ().getFilledLots();
				
		// Only a positive change is acted on; a negative target matches neither branch and nothing
		// happens.
		if (targetWorkingLots != oldWorkingLots && targetWorkingLots != 0 && targetWorkingLots > 0){
			CoOrderInfo newOrderInfo = (CoOrderInfo)getOrderInfo ();
			newOrderInfo = newOrderInfo.clone ();
			newOrderInfo.setFilledLots (stop.getOrderInfo ().getFilledLots() + limit.getOrderInfo ().getFilledLots());
			if (limit != null){
				newOrderInfo.setPrice (limit.getOrderInfo().getPrice ());
			}
			if (stop != null){
				newOrderInfo.setPrice2 (stop.getOrderInfo().getPrice ());
			}
			// if target lots dont match the current working lots on stop/limit, amend.
			if (stop.getOrderInfo ().getWorkingLots() != targetWorkingLots){
				// Child lots include that child's own fills, so in the example the stop is amended
				// to 5 + 0 = 5 and the limit to 5 + 5 = 10.
				amendStop (new OrderAmendment (targetWorkingLots + stop.getOrderInfo ().getFilledLots()));
			}
			if (limit.getOrderInfo ().getWorkingLots() != targetWorkingLots){
				amendLimit (new OrderAmendment (targetWorkingLots + limit.getOrderInfo ().getFilledLots()));
			}
			
				
			// Published after the child amendments are sent, with the summed fills and both child
			// prices.
			addOrderInfo(newOrderInfo);
		}
		else if (targetWorkingLots == 0){
			// nothing left to work: cancel both children
			cancelLimit ();
			// The limit is cancelled before the stop; each call checks its own guard.
			cancelStop ();
		}
		
	}
	
	private boolean isStopTriggered (){
		// Requires place to have run, since it reads the stop child directly.
		return stop.getOrderInfo ().getOrderType () != this.stopOrderType; 
	}
	
	/**
	 * Object used to process stateChange events on children.
	 */
	private class ChildOrderStateListener implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {
			try 
			{
				// Only "orderInfo" changes are handled; other property events from the children
				// are ignored.
				if (!evt.getPropertyName().equals("orderInfo")) return;
				
				
				// Events that arrive while a child has a pending transition are dropped.
				if (isWaitingFor (stop) || isWaitingFor (limit)) return;
				
				// Any state other than 9 returns the stop's cancel state to NOT_PENDING, so
				// cancelStop may queue again.
				if (evt.getSource() == stop){
					if (stop.getOrderInfo().getOrderState() == 9){
						cancelStopActionState = ActionState.SENT;
					}
					else  cancelStopActionState = ActionState.NOT_PENDING; 
					
					// Once the stop has triggered, the limit is cancelled.
					if (isStopTriggered()){
						cancelLimit();
					}
				}
				if (evt.getSource() == limit){
					if (limit.getOrderInfo().getOrderState() == 9){
						cancelLimitActionState = ActionState.SENT;
					}
					else cancelLimitActionState = ActionState.NOT_PENDING; 
				}
				// Lots are recalculated first, so calculateOrderState compares against an info
				// that already holds the new fills.
				calculateLots ();
				calculateOrderState();
				
			} catch (OrderException e) {
				// Failures are logged and not passed back to the code that fired the event.
				logger.error("bracket order state change failed", e);
			}
		}
 	}

	@Override
	public String auditString (){
		
		// Each matching condition appends its own line, so several can appear together; "still
		// working" is written only when none matched.
		StringBuffer buf = new StringBuffer (CoMAuditor.getConditionalOrderInfo (this));
		
		
		boolean pulled = false;
		
		if (limit.getOrderInfo ().getWorkingLots () == 0 && !limit.getOrderInfo ().isCancelled()){
			buf.append (CoMAuditor.getSpace ()).append ("Limit has been filled").append (CoMAuditor.getDelimiters ());
			pulled = true;
		}
		if (stop.getOrderInfo ().getWorkingLots () == 0 && !stop.getOrderInfo ().isCancelled()){
			buf.append (CoMAuditor.getSpace ()).append ("Stop has been filled").append (CoMAuditor.getDelimiters ());
			pulled = true;
		}
		if (limit.getOrderInfo ().isCancelled()){
			pulled = true;
			buf.append (CoMAuditor.getSpace ()).append ("Limit has been pulled/cancelled").append (CoMAuditor.getDelimiters ());
		}
		if (stop.getOrderInfo ().isCancelled()){
			pulled = true;
			buf.append (CoMAuditor.getSpace ()).append ("Stop has been pulled/cancelled").append (CoMAuditor.getDelimiters ());
		}
		if (cancelLimitActionState == ActionState.QUEUED){
			pulled=true;
			buf.append (CoMAuditor.getSpace ()).append ("Limit has been pulled - this request has been queued").append (CoMAuditor.getDelimiters ());
		}
		if (cancelStopActionState == ActionState.QUEUED){
			pulled=true;
			buf.append (CoMAuditor.getSpace ()).append ("Stop has been pulled - this requests has been queued").append (CoMAuditor.getDelimiters ());
		}
		if (!pulled) buf.append (CoMAuditor.getSpace ()).append ("Bracket is still working - amend occurring").append (CoMAuditor.getDelimiters ());
		
		buf.append (CoMAuditor.getDelimiters ()).append ("Limit order is: ").append (CoMAuditor.getAdvancedOrderInformation (limit)).append (CoMAuditor.getDelimiters());
		buf.append (CoMAuditor.getDelimiters ()).append ("Stop order is: ").append (CoMAuditor.getAdvancedOrderInformation (stop)).append (CoMAuditor.getDelimiters());
		
		return buf.toString();
	}

	/**
	 * The limit is cancelled before the stop; each is skipped if already queued or not
	 * cancellable.
	 */
	public void cancel() throws OrderException {
		cancelLimit ();
		cancelStop ();
	}

	public void amend(Order order, OrderAmendment amendment) throws OrderException {
		
		OrderAmendment bracketAmendment = null;
		
		int lots = amendment.getLots();
		if (order == stop){
			// Limit fills are added because the bracket amend subtracts them again: stop set to 4
			// with the limit filled 2 gives a bracket of 6, and then a stop of 6 - 2 = 4.
			if (lots != -1) lots += limit.getOrderInfo ().getFilledLots();
			// The stop's new price goes into the bracket's price2 position.
			bracketAmendment = new OrderAmendment (
	 				amendment.getTraderAccount(),
	 				null,
	 				amendment.getPrice(),
					lots,
					amendment.getOpenClose(),
					null,
					amendment.getReference()
	 			);
		}
		else if (order == limit){
			// Limit lots pass through unchanged, since they already include the limit's fills.
			bracketAmendment = new OrderAmendment (
	 				amendment.getTraderAccount(),
	 				amendment.getPrice(),
	 				null,
					lots,
					amendment.getOpenClose(),
					null,
					amendment.getReference()
	 			);
		}
		
		// Amendments for orders that are neither child are ignored.
		if (bracketAmendment != null) amend (bracketAmendment);
	}

	public void cancel(Order order) throws OrderException {
		// Cancelling either child cancels the whole bracket.
		cancel ();
	}

	public void gotoMarket(Order order) throws OrderException {
		// The bracket itself, not the child, is passed to the manager.
		this.orderManager.gotoMarket(this);

	}

	public boolean shouldBeAddedToPosition() {
		return false;
	}

	public ListModel getLogicalFills() {
		return getFills ();
	}

	public boolean isGotoMarketAllowed() {
		return false;
	}

	@Override
	protected long[] getAllSequenceNumbersThatCouldBeUsed (){
		// Stop sequence first, then limit; both children must exist.
		long[] temp = new long[2];
		temp[0] = stop.getOrderInfo ().getSequence ();
		temp[1] = limit.getOrderInfo ().getSequence ();
		return temp;
	}

	public void propertyChange(PropertyChangeEvent evt) {
	
		// Registered in place only for the limit's "ExpiryStatus" property, so the bracket mirrors
		// the limit's expiry.
		if (limit != null) setExpiryStatus (limit.getExpiryStatus());
	}
	
	public int getTotalFilledLots (){
		// Returns 0 until both children exist.
		if (stop != null && limit != null) return stop.getOrderInfo ().getFilledLots() + limit.getOrderInfo ().getFilledLots();
		else return 0;
	}

	public int getCurrentLots (){
		if (isStopTriggered ()) {
			// Example: stop of 6 lots with the limit filled 4 gives a bracket of 10.
			return stop.getOrderInfo ().getLots() + limit.getOrderInfo ().getFilledLots();
		}
		else {
			return limit.getOrderInfo ().getLots ();
		}
	}
	
	/**
	 * -1 means no target is pending; place and lot amendments set these values and
	 * calculateOrderState clears targetLots.
	 */
	private int targetLots = -1;
	private int limitTargetLots = -1;
	private int stopTargetLots = -1;
	/**
	 * Goes from NOT_PENDING to QUEUED in the cancel methods, then to SENT or back to NOT_PENDING
	 * in the child listener.
	 */
	private ActionState cancelStopActionState = ActionState.NOT_PENDING;
	private ActionState cancelLimitActionState = ActionState.NOT_PENDING;
	
	
	public static final OrderType getStopType (Exchange exchange){
		// Falls back to a second type when the exchange lacks the first; the result is null if it
		// has neither.
		OrderType stopOrderType = exchange.getOrderType(27);
   		if (stopOrderType == null) stopOrderType = exchange.getOrderType(191);
   		return stopOrderType;
	}
	
}

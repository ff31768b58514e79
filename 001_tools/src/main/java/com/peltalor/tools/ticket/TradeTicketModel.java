/*
 * Backs an exchange trading ticket. It holds the ticket's order type, two prices, lots,
 * references, inactive flag, open/close code and speculative/hedge choice, and turns them into
 * order specifications or amendments that the inherited SlaveOrderHandler methods place or amend.
 * The ticket runs in buy/sell, amend or broker intervention mode, and setOrder loads an existing
 * order's values into these fields; in amend mode each later property change re-runs
 * checkIfAmended, so the view knows whether the ticket differs from that order. The selected order
 * type picks a list of OrderTypeBehaviour objects, which supply the ticket's parameters and decide
 * whether buy, sell and amend are allowed. Wholesale and OCO orders take their second side from a
 * WholesaleTicketModel built on first use, and type 42 orders are checked against the live best
 * bid and offer before they are placed.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoDateValue;
import com.peltalor.api.AlgoEnumValue;
import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoPrice;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.BrokerInterventionManager;
import com.peltalor.api.BuySell;
import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.LiffeAgainstActualsOrderSpecification;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.LiffeBlockOrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.TrackingPrice;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.SlaveOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionEvent;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.ticket.algo.AlgoBehaviour;
import com.peltalor.tools.ticket.algo.FixAlgoBehaviour;
import com.peltalor.tools.ticket.algo.WithATickBehaviour;
import com.peltalor.tools.wholesale.CrossCheckDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 *
 * SlaveOrderHandler for a ticket tool that deals with trading at an exchange.
 *
 */
public class TradeTicketModel extends SlaveOrderHandler implements CrossCheckDialog.CrossPriceSource {

    /**
     * if we need to close the ticket as it has done its job.
     */
    public static final String TERMINATE = "terminate";
    /**
     * Fired by setMaxLots with the old and new lot cap, and only when the cap actually changes.
     */
    public static final String MAX_LOTS = "maxLots";
    /**
     * Fired at the end of setOrder with the previously shown order and the new one, after every
     * field has been loaded.
     */
    public static final String ORDER = "order";

    /**
     * Bundle from which the text of the cross-ready alert is formatted.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Watches the order currently shown for orderInfo changes and reloads the ticket from it;
     * setOrder re-points it and dispose detaches it.
     */
    private final OrderListener orderListener = new OrderListener();

    /**
     * contains the order specs broker intervened for this ticket
     */
    private final DefaultListModel brokerInterventionOrderSpecs = new DefaultListModel();
//  for changes between embedded & stand-alone ticket
    public final static String TICKET_CONTEXT_MODE = "ticketContext";

    /**
     * Fired by setCloseAfterAction and loadState when the close-after-trade choice changes, with
     * the old and new booleans.
     */
    public final static String CLOSE_AFTER_TRADE_EVENT = "closeAfterTrade";

    /**
     * if the inactive checkbox can be clicked.
     */
    public final static String INACTIVE_ENABLED = "inactiveEnabled";

    /**
     * if inactive checkbox is currently checked.
     */
    public final static String INACTIVE = "inactive";

    /**
     * the new value specifies how inactive order should be treated.
     */
    public final static String INACTIVE_TYPE = "inactiveType";

    /**
     * fired to indicate order taker must be informs of error string specified in the
     * event.
     */
    public final static String ERROR_MESSAGE = "error";

    /**
     * indicates a change in the Extra Order Fields for the BrokerDesk.
     */
    public final static String EXTRA_ORDER_FIELDS = "extraOrderFields";

    /**
     * Fired with null values after buy or sell has sent an RFQ request instead of placing orders.
     */
    public final static String RFQ_REQUEST = "RFQRequest";
    /**
     * Fired with null values to tell listeners the order parameters must be re-read, for example
     * after setOrder loads an order or when the ticket leaves amend mode.
     */
    public final static String PARAMETER_PROPERTIES_CHANGE = "PARAM_CHANGE";
    /**
     * Fired by setAmended on every call. The listener added at construction ignores this name, so
     * recomputing the amended flag does not start another recomputation.
     */
    public final static String HAS_AMENDMENTS = "HAS_AMENDMENTS";
    /**
     * Fired by the three-argument setPrice for slot 0, just before the tracking price is set to
     * NONE.
     */
    public final static String CLEAR_TRACKING = "CLEAR_TRACKING";
    /**
     * Fired when a focus component is put under a tab order that held a different component
     * before.
     */
    public final static String FOCUSSABLE_COMPONENT_CHANGE = "FOCUSSABLE_COMPONENT_CHANGE";
    /**
     * Fired by afterTrade when the shared settings ask for inactive to be cleared and the last buy
     * or sell placed an order.
     */
    public final static String CLEAR_INACTIVE = "CLEAR_INACTIVE";
    /**
     * Fired by afterTrade with the current hedge type's string as the old value and SPECULATIVE as
     * the new one.
     */
    public final static String CLEAR_SPECULATIVE_HEDGE = "CLEAR_SPECULATIVE_HEDGE";

    /**
     * Price slots 0 and 1 used by every spec and amendment. setPrice stores the clone of a new
     * price, and slot 1 can follow slot 0 while tracking is on.
     */
    protected final Price[] prices = new Price[2]; // always two
    /**
     * for each price by index if price tracking is enabled.
     */
    protected final boolean[] priceTracking = new boolean[2];

    /**
     * Besides hosting the ticket, the tool creates fresh order handlers for this model and for the
     * wholesale ticket, and its floating flag decides whether a handler is shared.
     */
    private final AbstractTradingTool tool; // tool that hosts this ticket
    /**
     * Context passed to the embedded constructor; the stand-alone amend constructor leaves it
     * null.
     */
    private TradingContext ctx;
    /**
     * setOrderType compares by reference and, on a change, rebuilds the behaviours and algo
     * values; findOrderType may also set it to null directly.
     */
    private OrderType orderType;
    /**
     * Order types the current type may be amended into, resolved on the selected tradable's
     * exchange. Stays null until first resolved, and getAmendableOrderTypes then returns an empty
     * list.
     */
    private List<OrderType> amendableOrderTypes;

    /**
     * order type specific behaviour.
     */
    private List<OrderTypeBehaviour> orderTypeBehaviours;
    /**
     * Good-till date. New plain orders carry it only when their order type needs at least one
     * date; the OCO path passes it as it is.
     */
    private Date gtdDate = null;
    /**
     * When non-null it sends createOrderSpecification down the wholesale/OCO path and picks the
     * paired spec kind, even if the order type alone would not.
     */
    private OrderHandler.WholeSaleAndOCO wholeSaleAndOCO;
    /**
     * Prism settings, used for specs and hot-zone resets only when the selected tradable is a
     * PrismStrategy.
     */
    private final PrismSpecifics prismSpecifics = new PrismSpecifics(this);
    /**
     * Stop type, loss limit, profit targets and frequency, read only when the order type id is
     * 134.
     */
    private final ProtectionAttributes protectionAttributes = new ProtectionAttributes();
    /**
     * Whether the ticket differs from the shown order; only setAmended writes it, which also fires
     * HAS_AMENDMENTS.
     */
    private boolean amended;
    /**
     * Market price the ticket tracks. While it is NONE, a tradable change outside amend mode
     * resets the prices.
     */
    private TrackingPrice trackingPrice = TrackingPrice.NONE;
    private static Logger logger =
        Logger.getLogger(TradeTicketModel.class);

    /**
     * Wraps afterTrade in a Swing action, so a view can run the post-trade reset from a button or
     * a key binding.
     */
    public Action getAfterTradeAction() {
        return new BasicAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TradeTicketModel.this.afterTrade();
            }
        };
    }

    /**
     * Runs after a trade. It restores the after-action mode, may clear the inactive box, resets
     * the hedge choice, and then either asks the host to close through TERMINATE or prepares the
     * ticket for another order.
     */
    public void afterTrade() {
        // Restoring afterActionMode comes first. When that mode is buy/sell, setTicketMode also
        // drops the shown order.
        resetCurrentAction();
        // isOrderPlaced is set by the last buy or sell, so inactive is cleared only after an order
        // actually went out.
        if (StaticTicketModel.getInstance().isClearInactiveAfterTrade() && isOrderPlaced) {
            firePropertyChange(CLEAR_INACTIVE, true, false);
        }
        firePropertyChange(CLEAR_SPECULATIVE_HEDGE, speculativeHedgeType.toString(),
                           SpeculativeHedgeType.SPECULATIVE);
        // When the ticket stays open, lots return to their default and the amendable types are
        // resolved again for the current order type.
        if (closeAfterAction) {
            terminate();
        } else {
            resetLotsToDefault();
            setAmendableOrderTypes();
        }
    }

    /**
     * Constructor for ticket model for use as an embedded / contained ticket
     * (within another tool).
     * @param ctx trading conext in which ticket model operates.
     * @param tool the tool that hosts this ticket model
     */
    {
        // Any change of a ticket value re-checks, in amend mode, whether the ticket differs from the order.
        addPropertyChangeListener(evt -> { if (!HAS_AMENDMENTS.equals(evt.getPropertyName())) handleChangedParameter(); });
    }

    /**
     * Embedded constructor. The tool field must be set before setTradingContext, which uses the
     * tool to create or choose the master handler.
     */
    public TradeTicketModel(TradingContext ctx, final AbstractTradingTool tool) {
        // No master is given here; setTradingContext attaches one.
        super(null);
        this.tool = tool;
        this.ctx = ctx;
        setTradingContext(ctx);
        // Dialogs are parented to the component of the context's order handler, or to nothing when
        // there is no context or handler.
        parentComponent = (ctx == null || ctx.getOrderHandler() == null) ? null :
                          ctx.getOrderHandler().getParent();
    }

    /**
     * Constructor for a stand-alone ticket amending an order.
     * @param order the order to amend
     * @param newTool the tool that hosts the ticket
     */
    public TradeTicketModel(Order order, TicketTool newTool) {
        // Stand-alone amend constructor. A fresh handler from the tool becomes the master.
        super(newTool.createOrderHandler());
        tool = newTool;
        // Both the current mode and the after-action mode are AMEND, so each action returns the
        // ticket to amending.
        afterActionMode = ticketMode = OrderHandler.TicketMode.AMEND;
        setSynchronous(true);
        // setOrder loads the order's values and registers the order listener.
        setOrder(order);
    }

    public TicketContextMode getTicketContext() {
        return ticketContext;
    }

    /**
     * Fires TICKET_CONTEXT_MODE only when the mode really changes; needConfirm and amend read this
     * mode.
     */
    public void setTicketContext(TicketContextMode ticketContext) {
        if (this.ticketContext != ticketContext) {
            TicketContextMode old = this.ticketContext;
            this.ticketContext = ticketContext;
            firePropertyChange(TICKET_CONTEXT_MODE, old, ticketContext);
        }
    }

    public AbstractTradingTool getTool() {
        return tool;
    }

    /**
     * The context's purpose decides the after-action mode. Any purpose other than AMEND or
     * BROKER_INTERVENTION means buy/sell and clears the shown order.
     */
    public void setTradingContext(TradingContext ctx) {
        if (ctx != null) {
            switch (ctx.getPurpose()) {
                case AMEND:
                    afterActionMode = OrderHandler.TicketMode.AMEND;
                    break;
                case BROKER_INTERVENTION:
                    afterActionMode = OrderHandler.TicketMode.BROKER_INTERVENTION;
                    break;
                default:
                    afterActionMode = OrderHandler.TicketMode.BUY_OR_SELL;
                    setOrder(null);
            }
            // With a null context the ticket is set to buy/sell without touching afterActionMode.
            setTicketMode(afterActionMode);
        } else {
            setTicketMode(OrderHandler.TicketMode.BUY_OR_SELL);
        }
        // A floating tool shares the context's handler, so each change shows in both. Otherwise a
        // clone keeps this ticket independent of the ticket that created it.
        if (ctx == null || ctx.getOrderHandler() == null) {
            setMaster((tool.createOrderHandler()));
        } else {
            setMaster(tool.isFloating() ? ctx.getOrderHandler() : // share orderhandler
                      ctx.getOrderHandler().clone()); // clone from creater ticket
        }
        if (ctx != null && ctx.getTradable() != null) {
            setSelectedTradable(ctx.getTradable());
        }
        setSynchronous(true);
        // When amending, the order type comes from the order itself, so the default lookup is
        // skipped.
        if (ctx == null || ctx.getPurpose() != TradingContext.Purpose.AMEND) {
            findOrderType(getSelectedTradable());
        }
        // Runs last, so the broker desk fields reflect the order or the exchange now selected.
        setBrokerDeskFields();
    }

    /**
     * Enum values are saved by ordinal, so reordering an enum's constants changes what stored
     * state means. The order type is saved by id and removed when none is set.
     */
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node.node("orderhandler"));
        if (orderType == null) {
            node.remove("orderType");
        } else {
            node.putInt("orderType", orderType.getOrderTypeId());
        }
        node.putInt("ticketcontext", getTicketContext().ordinal());
        node.putInt("ticketmode", getTicketMode().ordinal());
        if (afterActionMode != null) {
            node.putInt("afteraction", afterActionMode.ordinal());
        } else {
            node.remove("afteraction");
        }
        node.putBoolean("closeAfterTrade", closeAfterAction);
        node.putBoolean("inactiveEnabled", inactiveEnabled);
        node.putBoolean("inactive", inactive);
        node.put("inactiveType", inactiveType.toString());
        node.put("speculativeHedgeType", speculativeHedgeType.toString());
        node.putInt("openclose", openClose);
        node.putInt("trackingPrice", trackingPrice.getIndex());
        prismSpecifics.saveState(node.node("prism"));
        protectionAttributes.saveState(node.node("protection"));
    }

    /**
     * The handler state loads first, so the selected tradable is known before the stored order
     * type id (default 2) is resolved on its exchange.
     */
    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node.node("orderhandler"));
        Tradable t = getSelectedTradable();
        if (t != null) {
            Exchange e = t.getExchange();
            int orderTypeId = node.getInt("orderType", 2);
            setOrderType(e.getOrderType(orderTypeId));
        }
        // Stored ordinals index values() directly; an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int ordinal = node.getInt("ticketcontext", TicketContextMode.FREE_STANDING.ordinal());
        setTicketContext(TicketContextMode.values()[ordinal]);
        ordinal = node.getInt("ticketmode", OrderHandler.TicketMode.BUY_OR_SELL.ordinal());
        OrderHandler.TicketMode ticketMode = OrderHandler.TicketMode.values()[ordinal];
        setTicketMode(ticketMode);
        // The protect tick type comes from the shared StaticTicketModel, not from this node.
        setProtectOrderTickType(OrderHandler.ProtectOrderTickType.
            fromInteger(StaticTicketModel.getInstance().getProtectTickMode()));
        ordinal = node.getInt("afteraction", OrderHandler.TicketMode.BUY_OR_SELL.ordinal());
        afterActionMode = OrderHandler.TicketMode.values()[ordinal];
        // Fires only on a real change; the stored default is true.
        boolean oldCloseAfterAction = closeAfterAction;
        closeAfterAction = node.getBoolean("closeAfterTrade", true);
        if (oldCloseAfterAction != closeAfterAction) {
            firePropertyChange(CLOSE_AFTER_TRADE_EVENT, oldCloseAfterAction, closeAfterAction);
        }
        setInactiveEnabled(node.getBoolean("inactiveEnabled", inactiveEnabled));
        setInactive(node.getBoolean("inactive", false));

        InactiveType[] itArray = InactiveType.values();
        String inactType = node.get("inactiveType", inactiveType.toString());

        // The stored inactive type is matched by its string form. REMOTE_INACTIVE falls back to
        // LOCAL_INACTIVE when the session lacks feature 16, and an unknown string leaves the type
        // unchanged.
        for (InactiveType it : itArray) {
            if (it.toString().equals(inactType)) {
                if (it == InactiveType.REMOTE_INACTIVE &&
                    !SessionContext.getSessionContext().getSession().
                    isFeatureSupported(16)) {
                    setInactiveType(InactiveType.LOCAL_INACTIVE);
                } else {
                    setInactiveType(it);
                }
                break;
            }
        }

        // read specHedgeType
        final String spechedgeType = node.get("speculativeHedgeType",
                                              speculativeHedgeType.toString());
        // Any stored string other than HEDGE or SPECULATIVE becomes NONE.
        setSpeculativeHedgeType(
                spechedgeType.equals(SpeculativeHedgeType.HEDGE.toString())
                ? SpeculativeHedgeType.HEDGE
                : (spechedgeType.equals(SpeculativeHedgeType.SPECULATIVE.
                toString())
                   ? SpeculativeHedgeType.SPECULATIVE :
                   SpeculativeHedgeType.NONE));
        setOpenClose(node.getInt("openclose", 0));

        // The tracking price is matched by index; an unknown index leaves the current value.
        int trackingPrice = node.getInt("trackingPrice", TrackingPrice.NONE.getIndex());
        for (TrackingPrice tpv : TrackingPrice.values()) {
            if (tpv.getIndex() == trackingPrice) {
                setTrackingPrice(tpv);
                break;
            }
        }

        // Prism state is read only when it was saved before.
        if (node.nodeExists("prism")) {
            prismSpecifics.loadState(node.node("prism"));
        }
    }

    /**
     * Removes the listener from the shown order so it no longer reloads this disposed ticket.
     */
    @Override
    public void dispose() {
        super.dispose();
        orderListener.deregister();
        if (prismSpecifics != null) {
            prismSpecifics.dispose();
        }
    }
    /////////////////////////////////////////////////////////////////////////////
    // ORDER MANAGEMENT
    /////////////////////////////////////////////////////////////////////////////

    public void deactivateOrder(Order order) throws OrderException {
        // Deactivates remotely when the session supports feature 16, otherwise locally, and hands
        // over to the inherited two-argument overload.
        InactiveType type =
            SessionContext.getSessionContext().getSession().isFeatureSupported(16)?
            InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE;
        deactivateOrder(order, type);
    }

    /**
     * FREE_STANDING is the default. EMBEDDED makes needConfirm and amend ask for confirmation
     * under the embedded-only setting.
     */
    public enum TicketContextMode {

        FREE_STANDING,
        EMBEDDED
    };

    /**
     * Fired by the price listener once a deferred cross price no longer meets a blocking market
     * price.
     */
    public final static String CROSS_READY_PROPERTY = "crossReady";
    /**
     * Fired when the user chose to be notified; from then on buy and sell are disabled until the
     * price listener clears the wait.
     */
    public final static String CROSS_NOTIFY_STATE_PROPERTY = "crossNotifyState";
    /**
     * True only when the session has a broker intervention manager, supports feature 26, and the
     * order's type id is 202. A null order gives false, so callers may pass a parent order without
     * checking it.
     */
    public static boolean isBrokerIntervention(Order order) {
        Session session =
            SessionContext.getSessionContext().getSession();
        if (session.getBrokerInterventionManager() == null) {
            return false;
        }
        if (!session.isFeatureSupported(26)) {
            return false;
        }
        if (order == null) {
            return false;
        }
        if (order.getOrderType().getOrderTypeId() == 202) {
            return true;
        }
        return false;
    }

    public static boolean isFixAlgo(Order order) {
        return OrderType.isFixAlgo(order.getOrderType().getOrderTypeId());
    }

    /**
     * Moves the spec at currentRow out of the queue and back into the ticket for editing. It is
     * removed first, so the limits computed next no longer count its lots. Rows past the end are
     * ignored.
     */
    public void startEditingBrokerInterventionOrderSpec(int currentRow) {
        if (currentRow < brokerInterventionOrderSpecs.getSize()) {
            OrderSpecification spec =
                (OrderSpecification)
                brokerInterventionOrderSpecs.remove(currentRow);
            if (spec != null) {
                setBrokerInterventionLimits();
                setLots(spec.getLots());
                setPrice(0, spec.getPrice());
                setPrice(1, spec.getPrice2());
                setReference(spec.getReference());
                setOrderType(spec.getOrderType());
            }
        }
    }

    /**
     * Caps lots at the volume the parent order still has unallocated. The parent's price becomes
     * the maximum for a buy parent or the minimum for a sell parent.
     */
    private void setBrokerInterventionLimits() {
        setMaxLots(this.getRemainingBrokerInterventionVolume());
        setMaxPrice(this.getBrokerInterventionMaxPrice());
        setMinPrice(this.getBrokerInterventionMinPrice());
    }

    public void setMaxPrice(Price maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(Price minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * Tells the view which extra panel the selected tradable or order type needs.
     */
    public enum SpecialExchangeRequirements {

        LME_PROMPT_SELECTOR, PRISM_POPUP_DETAILS, NONE
    }

    public void setTrackingPrice(TrackingPrice trackingPrice) {
        this.trackingPrice = trackingPrice;
    }

    public TrackingPrice getTrackingPrice() {
        return trackingPrice;
    }

    /**
     * LME exchange behaviour wins over the order type check; with no tradable the answer is NONE.
     */
    public SpecialExchangeRequirements getSpecialExchangeRequirements() {
        Tradable tradable = getSelectedTradable();
        if (tradable == null) {
            return SpecialExchangeRequirements.NONE;
        }

        if (tradable.getExchange().getExchangeBehaviour() ==
            Exchange.ExchangeBehaviour.LME) {
            return SpecialExchangeRequirements.LME_PROMPT_SELECTOR;
        }
        if (getOrderType() != null) {
            if (getOrderType().getOrderTypeId() == 207) {
                return SpecialExchangeRequirements.PRISM_POPUP_DETAILS;
            }
        }
        return SpecialExchangeRequirements.NONE;
    }

    public OrderHandler.IcebergType getIcebergType() {
        return icebergType;
    }
    /**
     * Iceberg style used for ticket type 2. FIXED sends one clip size; RANDOM sends a minimum and
     * a maximum clip size.
     */
    private OrderHandler.IcebergType icebergType = OrderHandler.IcebergType.FIXED;
    /**
     * Algo tags whose values mirror the ticket's lots and two prices. setLots and setPrice update
     * their algo values, and setAlgoValue pushes their values back into the fields.
     */
    private AlgoTag algoLots;
    private AlgoTag algoPrice1;
    private AlgoTag algoPrice2;

    /**
     * Populates the ticket controls from the given order.
     * @param order the order to show, or null to clear
     */
    public void setOrder(Order order) {
        // The listener is re-pointed first, so later updates to this order reload the ticket
        // through this same method.
        orderListener.register(order);
        Order oldOrder = this.order;
        this.order = order;
        // Clearing the order also removes the lot and price limits and the selected orders.
        if (order == null) {
            resetMinMax();
            setSelectedOrders(null);
            brokerInterventionOrder = null;
        } else if (isBrokerIntervetion(order)) {
            setBrokerIntervetionOrder(order);
        } else {
            brokerInterventionOrder = null;
            // Switching to AMEND does not clear the order, because setTicketMode only drops it for
            // modes other than AMEND and intervention.
            setTicketMode(OrderHandler.TicketMode.AMEND);
            OrderInfo info = order.getOrderInfo();
            // An OCO order's own type is not shown; the type of its first sub-order is used
            // instead.
            if (order.getOrderType().isOCO()) {
                setOrderType(((Order)order.getSubObjects().get(0)).
                             getOrderType());
            } else {
                setOrderType(order.getOrderType());
            }
            IcebergAttributes attributes = info.getIcebergAttributes();

            // With a fixed clip, the clip size is copied. For limit-FAS, the maximum random clip
            // becomes lots and the minimum becomes hidden volume. Otherwise the random minimum and
            // maximum are copied.
            if (attributes != null) {
                if (attributes.getIsFixedClipSize()) {
                    setIcebergType(OrderHandler.IcebergType.FIXED);
                    setClipSize(attributes.getFixedClipSize());
                } else if (attributes.isLimitFAS()) {
                    setLots(attributes.getMaximumRandomClipSize());
                    setHiddenVolume(attributes.getMinimumRandomClipSize());
                } else {
                    setIcebergType(OrderHandler.IcebergType.RANDOM);
                    setMinClipSize(attributes.getMinimumRandomClipSize());
                    setClipSize(attributes.getMaximumRandomClipSize());
                }
            }

            setSelectedAccount(info.getTraderAccount());
            setReference(info.getReference());
            setBigReference(info.getBigReference());
            // For limit-FAS types, lots were already taken from the iceberg attributes and are not
            // overwritten with the order's lots.
            if (!isLimitFASOrderType()) {
                setLots(info.getLots());
            }
            setSelectedAccount(info.getTraderAccount());
            setSelectedOrders(new Order[]{order});
            // The order is already stored, so handleChangedTradable sees the order's own tradable
            // and keeps the order.
            setSelectedTradable(order.getTradable(), false);
            setPriority(info.getSyomsPriority());
            setBrokerDeskFields();

            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    setPrice(i, info.getPrice());
                } else if (i == 1) {
                    setPrice(i, info.getPrice2());
                } else {
                    setPrice(i, null);
                }
            }
            if (order.getTradable() instanceof PrismStrategy) {
                this.getPrismSpecifics().setAttributesFromOrder(order);
            }
            if (info.getSyomsTriggerTime() != null) {
                setTriggerTime(info.getSyomsTriggerTime());
            }
            if (info.getGTD() != null) {
                setGoodTillDate(info.getGTD());
            }
            // The raw open/close code is stored. The coded value from getOpenClose() is then
            // mapped back to a speculative/hedge choice by the int overload.
            setOpenClose(order.getOrderInfo().getOpenClose(false));
            setSpeculativeHedgeType(order.getOrderInfo().getOpenClose());
            
            // Tells the view to rebuild its parameter controls for the loaded order.
            firePropertyChange(PARAMETER_PROPERTIES_CHANGE, null, null);
        }
        setAmendableOrderTypes();
        // Reports the order type change of the shown orders, separately from any event
        // setOrderType fired while loading.
        if (order != oldOrder) {
            OrderType orderType = order != null ? order.getOrderType() : null;
            OrderType oldOrderType = oldOrder != null ? oldOrder.getOrderType() : null;
            firePropertyChange("orderType", oldOrderType, orderType);
        }
        // Algo values are loaded again from the order when it carries them; a failure is only
        // logged.
        if (order != null && order.getOrderType() != null && order.getOrderType().isAlgo() &&
            order.getOrderInfo().getAlgoValues() != null) {
            try {
                populateAlgoValues();
            } catch (AlgoException e) {
                logger.error("Could not set algo parameters for order", e);
            }
        }
        firePropertyChange(ORDER, oldOrder, order);
        // Computed last, once every field holds the order's values.
        setAmended(checkIfAmended());

    }

    /**
     * Removes the lot cap and both price bounds; setPrice and setLots then accept any value.
     */
    private void resetMinMax() {
        maxLots = Integer.MAX_VALUE;
        maxPrice = null;
        minPrice = null;
    }
    /**
     * Enters intervention mode for a parent order. It copies the parent's prices, account and
     * reference, selects the exchange's type by the parent's recommended sub-order type, then sets
     * limits. It runs again after a submit, so the limits count the parts just placed.
     */
    private void setBrokerIntervetionOrder(Order order) {
        brokerInterventionOrder = order;
        setTicketMode(OrderHandler.TicketMode.BROKER_INTERVENTION);
        setPrice(0, order.getOrderInfo().getPrice());
        setPrice(1, order.getOrderInfo().getPrice2());
        setSelectedAccount(order.getOrderInfo().getTraderAccount());
        setReference(order.getOrderInfo().getReference());
        Exchange e = order.getTradable().getExchange();
        OrderType ot = e.getOrderType(
            order.getOrderType().getRecommendedSubOrderType());
        setOrderType(ot);
        setBrokerInterventionLimits();
    }

    /**
     * Same test as isBrokerIntervention, without the manager and null checks; the order must be
     * non-null.
     */
    private boolean isBrokerIntervetion(Order order) {
        return SessionContext.getSessionContext().getSession().isFeatureSupported(26) &&
            order.getOrderType().getOrderTypeId() == 202;
    }

    public Order getOrder() {
        return order;
    }

    /////////////////////////////////////////////////////////////////////////////
    // MODE SETTINGS
    /////////////////////////////////////////////////////////////////////////////
    private void handleChangedTradable(Tradable t, Tradable old) {
        // Common reaction to a tradable change, whether it comes from either setter or from the
        // master handler. A shown order on a different tradable is dropped, and re-applying the
        // mode fires ticketMode again.
        if (order != null && order.getTradable() != t) {
            setOrder(null);
            setTicketMode(getTicketMode());
        }
        // Outside amend, a new tradable picks a fitting order type for its exchange.
        if (getTicketMode() != OrderHandler.TicketMode.AMEND) {
            findOrderType(t);
        }
        // Broker desk fields depend on the exchange, so they are reloaded only for the first
        // tradable or when the exchange changes.
        if (old == null || (t != null && old.getExchange() != t.getExchange())) {
            setBrokerDeskFields(); // broker desk fields are based on exchange
        }
        // Both prices track again, and any pending cross notification is cancelled, because it
        // belonged to the old tradable.
        resetPriceTracking();
        resetCrossNotification();
        // Prices reset for a new tradable only outside amend and only when no market price is
        // tracked.
        if (ticketMode != OrderHandler.TicketMode.AMEND
            && t != null && getTrackingPrice() == TrackingPrice.NONE) {
            resetPrices();
        }
        firePropertyChange("orderTradable", old, t);
    }

    /**
     * The old tradable is read before the superclass changes it, so handleChangedTradable can
     * compare exchanges.
     */
    @Override
    public void setSelectedTradable(Tradable tradable, boolean changeDefaults) {
        Tradable old = getSelectedTradable();
        super.setSelectedTradable(tradable, changeDefaults);
        handleChangedTradable(getSelectedTradable(), old);
    }

    @Override
    public void setSelectedTradable(Tradable tradable) {
        Tradable old = getSelectedTradable();
        super.setSelectedTradable(tradable);
        handleChangedTradable(getSelectedTradable(), old);
    }

    /**
     * Runs for each property event other than HAS_AMENDMENTS, and only in amend mode.
     */
    private void handleChangedParameter() {

        if (ticketMode == OrderHandler.TicketMode.AMEND) {
            setAmended(checkIfAmended());
        }
    }

    /**
     * Chooses an order type in this order: the contract settings' choice, the current type's id on
     * the new exchange, id 2, id 140 for BTEC, and finally the first non-null entry of the
     * exchange's list. A null tradable clears orderType directly, with no event and no behaviour
     * rebuild.
     */
    public void findOrderType(Tradable t) {
        if (t == null) {
            orderType = null;
            return;
        }

        OrderType ot = GUISettings.getContractSettings().getOrderType(t);
        if (ot == null && orderType != null) {
            ot = t.getExchange().getOrderType(orderType.getOrderTypeId());
        }

        if (ot == null) {
            ot = t.getExchange().getOrderType(2);
            if (ot == null && t.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC) {
                ot = t.getExchange().getOrderType(140);
            }
            if (ot == null) {
                // If every entry is null, ot stays null and the order type is cleared.
                ListModel lm = t.getExchange().getOrderTypes();
                for (int i = 0; i < lm.getSize(); i++) {
                    ot = (OrderType) lm.getElementAt(i);
                    if (ot != null) {
                        break;
                    }
                }
            }
        }
        setOrderType(ot);
    }

    /**
     * Modes other than AMEND and BROKER_INTERVENTION clear the shown order. Leaving AMEND also
     * fires PARAMETER_PROPERTIES_CHANGE, so parameter controls rebuild for a new order.
     */
    public void setTicketMode(OrderHandler.TicketMode mode) {
        OrderHandler.TicketMode old = getTicketMode();
        ticketMode = mode;
        if (mode == OrderHandler.TicketMode.BROKER_INTERVENTION) {
            setMinValue(0);
        } else if (mode != OrderHandler.TicketMode.AMEND) {
            setOrder(null);
            setMinValue(0);
        } else {
            setMinValue(0);
        }
        firePropertyChange("ticketMode", old, ticketMode);
        if (old != mode && old == OrderHandler.TicketMode.AMEND) {
            firePropertyChange(PARAMETER_PROPERTIES_CHANGE, null, null);
        }
    }

    /**
     * Fires only when the new tick type differs from the current one; the current one must not be
     * null.
     */
    public void setProtectOrderTickType(OrderHandler.ProtectOrderTickType
    	protectOrderTickType) {

	OrderHandler.ProtectOrderTickType old = this.protectOrderTickType;
	if (!old.equals(protectOrderTickType)) {
	    this.protectOrderTickType = protectOrderTickType;
	    firePropertyChange("protectOrderTickType", old, protectOrderTickType);
	}
    }

    public boolean isInactiveEnabled() {
        return inactiveEnabled;
    }

    public void setInactiveEnabled(boolean enabled) {
        inactiveEnabled = enabled;
    }

    public boolean isSplitVolume() {
        return splitVolume;
    }

    public void setSplitVolume(boolean splitVolume) {
        this.splitVolume = splitVolume;
    }

    /**
     * The checkbox counts only while it is enabled, so a checked but disabled box produces active
     * orders.
     */
    public boolean getInactive() {
        return inactiveEnabled && inactive;
    }

    /**
     * The old value is derived as the opposite of the new one, which holds because the event fires
     * only on a change.
     */
    public void setInactive(boolean inactive) {
        if (this.inactive != inactive) {
            this.inactive = inactive;
            firePropertyChange(INACTIVE, !inactive, inactive);
        }
    }

    public void setInactiveType(InactiveType it) {
        InactiveType old = inactiveType;
        if (this.inactiveType != it) {
            this.inactiveType = it;
            firePropertyChange(INACTIVE_TYPE, old, it);
        }
    }

    public InactiveType getInactiveType() {
        return inactiveType;
    }

    /**
     * Changes the value only when it differs; fireIt false updates it silently.
     */
    @Override
    public void setSpeculativeHedgeType(SpeculativeHedgeType specHedgeType,
                                        boolean fireIt) {
        SpeculativeHedgeType old = speculativeHedgeType;
        if (speculativeHedgeType != specHedgeType) {
            speculativeHedgeType = specHedgeType;
            if (fireIt) {
                firePropertyChange("speculativeHedgeType", old, specHedgeType);
            }
        }
    }

    @Override
    public void setSpeculativeHedgeType(SpeculativeHedgeType specHedgeType) {
        setSpeculativeHedgeType(specHedgeType, true);
    }

    /**
     * Maps the codes produced by getOpenClose(true) back to a choice: 3 and 5 give SPECULATIVE, 4
     * and 6 give HEDGE, and any other code, such as a plain 0 or 1, gives NONE.
     */
    public void setSpeculativeHedgeType(int specHedge) {
        switch (specHedge) {
            case 3:
            case 5:
                setSpeculativeHedgeType(SpeculativeHedgeType.SPECULATIVE);
                break;
            case 4:
            case 6:
                setSpeculativeHedgeType(SpeculativeHedgeType.HEDGE);
                break;
            default:
                setSpeculativeHedgeType(SpeculativeHedgeType.NONE);
                break;
        }
    }

    @Override
    public SpeculativeHedgeType getSpeculativeHedgeType() {
        return speculativeHedgeType;
    }

    public OrderHandler.TicketMode getTicketMode() {
        return ticketMode;
    }

    public OrderHandler.ProtectOrderTickType getProtectOrderTickType() {
	return protectOrderTickType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public int[] getSupportedTicketTypes() {
        return this.supportedOrderTypes;
    }

    /**
     * Returns ids only in broker intervention mode with an exchange, otherwise null. The array has
     * one slot per exchange type, and slots of real-synthetic types remain 0.
     */
    public int []getSupportedOrderTypes(Exchange exchange) {
        int []result = null;
        if (getTicketMode() == OrderHandler.TicketMode.BROKER_INTERVENTION &&
                exchange != null) {
            ListModel orderTypes = exchange.getOrderTypes();
            result = new int[orderTypes.getSize()];
            for (int i = 0;i<orderTypes.getSize(); i++) {
                OrderType orderType = (OrderType) orderTypes.getElementAt(i);
                if (!orderType.isRealSynthetic()) {
                    result[i] = orderType.getOrderTypeId();
                }
            }
        }
        return result;
    }

    public void setWholeSaleAndOCO(OrderHandler.WholeSaleAndOCO
        wholeSaleAndOCO) {
        this.wholeSaleAndOCO= wholeSaleAndOCO;
    }

    public OrderHandler.WholeSaleAndOCO getWholeSaleAndOCO() {
        return wholeSaleAndOCO;
    }

    /**
     * The order of steps matters. Behaviours are rebuilt before the amended check, which consults
     * them, and tracking is switched back on, so the prices follow again under the new type.
     */
    public void setOrderType(OrderType newOrderType) {
        if (orderType != newOrderType) { // compare the references on purposes
            OrderType old = orderType;
            orderType = newOrderType;
            setOrderTypeBehavour();
            resetPriceTracking();
            setAmended(checkIfAmended());
            try {
                populateAlgoValues();
            } catch (AlgoException e) {
                logger.error("Invalid Algo", e);
            }
            firePropertyChange("orderType", old, orderType);
        }
    }

    /**
     * Rebuilds the algo values and their links to the ticket fields for the current order type. It
     * starts empty, and non-algo types or types without tags leave it empty.
     */
    private void populateAlgoValues() throws AlgoException {
        algoValues.clear();
        algoLots = null;
        algoPrice1 = null;
        algoPrice2 = null;

        if (orderType == null || !orderType.isAlgo() ||
            orderType.getAlgoTags() == null) {
            return;
        }
        // An existing order supplies its own values. The lots and price tags are linked to ticket
        // fields only in the new-order branch, so here they stay null.
        if (order != null) {
            List<AlgoValue> values = order.getOrderInfo().getAlgoValues();
            List<AlgoTag> algoTags = new ArrayList<AlgoTag>();
            // For FIX algo types every tag starts in the pending list. Tags the order already has
            // are removed below, and only the leftovers get defaults.
            if (OrderType.isFixAlgo(orderType.getOrderTypeId())) {
                // collect the tags so missing ones get default values below
                for (AlgoTag tag : orderType.getAlgoTags()) {
                    algoTags.add(tag);
                }
            }
            if (values != null) {
                for (AlgoValue val : values) {
                    setAlgoValue(val);
                    algoTags.remove(val.getTag());
                }
            }
            // Leftover tags get defaults by tag id: option 2 or option 0 of the tag's possible
            // values for two tags, and 0 for three others. Any other missing tag gets no value.
            for(AlgoTag tag:algoTags) {
                if(tag.getTag().equals(
                        FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID()))
                {
                    setAlgoValue(new AlgoValue(tag, tag.getPossibleValues().get(2)));
                }else if(tag.getTag().equals(
                        FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID()))
                {
                   setAlgoValue(new AlgoValue(tag,tag.getPossibleValues().get(0)));                 
                }else if(tag.getTag().equals(
                        FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID()))
                {
                   setAlgoValue(new AlgoValue(tag,0));                 
                }else if(tag.getTag().equals(
                        FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID()))
                {
                   setAlgoValue(new AlgoValue(tag,0));
                } else if(tag.getTag().equals(
                        FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID()))
                {
                   setAlgoValue(new AlgoValue(tag,0));
                } 
            }
        } else {    // new order
            // For a new order, date tags start at the current time, enum tags at their first
            // option, number tags at 0, and price tags at the selected tradable's price 5, which
            // is skipped when no tradable is selected.
            for (AlgoTag tag : orderType.getAlgoTags()) {
                switch (tag.getType()) {
                    case DATE_AND_TIME:
                        algoValues.put(tag, new AlgoDateValue(tag, new Date()));
                        break;
                    case ENUM:
                        algoValues.put(tag, new AlgoEnumValue(tag, (AlgoTag.AlgoOption) tag.getPossibleValues().get(
                            0)));
                        break;
                    case NUMBER:
                        algoValues.put(tag, new AlgoValue(tag, 0));
                        break;
                    case PRICE:
                        Tradable tradable = getSelectedTradable();
                        if (tradable != null) {
                            algoValues.put(tag, new AlgoPrice(tag, tradable.getPrice(5),
                                tradable.getPriceFormat()));
                        }
                        break;
                }
                // A tag mapped to the lots, price 1 or price 2 field is remembered, so setLots and
                // setPrice can update its value.
                switch (tag.getPatsField()) {
                    case LOTS_FIELD: {
                        algoLots = tag;
                        break;
                    }
                    case PRICE1_FIELD: {
                        algoPrice1 = tag;
                        break;
                    }
                    case PRICE2_FIELD: {
                        algoPrice2 = tag;
                        break;
                    }
                }
            }
        }
    }

    /**
     * True only when an order type is set and its id is 140.
     */
    private boolean isLimitFASOrderType() {
        boolean isLimitFASOrderType = false;
        if (orderType != null) {
            if (orderType.getOrderTypeId() == 140) {
                isLimitFASOrderType = true;
            }
        }
        return isLimitFASOrderType;
    }

    /**
     * Builds the behaviours for the current type. The first matching test in the chain adds one
     * main behaviour, or the generic one when none matches. Ticket type 2, time triggering and id
     * 134 each add one more. A null type keeps the previous list.
     */
    private void setOrderTypeBehavour() {
        if (orderType == null) {
            return;
        }
        orderTypeBehaviours = new ArrayList();
        // Stop types that need two prices are tested first, so they win over every id test below.
        if (orderType.isStop() && orderType.getNumPricesReqd() == 2) {
            orderTypeBehaviours.add(new StopLimitOrderBehaviour(orderType));
        } else if (orderType.getOrderTypeId() == 10010) {
            orderTypeBehaviours.add(new BracketOrderBehaviour(orderType));
        } else if (orderType.getOrderTypeId() == 208) {
            orderTypeBehaviours.add(
                new PrismIcebergOrderBehaviour(orderType));
        } else if (orderType.getOrderTypeId() == 187) {
            orderTypeBehaviours.add(
                    new StopLimitIcebergOrderBehaviour(orderType));
        } else if (orderType.getOrderTypeId() == 140) {
                   orderTypeBehaviours.add(new LimitFASOrderBehaviour(orderType));
        } else if (orderType.getOrderTypeId() == 15) {
            orderTypeBehaviours.add(new RFQOrderBehaviour(orderType));
        } else if (orderType.getTicketTypeId() == 4) {
            orderTypeBehaviours.add(
                    new ReservedQuantityOrderBehaviour(orderType));
        } else if (OrderType.isFixAlgo(orderType.getOrderTypeId())) {
            orderTypeBehaviours.add(
                new FixAlgoBehaviour(orderType));
        }
        else if (orderType.getOrderTypeId() == 151) {
            orderTypeBehaviours.add(new WithATickBehaviour(orderType));
        } else if (isAlgo(orderType)) {
            orderTypeBehaviours.add(new AlgoBehaviour(orderType));
        } else {
            orderTypeBehaviours.add(new GenericOrderTypeBehaviour(orderType));
        }
        if (orderType.getTicketTypeId() == 2) {
            orderTypeBehaviours.add(new IcebergOrderBehaviour(orderType));
        }
        if (isTimeTriggered()) {
            orderTypeBehaviours.add(new TimeTriggeredOrderBehaviour());
        }
        if (orderType.getOrderTypeId() == 134) {
            orderTypeBehaviours.add(new ProtectOrderTypeBehaviour());
        }
    }

    public List getAmendableOrderTypes() {
        return (amendableOrderTypes == null ? new ArrayList() : 
            amendableOrderTypes);
    }

    /**
     * Resolves the type names by name on the selected tradable's exchange and drops names the
     * exchange doesn't know. Without an order type, the previous list is kept.
     */
    private void setAmendableOrderTypes() {
        if (orderType != null) {
            amendableOrderTypes = new ArrayList<OrderType>();
            String[] orderTypeNames = orderType.getAmendableOrderTypes();
            if (orderTypeNames != null) {
                for (String orderTypeName : orderTypeNames) {
                    if (getSelectedTradable() != null) {
                        OrderType orderType = 
                            getSelectedTradable().getExchange().
                            getOrderType(orderTypeName);
                        if (orderType != null) {
                            amendableOrderTypes.add(orderType);
                        }
                    }
                }
            }
        }
    }
    private boolean isAlgo(OrderType orderType) {
        return orderType.isAlgo();
    }
    ////////////////////////////////////////////////////////////////////
    /// Other
    ////////////////////////////////////////////////////////////////////
    public void terminate() {
        // Asks the host, through TERMINATE, to close the ticket; this model does nothing more
        // itself.
        firePropertyChange(TERMINATE, null, null);
    }

    /**
     * Only slot 0 with clearTracking drops market tracking; CLEAR_TRACKING fires before the
     * tracking price becomes NONE.
     */
    public void setPrice(int i, Price price, boolean clearTracking) {
        if (i == 0 && clearTracking) {
            this.firePropertyChange(CLEAR_TRACKING, null, null);
            setTrackingPrice(TrackingPrice.NONE);
        }
        setPrice(i, price);
    }

    /**
     * Sets one price slot, applying the bounds, breaking that slot's tracking, moving the later
     * tracked slots along, updating the linked algo values and the amended flag. Returns early
     * when nothing changes.
     */
    public void setPrice(int i, Price price) {
        if (prices[i] == price ||
            prices[i] != null && prices[i].equals(price)) {
            return;
        }

        // Bounds apply only to slot 0 of single-price types. A price past maxPrice or minPrice,
        // judged by getPriceOffset's sign, is replaced by the bound's clone.
        if (i == 0 && price != null && orderType != null && 
            orderType.getNumPricesReqd() == 1) {
            if (maxPrice != null) {
                if (maxPrice.getPriceOffset(price) < 0) {
                    price = maxPrice.getClone();
                }
            }
            if (minPrice != null) {
                if (minPrice.getPriceOffset(price) > 0) {
                    price = minPrice.getClone();
                }
            }
        }

        // Clamping can turn the new price into the stored one, so equality is checked again.
        if (prices[i] == price ||
            prices[i] != null && prices[i].equals(price)) {
            return;
        }
 
        // A slot set directly stops following.
        priceTracking[i] = false;
        Price old = prices[i];
        // A non-null price is stored as its clone; null only clears a slot that held a price.
        if (price == null || price.equals(prices[i])) {
            if (price == null && null != prices[i]) {
                prices[i] = price;
                firePropertyChange("price" + i, old, price);
            }
        } else {
            prices[i] = price.getClone();
            firePropertyChange("price" + i, old, price);
        }
        // Outside amend, later slots that still track take the same price. After a tradable change
        // both slots track, so setting price 0 to 100 also sets price 1 to 100 and fires price1,
        // until price 1 is set on its own.
        if (ticketMode != OrderHandler.TicketMode.AMEND) {
            for (int j = i; j < priceTracking.length; j++) {
                if (priceTracking[j]) {
                    old = prices[j];
                    prices[j] = price; // tracked prices follow the new price
                    if (j == 1 && algoPrice2 != null) {
                        setAlgoValue(new AlgoPrice(algoPrice2,
                                                   prices[i],
                                                   getSelectedTradable().
                                                   getPriceFormat()));
                    }
                    firePropertyChange("price" + j, old, price);
                }
            }
        }
        // The linked algo price tag mirrors the slot just set, which needs a tradable for the
        // price format.
        if (algoPrice1 != null && i == 0 && getSelectedTradable() != null) {
            setAlgoValue(new AlgoPrice(algoPrice1,
                                       prices[i],
                                       getSelectedTradable().getPriceFormat()));
        } else if (algoPrice2 != null && i == 1 && getSelectedTradable() !=
                   null) {
            setAlgoValue(new AlgoPrice(algoPrice2,
                                       prices[i],
                                       getSelectedTradable().getPriceFormat()));
        }
        setAmended(checkIfAmended());
    }

    /**
     * Get the ticket price at the given index.
     */
    @Override
    public Price getPrice(int index) {
        // Valid indexes are 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
        return prices[index];
    }
    
    /**
     * Uses account index 0 and adds the big reference, which the account-indexed overload does not
     * set.
     */
    OrderSpecification createOrderSpecification(BuySell buySell) {
        OrderSpecification orderSpec =
            createOrderSpecification(0, buySell);
        orderSpec.setBigReference(getBigReference());
        return orderSpec;
    }

    /**
     * Builds the spec for one account by kind. Type 134 gives a protection spec, a PrismStrategy
     * tradable a prism spec, a wholesale type or a set wholeSaleAndOCO a paired spec, and anything
     * else a plain spec. The order type must not be null.
     */
    OrderSpecification createOrderSpecification(int acctIndex, BuySell buySell) {
        Tradable tradable = getSelectedTradable();
        // The handler's spec type code comes from the ticket type. Ticket type 2 gives 1 for a
        // fixed iceberg or 2 for a random one, 4 gives 3, 5 gives 4, and any other gives 0.
        if (orderType.getTicketTypeId() == 2) {
            setOrderSpecificationType(icebergType == OrderHandler.IcebergType.FIXED?
                    1:
                    2);
        } else if (orderType.getTicketTypeId() == 4) {
            setOrderSpecificationType(3);
        } else if (orderType.getTicketTypeId() == 5){
            setOrderSpecificationType(4);
        } else {
            setOrderSpecificationType(0);
        }

        if (orderType.getOrderTypeId() == 134) {
            ProtectionOrderSpecification result =
                    new ProtectionOrderSpecification(buySell, getSelectedTradable(),
                                                     getSelectedAccount(
                    acctIndex),
                                                     getOrderType(),
                                                     getPrice(0),
                                                     getLots(),
                                                     getInactive(),
                                                     getOpenClose(true),
                                                     getReference(),
                    getProtectionAttributes().getStopType(),
                    getProtectionAttributes().getLossLimit());

            // The inactive type is sent only when the order goes in inactive.
            if (getInactive()) {
                result.setInactiveType(getInactiveType());
            }
            // Profit targets are copied up to the configured count; with a count of 2, targets 1
            // and 2 are set and target 3 is not.
            if (getProtectionAttributes().getNumbOfProfitTargets() > 0) {
                result.setProfitTarget1(
                        getProtectionAttributes().getProtectionTarget(1));
            }
            if (getProtectionAttributes().getNumbOfProfitTargets() > 1) {
                result.setProfitTarget2(
                        getProtectionAttributes().getProtectionTarget(2));
            }
            if (getProtectionAttributes().getNumbOfProfitTargets() > 2) {
                result.setProfitTarget3(
                        getProtectionAttributes().getProtectionTarget(3));
            }
            result.setFrequency(getProtectionAttributes().getFrequency());
	    result.setTickType(getProtectOrderTickType().ordinal());

	    // Broker desk fields are attached only when the list is not the shared empty one and
	    // broker desk applies to this type.
	    if (brokerDeskFields != EMPTY_EXTRA_ORDER_FIELDS && isBrokerDeskSupported()) {
		result.setExtraOrderFields(brokerDeskFields);
	    }

	    return result;
	} else if (tradable instanceof PrismStrategy) {
            // prism orders have their own specification
            return createPrismOrderSpecification(acctIndex, buySell);
        } else if (orderType != null && orderType.isWholeSale() ||
                   getWholeSaleAndOCO() != null) {
            return createWholesaleOrOCOOrderSpecification(acctIndex, buySell);
        } else { // normal order specification create
            OrderSpecification orderSpecification = createOrderSpecification(buySell,
                    tradable,
                    getSelectedAccount(acctIndex),
                    getOrderType().getOrderTypeId(),
                    getPrice(0),
                    getPrice(1),
                    getLots(),
                    getInactive(),
                    getOpenClose(true),
                    getGoodTillDateByOrderType(getOrderType()),
                    getReference());
            // The order route comes from the account's selected broker route, and only when the
            // account is not null.
            TraderAccount selectedAcct = getSelectedAccount(acctIndex);
            if (selectedAcct != null) {
                orderSpecification.setOrderRoute(selectedAcct.
                                                 getSelectedBrokerOrderRoute());
            }

            if (brokerDeskFields != EMPTY_EXTRA_ORDER_FIELDS && isBrokerDeskSupported()) {
                orderSpecification.setExtraOrderFields(brokerDeskFields);
            }
            // Trigger time and priority are sent only for time-triggered, real-synthetic types.
            if (getTriggerTime() != null && isTimeTriggered()) {
                orderSpecification.setSyomsTriggerTime(getTriggerTime());
                orderSpecification.setSyomsPriority(getPriority());
            }

            if (getInactive()) {
                orderSpecification.setInactiveType(inactiveType);
            }
            orderSpecification.setGoodTillDate(getGoodTillDateByOrderType(
                    getOrderType()));

            // Every current algo value goes on the spec, whether or not the user touched it.
            if (isAlgo(orderType)) {
                for (AlgoValue value : algoValues.values()) {
                    orderSpecification.addAlgoValue(value);
                }
            }
            return orderSpecification;
        }
    }

    /**
     * Gives the GTD only for types that need a date, so a date left over from another type is not
     * sent.
     */
    private Date getGoodTillDateByOrderType(OrderType orderType) {
        return orderType.getNumDatesReqd() > 0 ? gtdDate : null;
    }

    /**
     * Builds the prism spec from the prism table model's per-leg values, then sets the suspend
     * flag, inactive type and clip size.
     */
    private OrderSpecification createPrismOrderSpecification(int acctIndex,
        BuySell buySell) {
        PrismSpecifics prismSpecifics = getPrismSpecifics();
        PrismOrderSpecification pos =
            new PrismOrderSpecification(buySell, getSelectedTradable(),
                                        getSelectedAccount(acctIndex),
                                        getOrderType(), getPrice(0), getLots(),
                                        getInactive(), getOpenClose(true),
                                        getReference(),
                                        0, prismSpecifics.getHotzoneSize(),
                                        prismSpecifics.getPrismTicketTableModel().
                                        getHotRecalcValues(),
                                        prismSpecifics.getPrismTicketTableModel().
                                        getColdRecalcValues(),
                                        prismSpecifics.getPrismTicketTableModel().
                                        getOffsetTicksValues(),
                                        prismSpecifics.getPrismTicketTableModel().
                                        getVolumeProtectionValues(),
                                        prismSpecifics.isHiddenInColzone());
        pos.setSuspendedWhileHung(prismSpecifics.isSusepededWhileHung());
        pos.setInactiveType(getInactiveType());
        pos.setClipSize(getClipSize());
        return pos;
    }

    /**
     * Checks in this order, taking the first match: id 45 or AA, 44 or BLOCK, 42 or CROSS, 43 or
     * BASIS, then OCO. The other side's account, open/close, reference and strategy leg prices
     * come from the wholesale ticket. Unsupported tradable types, or no match, give null.
     */
    protected OrderSpecification createWholesaleOrOCOOrderSpecification(
        int acctIndex,
        BuySell buySell) {
        Object spec = null;
        Tradable tradable = getSelectedTradable();
        Tradable.Type tradableType = tradable.getType();
        OrderHandler.WholeSaleAndOCO wholeSaleAndOCO = getWholeSaleAndOCO();

        if (orderType.getOrderTypeId() == 45 ||
            wholeSaleAndOCO == OrderHandler.WholeSaleAndOCO.AA) {
            return getLiffeAgainstActualsOrderSpecification(acctIndex,
                buySell);
        } else if (orderType.getOrderTypeId() == 44 ||
                   wholeSaleAndOCO == OrderHandler.WholeSaleAndOCO.BLOCK) {
            if (tradableType == Tradable.Type.FUTURE ||
                tradableType == Tradable.Type.OPTION) {
                spec = new LiffeBlockOrderSpecification(buySell, tradable,
                    getSelectedAccount(acctIndex),
                    getWholesaleTicketModel().getSelectedAccount(acctIndex),
                    getPrice(0),
                    getLots(),
                    getOpenClose(),
                    getWholesaleTicketModel().getOpenClose(),
                    getReference(),
                    getWholesaleTicketModel().getReference());
            } else if (tradableType == Tradable.Type.STRATEGY) {
                spec = new LiffeBlockOrderSpecification(buySell,
                    (Strategy)tradable,
                    getSelectedAccount(acctIndex),
                    getWholesaleTicketModel().getSelectedAccount(acctIndex),
                    getPrice(0),
                    getWholesaleTicketModel().getPrices(),
                    getLots(),
                    getOpenClose(),
                    getWholesaleTicketModel().getOpenClose(),
                    getReference(),
                    getWholesaleTicketModel().getReference());
            }
        } else if (orderType.getOrderTypeId() == 42
                   || wholeSaleAndOCO == OrderHandler.WholeSaleAndOCO.CROSS) {
            if (tradableType == Tradable.Type.FUTURE ||
                    tradableType == Tradable.Type.OPTION) {
                spec = new CrossOrderSpecification(buySell, tradable,
                                                   getSelectedAccount(acctIndex),
                                                   getWholesaleTicketModel().
                                                   getSelectedAccount(acctIndex),
                                                   getPrice(0),
                                                   getLots(),
                                                   getOpenClose(),
                                                   getWholesaleTicketModel().
                                                   getOpenClose(),
                                                   getReference(),
                                                   getWholesaleTicketModel().
                                                   getReference());
            } else if (tradableType == Tradable.Type.STRATEGY) {
                spec = new CrossOrderSpecification(buySell,
                                                   (Strategy) tradable,
                                                   getSelectedAccount(acctIndex),
                                                   getWholesaleTicketModel().
                                                   getSelectedAccount(acctIndex),
                                                   getPrice(0),
                                                   getWholesaleTicketModel().
                                                   getPrices(),
                                                   getLots(),
                                                   getOpenClose(),
                                                    getWholesaleTicketModel().
                                                    getOpenClose(),
                                                    getReference(),
                                                    getWholesaleTicketModel().
                                                    getReference());
            }
            // The FAK choice from the wholesale ticket is applied only when a cross spec was
            // built.
            if (spec != null) {
                (( CrossOrderSpecification ) spec).useFak(getWholesaleTicketModel().
                                                          isUseFAK());
            }

        } else if (orderType.getOrderTypeId() == 43
                   || wholeSaleAndOCO == OrderHandler.WholeSaleAndOCO.BASIS) {
            spec = new LiffeBasisOrderSpecification(buySell, getSelectedTradable(),
                                                    getSelectedAccount(acctIndex),
                                                    LiffeBasisOrderSpecification.
                                                    getBasisOrderType(
                    getSelectedTradable()),
                                                    getPrice(0), getLots(),
                                                    getOpenClose(),
                                                    getReference(),
                                                    getWholesaleTicketModel().
                                                    getIsinCode(),
                                                    getWholesaleTicketModel().
                                                    getCashPrice(),
                                                    getWholesaleTicketModel().
                                                    getMethodology(),
                                                    getWholesaleTicketModel().
                                                    getReferenceNo());
        } else if (orderType.isOCO() || wholeSaleAndOCO ==
                   OrderHandler.WholeSaleAndOCO.OCO) {
            // With split volume, lots are divided between the two sides; otherwise each side gets
            // the full lots.
            int[] subOrdersVolumes = new int[2];
            if (isSplitVolume()) {
                subOrdersVolumes = calcLots4OCOSubOrders(getLots());
            }

            spec = createOrderSpecification(buySell,
                                            tradable,
                                            getSelectedAccount(acctIndex),
                                            getOrderType().getOrderTypeId(),
                                            getPrice(0),
                                            getPrice(1),
                                            isSplitVolume() ? subOrdersVolumes[0] : // primary order
                                            getLots(),
                                            getInactive(),
                                            getOpenClose(),
                                            gtdDate,
                                            getReference());
            ((OrderSpecification) spec).setSplitVolume(isSplitVolume());
            // The opposite side is built from the wholesale ticket's tradable, type, prices and
            // GTD only when the inherited isOrderTypeOCO agrees.
            if (isOrderTypeOCO()) {
                WholesaleTicketModel wTicketModel =
                        getWholesaleTicketModel();
                OrderSpecification ocoOppOrderSpecification =
                        createOrderSpecification(buySell,
                                                 wTicketModel.getSelectedTradable(),
                                                 wTicketModel.
                                                 getSelectedAccount(acctIndex),
                                                 wTicketModel.getOrderType().
                                                 getOrderTypeId(),
                                                 wTicketModel.getPrice(0),
                                                 wTicketModel.getPrice(1),
                                                 isSplitVolume() ?
                                                 subOrdersVolumes[1] : //secondary order
                                                 getLots(),
                                                 getInactive(),
                                                 wTicketModel.getOpenClose(),
                                                 wTicketModel.getGoodTillDate(),
                                                 wTicketModel.getReference());
                // Without split volume, the opposite side is held.
                if (!isSplitVolume()) {
                    ocoOppOrderSpecification.setHeld(true);
                }
                ((OrderSpecification) spec).setOcoOppOrderSpecification(
                    ocoOppOrderSpecification);
            }
        }
        return (OrderSpecification) spec;
    }

    /**
     * Splits the lots for the two OCO sides and gives the odd lot to the primary: 7 gives 4 and 3,
     * 8 gives 4 and 4.
     */
    private int[] calcLots4OCOSubOrders(int lotsVolume) {
        int[] subOrdersVolumes = new int[2];

        if ((lotsVolume % 2) == 0) {
            subOrdersVolumes[0] = lotsVolume / 2;
            subOrdersVolumes[1] = lotsVolume / 2;
        } else {
            subOrdersVolumes[0] = (lotsVolume / 2) + 1;
            subOrdersVolumes[1] = lotsVolume / 2;
        }

        return subOrdersVolumes;
    }

    /**
     * Against-actuals spec; the bid and offer users come from the wholesale ticket.
     */
    protected OrderSpecification getLiffeAgainstActualsOrderSpecification(int
        acctIndex,
        BuySell buySell) {
        OrderSpecification orderSpec = null;
        Tradable tradable = getSelectedTradable();
        orderSpec =
                new LiffeAgainstActualsOrderSpecification(buySell, tradable,
                                                          getSelectedAccount(
                                                              acctIndex),
                                                          getPrice(0),
                                                          getLots(),
                                                          getOpenClose(),
                                                          getReference(),
                                                          getWholesaleTicketModel().
                                                          getBidUser(),
                                                          getWholesaleTicketModel().
                                                          getOfferUser());
        return orderSpec;
    }

    /**
     * For type 42 with RFQ chosen on the wholesale ticket, an RFQ is sent and the returned map is
     * empty. Otherwise one order is placed per selected account, keyed by account index. Errors
     * are reported through ERROR_MESSAGE, not thrown.
     */
    public Map<Integer, Order> buy(Component comp) {
        Map<Integer, Order> orderMap = new HashMap<Integer, Order>();
        if (orderType.getOrderTypeId() == 42 && 
            getWholesaleTicketModel().isRFQ()) {
            handleRfq();
        } else {
            try {
                buyOrSellOrders(comp, orderMap, boughtTradeActionEvent,
                                BuySell.BUY);
            } catch (OrderException e) {
                error(e);
            }
        }
        return orderMap;
    }

    /**
     * Places one order per non-null account in the handler's account map and keys each result by
     * the same index. Declined or failed placements are left out of the map.
     */
    private void buyOrSellOrders(Component comp,
                                 Map<Integer, Order> orderMap,
                                 TradeActionEvent buyOrSellActionEvent,
                                 BuySell buySell) throws OrderException {
        // Automatic lots are switched off while the accounts are processed and restored
        // afterwards.
        boolean autoLots = getAutoLots();
        this.setAutoLots(false);
        Map<Integer, TraderAccount> traderAcctMap = getTraderAcctMap();
        int notNullCount = countNotNullAccounts(traderAcctMap);
        int count = 0;
        for (Iterator<Integer> iteratorKey = traderAcctMap.keySet().iterator();
             iteratorKey.hasNext(); ) {
            Integer key = iteratorKey.next();
            if (traderAcctMap.get(key) != null) {
                // Only the last non-null account updates the reference. With accounts {0: A, 1:
                // null, 2: B}, account 0 gets false and account 2 gets true.
                this.setUpdateReference(++count == notNullCount);
                OrderSpecification spec = createOrderSpecification(key, buySell);
                if (spec != null) {
                    spec.setBigReference(getBigReference());
                    Order order = newOrder(spec, needConfirm(), comp);
                    if (order != null) {
                        orderMap.put(key, order);
                    }
                }
            }
        }

        this.setAutoLots(autoLots);

        // isOrderPlaced reflects only this call; afterTrade reads it.
        isOrderPlaced = orderMap.size() > 0;
        if (isOrderPlaced) {
            fireTradeActionEvent(buyOrSellActionEvent);
            resetAfterTrade();
        }
    }

    private int countNotNullAccounts(Map<Integer, TraderAccount> traderAcctMap) {
        int count = 0;
        for (Iterator<Integer> iteratorKey = traderAcctMap.keySet().iterator();
             iteratorKey.hasNext(); ) {
            if (traderAcctMap.get(iteratorKey.next()) != null) {
                count++;
            }
        }
        return count;
    }
    /**
     * CME tradables use the CME cross RFQ, others the plain RFQ. Failures are logged only, and
     * then RFQ_REQUEST does not fire.
     */
    private void handleRfq() {
        try {
            Tradable tradable = getSelectedTradable();
            if (tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
                rfqCMECross();
            } else {
                rfq();
            }
            firePropertyChange(RFQ_REQUEST, null, null);
        } catch (OrderException oe) {
            logger.error("Error sending rfq. " + getSelectedTradable() + " lots = " + getLots(), oe);
        }
    }

    private void resetAfterTrade() {
        setBrokerDeskFields();
    }

    /**
     * Queues the current ticket as a part at pos with the parent's side. It then clears lots and
     * recomputes limits, so the next part cannot go past what is left. Always returns true.
     */
    public boolean addNewBrokerInterventionOrderSpec(int pos) {
        // the spec is put into the list and the next one is opened up for user input
        this.brokerInterventionOrderSpecs.add(pos,
                                              createOrderSpecification(brokerInterventionOrder.
                getBuySell()));
        setLots(0);
        setBrokerInterventionLimits();

        return true;
    }

    /**
     * Fires MAX_LOTS only on a change; setLots clamps to this value.
     */
    private void setMaxLots(int mx) {
        if (maxLots !=  mx) {
            int old = maxLots;
            maxLots = mx;
            firePropertyChange(MAX_LOTS, old, maxLots);
        }
    }
    /**
     * Queues the current ticket as the last part, sends every queued part for the shown order in
     * one placePart call, then clears the queue. On failure the just-added part is removed, so the
     * queue is as it was before.
     */
    public boolean submitBrokerInterventionSpecs(int currentPos) {
        try {
            OrderSpecification specification = createOrderSpecification(
                brokerInterventionOrder.getBuySell());
            this.brokerInterventionOrderSpecs.add(currentPos, specification);
            BrokerInterventionManager mgr =
                    SessionContext.getSessionContext().getSession().
                    getBrokerInterventionManager();
            List<OrderSpecification> specList =
                    new LinkedList<OrderSpecification>();
            for (int i = 0; i < brokerInterventionOrderSpecs.getSize(); i++) {
                specList.add((OrderSpecification)brokerInterventionOrderSpecs.getElementAt(i));
            }
            mgr.placePart(order, specList);
            this.brokerInterventionOrderSpecs.clear();

            // Recomputes the limits now that the placed parts count as sub-orders instead of
            // queued specs.
            setBrokerIntervetionOrder(brokerInterventionOrder);
            fireTradeActionEvent(brokerIntervened);
            return true;
        } catch (OrderException e) {
            this.brokerInterventionOrderSpecs.remove(currentPos);
            error(e);
        }
        return false;
    }

    /**
     * YES always confirms, NO never does, and the remaining mode confirms only in embedded
     * tickets. Amend mode reads the amend setting; other modes read the trade setting.
     */
    private boolean needConfirm() {
        TicketTool.ConfirmationMode mode;
        if (ticketMode == OrderHandler.TicketMode.AMEND) {
            mode = 
                StaticTicketModel.getInstance().getAmendConfirmationMode();
        } else {
            mode = 
                StaticTicketModel.getInstance().getTradeConfirmationMode();
        }

        return (mode == TicketTool.ConfirmationMode.CONFIRM_TRADES_YES ||
                mode != TicketTool.ConfirmationMode.CONFIRM_TRADES_NO &&
                getTicketContext() == TicketContextMode.EMBEDDED);
    }

    /**
     * Same flow as buy, with the sell side and the sold event.
     */
    public Map<Integer, Order> sell(Component comp) {
        Map<Integer, Order> orderMap = new HashMap<Integer, Order>();
        if (orderType.getOrderTypeId() == 42 && 
            getWholesaleTicketModel().isRFQ()) {
            handleRfq();
        } else {
            try {
                buyOrSellOrders(comp, orderMap, soldTradeActionEvent,
                                BuySell.SELL);
            } catch (OrderException e) {
                error(e);
            }
        }
        return orderMap;
    }

    /**
     * Builds an amendment holding only what changed: lots -1, price1 or price2 null, account null
     * and open/close -1 mean unchanged. The reference falls back to the order's when the ticket
     * has none. Returns null with no order.
     */
    private OrderAmendment createOrderAmendment() {
        OrderAmendment amendment = null;
        if (order != null) {
            // An OCO order amended in OCO mode sends full values for both sides, the second from
            // the wholesale ticket.
            if (order.getOrderType().isOCO() &&
                getWholeSaleAndOCO() == OrderHandler.WholeSaleAndOCO.OCO) {
                OrderAmendment order2amendment = null;
                amendment = new OrderAmendment(getSelectedAccount(),
                                               getPrice(0), null,
                                               getLots(),
                                               openClose, null, getReference());
                order2amendment =
                        new OrderAmendment(getWholesaleTicketModel().getSelectedAccount(),
                                           getWholesaleTicketModel().getPrice(0),
                                           getWholesaleTicketModel().getPrice(1),
                                           getLots(),
                                           openClose, null,
                                           getWholesaleTicketModel().
                                           getReference());
                amendment.setOcoOrder2Amendment(order2amendment);
            } else {
                OrderInfo oi = order.getOrderInfo();
                int lots = -1;
                if (this.getLots() != oi.getLots()) {
                    lots = this.getLots();
                }

                Price price1 = null;

                // A price counts as changed only when both sides are non-null and differ, so
                // clearing a price is not sent.
                if (getPrice(0) != null && oi.getPrice() != null &&
                    !oi.getPrice().equals(getPrice(0))) {
                    price1 = getPrice(0);
                }

                Price price2 = null;
                if (getPrice(1) != null && oi.getPrice2() != null &&
                    !oi.getPrice2().equals(getPrice(1))) {
                    price2 = getPrice(1);
                }
                String reference = oi.getReference();
                if (getReference() != null &&
                    !getReference().equals(reference)) {
                    reference = getReference();
                }

                TraderAccount acct = getSelectedAccount();
                if (acct == oi.getTraderAccount()) {
                    acct = null;
                }

                int openClose = getOpenClose(true);
                if (openClose == oi.getOpenClose()) {
                    openClose = -1;
                }
                // Ticket types 2 and 4 with a fixed clip whose size changed use the clip-size
                // form. Ticket type 5 uses the hidden-volume form. Everything else uses the
                // two-price form.
                boolean isIceberg = (orderType.getTicketTypeId() == 2
                                     || orderType.getTicketTypeId() == 4);
                if (isIceberg &&
                    this.icebergType == OrderHandler.IcebergType.FIXED &&
                    this.getClipSize() != order.getOrderInfo().
                    getIcebergAttributes().getFixedClipSize()) {
                    amendment =
                            new OrderAmendment(acct, price1, lots,
                                               this.getClipSize(), reference);
                } else if (orderType.getTicketTypeId() == 5) {
                    amendment = new OrderAmendment(acct, price1, lots,
                                               getLots(),
                                               getHiddenVolume(),
                                               openClose,
                                               reference);

                } else {
                    amendment =
                            new OrderAmendment(acct, price1, price2, lots,
                                               openClose,
                                               null, reference);
                }
                // The trigger time is sent only when both the ticket and the order have one;
                // otherwise null is set.
                Date triggerTime = null;
                if (getTriggerTime() != null && oi.getSyomsTriggerTime() != null) {
                    triggerTime = getTriggerTime();
                }
                if (checkBrokerDeskChanged(oi)) {
                    amendment.setExtraOrderFields(this.brokerDeskFields);
                }
                amendment.setSyomsTriggerTime(triggerTime);
                amendment.setSyomsPriority(this.getPriority());
                amendment.setOrderType(this.getOrderType());
                amendment.setGoodTillDate(getGoodTillDate());
                // An algo value is sent only when no order value has the same tag and an equal
                // value.
                if (orderType.isAlgo()) {
                    for (AlgoValue aValue : algoValues.values()) {
                        List<AlgoValue> orderValues = order.getOrderInfo().
                            getAlgoValues();
                        boolean changed = true;
                        for (AlgoValue orderAlgoValue : orderValues) {
                            if (aValue.getTag().equals(orderAlgoValue.getTag()) &&
                                aValue.getValue().equals(orderAlgoValue.getValue())) {
                                changed = false;
                            }
                        }
                        if (changed) {
                            amendment.addAlgoValue(aValue);
                        }
                    }
                }
            }
        }
        return amendment;
    }

    /**
     * Confirmation follows the amend setting: YES always, NO never, and embedded-only when this
     * ticket is embedded. A missing amendment becomes an OrderException, reported like any other
     * amend error.
     */
    public boolean amend(Component comp) {
        boolean amendPerformed = false;
        try {
            OrderAmendment amendment = createOrderAmendment();
            if (amendment == null) {
                throw new OrderException("Not enough information to amend order");
            }

            amendment.setBigReference(getBigReference());
            boolean conf = true;
            switch (
            StaticTicketModel.getInstance().getAmendConfirmationMode()) {
                case CONFIRM_TRADES_EMBEDDED_ONLY:
                    conf = ticketContext == TicketContextMode.EMBEDDED;
                    break;
                case CONFIRM_TRADES_NO:
                    conf = false;
                    break;
                case CONFIRM_TRADES_YES:
                    conf = true;
                    break;
            }
            amendPerformed = amendOrder(order, amendment, comp, conf);
            if (amendPerformed) {
                fireTradeActionEvent(amendedTradeEvent);
            }
        } catch (OrderException e) {
            error(e);
        }
        return amendPerformed;
    }
    
    /**
     * True only for a selected tradable whose exchange behaves as CTP.
     */
    public boolean isCTP() {
        Tradable tradable = getSelectedTradable();
        if (tradable != null &&
            tradable.getExchange().getExchangeBehaviour() ==
            Exchange.ExchangeBehaviour.CTP) {
            return true;
        }
        return false;
    }

    public int getOpenClose() {
        return getOpenClose(false);
    }

    /**
     * Encodes the hedge choice into the code for CTP tradables. Raw 0 gives 3 or 4 and raw 1 gives
     * 5 or 6, for SPECULATIVE or HEDGE; raw 1 with HEDGE gives 6. Other tradables, NONE, or other
     * raw values return the raw code.
     */
    public int getOpenClose(boolean checkSpecHedge) {
        if (checkSpecHedge) {
            if (openClose == 0) {
                if (isCTP()) {
                    if (speculativeHedgeType == SpeculativeHedgeType.SPECULATIVE) {
                        return 3;
                    } else if (speculativeHedgeType == SpeculativeHedgeType.HEDGE) {
                        return 4;
                    }
                }
            } else if (openClose == 1) {
                if (isCTP()) {
                    if (speculativeHedgeType == SpeculativeHedgeType.SPECULATIVE) {
                        return 5;
                    } else if (speculativeHedgeType == SpeculativeHedgeType.HEDGE) {
                        return 6;
                    }
                }
            }
        }
        return openClose;
    }

    /**
     * The old value is the raw code, so a change fires OPEN_CLOSE_CHANGED with the raw codes only.
     */
    public void setOpenClose(int openClose) {
        int oldOpenClose = getOpenClose();
        this.openClose = openClose;
        if (this.openClose != oldOpenClose) {
            firePropertyChange("OPEN_CLOSE_CHANGED", oldOpenClose, this.openClose);
        }
        if (ticketMode == OrderHandler.TicketMode.AMEND) {
            setAmended(checkIfAmended());
        }
    }

    /**
     * Logs the failure and passes its localized message to listeners, who tell the user.
     */
    private void error(OrderException e) {
        logger.error(e);
        firePropertyChange(ERROR_MESSAGE, null, e.getLocalizedMessage());
    }

    public void setIcebergType(OrderHandler.IcebergType type) {
        if (type != getIcebergType()) {
            OrderHandler.IcebergType old = getIcebergType();
            this.icebergType = type;
            firePropertyChange("icebergType", old, icebergType);
        }
    }

    /**
     * Collects parameters from every behaviour in list order and updates each one from this model
     * first. Null until an order type has built behaviours.
     */
    public List<OrderParameter> getParameters() {
        if (orderTypeBehaviours == null) {
            return null;
        } else {
            List<OrderParameter> parameters = new ArrayList<OrderParameter>();
            for (OrderTypeBehaviour orderTypeBehaviour : orderTypeBehaviours) {
                List<OrderParameter> p = orderTypeBehaviour.getParameters(this);
                for (OrderParameter param : p) {
                    param.update(this);
                    parameters.add(param);
                }
            }
            return parameters;
        }
    }

    /**
     * Returns the first parameter named VOLUME, or null; the full list is rebuilt on each call.
     */
    public OrderParameter getVolumeParameter() {
        List<OrderParameter> parameters = getParameters();
        if (parameters != null) {
            for (OrderParameter param : parameters) {
                if (param.getName().equals(TicketUtil.VOLUME)) {
                    return param;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first price-spinner parameter, or null.
     */
    public OrderParameter getPriceParameter() {
        List<OrderParameter> parameters = getParameters();
        if (parameters != null) {
            for (OrderParameter param : parameters) {
                if (param.getType() == ParamType.PRICE_SPINNER) {
                    return param;
                }
            }
        }
        return null;
    }

    /**
     * Builds the second ticket on first use from a new handler copied from this one. It is
     * registered as a listener on this model, so it hears this ticket's property changes, and it
     * gets the current mode and tradable. Later calls return the same instance.
     */
    public WholesaleTicketModel getWholesaleTicketModel()  {
        if (wholesaleTicketModel == null) {
            OrderHandler orderHandler = tool.createOrderHandler();
            orderHandler.copy(this);
            TradingContext context = new TradingContext(orderHandler,
                getSelectedTradable(), tool.isFloating());
            wholesaleTicketModel =
                new WholesaleTicketModel(context, tool);
            addPropertyChangeListener(wholesaleTicketModel);
            wholesaleTicketModel.setTicketMode(getTicketMode());
            if (getSelectedTradable() != null) {
                wholesaleTicketModel.setSelectedTradable(
                    getSelectedTradable());
            }
        }
        return wholesaleTicketModel;
    }

    /**
     * A null argument disposes the current wholesale ticket; a non-null replacement leaves the old
     * one undisposed.
     */
    public void setWholeSaleTicketModel(WholesaleTicketModel model) {
        if (model == null && wholesaleTicketModel != null) {
            wholesaleTicketModel.dispose();
        }
        wholesaleTicketModel = model;
    }

    /**
     * True only for time-triggered order types that are also real synthetic.
     */
    private boolean isTimeTriggered() {
        return (orderType != null && orderType.isTimeTriggered() &&
                orderType.isRealSynthetic());
    }
    /**
     * Restores afterActionMode, resets the prism hot zone to the strategy's own size, and resets
     * the mouse position.
     */
    public void resetCurrentAction() {
        if (afterActionMode != null) {
            setTicketMode(afterActionMode);
        }
        Tradable tradable = getSelectedTradable();
        if (tradable != null && tradable instanceof PrismStrategy) {
            PrismSpecifics specifics = getPrismSpecifics();
            specifics.setHotzoneSize(
                ((PrismStrategy)tradable).getHotZoneSize());
        }
        GuiUtils.resetMousePosition();

    }

    public void setAfterActionMode(OrderHandler.TicketMode afterActionMode) {
        this.afterActionMode = afterActionMode;
    }

    /**
     * While the ticket stays open, it remembers the current mode as the mode to return to after
     * each action.
     */
    public void setCloseAfterAction(boolean close) {
        if (close != closeAfterAction) {
            closeAfterAction = close;
            firePropertyChange(CLOSE_AFTER_TRADE_EVENT, !closeAfterAction, closeAfterAction);
        }
        if (!closeAfterAction) {
            afterActionMode = getTicketMode();
        }
    }

    public boolean getCloseAfterAction() {
        return closeAfterAction;
    }

    /**
     * Shared marker for "no fields". Spec building compares against it by reference, so it must
     * stay empty.
     */
    private static final List<ExtraOrderField> EMPTY_EXTRA_ORDER_FIELDS = new ArrayList<ExtraOrderField>();

    ////////////////// Broker Desk
    /**
     * used to store the fields that are specific for order taker.
     */
    private List<ExtraOrderField> brokerDeskFields = EMPTY_EXTRA_ORDER_FIELDS;

    public List<ExtraOrderField> getExtraOrderFields() {
        return brokerDeskFields;
    }

    /**
     * Replaces the named field, at the same position, with getFieldFor(value) and returns true.
     * Returns false when no field has that name or the value is unchanged, with null equal to
     * null.
     */
    public boolean updateExtraOrderField(String name, String value) {
        for (int i = 0; i < this.brokerDeskFields.size(); i++) {
            ExtraOrderField nextField = this.brokerDeskFields.get(i);
            if (nextField.getName().equals(name)) {
                String currVal = nextField.getValue();
                if (currVal == value || currVal == null && value == null ||
                    currVal != null && currVal.equals(value)) {
                    return false;
                }

                this.brokerDeskFields.remove(i);
                this.brokerDeskFields.add(i, nextField.getFieldFor(value));
                if (ticketMode == OrderHandler.TicketMode.AMEND) {
                    setAmended(checkIfAmended());
                }

                return true;
            }
        }
        return false;
    }

    /**
     * The shown order's fields win over the exchange's defaults; with neither, the shared empty
     * list is used. EXTRA_ORDER_FIELDS fires every time.
     */
    private void setBrokerDeskFields() {
        if (order != null) {
            brokerDeskFields = order.getOrderInfo().getExtraOrderFields();
        } else if (getSelectedTradable() != null) {
            brokerDeskFields = getSelectedTradable().getExchange().
                               getExtraOrderFields();
        } else {
            brokerDeskFields = EMPTY_EXTRA_ORDER_FIELDS;
        }
        firePropertyChange(EXTRA_ORDER_FIELDS, null, null);
    }

    /**
     * Wholesale types never use broker desk; other types need session feature 21.
     */
    public boolean isBrokerDeskSupported() {
        if (orderType != null && orderType.isWholeSale()) {
            return false;
        }
        return SessionContext.getSessionContext().getSession().isFeatureSupported(21);
    }

    /**
     * Equal dates, including null and null, return early. The amended flag is updated before the
     * gtd event fires.
     */
    public void setGoodTillDate(Date d) {
        if ((d == null && gtdDate == null) || (d != null &&
                                               d.equals(gtdDate))) {
            return;
        }

        Date old = this.gtdDate;
        this.gtdDate = d;
        setAmended(checkIfAmended());
        firePropertyChange("gtd", old, gtdDate);
    }

    public Date getGoodTillDate() {
        return gtdDate;
    }

    public PrismSpecifics getPrismSpecifics() {
        return prismSpecifics;
    }

    public ProtectionAttributes getProtectionAttributes() {
        return protectionAttributes;
    }

    /**
     * Requires session feature 0, at least one behaviour, no pending cross notification, and every
     * behaviour's isValidBuy to agree.
     */
    public boolean canBuy() {
        if (!SessionContext.getSessionContext().getSession().
            isFeatureSupported(0)) {
            return false;
        }
        if (orderTypeBehaviours == null || orderTypeBehaviours.size() == 0) {
            return false;
        } else {
            if (isWaitingForCrossNotification) {
                return false;
            }
            for (OrderTypeBehaviour orderTypeBehaviour : orderTypeBehaviours) {
                if (!orderTypeBehaviour.isValidBuy(this)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same rules as canBuy, using isValidSell.
     */
    public boolean canSell() {
        if (!SessionContext.getSessionContext().getSession().
            isFeatureSupported(0)) {
            return false;
        }

        if (orderTypeBehaviours == null || orderTypeBehaviours.size() == 0) {
            return false;
        } else {
            if (isWaitingForCrossNotification) {
                return false;
            }
            for (OrderTypeBehaviour orderTypeBehaviour : orderTypeBehaviours) {
                if (!orderTypeBehaviour.isValidSell(this)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * can amend if it has changes that it different to the order, and except 
     * if it is a broker intervention order, the bought/sold signs indicates are filled out.
     */
    public boolean canAmend() {
        // Needs a change, positive lots, a shown order, and either the matching canBuy/canSell or
        // an intervention parent; FIX algo orders never qualify.
        return isAmended() && getLots() > 0 && order != null && 
        ((order.getBuySell() == BuySell.BUY && canBuy() || 
          order.getBuySell() == BuySell.SELL && canSell()) ||
          isBrokerIntervention(order.getParentOrder())) &&
        !isFixAlgo(order);
    }

    public boolean isAmended() {
        return amended;
    }

    /**
     * OCO specs go to the two-spec base method, id 42 goes to newCrossTrade, ids 43 to 45 go with
     * their opposing spec to the two-spec method, and the rest go to the single-spec method.
     */
    public Order newOrder(OrderSpecification orderSpec,
                          boolean confirm, Component comp) throws OrderException {
        if (orderSpec.getOcoOppOrderSpecification() != null) {
            // base method handles this
            OrderSpecification order2Spec = orderSpec.
                                            getOcoOppOrderSpecification();
            return super.newOrder(orderSpec, order2Spec, confirm, comp);
        } else if (orderSpec.getOrderType().getOrderTypeId() == 42) {
            return newCrossTrade((CrossOrderSpecification) orderSpec, confirm, comp);
        } else if ((orderSpec.getOrderType().getOrderTypeId() == 45 ||
                   orderSpec.getOrderType().getOrderTypeId() == 44 ||
                   orderSpec.getOrderType().getOrderTypeId() == 43)) {
            OrderSpecification orderSpec2 = orderSpec.
                                            getOpposingOrderSpecification();
            return super.newOrder(orderSpec, orderSpec2, confirm, comp);
        } else {
            return super.newOrder(orderSpec, confirm, comp);
        }
    }

    /**
     * Confirms both sides first, then checks the price against the market before placing the spec
     * straight through the session's order manager. Returns null when declined, cancelled or
     * deferred.
     */
    private Order newCrossTrade(CrossOrderSpecification orderSpec,
                                boolean confirm, Component comp) throws
            OrderException {
        OrderManager orderManager = SessionContext.getSessionContext().
                                    getSession().getOrderManager();

        OrderSpecification orderSpec2 = orderSpec.getOpposingOrderSpecification();
        if (!OrderConfirmation.confirmNewOrder(orderSpec, orderSpec2, comp, confirm)) {
            return null; // user has declined
        }
        // Each pass rechecks the live market. RETRY loops, OK places despite the check, NOTIFY
        // sets up a listener and returns null, and any other answer returns null.
        while (!checkCross(orderSpec.getPrice())) {
            Frame owner = null;
            // The dialog's owner is the active window's top-level Frame, or null when there is
            // none.
            ManagedWindow win = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            if (win != null) {
                Component top = GuiUtils.getTopLevelComponent((Component)win);
                if (top instanceof Frame) {
                    owner = (Frame) top;
                }
            }
            int result = CrossCheckDialog.showCrossDialog(owner, this);
            if (result == CrossCheckDialog.OK) {
                break;
            } else if (result == CrossCheckDialog.NOTIFY) {
                // Any earlier listener stops before a new one starts, so only one price is
                // watched.
                if (crossPriceListener != null) {
                    crossPriceListener.dispose();
                }
                this.firePropertyChange(CROSS_NOTIFY_STATE_PROPERTY, false, true);
                isWaitingForCrossNotification = true;
                crossPriceListener = new CrossPriceListener(orderSpec.getTradable(),
                    orderSpec.getPrice());
                return null;
            } else if (result != CrossCheckDialog.RETRY) {
                return null;
            }
        }

        // Starts the inherited queue timer with the configured cancellation timeout.
        Order order = orderManager.placeOrder(orderSpec);
        setOrderQueuedTimer(order,
                            GUISettings.getTradingSettings().
                            getOrderCancellationTimeout());
        return order;
    }

    /**
     * Market price that last blocked checkCross; the dialog reads it through getCheckCrossPrice.
     */
    private Price crossCheckPrice;

    /**
     * Current listener for a deferred cross, if any; resetCrossNotification stops it.
     */
    private CrossPriceListener crossPriceListener;

    /**
     * Watches the tradable's price events for the price held when NOTIFY was chosen. Once
     * checkCross passes, it clears the wait, fires CROSS_READY, posts an alert and unregisters.
     */
    private class CrossPriceListener implements PriceListener {
        private final Tradable tradable;
        private final Price price;

        public CrossPriceListener(Tradable tradable, Price price) {
            this.tradable = tradable;
            this.price = price;
            tradable.addPriceListener(this);
        }

        public void priceChange(PriceEvent evt) {
            if (checkCross(price)) {
                // The alert shows the ticket's current tradable name, lots and price 0 in the
                // configured display format.
                String notificationMessage =
                        MessageFormat.format(bundle.
                        getString(
                                "CrossNotificationMessage"),
                                                       new Object[] {getSelectedTradable().
                                                       getFullDisplayName(),
                                                       new Integer(getLots()),
                                                       getPrice(0).
                                                       getStringValue(
                        GUISettings.getDisplaySettings().
                        getFractionalPricesRequired(),
                        GUISettings.getDisplaySettings().
                        getLCDFractionalPricesRequired())});
                TradeTicketModel.this.firePropertyChange(
                    CROSS_READY_PROPERTY,
                    false, true); // notify user
                isWaitingForCrossNotification = false;
                MessagePoster.alert(notificationMessage,
                                    ProMarkMessageSubTypes.USER_INPUT,
                                    3);
                dispose();
            }
        }

        public void dispose() {
            tradable.removePriceListener(this);
        }
    }

    /**
     * True when the price may go in: with no tradable, or when no best price blocks it. In a
     * one-tick market it must equal the best bid or offer. Otherwise a bid with volume at or above
     * the price, or an offer with volume at or below it, fails and is stored. Example: bid 100
     * with volume and price 100 fails.
     */
    private boolean checkCross(Price price) {
        Tradable tradable = getSelectedTradable();
        if (tradable != null) {
            // best price
            Price bidPrice = tradable.getPrice(0, true);
            Price offerPrice = tradable.getPrice(1, true);
            if (bidPrice != null && offerPrice != null &&
                isOneTickMarket(tradable)) {
                // one tick market
                return bidPrice.equals(price) || offerPrice.equals(price);
            } else if (bidPrice != null && bidPrice.getVolume() > 0 &&
                       bidPrice.getPrice() >= price.getPrice()) {
                crossCheckPrice = bidPrice.getClone();
                if (logger.isDebugEnabled()) {
                    logger.debug("Better bid in market @ " + crossCheckPrice.getStringValue());
                }
                return false;
            } else if (offerPrice != null && offerPrice.getVolume() > 0 &&
                       offerPrice.getPrice() <= price.getPrice()) {
                crossCheckPrice = offerPrice.getClone();
                if (logger.isDebugEnabled()) {
                    logger.debug("Better offer in market @ " + crossCheckPrice.getStringValue());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates the current best bid / best offer price are one tick apart.
     */
    private boolean isOneTickMarket(Tradable t) {
        // True when best bid plus one tick equals best offer.
        Price bid = t.getPrice(0, true);
        Price offer = t.getPrice(1, true);
        return bid != null && offer != null && bid.addTicks(
            1).equals(offer);
    }

    public Price getCheckCrossPrice() {
        return crossCheckPrice;
    }

    /**
     * actual order
     */
    private Order order;
    
    /**
     * Fires HAS_AMENDMENTS on every call; the view enables amend from it.
     */
    protected void setAmended(boolean newAmended) {
        boolean old = amended;
        amended = newAmended;
        firePropertyChange(HAS_AMENDMENTS, old, amended);
    }

    /**
     * Starts as SPECULATIVE; getOpenClose(true) encodes it for CTP tradables.
     */
    private SpeculativeHedgeType speculativeHedgeType =
            SpeculativeHedgeType.SPECULATIVE;
    /**
     * Open/close position.
     */
    private int openClose = 0;
    /**
     * Registers the spinner's text field under its tab order, where -1 means none. put returns the
     * previous entry, so the event fires only when a different component took the slot.
     */
    public void setFocussableSpinner(SpinnerWithBigButtons spinner) {
        if (spinner instanceof AmendableComponent) {
            int tabOrder = ((AmendableComponent)spinner).getTabOrder();
            if (tabOrder != -1 && spinner.getTextComponent() !=
                focusTraversableComponents.
                put(tabOrder, spinner.getTextComponent())) {
                firePropertyChange(FOCUSSABLE_COMPONENT_CHANGE, null, null);
            }
        }
    }

    /**
     * Takes the tab order from the nearest AmendableComponent ancestor; components without one are
     * ignored.
     */
    public void setAccountForFocus(JComponent c) {
        AmendableComponent ac = getAmendableComponent(c);
        if (ac != null) {
            int tabOrder = ac.getTabOrder();
            if (tabOrder != -1 && c != focusTraversableComponents.
                put((tabOrder), c)) {
                firePropertyChange(FOCUSSABLE_COMPONENT_CHANGE, null, null);
            }
        }
    }

    public void clearFocusComponents() {
        focusTraversableComponents.clear();
    }

    /**
     * Focusable fields by tab order; entry 1 is the initial focus.
     */
    private final Map<Integer, JComponent> focusTraversableComponents = new HashMap<Integer,
            JComponent>();

    public JComponent getFocusComponent() {
        return focusTraversableComponents.get(1);
    }

    public Map<Integer, JComponent> getFocusComponents() {
        return this.focusTraversableComponents;
    }

    ////////////////////////////////////////////////////////////////////
    /// Acitive Order
    ///////////////////////////////////////////////////////////////////
    /**
     * if the inactive field should be checkable.
     */
    private boolean inactiveEnabled;
    /**
     * Checkbox state; getInactive ANDs it with inactiveEnabled.
     */
    private boolean inactive;
    /**
     * When set, OCO lots are split between the sides instead of each side getting the full lots
     * with the opposite side held.
     */
    private boolean splitVolume;

    /**
     * how to send inactive orders, inactive locall / or remotely.
     */
    private InactiveType inactiveType = InactiveType.LOCAL_INACTIVE;
    /**
     * Asks listeners to re-evaluate enablement; the old value false and new value true always
     * differ.
     */
    public void checkEnabled() {
        firePropertyChange("CHECK_ENABLED", false, true);
    }

    /**
     * if to close the ticket after trading.
     */
    private boolean closeAfterAction = true;
    /**
     * what the ticket turns back to after trade. Usually its amend / buy sell depending on the state
     * when trade is done.
     */
    private OrderHandler.TicketMode afterActionMode;
    /**
     * ticket context determines how buy and sell are conducted.
     */
    private TicketContextMode ticketContext = TicketContextMode.FREE_STANDING;
    /**
     * ticket mode, indicating if it is in amend, broker intervene or buy / sell mode.
     */
    private OrderHandler.TicketMode ticketMode = OrderHandler.TicketMode.BUY_OR_SELL;

    /**
     * change type for protect orders
     */
    private OrderHandler.ProtectOrderTickType protectOrderTickType =
            OrderHandler.ProtectOrderTickType.POTT_TICK;

    /**
     * Parent order being split by broker intervention; null outside that mode.
     */
    private Order brokerInterventionOrder;
    /**
     * set at various points for specifying the max clips for broker intervention.
     */
    private int maxLots = Integer.MAX_VALUE;
    /**
     * Bounds that setPrice applies to slot 0 of single-price types; null means unbounded.
     */
    private Price maxPrice = null, minPrice = null;
    
    /**
     * For a child of an intervention parent, the cap is the parent's remainder plus this child's
     * working lots, because the remainder already counts them. Example: parent 100, subs using 70
     * of which this child works 20, gives 30 + 20 = 50.
     */
    public int getMaxLots() {
        if (order != null && isBrokerIntervention(order.getParentOrder())) {
            return (this.getRemainingBrokerInterventionVolume(
                order.getParentOrder()) + order.getOrderInfo().getWorkingLots());
        } else {
            return maxLots;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // TEMPLATES
    /////////////////////////////////////////////////////////////////////////////
    public void createTemplateTool(TicketTemplate t, boolean inToolbar, boolean inMenu,
            KeyStroke keyStroke) {
        // Creates a tool for the template and adds it to the shared toolbar model.
        TemplateTicketTool tool = new TemplateTicketTool(t, inToolbar, inMenu, keyStroke);
        ToolBarModel.getInstance().addElement(tool);
    }

    /**
     * Keeps exactly one order registered for orderInfo changes. Each change calls setOrder with
     * the same order, so ticket fields are reloaded from the order's new values.
     */
    private class OrderListener implements PropertyChangeListener {
        private Order order;
        public void register(Order order) {
            if (this.order !=  order) {
                deregister();
                this.order = order;
                if (order != null) {
                    order.addPropertyChangeListener("orderInfo", this);
                }
            }
        }
        public void deregister() {
            if (order != null) {
                order.removePropertyChangeListener("orderInfo", this);
                order = null;
            }
        }
        public void propertyChange(PropertyChangeEvent evt) {
            setOrder(order);   
        }
    }

    /**
     * Compares field by field and returns true at the first difference. Checks run in order:
     * prices where both are set, lots except limit-FAS, both references, account and order type by
     * identity, coded open/close, each behaviour, broker desk fields, algo values and GTD. No
     * order, or one that can't be amended, gives false.
     */
    protected boolean checkIfAmended() {
        if (order == null) {
            return false;
        }
        OrderInfo orderInfo = order.getOrderInfo();
        if (!orderInfo.canAmend()) {
            // no amendments please
            return false;
        }

        // Only as many prices as the order's type needs are compared; single-price types ignore
        // slot 1.
        int numbOfPrices = order.getOrderType().getNumPricesReqd();
        for (int i = 0; i < numbOfPrices ; i++) {
            Price modePrice = getPrice(i);
            Price orderPrice = getPrice(order,i);
            if (modePrice != null && orderPrice != null) {
                if (!orderPrice.equals(modePrice)) {
                    return true;
                }
            }
        }
        if (!isLimitFASOrderType() && getLots() != order.getOrderInfo().getLots()) {
            return true;
        } 
        String ref1 = getReference(),
        ref2 = order.getOrderInfo().getReference();
        // Null and blank references count as equal: null against "  " is no change, null against
        // "A" is one.
        if ((ref1 == null && ref2 != null && ref2.trim().length() > 0) ||
            (ref2 == null && ref1 != null && ref1.trim().length() > 0)) {
            return true;
        }
        if (ref1 != null && ref2 != null && !ref1.equals(ref2)) {
            return true;
        } 
        ref1 = getBigReference();
        ref2 = order.getOrderInfo().getBigReference();
        if ((ref1 == null && ref2 != null && ref2.trim().length() > 0) ||
            (ref2 == null && ref1 != null && ref1.trim().length() > 0)) {
            return true;
        }
        if (ref1 != null && ref2 != null && !ref1.equals(ref2)) {
            return true;
        } 
        
        TraderAccount account = getSelectedAccount();
        if (account != order.getOrderInfo().getTraderAccount()) {
            return true;
        }
        if (order.getOrderInfo().getOrderType() != null) {
            if (getOrderType() != null) {
                if (getOrderType() != order.getOrderInfo().getOrderType()) {
                    return true;
                }
            }
        }
        OrderInfo oi = order.getOrderInfo();
        if (getOpenClose(true) != oi.getOpenClose()) {
            return true;
        }

        // With no behaviours the remaining checks are not reached and the result is false.
        if (orderTypeBehaviours == null || orderTypeBehaviours.size() == 0) {
            return false;
        } else {
            for (OrderTypeBehaviour orderTypeBehaviour : orderTypeBehaviours) {
                if (orderTypeBehaviour.checkIfAmended(oi, this)) {
                    return true;
                }
            }
        }
        if (checkBrokerDeskChanged(oi)) {
            return true;
        }
        if (checkAlgoFieldsChanged(oi)) {
            return true;
        }
        // The GTD is compared only when the ticket has one, so clearing it is not seen as a
        // change.
        if (gtdDate != null && !gtdDate.equals(oi.getGTD())) {
            return true;
        }

        return false;
    }
    /**
     * Returns the nearest AmendableComponent ancestor, or null when there is none.
     */
    private AmendableComponent getAmendableComponent(JComponent c) {
        Component parent = c.getParent();
        while (parent != null && !(parent instanceof AmendableComponent)) {
            parent = parent.getParent();
        }
        return ((AmendableComponent)parent);
    }
    /**
     * Matches values by tag id string; a change counts only when both values are non-null and
     * differ.
     */
    private boolean checkAlgoFieldsChanged(OrderInfo orderInfo) {
        for (AlgoTag algoTag: algoValues.keySet()) {
            AlgoValue algoValue = algoValues.get(algoTag);
            if (orderInfo.getAlgoValues() != null) {
                for (AlgoValue orderInfoAlgoValue:orderInfo.getAlgoValues()) {
                    if (algoValue.getTag().getTag().equals(orderInfoAlgoValue.getTag().getTag())) {
                        Object one = algoValue.getValue();
                        Object two = orderInfoAlgoValue.getValue();
                        if (one != null && two != null  && !one.equals(two)) {
                            return true;
                        } 
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Each ticket field must exist on the order, found by name, with an equal value, null equal to
     * null. A missing field counts as a change, but an order with no extra fields at all reports
     * none.
     */
    private boolean checkBrokerDeskChanged(OrderInfo oi) {
        if (!isBrokerDeskSupported() || brokerDeskFields == null) {
            return false;
        }

        // check if any of the fields for order handler that uses broker desk info has changed
        for (ExtraOrderField ticketField: brokerDeskFields) {
            ExtraOrderField orderField = null;
            if (oi.getExtraOrderFields() != null) {

                for (ExtraOrderField next: oi.getExtraOrderFields()) {
                    if (ticketField.getName().equals(next.getName())) {
                        orderField = next;
                        break;
                    }
                }

                if (orderField == null) {
                    return true;
                }
                String ticketValue = ticketField.getValue();
                String orderValue = orderField.getValue();
                if (orderValue == null && ticketValue != null  || 
                    ticketValue == null && orderValue != null ||
                    ticketValue != null && !ticketValue.equals(orderValue)) {
                    return true;
                } 
                    
            }
        }
        return false;
    }

    /**
     * Handles a tradable change coming from the master order handler.
     */
    protected void dealWithMasterEvent(PropertyChangeEvent evt) {
        // Reacts only to selectedTradable events from the master handler.
        if (evt.getPropertyName().equals("selectedTradable")) {
            handleChangedTradable((Tradable) evt.getNewValue(), (Tradable) evt.getOldValue());
        }
    }

    private Price getPrice(Order order, int i) {
        // Reads the order's price by slot: 0 for the first price, 1 for the second, null
        // otherwise.
        switch (i) {
            case 0: 
                return order.getOrderInfo().getPrice();
                
            case 1: 
                return order.getOrderInfo().getPrice2();
            default:
                return null;
        }
    }
    /**
     * Lets both slots follow slot 0 again until each one is set directly.
     */
    private void resetPriceTracking() {
        for (int i = 0; i< priceTracking.length; i++) {
            priceTracking[i] = true;
        }
    }

    /**
     * Cancels any pending cross wait and stops its price listener.
     */
    private void resetCrossNotification() {
        this.isWaitingForCrossNotification = false;
        if (crossPriceListener != null) {
            crossPriceListener.dispose();
        }
    }
    /**
     * Stores the value and, when it differs from the old one, fires an event named by the tag id,
     * then pushes lots or price values into the ticket. setLots and setPrice call back here, and
     * the field comparisons in each case stop that round trip. Amend mode recomputes the amended
     * flag.
     */
    public void setAlgoValue(AlgoValue value) {
        if (value == null) {
            return;
        }

        AlgoValue old = algoValues.put(value.getTag(), value);
        if (old!= null && old.equals(value)) {
            return;
        }
        this.firePropertyChange(value.getTag().getTag(), old, value);

        switch (value.getTag().getPatsField()) {
            case LOTS_FIELD: {
                // A lots-field value must hold an Integer; the cast fails otherwise.
                Integer newLots = (Integer) value.getValue();
                if (newLots.intValue() != getLots()) {
                    setLots(newLots);
                }
            }
                break;
            case PRICE1_FIELD: {
                if (this.getPrice(0) == null || !this.getPrice(0).
                    equals(value.getValue())) {
                    setPrice(0, (Price) value.getValue());
                }
            }
                break;
            case PRICE2_FIELD: {
                if (this.getPrice(1) == null || !this.getPrice(1).
                    equals(value.getValue())) {
                    setPrice(1, (Price) value.getValue());
                }
            }
                break;
        }

        if (value.getTag().getType() == AlgoTag.Type.DATE_AND_TIME) {
            Date d = (Date) value.getValue();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
        }

        // A tag whose type changed between values is only logged; the new value stays stored.
        if (old != null && old.getTag().getType() != value.getTag().getType()) {
            logger.error("algo value type changed");
        }

        if (ticketMode == OrderHandler.TicketMode.AMEND) {
            setAmended(checkIfAmended());
        }
    }

    /**
     * For unset tags linked to lots or a price, a value is built from the ticket without being
     * stored. A stored value whose tag or type differs from the request is removed, and null is
     * returned.
     */
    public AlgoValue getAlgoValue(AlgoTag tag) {
        AlgoValue val = algoValues.get(tag);
        if (val == null) {
            PriceFormat pf = null;
            if (getSelectedTradable() != null) {
                pf = getSelectedTradable().getPriceFormat();
            }
            switch (tag.getPatsField()) {
                case LOTS_FIELD:
                    val = new AlgoValue(tag, getLots());
                    break;
                case PRICE1_FIELD:
                    val = new AlgoPrice(tag, getPrice(0), pf);
                    break;
                case PRICE2_FIELD:
                    val = new AlgoPrice(tag, getPrice(1), pf);
                    break;
            }
        }

        if (val != null && (!val.getTag().equals(tag) || val.getTag().getType() != tag.getType())) {
            logger.error("incorrect algo values, tag: " + val.getTag().getTag());
            algoValues.remove(val.getTag());
            return null;
        }
        return val;
    }

    /**
     * Clamps to maxLots: with maxLots 30, a request for 50 sets 30. Unchanged lots return early;
     * otherwise the linked algo lots value follows.
     */
    public void setLots(int newLots) {
        if (newLots > maxLots) {
            newLots = maxLots;
        }

        if (getLots() == newLots) {
            return;
        }
        super.setLots(newLots);
        if (algoLots != null) {
            setAlgoValue(new AlgoValue(algoLots, newLots));
        }
    }

    /**
     * Algo values keyed by tag. They feed specs, amendments and the amended check, and are rebuilt
     * by populateAlgoValues.
     */
    private final HashMap<AlgoTag, AlgoValue> algoValues = new HashMap<AlgoTag, AlgoValue>();

    // all boughts come here
    private final TradeActionEvent boughtTradeActionEvent =
        new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.
                             TRADE_BOUGHT);

    // all sold come here
    private final TradeActionEvent soldTradeActionEvent =
        new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.
                             TRADE_SOLD);

    // amended order
    private final TradeActionEvent amendedTradeEvent =
        new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.
                             TRADE_AMENDED);

    // indicated user has sent a broker intervention part
    private final TradeActionEvent brokerIntervened =
        new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.
                             TRADE_AMENDED);

    /**
     * Queued intervention parts not yet submitted, shown as a list in the view.
     */
    public ListModel getBrokerInterventionOrderSpecs() {
        return this.brokerInterventionOrderSpecs;
    }

    public int getRemainingBrokerInterventionVolume() {
        return getRemainingBrokerInterventionVolume(brokerInterventionOrder);
    }
    
    /**
     * Parent lots minus sub-orders and queued parts. Inactive subs count their original lots, the
     * others working plus filled. Example: parent 100, inactive sub 20, sub working 10 filled 15,
     * queued part 30 gives 25. A null parent gives 0.
     */
    private int getRemainingBrokerInterventionVolume(Order biOrder) {
        int totalVol = 0;
        if (biOrder == null) {
            return 0;
        }
        if (biOrder.getSubObjectCount() > 0) {
            for (Order sub : biOrder.getSubObjects()) {
                OrderInfo oi = sub.getOrderInfo();
                if (oi.isInactive()) {
                    totalVol += oi.getLots(); // use the original
                } else {
                    totalVol += oi.getWorkingLots() + oi.getFilledLots();
                }
            }
        }

        for (int i = 0; i < this.brokerInterventionOrderSpecs.getSize(); i++) {
            OrderSpecification spec =
                    (OrderSpecification) this.brokerInterventionOrderSpecs.
                    getElementAt(i);
            totalVol += spec.getLots();
        }

        return biOrder.getOrderInfo().getLots() - totalVol;
    }

    /**
     * Current lots plus queued parts; 0 when not intervening.
     */
    public int getBrokerInterventionVolumeSpecified() {
        int totalVol = this.getLots();
        if (brokerInterventionOrder == null) {
            return 0;
        }
        for (int i = 0; i < this.brokerInterventionOrderSpecs.getSize(); i++) {
            OrderSpecification spec =
                    (OrderSpecification) this.brokerInterventionOrderSpecs.
                    getElementAt(i);
            totalVol += spec.getLots();
        }

        return totalVol;
    }

    /**
     * Only a buy parent gives a maximum, its price. The shown order's parent is used when no
     * intervention order is set.
     */
    public Price getBrokerInterventionMaxPrice() {
        Order biOrder = brokerInterventionOrder;
        Price result = null;

        if(biOrder == null && order != null && isBrokerIntervention(order.getParentOrder())) {
            biOrder = order.getParentOrder();
        }

        if (biOrder != null) {
            if (biOrder.getBuySell() == BuySell.BUY) {
                result = biOrder.getOrderInfo().getPrice();
            }
        }
        return result;
    }

    /**
     * Only a sell parent gives a minimum, its price; the fallback to the shown order's parent is
     * the same as for the maximum.
     */
    public Price getBrokerInterventionMinPrice() {
        Order biOrder = brokerInterventionOrder;
        Price result = null;

        if(biOrder == null && order != null && isBrokerIntervention(order.getParentOrder())) {
            biOrder = order.getParentOrder();
        }

        if (biOrder != null) {
            if (biOrder.getBuySell() == BuySell.SELL) {
                result = biOrder.getOrderInfo().getPrice();
            }
        }
        return result;
    }

    /**
     * Complete needs a parent, non-zero lots within getMaxLots, and no queued part with 0 lots.
     */
    public boolean isBrokerInterventionComplete() {
        if (this.brokerInterventionOrder == null) {
            return false;
        }

        if (this.getLots() == 0) {
            return false;
        }

        if (this.getLots() > this.getMaxLots()) {
            return false;
        }

        for (int i = 0; i < this.brokerInterventionOrderSpecs.getSize(); i++) {
            OrderSpecification spec =
                    (OrderSpecification) this.brokerInterventionOrderSpecs.
                    getElementAt(i);
            if (spec.getLots() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Indexes past the tracking array give false rather than throwing.
     */
    public boolean isPriceTrackingEnabled(int index) {
        return index < priceTracking.length ? priceTracking[index] : false;
    }

    /**
     * Set while a deferred cross waits for its price; canBuy and canSell refuse until it clears.
     */
    private boolean isWaitingForCrossNotification = false;

    /**
     * the second ticket model used by wholesale and OCO orders.
     */
    private WholesaleTicketModel wholesaleTicketModel;

    /**
     * set when the last buy or sell placed at least one order.
     */
    private boolean isOrderPlaced = false;
}

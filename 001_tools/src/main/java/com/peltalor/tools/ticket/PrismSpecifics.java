/*
 * Holds the Prism-specific ticket settings (hotzone size, hidden-in-coldzone, suspend-while-hung,
 * trigger distance) and keeps a PrismTicketTableModel in step with a TradeTicketModel. The
 * constructor subscribes to the ticket model's "ticketMode", "lots", "selectedTradable" and
 * "selectedOrders" properties. A change there either loads the order being amended or the selected
 * Prism strategy, and then pushes the lot count into the table model. The setters fire property
 * change events only when a value really changes, and the settings persist through saveState and
 * loadState on a Preferences node. Call dispose to detach from the ticket model.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.PropertyChangeSupportEx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class PrismSpecifics extends PropertyChangeSupportEx implements
        PreferenceConfigurable, Disposable {

    /**
     * These names are the events the setters fire; saveState writes its own keys, which equal
     * these for hotzone and hidden but use "suspwhung" rather than "susp".
     */
    public static final String HOTZONE_PROPERTY = "hotzone";
    public static final String HIDDEN_IN_COLDZONE_PROPERTY = "hidden";
    public static final String SUSPENDED_WHILE_HUNG_PROPERTY = "susp";
    /**
     * Starts at 0, so setHotzoneSize(0) before any other value fires no event.
     */
    private int hotzoneSize;
    private boolean hiddenInColdzone = false;

    private boolean suspendWhileHung = false;

    /**
     * Null means no trigger distance; saveState then removes the "trigger" key rather than writing
     * a value.
     */
    private Integer triggerDistance = null;

    /**
     * Stays null until the first order or strategy arrives, so getPrismTicketTableModel can return
     * null.
     */
    private PrismTicketTableModel prismTicketTableModel;

    private PrismStrategy prismStrategy;
    private TradeTicketModel model;

    /**
     * Initialised at declaration, so the field is already set when the constructor calls
     * registerListeners.
     */
    private ModelProperyChangeLister modelListener = new ModelProperyChangeLister();

    public PrismSpecifics(TradeTicketModel model) {
        this.model = model;
        registerListeners();
    }

    private void registerListeners() {
        model.addPropertyChangeListener("ticketMode",
                modelListener);
        model.addPropertyChangeListener("lots",
                modelListener);
        model.addPropertyChangeListener("selectedTradable",
                modelListener);
        model.addPropertyChangeListener("selectedOrders", modelListener);
    }

    private void deregisterListeners() {
        model.removePropertyChangeListener("ticketMode",
                modelListener);
        model.removePropertyChangeListener("lots",
                modelListener);
        model.removePropertyChangeListener("selectedTradable",
                modelListener);
        model.removePropertyChangeListener("selectedOrders", modelListener);

    }

    private class ModelProperyChangeLister implements PropertyChangeListener {

        /**
         * A "lots" change only updates the volume; any other watched property reloads the order or
         * strategy first, then reapplies the lot count to the possibly new table model.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("lots")) {
                setVolume(model.getLots());
            } else {
                refresh();
                setVolume(model.getLots());
            }
        }

    }

    /**
     * Amend mode with a PrismOrder takes priority; otherwise a selected PrismStrategy is loaded,
     * and any other tradable leaves the current state untouched.
     */
    private void refresh() {
        Order order = model.getOrder();
        if (order != null
                && model.getTicketMode() == OrderHandler.TicketMode.AMEND
                && order instanceof PrismOrder) {
            setOrder((PrismOrder) order);
        } else {
            Tradable tradable = model.getSelectedTradable();
            if (tradable instanceof PrismStrategy) {
                setStrategy((PrismStrategy) tradable);
                setVolume(model.getLots());
            }
        }
    }

    /**
     * Reuses the existing table model when there is one, so any table already bound to it keeps
     * working.
     */
    private void setOrder(PrismOrder prismOrder) {
        prismStrategy = prismOrder.getTradable();

        setHotzoneSize(prismOrder.getOrderInfo().getHotZoneSize());
        if (prismTicketTableModel != null) {
            prismTicketTableModel.setOrder(prismOrder);
        } else {
            prismTicketTableModel = new PrismTicketTableModel(prismOrder);
        }
    }

    /**
     * Does nothing while no table model exists yet.
     */
    private void setVolume(int lots) {
        if (prismTicketTableModel != null)
            prismTicketTableModel.setVolume(lots);
    }

    /**
     * Takes the strategy's own hotzone size, which may fire HOTZONE_PROPERTY, then reuses or
     * creates the table model.
     */
    void setStrategy(PrismStrategy strategy) {

        prismStrategy = strategy;
        setHotzoneSize(prismStrategy.getHotZoneSize());

        if (prismTicketTableModel != null) {
            prismTicketTableModel.setStrategy(prismStrategy);
        } else {
            prismTicketTableModel = new PrismTicketTableModel(prismStrategy);
        }
    }

    int getHotzoneSize() {
        return hotzoneSize;
    }

    public void setTriggerDistance(Integer newTriggerDistance) {
        triggerDistance = newTriggerDistance;
    }

    /**
     * The old value reported is !hidden because a boolean change can only come from the opposite
     * value.
     */
    public void setHiddenInColdzone(boolean hidden) {
        if (hidden != hiddenInColdzone) {
            hiddenInColdzone = hidden;
            firePropertyChange(HIDDEN_IN_COLDZONE_PROPERTY, !hidden, hidden);
        }
    }

    boolean isHiddenInColzone() {
        return hiddenInColdzone;
    }

    Integer getTriggerDistance() {
        return triggerDistance;
    }

    public void setHotzoneSize(int value) {
        if (value != hotzoneSize) {
            int old = hotzoneSize;
            hotzoneSize = value;
            firePropertyChange(HOTZONE_PROPERTY, old, value);
        }
    }

    public PrismTicketTableModel getPrismTicketTableModel() {
        return prismTicketTableModel;
    }

    /**
     * Writes a fixed set of keys; the trigger key is removed when the distance is null, so
     * loadState can tell "absent" from a stored number.
     */
    public void saveState(Preferences node) {
        node.putInt("hotzone", hotzoneSize);
        node.putBoolean("hidden", hiddenInColdzone);
        node.putBoolean("suspwhung", suspendWhileHung);
        if (triggerDistance != null) {
            node.putInt("trigger", triggerDistance);
        } else {
            node.remove("trigger");
        }

    }

    /**
     * Values are assigned directly, so unlike the setters no property change events fire on load.
     * A missing trigger key yields null, matching saveState, which removes the key when the
     * distance is null.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        // Uses the current size as the default, so a missing key keeps the value already in
        // memory.
        hotzoneSize = node.getInt("hotzone", hotzoneSize);
        hiddenInColdzone = node.getBoolean("hidden", false);
        // A missing key loads true, although a fresh instance starts with false.
        suspendWhileHung = node.getBoolean("suspwhung", true);
        // When the key exists but does not parse as an int, getInt returns 1.
        triggerDistance = node.get("trigger", null) != null ? node.getInt("trigger", 1) : null;
    }

    /**
     * Removes the four listeners registered in the constructor; until then the ticket model keeps
     * a reference to this object through modelListener.
     */
    public void dispose() {
        deregisterListeners();

    }

    public void setsSuspendWhileHung(boolean selected) {
        if (selected != suspendWhileHung) {
            suspendWhileHung = selected;
            firePropertyChange(SUSPENDED_WHILE_HUNG_PROPERTY, !selected,
                    selected);
        }
    }

    public boolean isSusepededWhileHung() {
        return suspendWhileHung;
    }

    /**
     * Returns at once when the session has the Prism server enabled. Otherwise only a
     * PrismOrderInfo is read, copying its suspend and hidden flags through the setters so that
     * events fire.
     */
    public void setAttributesFromOrder(Order order) {

        if (SessionContext.getSessionContext().getSession()
                .isPrismServerEnabled()) {
            return;
        }
        OrderInfo orderInfo = order.getOrderInfo();
        if (orderInfo instanceof PrismOrderInfo) {
            PrismOrderInfo oi = (PrismOrderInfo) orderInfo;
            setsSuspendWhileHung(oi.isSuspendWhileHung());
            setHiddenInColdzone(oi.isHiddenInColdzone());
        }

    }

}

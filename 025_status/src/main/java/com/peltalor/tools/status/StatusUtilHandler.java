/*
 * Builds and runs the actions behind the order status panels: printing, exporting, order detail
 * and recap windows, resubmitting orders, and editing the working and completed filters and sorts.
 * The constructor registers with the OrderHandler, fills actionMap and sets the first enabled
 * states. After that, each property change from the handler or from a listened order re-runs
 * updateStatusActionStates, and a selection change moves the per-order listeners. Filter and sort
 * edits go through one tabbed dialog whose panels are static and shared by all instances; on OK
 * the panel contents are copied into the filter or sort objects, and a property change tells
 * listeners to re-apply them. saveState and loadState keep the filters, sorts, export directory
 * and recap window position in a Preferences node.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.core.common.SomeoneElsesSyntheticTradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.status.filter.FunnelFilterDialog;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.CompoundListModel;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.table.TableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Listens to the OrderHandler and to the selected orders as a PropertyChangeListener, and
 * implements PreferenceConfigurable so its filter and sort state outlives a restart; its own
 * actionPerformed is empty, and the work happens in the StatusAction inner classes.
 */
public class StatusUtilHandler implements ActionListener, PropertyChangeListener, PreferenceConfigurable {

    /**
     * Supplies the action names, error message texts and dialog titles by key; a missing key makes
     * getString throw MissingResourceException at the moment the text is needed.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * The four icons are loaded once in the static block, and each inactive icon is derived from
     * its active one with createDisabledIcon, so a disabled button shows a greyed copy of the same
     * image.
     */
    private static final Icon filterIcon;
    private static final Icon filterIconInactive;
    private static final Icon clearFilterIcon;
    private static final Icon clearFilterIconInactive;
    private static final Logger logger = Logger.getLogger(StatusUtilHandler.class);

    /**
     * Property names fired through changeSupport. Listeners tell the events apart by name, and
     * propertyChange compares incoming names with SELECTED_ORDERS_PROPERTY to decide whether to
     * re-register the order listeners.
     */
    public static final String SELECTED_ORDERS_PROPERTY = "selectedOrders";
    public static final String COMPLETED_SORT_PROPERTY = "completedSort";
    public static final String COMPLETED_FILTER_PROPERTY = "completedFilter";
    public static final String WORKING_SORT_PROPERTY = "workingSort";
    public static final String WORKING_FILTER_PROPERTY = "workingFilter";
    public static final String CLEAR_COMPLETED_PROPERTY = "clearCompleted";
    public static final String CLEAR_WORKING_PROPERTY = "clearWorking";

    /**
     * Keys into actionMap; getAction returns null for any name that createActions did not put.
     */
    public static final String PRINT_SELECTED_ORDER_ACTION = "PrintSelectedOrder";
    public static final String DETAIL_ACTION = "Detail";
    public static final String RECAP_ACTION = "Recap";
    public static final String RESUBMIT_BALANCE_ACTION = "ResubmitBalance";
    public static final String RESUBMIT_BALANCE_INACTIVE_ACTION = "ResubmitBalanceInactive";
    public static final String RESUBMIT_TOTAL_ACTION = "ResubmitTotal";
    public static final String RESUBMIT_TOTAL_INACTIVE_ACTION = "ResubmitTotalInactive";
    public static final String EXPORT_ACTION = "Export";
    public static final String EXPORT_ACTION_ENGLISH_LANGUAGE = "ExportEnglish";
    public static final String EXPORT_ACTION_LOCAL_LANGUAGE = "ExportLocal";

    public static final String NEAR_ORDERS_ACTION = "NearOrders";
    public static final String QUERY_ACTION = "Query";
    public static final String WORKING_ACTION = "Working";
    public static final String COMPLETED_ACTION = "Completed";

    /**
     * Names of the child nodes that saveState and loadState use below the node they are given, so
     * each filter and sort keeps its own subtree.
     */
    public static final String COMPLETED_FILTER_NODE_NAME = "completedFilter";
    public static final String WORKING_FILTER_NODE_NAME = "workingFilter";
    public static final String COMPLETED_SORT_NODE_NAME = "completedSort";
    public static final String WORKING_SORT_NODE_NAME = "workingSort";
    /**
     * Unlike the names above, this is a key stored directly on the given node, not a child node.
     */
    private static final String EXPORT_FILE_DIR_NODE_NAME = "exportFileDirectory";


    private ComboBoxModel accountsList;
    /**
     * Created on the first addPropertyChangeListener; until then every firePropertyChange overload
     * does nothing, because each checks for null.
     */
    private PropertyChangeSupport changeSupport;
    /**
     * Filled once by createActions in the constructor and keyed by the *_ACTION constants.
     */
    private HashMap<String, StatusAction> actionMap;
    private OrderHandler orderHandler;

    private TabbableComponent parentComponent;
    /**
     * Set by the actions to the top-level component of the last event source and used as the
     * parent of the dialogs they open.
     */
    private java.awt.Component component;

    /**
     * Each filter and sort is null until it is first asked for; the lazy getters create it, and
     * saveState skips those still null.
     */
    private StatusFilter brokerInterventionFilter;
    private StatusFilter workingFilter;
    private StatusFilter completedFilter;
    private StatusSort brokerInterventionSort;
    private StatusSort workingSort;
    private StatusSort completedSort;
    /**
     * These three are static, so every handler instance shares one SortPanel, one FilterPanel and
     * the tabbed pane holding both. getFilterSortPanel creates them together on its first call and
     * only re-points the filter panel afterwards.
     */
    private static SortPanel sortPanel;
    private static FilterPanel filterPanel;
    private static JTabbedPane jTab;

    /**
     * Set to true by ensureCompletedFilter and to false by getWorkingFilter and
     * getBrokerInterventionFilter, so it records which kind of filter was requested last.
     */
    private boolean completed = true;
    /**
     * Either given through setDesktop or found on first use with getDesktop from the event source
     * of the Detail, Recap or resubmit actions.
     */
    private Desktop desktop = null;
    /**
     * When non-null, reSubmitOrders hands the order to this ticket instead of opening a new trade
     * ticket window.
     */
    private OrderHandlingDockable embeddedTicket;

    public boolean selectionAdjusting;

    /**
     * Setting a ticket also changes how many orders reSubmitOrders handles: with an embedded
     * ticket it stops after the first order that can be resubmitted.
     */
    public void setTicket(OrderHandlingDockable embeddedAmendTicket) {
        embeddedTicket = embeddedAmendTicket;
    }

    /**
     * This field is used to record a reference to all status order grid objects.
     */
    private List<AbstractStatusOrderGrid> grids = new ArrayList<AbstractStatusOrderGrid>();

    /**
     * Returns the live list, so callers see grids registered later and any change they make to it
     * affects this handler.
     */
    public List<AbstractStatusOrderGrid> getOrderGrids() {
        return grids;
    }

    /**
     * This field is used to record the state of the Control key, kept up to date by a global mouse event listener.
     */
    private static boolean isControlDown;

    /**
     * The orders selected at the last selection change; they are listened to for order info changes.
     */
    private Order[] selectedOrders;

    /**
     * The single reused recap window, used when the status tool is not in multi-recap mode; its
     * position is written by saveState.
     */
    private RecapPanel recapPanel;

    /**
     * The preference keys for the recap window position; the x and y keys differ in letter case as
     * well as in their letter, and must stay exactly as written or saved positions are not found.
     */
    private static String RECAP_LAST_X_LOCATION = "recap-x-loc";
    private static String RECAP_LAST_y_LOCATION = "recap-Y-loc";

    /**
     * Filled by loadState, which always builds a Point and uses (0, 0) when no position was saved;
     * it is applied only when the single recap panel is first created.
     */
    private Point savedRecapLocation;

    /**
     * Remembers the directory last used for exports.
     */
    static class CacheFileLocation {
        public static String previousFileDir = System.getProperty("user.home");
    }


    static {
        // The inactive icons must be derived after their active icons are loaded, hence this
        // order.
        filterIcon = ImageManager.getLocalizedImageIcon(bundle, "Filter_image");
        filterIconInactive = ImageManager.createDisabledIcon(filterIcon);
        clearFilterIcon = ImageManager.getLocalizedImageIcon(bundle, "ClearFilter_image");
        clearFilterIconInactive = ImageManager.createDisabledIcon(clearFilterIcon);

        // MOUSE_EVENT_MASK delivers only MouseEvents (press, release, click, enter, exit), so the
        // cast holds; each such event anywhere in the application updates the shared flag.
        // isControlDown therefore reports the Control state at the last of those events, not at
        // the current moment, and mouse motion does not update it.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                isControlDown = ((MouseEvent) event).isControlDown();
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * orderHandler must be non-null: it is used for listener registration and by
     * initialiseActionStates.
     */
    public StatusUtilHandler(final TabbableComponent parentComponent, OrderHandler orderHandler) {
        this.parentComponent = parentComponent;
        this.orderHandler = orderHandler;
        this.orderHandler.addPropertyChangeListener(this);

        // actionMap must be filled before initialiseActionStates runs; a subclass overriding
        // createActions must still put every key that method reads, or getAction returns null and
        // setEnabled throws NullPointerException.
        actionMap = new HashMap<String, StatusAction>();
        createActions(actionMap);
        initialiseActionStates();
    }


    /**
     * The combo box model's selected item is cast to TraderAccount; after dispose accountsList is
     * null, so calling this then throws NullPointerException.
     */
    public TraderAccount getSelectedAccount() {
        return (TraderAccount) accountsList.getSelectedItem();
    }


    /**
     * Returns the StatusAction stored under the name, or null for a name createActions did not
     * put.
     */
    public BasicAction getAction(String name) {
        return actionMap.get(name);
    }


    public void setDesktop(Desktop newDesktop) {
        this.desktop = newDesktop;
    }


    /**
     * The support object is created on first registration, with this handler as the event source.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }


    /**
     * Does nothing if no listener was ever added.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }


    /**
     * Unregisters from the handler and from the selected orders so they stop calling
     * propertyChange. Because sortPanel, filterPanel and jTab are static, clearing them here
     * affects every handler instance; the next filter dialog rebuilds all three, since
     * getFilterSortPanel checks jTab for null.
     */
    public void dispose() {

        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(this);
        }

        accountsList = null;
        changeSupport = null;
        jTab = null;
        sortPanel = null;
        completedFilter = null;
        completedSort = null;
        filterPanel = null;
        workingFilter = null;
        workingSort = null;

        if (selectedOrders != null) {
            for (Order order : selectedOrders) {
                order.removePropertyChangeListener(this);
            }
        }

    }

    /**
     * Re-applies only the coarse rules of initialiseActionStates, which check just whether a
     * selection exists, not the per-order checks of updateStatusActionStates.
     */
    public void contentsChanged(ListDataEvent evt) {
        initialiseActionStates();
    }


    /**
     * Puts fourteen actions, one per *_ACTION constant; the clear and funnel filter actions are
     * not kept here and are made per grid by createClearFilterAction and createFunnelFilterAction.
     */
    protected void createActions(HashMap<String, StatusAction> actionMap) {

        actionMap.put(PRINT_SELECTED_ORDER_ACTION, new PrintSelectedOrderAction());
        actionMap.put(EXPORT_ACTION, new ExportAction());
        // Locale.ROOT instance. ExportActionMenu picks its label by comparing with
        // Locale.getDefault(), so this one gets the English label unless the default locale is
        // itself ROOT.
        actionMap.put(EXPORT_ACTION_ENGLISH_LANGUAGE, new ExportActionMenu(Locale.ROOT));
        actionMap.put(EXPORT_ACTION_LOCAL_LANGUAGE, new ExportActionMenu(Locale.getDefault()));
        actionMap.put(WORKING_ACTION, new WorkingAction());
        actionMap.put(COMPLETED_ACTION, new CompletedAction());
        actionMap.put(DETAIL_ACTION, new DetailAction());
        actionMap.put(RECAP_ACTION, new RecapAction());
        actionMap.put(RESUBMIT_BALANCE_ACTION, new ResubmitBalanceAction());
        actionMap.put(RESUBMIT_TOTAL_ACTION, new ResubmitTotalAction());
        actionMap.put(RESUBMIT_BALANCE_INACTIVE_ACTION, new ResubmitBalanceInactiveAction());
        actionMap.put(RESUBMIT_TOTAL_INACTIVE_ACTION, new ResubmitTotalInactiveAction());
        actionMap.put(QUERY_ACTION, new QueryAction());
        actionMap.put(NEAR_ORDERS_ACTION, new NearOrdersAction());
    }


    /**
     * Actions that need no selection are always enabled. Those that act on orders are enabled
     * whenever getSelectedOrders is non-null, whatever the count or order state; finer checks are
     * left to updateStatusActionStates.
     */
    protected void initialiseActionStates() {

        getAction(PRINT_SELECTED_ORDER_ACTION).setEnabled(true);
        getAction(EXPORT_ACTION).setEnabled(true);
        getAction(EXPORT_ACTION_ENGLISH_LANGUAGE).setEnabled(true);
        getAction(EXPORT_ACTION_LOCAL_LANGUAGE).setEnabled(true);
        getAction(WORKING_ACTION).setEnabled(true);
        getAction(COMPLETED_ACTION).setEnabled(true);
        getAction(NEAR_ORDERS_ACTION).setEnabled(true);

        // When nothing is selected, the resubmit actions are disabled as well.
        if (orderHandler.getSelectedOrders() != null) {
            getAction(DETAIL_ACTION).setEnabled(true);
            getAction(RECAP_ACTION).setEnabled(true);
            getAction(QUERY_ACTION).setEnabled(true);
            getAction(RESUBMIT_BALANCE_ACTION).setEnabled(true);
            getAction(RESUBMIT_TOTAL_ACTION).setEnabled(true);
            getAction(RESUBMIT_BALANCE_INACTIVE_ACTION).setEnabled(true);
            getAction(RESUBMIT_TOTAL_INACTIVE_ACTION).setEnabled(true);
        } else {
            getAction(DETAIL_ACTION).setEnabled(false);
            getAction(RECAP_ACTION).setEnabled(false);
            getAction(QUERY_ACTION).setEnabled(false);
            getAction(RESUBMIT_BALANCE_ACTION).setEnabled(false);
            getAction(RESUBMIT_TOTAL_ACTION).setEnabled(false);
            getAction(RESUBMIT_BALANCE_INACTIVE_ACTION).setEnabled(false);
            getAction(RESUBMIT_TOTAL_INACTIVE_ACTION).setEnabled(false);
        }
    }


    /**
     * Recomputes each flag from the session and the selection. For example, with two selected
     * orders and the shared ticket setting on, Recap is enabled but Detail, Query and all four
     * resubmit actions are disabled; with one selected order in state 5, all of them are enabled.
     * EXPORT_ACTION, WORKING_ACTION and COMPLETED_ACTION are not touched and keep their previous
     * state.
     */
    protected void updateStatusActionStates() {

        boolean canPrint = false;
        boolean canExport = false;
        boolean canDetail = false;
        boolean canRecap = false;
        boolean canQuery = false;
        boolean canResubmit = false;

        // Print and Export depend only on whether the order manager returns the lists at all, not
        // on whether they hold any orders.
        Session session = SessionContext.getSessionContext().getSession();
        if (session.getOrderManager().getCompletedOrders() != null || session.getOrderManager().getWorkingOrders() != null) {
            canPrint = true;
            canExport = true;
        } else {
            canPrint = false;
            canExport = false;
        }

        // With no selection every selection flag stays false.
        if (orderHandler.getSelectedOrders() != null) {

            GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

            // Detail and Query need exactly one selected order.
            if (orderHandler.getSelectedOrders().length == 1) {
                canQuery = true;
                canDetail = true;
            }

            // Resubmit starts enabled and is switched off by the first selected order that fails
            // canResubmit, or at once when several orders are selected while the shared ticket
            // setting is on.
            if (orderHandler.getSelectedOrders().length >= 1) {

                canRecap = true;

                Order[] orders = orderHandler.getSelectedOrders();

                canResubmit = true;
                //Check multiple for shared tickets.
                if ((orders.length == 0) || (orders.length > 1 && tradingSettings.getSharedTicket())) {
                    canResubmit = false;
                } else {
                    for (int i = 0; i < orders.length; i++) {

                        if (canResubmit(orders[i]) == false) {
                            canResubmit = false;
                            break;
                        }
                    }
                }
            }

        }

        // EXPORT_ACTION is not updated here, only the two menu export actions.
        getAction(PRINT_SELECTED_ORDER_ACTION).setEnabled(canPrint);
        getAction(DETAIL_ACTION).setEnabled(canDetail);
        getAction(RECAP_ACTION).setEnabled(canRecap);
        getAction(RESUBMIT_BALANCE_ACTION).setEnabled(canResubmit);
        getAction(RESUBMIT_TOTAL_ACTION).setEnabled(canResubmit);
        getAction(RESUBMIT_BALANCE_INACTIVE_ACTION).setEnabled(canResubmit);
        getAction(RESUBMIT_TOTAL_INACTIVE_ACTION).setEnabled(canResubmit);
        getAction(QUERY_ACTION).setEnabled(canQuery);
        getAction(EXPORT_ACTION_ENGLISH_LANGUAGE).setEnabled(canExport);
        getAction(EXPORT_ACTION_LOCAL_LANGUAGE).setEnabled(canExport);
        getAction(NEAR_ORDERS_ACTION).setEnabled(true);

    }


    /**
     * PropertyChangeSupport fires when either value is null or the two differ, so the null/null
     * calls used throughout this class always reach the listeners.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }


    /**
     * The booleans are boxed first, so an unchanged value (true to true) fires nothing.
     */
    protected void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue ? Boolean.TRUE : Boolean.FALSE,
                    newValue ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    /**
     * The ints are turned into objects through Utils.internInt; equal old and new values fire
     * nothing.
     */
    protected void firePropertyChange(String name, int oldValue, int newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, Utils.internInt(oldValue), Utils.internInt(newValue));
        }
    }

    /**
     * Decides by the order's numeric state: true when the state is one of the listed codes, or
     * when the order type is a FIX algo type and the state is 4. getOrderState is called once per
     * listed code because | does not short-circuit, and a null order throws NullPointerException,
     * so reSubmitOrders tests for null before calling this.
     */
    public static boolean canResubmit(Order order) {
        // FIX algo orders may also be resubmitted in order state 4
        if (OrderType.isFixAlgo(order.getOrderType().getOrderTypeId()) && order.getOrderInfo().getOrderState() == 4) {
            return true;
        }
        if (order.getOrderInfo().getOrderState() == 5
                | order.getOrderInfo().getOrderState() == 6
                | order.getOrderInfo().getOrderState() == 9
                | order.getOrderInfo().getOrderState() == 14
                | order.getOrderInfo().getOrderState() == 16
                | order.getOrderInfo().getOrderState() == 19
                | order.getOrderInfo().getOrderState() == 24
                | order.getOrderInfo().getOrderState() == 3
                | order.getOrderInfo().getOrderState() == 7
                | order.getOrderInfo().getOrderState() == 8
                | order.getOrderInfo().getOrderState() == 4
                | order.getOrderInfo().getOrderState() == 17) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * total chooses full quantity against the unfilled balance, and inactive is passed into the
     * new OrderSpecification. Each order that passes canResubmit gets a specification copied from
     * its side, tradable, account, type, prices, open/close, GTD and reference.
     */
    private void reSubmitOrders(Component source, boolean total, boolean inactive) {

        Order[] orders = orderHandler.getSelectedOrders();

        // ArrayUtils.reverse works in place on the array the handler returned, so the orders are
        // processed last to first.
        ArrayUtils.reverse(orders);

        for (Order order : orders) {
            if (order != null && canResubmit(order)) {
                int lots = 0;

                // For 10 lots with 4 filled, a total resubmit asks for 10 lots and a balance
                // resubmit for 6.
                if (total == true) {
                    lots = order.getOrderInfo().getLots();
                } else {
                    lots = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();
                }

                OrderSpecification spec = new OrderSpecification(
                        order.getBuySell(),
                        order.getTradable(),
                        order.getOrderInfo().getTraderAccount(),
                        order.getOrderType(),
                        order.getOrderInfo().getPrice(),
                        order.getOrderInfo().getPrice2(),
                        lots,
                        inactive,
                        order.getOrderInfo().getOpenClose(),
                        order.getOrderInfo().getGTD(),
                        order.getOrderInfo().getReference());
                // The inactive type comes from the trading settings and is set on every
                // specification, whether or not inactive is true.
                spec.setInactiveType(GUISettings.getTradingSettings().getRemoteInactive() ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE);


                // The embedded ticket takes only the first eligible order in the reversed array;
                // the break ends the loop after it.
                if (embeddedTicket != null) {
                    if (total == true) {
                        embeddedTicket.resubmitTotal(order, spec);
                    } else {
                        embeddedTicket.resubmitBalance(order, spec);
                    }
                    break;
                } else {

                    // Without an embedded ticket, each eligible order opens its own trade ticket.
                    // The tool must be a TradingTool and the window it returns an
                    // OrderHandlingDockable, or the casts throw ClassCastException.
                    TradingTool ticketTool = (TradingTool) ToolBarModel.getInstance().getTool("TradeTicket");

                    // The ticket gets a copy of the order handler instead of this handler's own
                    // instance.
                    TradingContext context = new TradingContext(parentComponent,
                            orderHandler.getCopy(), order.getTradable(),
                            ticketTool.isFloating());

                    ManagedWindow ticket = ticketTool.activate(context);
                    OrderHandlingDockable dockable = (OrderHandlingDockable) ticket;

                    if (total == true) {
                        dockable.resubmitTotal(order, spec);
                    } else {
                        dockable.resubmitBalance(order, spec);
                    }

                    // The desktop field is resolved here only outside EETrader, yet the ticket is
                    // always added to the active desktop from DesktopController.
                    if (desktop == null && !SessionContext.getSessionContext().isEETrader()) {
                        desktop = getDesktop(source);
                    }

                    ticket.setWindowVisible(true);
                    DesktopController.getInstance().getActiveDesktop().addWindow(ticket);

                }

            }

        }
    }

    /**
     * Reads the static flag set by the global mouse listener, so every instance returns the same
     * value.
     */
    public boolean isControlDown() {
        return isControlDown;
    }

    /**
     * This class acts as a base class for
     * all the actions specific to the status panels.
     */
    protected abstract class StatusAction extends BasicAction {

        /**
         * Bundle key of the first error line; it is looked up only when an OrderException is
         * caught.
         */
        private String msgKey;

        public StatusAction(String nameKey, String msgKey, Icon icon) {

            if (nameKey != null) {
                putValue(Action.NAME, bundle.getString(nameKey));
            }

            this.msgKey = msgKey;

            if (icon != null) {
                putValue(Action.SMALL_ICON, icon);
            }
        }

        @Override
        public final void actionPerformed(ActionEvent evt) {

            try {
                doStatusAction(evt);
            } catch (OrderException ex) {
                // Also overwrites the outer component field with the dialog parent.
                component = GuiUtils.getTopLevelComponent((Component) evt.getSource());
                DialogPane.showMessageDialog(component, new String[]{bundle.getString(msgKey),
                        ex.getLocalizedMessage()}, bundle.getString("StatusErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }


        protected abstract void doStatusAction(ActionEvent evt) throws OrderException;
    }

    /**
     * Opens a detail window only when exactly one order is selected; with none or several,
     * pressing it does nothing.
     */
    protected class DetailAction extends StatusAction {

        public DetailAction() {
            super("DetailButtonText", "DetailError", null);
        }


        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component source = (Component) evt.getSource();
            component = GuiUtils.getTopLevelComponent(source);

            Order[] orders = orderHandler.getSelectedOrders();

            StatusDetailPanel detailPanel = null;

            if (orders != null && orders.length == 1) {
                if (orders.length == 1) {
                    Order order = orders[0];
                    detailPanel = new StatusDetailPanel(order, component);
                    String orderID;
                    Tradable tradable = order.getTradable();
                    // An order on someone else's synthetic tradable is titled with the tradable's
                    // name; any other order is titled with its PATS id.
                    if (tradable != null && tradable instanceof SomeoneElsesSyntheticTradable) {
                        orderID = tradable.getName();
                    } else {
                        orderID = order.getOrderInfo().getPATSId();
                    }
                    detailPanel.setWindowName(MessageFormat.format(bundle.getString("StatusDetailTitle"), orderID));
                }

                // The detail panel is registered as a child of the desktop's selected window
                // before it is added, which ties it to that window.
                if (desktop == null) {
                    desktop = getDesktop(source);
                }
                desktop.getSelectedWindow().registerChildWindow(detailPanel);
                desktop.addWindow(detailPanel);
            }
        }
    }

    /**
     * Shows fills for the selection in a recap window; orders without fills are dropped by
     * getRecapOrders, and if none remain no window opens.
     */
    protected class RecapAction extends StatusAction {

        public RecapAction() {
            super("RecapButtonText", "RecapError", null);
        }


        protected void doStatusAction(ActionEvent evt) throws OrderException {

            Component source = (Component) evt.getSource();
            component = GuiUtils.getTopLevelComponent(source);

            Order[] orders = orderHandler.getSelectedOrders();

            if (orders != null && orders.length > 0) {
                Order[] recapOrders = getRecapOrders(orders);

                if (recapOrders != null && recapOrders.length > 0) {
                    StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
                    RecapPanel tmpRecapPanel = null;
                    // In multi-recap mode each press opens a new panel. Otherwise the single
                    // recapPanel is created once, at savedRecapLocation when one was loaded, and
                    // later presses re-activate it with the new orders.
                    if (tool.isMultiRecap()) {
                        tmpRecapPanel = new RecapPanel(recapOrders);
                    } else {
                        if (recapPanel == null) {
                            recapPanel = new RecapPanel(recapOrders);
                            if (savedRecapLocation != null) {
                                recapPanel.setWindowLocation(savedRecapLocation);
                            }
                        } else {
                            recapPanel.activate(recapOrders);
                        }
                        tmpRecapPanel = recapPanel;
                    }
                    if (desktop == null) {
                        desktop = getDesktop(source);
                    }
                    desktop.getSelectedWindow().registerChildWindow(tmpRecapPanel);
                    desktop.addWindow(tmpRecapPanel);
                }
            }
        }

    }

    /**
     * Collects the orders with at least one fill, keeping input order. For a compound order each
     * sub-order with fills is added, and the compound itself is added only if the result is still
     * empty at that point. A plain order is added if it has fills and was not already added as a
     * sub-order of an earlier compound. With input [C(subs A with fills, B without), A], the
     * result is [A]: A comes in through C and is skipped the second time.
     */
    public static Order[] getRecapOrders(Order[] orders) {
        List<Order> recapOrders = new ArrayList<Order>(orders.length);
        List<Order> alreadyCountedOrders = new ArrayList<Order>();
        int count = orders.length;
        Order order;
        for (int i = 0; i < count; i++) {
            order = orders[i];
            if (order.isCompound()) {
                Iterator<Order> iter = order.getSubObjects().iterator();
                Order tmp;
                while (iter.hasNext()) {
                    tmp = iter.next();
                    if (tmp.getFills().getSize() > 0) {
                        recapOrders.add(tmp);
                        alreadyCountedOrders.add(tmp);
                    }
                }

                // The test is on the whole result so far, so a compound with its own fills is left
                // out once any earlier order has been added.
                if (recapOrders.isEmpty() && order.getFills().getSize() > 0) {
                    recapOrders.add(order);
                }
            } else if (order.getFills().getSize() > 0 && !alreadyCountedOrders.contains(order)) {
                recapOrders.add(order);
            }
        }

        // An input with no filled orders yields an empty array, never null; a null input array
        // throws NullPointerException at orders.length.
        Order[] orderArray = recapOrders.toArray(new Order[recapOrders.size()]);

        return orderArray;
    }

    /**
     * Resubmits the unfilled balance as an active order.
     */
    private class ResubmitBalanceAction extends StatusAction {

        public ResubmitBalanceAction() {
            super("ResubmitBalanceText", "ResubmitBalanceError", null);
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component source = (Component) evt.getSource();
            reSubmitOrders(source, false, false);
        }
    }

    /**
     * Resubmits the full original quantity as an active order.
     */
    private class ResubmitTotalAction extends StatusAction {

        public ResubmitTotalAction() {
            super("ResubmitTotalText", "ResubmitTotalError", null);
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component source = (Component) evt.getSource();
            reSubmitOrders(source, true, false);
        }
    }

    /**
     * Resubmits the unfilled balance as an inactive order, of the inactive type chosen in the
     * trading settings.
     */
    private class ResubmitBalanceInactiveAction extends StatusAction {

        public ResubmitBalanceInactiveAction() {
            super("ResubmitBalanceInactiveText", "ResubmitBalanceInactiveError", null);
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component source = (Component) evt.getSource();
            reSubmitOrders(source, false, true);
        }
    }

    /**
     * Resubmits the full original quantity as an inactive order.
     */
    private class ResubmitTotalInactiveAction extends StatusAction {

        public ResubmitTotalInactiveAction() {
            super("ResubmitTotalInactiveText", "ResubmitTotalInactiveError", null);
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component source = (Component) evt.getSource();
            reSubmitOrders(source, true, true);
        }
    }

    /**
     * Shared by the components to work out the desktop parent.
     */
    static Desktop getDesktop(Component origin) {
        Component ancestor = origin.getParent();
        while (ancestor != null && !(ancestor instanceof com.peltalor.swingext.desktop.ManagedWindow)) {
            ancestor = ancestor.getParent();
        }

        return ancestor != null ? ((com.peltalor.swingext.desktop.ManagedWindow) ancestor).getDesktop() : null;
    }


    /**
     * Enabled by updateStatusActionStates only when exactly one order is selected.
     */
    protected class QueryAction extends StatusAction {
        /**
         * Creates a new instance of QueryAction
         */
        public QueryAction() {
            super("QueryButtonText", "QueryError", null);
        }


        protected void doStatusAction(ActionEvent evt) throws OrderException {
        }
    }


    /**
     * Asks through StatusExportPanel what to export, telling the panel whether a selection exists.
     * Exporting all flattens every completed and working order into one array; exporting the
     * selection passes the current selected orders. Both use the default locale and the panel's
     * includeExported choice.
     */
    protected class ExportAction extends StatusAction {

        public ExportAction() {
            super("ExportButtonText", "ExportOrdersError", ImageManager.getLocalizedImageIcon(bundle, "Save_image"));
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            component = GuiUtils.getTopLevelComponent((Component) evt.getSource());
            Order[] orders;
            boolean anyOrderSelected = (orderHandler.getSelectedOrders() != null);
            StatusExportPanel statusExportPanel = new StatusExportPanel(anyOrderSelected);
            int result = DialogPane.showConfirmDialog(component, statusExportPanel,
                    bundle.getString("Export"), JOptionPane.OK_CANCEL_OPTION, -1);

            if (result == JOptionPane.OK_OPTION) {
                if (statusExportPanel.getParameters().exportAll) {
                    // The lists are wrapped without a filter, so exporting all ignores the working
                    // and completed filters.
                    MappedListModel completedMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders());
                    MappedListModel workingMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders());
                    // The models array puts the completed list before the working list.
                    ListModel[] models = new ListModel[]{completedMapped, workingMapped};
                    ListModel listModel = new CompoundListModel(models);
                    orders = getOrdersFromListModel(listModel);
                    doExportAll(component, orders, Locale.getDefault(), statusExportPanel.getParameters().includeExported);
                } else if (statusExportPanel.getParameters().exportedSelected) {
                    doExport(component, Locale.getDefault(), statusExportPanel.getParameters().includeExported);
                }
            }
        }
    }

    /**
     * Same flow as ExportAction, but with the locale fixed at construction instead of the default
     * one.
     */
    protected class ExportActionMenu extends StatusAction {

        private Locale locale;

        public ExportActionMenu(Locale locale) {
            super(null, "ExportOrdersError", null);
            this.locale = locale;
            // "Name" is the value of Action.NAME, so this sets the menu label that StatusAction
            // skipped because nameKey is null.
            if (Locale.getDefault().equals(locale)) {
                putValue("Name", bundle.getString("ExportMenuLocalLanguageText"));

            } else {
                putValue("Name", bundle.getString("ExportMenuEnglishText"));
            }
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            component = GuiUtils.getTopLevelComponent((Component) evt.getSource());
            Order[] orders;

            boolean anyOrderSelected = (orderHandler.getSelectedOrders() != null);
            StatusExportPanel statusExportPanel = new StatusExportPanel(anyOrderSelected);
            int result = DialogPane.showConfirmDialog(component, statusExportPanel,
                    bundle.getString("Export"), JOptionPane.OK_CANCEL_OPTION, -1);

            if (result == JOptionPane.OK_OPTION) {
                if (statusExportPanel.getParameters().exportAll) {

                    MappedListModel completedMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders());
                    MappedListModel workingMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders());
                    ListModel[] models = new ListModel[]{completedMapped, workingMapped};
                    ListModel listModel = new CompoundListModel(models);
                    orders = getOrdersFromListModel(listModel);
                    doExportAll(component, orders, locale, statusExportPanel.getParameters().includeExported);
                } else if (statusExportPanel.getParameters().exportedSelected) {
                    doExport(component, locale, statusExportPanel.getParameters().includeExported);
                }
            }
        }
    }


    /**
     * Switches the working sort to nearest-first through doNearOrder and notifies listeners.
     */
    protected class NearOrdersAction extends StatusAction {
        /**
         * Creates a new instance of NearOrdersAction
         */
        public NearOrdersAction() {
            super("NearOrdersButtonText", "NearOrdersError", null);
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            doNearOrder();
        }
    }


    /**
     * Opens the print dialog and prints the chosen set of orders with fills and history as the
     * user selects.
     */
    protected class PrintSelectedOrderAction extends StatusAction {
        /**
         * Creates a new instance of PrintSelectedOrderAction
         */
        public PrintSelectedOrderAction() {
            super("PrintButtonText", "PrintOrdersError", ImageManager.getLocalizedImageIcon(bundle, "Print_image"));
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            component = GuiUtils.getTopLevelComponent((Component) evt.getSource());

            boolean completedExists = SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders() != null;
            boolean workingExists = SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders() != null;
            boolean selectedExists = orderHandler.getSelectedOrders() != null;
            boolean filterExists = (completedFilter != null || workingFilter != null);

            // The last four arguments tell the panel which sources exist (completed, working,
            // selected) and whether any filter exists; the earlier flags are fixed values.
            StatusPrintPanel statusPrintPanel = new StatusPrintPanel(component,
                    new Parameters(true, false, false,
                            false, false, false,
                            false, false, completedExists,
                            workingExists, selectedExists, filterExists));

            int result = DialogPane.showConfirmDialog(component, statusPrintPanel,
                    bundle.getString("StatusPrintTitle"), JOptionPane.OK_CANCEL_OPTION, -1);

            if (result == JOptionPane.OK_OPTION) {

                boolean useFilter = false;
                boolean fillsReqd = statusPrintPanel.getParameters().printFillsParam;
                boolean histReqd = statusPrintPanel.getParameters().printHistoryParam;

                if (statusPrintPanel.getParameters().filterParam) {
                    useFilter = true;
                }

                // The choices are tried in order (all, completed, working, selected), and the
                // first true one wins. Each branch passes its own numeric code to StatusPrint
                // together with the list model to print.
                if (statusPrintPanel.getParameters().allOrdersParam) {
                    if (useFilter) {
                        // With the filter option, the raw lists are wrapped in MappedListModels
                        // carrying the current completed and working filters, either of which may
                        // still be null if never created.
                        MappedListModel completedMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders());
                        MappedListModel workingMapped = new MappedListModel(SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders());
                        completedMapped.setFilter(completedFilter);
                        workingMapped.setFilter(workingFilter);
                        ListModel[] models = new ListModel[]{completedMapped, workingMapped};
                        ListModel listModel = new CompoundListModel(models);
                        new StatusPrint(component, listModel, 5, fillsReqd, histReqd);

                    } else {
                        ListModel completed = SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders();
                        ListModel working = SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders();
                        ListModel[] models = new ListModel[]{completed, working};
                        ListModel listModel = new CompoundListModel(models);
                        new StatusPrint(component, listModel, 1, fillsReqd, histReqd);
                    }
                } else if (statusPrintPanel.getParameters().completedOrdersParam) {
                    ListModel listModel = SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders();
                    if (!useFilter) {
                        new StatusPrint(component, listModel, 3, fillsReqd, histReqd);
                    } else {
                        MappedListModel completedMapped = new MappedListModel(listModel);
                        completedMapped.setFilter(completedFilter);
                        new StatusPrint(component, completedMapped, 7, fillsReqd, histReqd);
                    }
                } else if (statusPrintPanel.getParameters().workingOrdersParam) {
                    ListModel listModel = SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders();
                    if (!useFilter) {
                        new StatusPrint(component, listModel, 2, fillsReqd, histReqd);
                    } else {
                        MappedListModel workingMapped = new MappedListModel(listModel);
                        workingMapped.setFilter(workingFilter);
                        new StatusPrint(component, workingMapped, 6, fillsReqd, histReqd);
                    }
                } else if (statusPrintPanel.getParameters().selectedOrdersParam) {
                    // The selection is copied into a fresh list model; with no selection, an empty
                    // list is printed.
                    DefaultListModel defaultListModel = new DefaultListModel();

                    if (orderHandler.getSelectedOrders() != null) {
                        for (int i = 0; i < orderHandler.getSelectedOrders().length; i++) {
                            defaultListModel.add(i, orderHandler.getSelectedOrders()[i]);
                        }
                    }
                    new StatusPrint(component, defaultListModel, 4, fillsReqd, histReqd);
                }
            }

        }
    }

    /**
     * Opens the shared filter and sort dialog for completed orders. It has no name, only the
     * filter icon, and the grid supplies its table model through setOrderTableModel before use.
     */
    protected class CompletedAction extends StatusAction {

        private DefaultOrderTableModel completeOrderTableModel = null;

        public CompletedAction() {
            super(null, "CompletedError", ImageManager.getLocalizedImageIcon(bundle, "Filter_image"));
        }

        public void setOrderTableModel(DefaultOrderTableModel model) {
            completeOrderTableModel = model;
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            component = GuiUtils.getTopLevelComponent((Component) evt.getSource());
            // The completed filter is created if needed before the dialog opens, and the panel is
            // pointed at that filter.
            getFilterSortPanel(ensureCompletedFilter());
            filterPanel.setModel(completeOrderTableModel);
            // The panel is filled from the filter only when the filter is in use or has an account
            // string; for each multi-valued criterion only the first element is shown, and the
            // string form is preferred over the object form.
            if (completedFilter != null && (completedFilter.inUse() || completedFilter.getAccountString() != null)) {
                filterPanel.setBuySell(completedFilter.getBuySellString());
                if (completedFilter.getExchangeStrings() != null) {
                    filterPanel.setExchangeString(completedFilter.getExchangeStrings().get(0));
                } else if (completedFilter.getExchanges() != null) {
                    Iterator<Exchange> iter = completedFilter.getExchanges().iterator();
                    if (iter.hasNext())
                        filterPanel.setExchange(iter.next());
                }
                if (completedFilter.getCommodityStrings() != null) {
                    filterPanel.setCommodityString(completedFilter.getCommodityStrings().get(0));
                } else if (completedFilter.getCommodities() != null) {
                    filterPanel.setCommodity(completedFilter.getCommodities().get(0));
                }
                if (completedFilter.getTradableStrings() != null) {
                    filterPanel.setTradableString(completedFilter.getTradableStrings().get(0));
                } else if (completedFilter.getTradables() != null) {
                    filterPanel.setTradable(completedFilter.getTradables().get(0));
                }
                filterPanel.setOrderStates(completedFilter.getFilteredOrderStates());
                filterPanel.setOrderTypes(completedFilter.getFilteredOrderTypes());
                filterPanel.setMinimumLots(completedFilter.getMinimumLots());
                filterPanel.setMaximumLots(completedFilter.getMaximumLots());
            }
            // The sort panel buttons are indexed by position: 0 is last changed, 1 is nearest and
            // 2 is custom, the same pairing WorkingAction uses.
            if (completedSort != null) {
                sortPanel.setLeftList(completedSort.getLeftList());
                sortPanel.setRightList(completedSort.getRightList());
                sortPanel.buttonSelected(0, completedSort.isLastChanged());
                sortPanel.buttonSelected(2, completedSort.isCustom());
                sortPanel.buttonSelected(1, completedSort.isNearest());
            } else {
                sortPanel.initialise();
            }

            // Completed passes source 0 and WorkingAction passes 1.
            sortPanel.setSource(0);
            int result = DialogPane.showConfirmDialog(component, jTab,
                    bundle.getString("CompletedFilterSortTitle"), JOptionPane.OK_CANCEL_OPTION, -1);

            // On OK the panel contents are copied into the completed filter and sort, which fire
            // their property changes, then the action states are refreshed; on Cancel the filter
            // and sort objects are left as they were.
            if (result == JOptionPane.OK_OPTION) {
                createCompletedFilter();
                createCompletedSort();
                updateStatusActionStates();
            }

        }

    }

    /**
     * Working-order counterpart of CompletedAction; getWorkingFilter creates the working filter if
     * needed and sets the completed flag to false before the dialog opens.
     */
    protected class WorkingAction extends StatusAction {

        private DefaultOrderTableModel workingOrderTableModel = null;

        public WorkingAction() {
            super(null, "WorkingError", ImageManager.getLocalizedImageIcon(bundle, "Filter_image"));
        }

        public void setOrderTableModel(DefaultOrderTableModel model) {
            workingOrderTableModel = model;
        }

        protected void doStatusAction(ActionEvent evt) throws OrderException {

            component = GuiUtils.getTopLevelComponent((Component) evt.getSource());

            // The filter passed in becomes the filter panel's filter, or seeds a new FilterPanel
            // on the first call.
            getFilterSortPanel(getWorkingFilter());
            filterPanel.setModel(workingOrderTableModel);

            if (workingFilter != null && (workingFilter.inUse() || workingFilter.getAccountString() != null)) {
                filterPanel.setBuySell(workingFilter.getBuySellString());
                if (workingFilter.getExchangeStrings() != null) {
                    filterPanel.setExchangeString(workingFilter.getExchangeStrings().get(0));
                } else if (workingFilter.getExchanges() != null) {
                    Iterator<Exchange> iter = workingFilter.getExchanges().iterator();
                    if (iter.hasNext()) {
                        filterPanel.setExchange(iter.next());
                    }
                }
                if (workingFilter.getCommodityStrings() != null) {
                    filterPanel.setCommodityString(workingFilter.getCommodityStrings().get(0));
                } else if (workingFilter.getCommodities() != null) {
                    filterPanel.setCommodity(workingFilter.getCommodities().get(0));
                }
                if (workingFilter.getTradableStrings() != null) {
                    filterPanel.setTradableString(workingFilter.getTradableStrings().get(0));
                } else if (workingFilter.getTradables() != null) {
                    filterPanel.setTradable(workingFilter.getTradables().get(0));
                }
                filterPanel.setOrderStates(workingFilter.getFilteredOrderStates());
                filterPanel.setOrderTypes(workingFilter.getFilteredOrderTypes());
                filterPanel.setMaximumLots(workingFilter.getMaximumLots());
                filterPanel.setMinimumLots(workingFilter.getMinimumLots());
            }
            if (workingSort != null) {
                sortPanel.setLeftList(workingSort.getLeftList());
                sortPanel.setRightList(workingSort.getRightList());
                sortPanel.buttonSelected(0, workingSort.isLastChanged());
                sortPanel.buttonSelected(1, workingSort.isNearest());
                sortPanel.buttonSelected(2, workingSort.isCustom());
            } else {
                sortPanel.initialise();
            }

            sortPanel.setSource(1);
            int result = DialogPane.showConfirmDialog(component, jTab,
                    bundle.getString("WorkingFilterSortTitle"), JOptionPane.OK_CANCEL_OPTION, -1);

            // Copies the panel into the working filter and sort, fires both working properties and
            // refreshes the action states.
            if (result == JOptionPane.OK_OPTION) {
                createWorkingFilter();
                createWorkingSort();
                updateStatusActionStates();
            }

        }
    }

    /**
     * This class handles the clearing of a filter, accounts for the working and completed filters
     */
    private class ClearFilterAction extends StatusAction {

        private StatusFilter filter;
        private MappedListModel listModel;

        public ClearFilterAction(StatusFilter filter, MappedListModel listModel) {
            // The error key is the same for working and completed filters.
            super(null, "ClearCompletedError", clearFilterIcon);
            this.putValue(LARGE_ICON_KEY, clearFilterIcon);
            this.putValue(SMALL_ICON, clearFilterIcon);
            this.filter = filter;
            this.listModel = listModel;
            this.setEnabled(filter.inUse());
        }


        protected void doStatusAction(ActionEvent evt) throws OrderException {

            filter.clear();
            listModel.setFilter(filter);
            Component comp = GuiUtils.getTopLevelComponent((Component) evt.getSource());
            if (comp != null) {
                comp.repaint();
            }

        }

        /**
         * Swaps both icons with the enabled state so a disabled button shows the greyed clear
         * icon; the constructor's setEnabled call also goes through here.
         */
        public void setEnabled(boolean newValue) {
            this.putValue(LARGE_ICON_KEY, newValue ? clearFilterIcon : clearFilterIconInactive);
            this.putValue(SMALL_ICON, newValue ? clearFilterIcon : clearFilterIconInactive);
            super.setEnabled(newValue);
        }
    }

    /**
     * This class opens the funnel filter dialog for an order grid.
     */
    private class FunnelFilterAction extends StatusAction {

        private StatusFilter filter;
        private TableModel tableModel;
        private AbstractStatusOrderGrid orderGrid;
        private String filterFunnelLabel;

        public FunnelFilterAction(StatusFilter filter, TableModel tableModel, AbstractStatusOrderGrid orderGrid, String filterFunnelLabel) {
            super(null, "ClearCompletedError", filterIcon);
            this.putValue(LARGE_ICON_KEY, filterIcon);
            // The small icon starts inactive, but setEnabled(true) below replaces both icons with
            // the active ones.
            this.putValue(SMALL_ICON, filterIconInactive);
            this.filter = filter;
            this.tableModel = tableModel;
            this.orderGrid = orderGrid;
            this.filterFunnelLabel = filterFunnelLabel;
            this.setEnabled(true);
        }

        /**
         * The action stays disabled while the dialog is open and is re-enabled by the dialog's
         * callback. This keeps a second dialog from opening for the same grid.
         */
        protected void doStatusAction(ActionEvent evt) throws OrderException {
            Component parent = GuiUtils.getTopLevelComponent((Component) evt.getSource());
            this.setEnabled(false);
            // The listener passed to the dialog re-enables this action when the dialog reports
            // back, and the dialog's owner frame is found from the event source.
            FunnelFilterDialog funnelFilterDialog = new FunnelFilterDialog(tableModel, orderGrid, filter,
                    new ActionListener() { public void actionPerformed(ActionEvent e) {
                        FunnelFilterAction.this.setEnabled(true);
                    }}, JOptionPane.getFrameForComponent(parent));
            funnelFilterDialog.showFilterDialog(filterFunnelLabel);
        }

        public void setEnabled(boolean newValue) {
            this.putValue(LARGE_ICON_KEY, newValue ? filterIcon : filterIconInactive);
            this.putValue(SMALL_ICON, newValue ? filterIcon : filterIconInactive);
            super.setEnabled(newValue);
        }
    }

    /**
     * Exports the current selection with includeExported fixed at false.
     */
    private void doExport(Component component, Locale locale) {
        new StatusExport(component, orderHandler.getSelectedOrders(), locale, false);
    }

    /**
     * Exports whatever getSelectedOrders returns at call time, which may be null when nothing is
     * selected.
     */
    private void doExport(Component component, Locale locale, boolean includeExported) {
        new StatusExport(component, orderHandler.getSelectedOrders(), locale, includeExported);
    }

    /**
     * Exports the given array instead of the selection.
     */
    private void doExportAll(Component component, Order[] orders, Locale locale, boolean includeExported) {
        new StatusExport(component, orders, locale, includeExported);
    }

    /**
     * Copies every element of the list model into an array; any element that is not an Order
     * throws ClassCastException.
     */
    private Order[] getOrdersFromListModel(ListModel listModel) {
        ArrayList<Order> orders = new ArrayList<Order>();
        for (int i = 0; i < listModel.getSize(); i++) {
            orders.add((Order) listModel.getElementAt(i));
        }

        return orders.toArray(new Order[orders.size()]);
    }

    /**
     * This method is part of the ActionListener interface.
     */
    public void actionPerformed(ActionEvent evt) {
    }

    /**
     * Copies the shared filter panel into the completed filter, clears the panel and fires
     * COMPLETED_FILTER_PROPERTY. An exception on the way is logged and not rethrown, so the filter
     * can be left partly updated and no event is fired.
     */
    private void createCompletedFilter() {
        ensureCompletedFilter();
        try {
            completedFilter.setCommodity(filterPanel.getCommodity(), true);
            completedFilter.setTradable(filterPanel.getTradable(), true);
            completedFilter.setBuySell(filterPanel.getBuySell());
            completedFilter.setFilteredOrderTypes(filterPanel.getOrderTypes());
            completedFilter.setFilteredOrderStates(filterPanel.getOrderStates());
            completedFilter.setMinimumLots(filterPanel.getMinimumLots());
            completedFilter.setMaximumLots(filterPanel.getMaximumLots());
            filterPanel.nullify();
            firePropertyChange(COMPLETED_FILTER_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating completed filter.", e);
        }

    }

    /**
     * Copies the shared sort panel's lists and button states into the completed sort, clears the
     * panel and fires COMPLETED_SORT_PROPERTY; an exception is logged, leaving the sort possibly
     * partly updated and no event fired.
     */
    private void createCompletedSort() {
        getCompletedSort();

        try {
            completedSort.setLeftList(sortPanel.getLeftList());
            completedSort.setRightList(sortPanel.getRightList());
            completedSort.setCustom(sortPanel.isCustomSelected());
            completedSort.setLastChanged(sortPanel.isLastChangedSelected());
            completedSort.setNearest(sortPanel.isNearestSelected());

            sortPanel.nullify();
            firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating completed sort.", e);
        }

    }

    /**
     * Working counterpart of createCompletedFilter; getWorkingFilter is called for its side effect
     * of creating the filter, and it also sets the completed flag to false.
     */
    private void createWorkingFilter() {
        getWorkingFilter();

        try {
            workingFilter.setCommodity(filterPanel.getCommodity(), true);
            workingFilter.setTradable(filterPanel.getTradable(), true);
            workingFilter.setBuySell(filterPanel.getBuySell());
            workingFilter.setFilteredOrderTypes(filterPanel.getOrderTypes());
            workingFilter.setFilteredOrderStates(filterPanel.getOrderStates());
            workingFilter.setMinimumLots(filterPanel.getMinimumLots());
            workingFilter.setMaximumLots(filterPanel.getMaximumLots());

            filterPanel.nullify();
            firePropertyChange(WORKING_FILTER_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error create working filter.", e);
        }
    }

    /**
     * This does more than return the filter. It sets the completed flag, copies whatever the
     * shared filter panel holds into the completed filter, clears the panel and fires
     * COMPLETED_FILTER_PROPERTY. Callers must allow for that side effect.
     */
    public StatusFilter getCompletedFilter() {
        // loadState calls this before loading a saved completed filter, so the panel copy and the
        // event happen then as well.
        ensureCompletedFilter();

        try {
            if (filterPanel != null) {
                completedFilter.setCommodity(filterPanel.getCommodity(), true);
                completedFilter.setTradable(filterPanel.getTradable(), true);
                completedFilter.setBuySell(filterPanel.getBuySell());
                completedFilter.setFilteredOrderTypes(filterPanel.getOrderTypes());
                completedFilter.setFilteredOrderStates(filterPanel.getOrderStates());
                completedFilter.setMinimumLots(filterPanel.getMinimumLots());
                completedFilter.setMaximumLots(filterPanel.getMaximumLots());
                filterPanel.nullify();
            }
            firePropertyChange(COMPLETED_FILTER_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error create working filter.", e);
        }

        return completedFilter;
    }

    /**
     * Creates the completed filter on first use, passing true and this handler to StatusFilter,
     * and always sets the completed flag.
     */
    private StatusFilter ensureCompletedFilter() {
        completed = true;
        if (completedFilter == null) {
            completedFilter = new StatusFilter(true, this);
        }
        return completedFilter;
    }

    /**
     * Replaces the working or completed filter outright, refreshes the action states and fires the
     * matching property. Passing null makes the next lazy getter create a new empty filter.
     */
    public void setFilter(StatusFilter filter, boolean completed) {
        String propertyChange;
        if (completed) {
            this.completedFilter = filter;
            propertyChange = COMPLETED_FILTER_PROPERTY;
        } else {
            this.workingFilter = filter;
            propertyChange = WORKING_FILTER_PROPERTY;
        }
        updateStatusActionStates();

        firePropertyChange(propertyChange, null, null);
    }

    /**
     * Copies the shared sort panel into the working sort, clears the panel and fires
     * WORKING_SORT_PROPERTY; failures are logged, not rethrown.
     */
    private void createWorkingSort() {
        getWorkingSort();
        try {
            workingSort.setLeftList(sortPanel.getLeftList());
            workingSort.setRightList(sortPanel.getRightList());
            workingSort.setCustom(sortPanel.isCustomSelected());
            workingSort.setLastChanged(sortPanel.isLastChangedSelected());
            workingSort.setNearest(sortPanel.isNearestSelected());

            sortPanel.nullify();
            firePropertyChange(WORKING_SORT_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating working sort.", e);
        }
    }

    /**
     * Unlike the filter getters, the sort getters only create on first use and leave the completed
     * flag alone.
     */
    public StatusSort getCompletedSort() {

        if (completedSort == null) {
            completedSort = new StatusSort();
        }
        return completedSort;
    }

    /**
     * Creates the working filter on first use and always sets the completed flag to false.
     */
    public StatusFilter getWorkingFilter() {
        completed = false;
        if (workingFilter == null) {
            workingFilter = new StatusFilter(false, this);
        }
        return workingFilter;
    }

    /**
     * A separate working-side filter marked for pending broker intervention on creation; saveState
     * does not store it.
     */
    public StatusFilter getBrokerInterventionFilter() {
        completed = false;
        if (brokerInterventionFilter == null) {
            brokerInterventionFilter = new StatusFilter(false, this);
            brokerInterventionFilter.setPendingBrokerIntervention(true);
        }
        return brokerInterventionFilter;
    }

    public StatusSort getWorkingSort() {

        if (workingSort == null) {
            workingSort = new StatusSort();
        }
        return workingSort;
    }

    /**
     * The first call creates the tabbed pane, the sort panel and a filter panel built with the
     * given filter. Later calls only point the existing filter panel at the new filter, so each
     * dialog edits the filter of the action that opened it.
     */
    private JTabbedPane getFilterSortPanel(StatusFilter filter) {
        if (filterPanel != null) {
            filterPanel.setFilter(filter);
        }
        if (jTab == null) {
            jTab = new JTabbedPane();
            sortPanel = new SortPanel();
            filterPanel = new FilterPanel(filter);

            jTab.add(bundle.getString("FilterTitle"), filterPanel);
            jTab.add(bundle.getString("SortTitle"), sortPanel);
        }
        return jTab;
    }

    /**
     * This method is part of the PropertyChangeListener interface. It enables the Recap button in response to a change in
     * selected rows.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        updateStatusActionStates();

        if (evt.getPropertyName().equals(SELECTED_ORDERS_PROPERTY)) {
            updateSelectedOrders();
        }

    }


    /**
     * Only filters and sorts that exist are written, the export directory is always written, and
     * the recap position only once the single recap panel has been created.
     */
    public void saveState(Preferences node) throws BackingStoreException {

        if (completedFilter != null) {
            Preferences completedFilterNode = node.node(COMPLETED_FILTER_NODE_NAME);
            completedFilter.saveState(completedFilterNode);
        }

        if (completedSort != null) {
            Preferences completedSortNode = node.node(COMPLETED_SORT_NODE_NAME);
            completedSort.saveState(completedSortNode);
        }

        if (workingFilter != null) {
            Preferences workingFilterNode = node.node(WORKING_FILTER_NODE_NAME);
            workingFilter.saveState(workingFilterNode);
        }

        if (workingSort != null) {
            Preferences workingSortNode = node.node(WORKING_SORT_NODE_NAME);
            workingSort.saveState(workingSortNode);
        }

        node.put(EXPORT_FILE_DIR_NODE_NAME, CacheFileLocation.previousFileDir);


        if (recapPanel != null) {
            Point lastLocation = recapPanel.getWindowLocation();
            node.putInt(RECAP_LAST_X_LOCATION, lastLocation.x);
            node.putInt(RECAP_LAST_y_LOCATION, lastLocation.y);
        }
    }


    /**
     * Each saved filter or sort is created if needed, loaded from its child node and announced
     * with its property change; the action states are then refreshed. A missing recap position
     * gives (0, 0), and a missing export directory keeps the current value.
     */
    public void loadState(Preferences node) throws BackingStoreException {

        if (node.nodeExists(COMPLETED_FILTER_NODE_NAME)) {
            Preferences completedFilterNode = node.node(COMPLETED_FILTER_NODE_NAME);
            getCompletedFilter().loadState(completedFilterNode);
            firePropertyChange(COMPLETED_FILTER_PROPERTY, null, null);
        }

        if (node.nodeExists(COMPLETED_SORT_NODE_NAME)) {
            Preferences completedSortNode = node.node(COMPLETED_SORT_NODE_NAME);
            getCompletedSort().loadState(completedSortNode);
            firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
        }

        if (node.nodeExists(WORKING_FILTER_NODE_NAME)) {
            Preferences workingFilterNode = node.node(WORKING_FILTER_NODE_NAME);
            getWorkingFilter().loadState(workingFilterNode);
            firePropertyChange(WORKING_FILTER_PROPERTY, null, null);
        }

        if (node.nodeExists(WORKING_SORT_NODE_NAME)) {
            Preferences workingSortNode = node.node(WORKING_SORT_NODE_NAME);
            getWorkingSort().loadState(workingSortNode);
            firePropertyChange(WORKING_SORT_PROPERTY, null, null);
        }

        updateStatusActionStates();

        int recapXLocation = node.getInt(RECAP_LAST_X_LOCATION, 0);
        int recapYLocation = node.getInt(RECAP_LAST_y_LOCATION, 0);
        savedRecapLocation = new Point(recapXLocation, recapYLocation);

        CacheFileLocation.previousFileDir = node.get(EXPORT_FILE_DIR_NODE_NAME, CacheFileLocation.previousFileDir);
    }

    /**
     * Sets nearest on the working sort (creating the sort if needed) without clearing its other
     * flags, then fires WORKING_SORT_PROPERTY so the working grid re-sorts.
     */
    private void doNearOrder() {
        getWorkingSort().setNearest(true);
        firePropertyChange(WORKING_SORT_PROPERTY, null, null);
    }

    /**
     * Sets the last changed option on the completed sort and fires COMPLETED_SORT_PROPERTY.
     */
    public void initCompletedSort() {
        getCompletedSort().setLastChanged(true);
        firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
    }

    /**
     * Sets the last changed option on the working sort and fires WORKING_SORT_PROPERTY.
     */
    public void initWorkingSort() {
        getWorkingSort().setLastChanged(true);
        firePropertyChange(WORKING_SORT_PROPERTY, null, null);
    }

    /**
     * Appends without checking for duplicates, so registering a grid twice lists it twice.
     */
    public void registerGrid(AbstractStatusOrderGrid grid) {
        grids.add(grid);
    }

    /**
     * Populates the amend action from the first selected order and activates it on the active
     * desktop. Any exception, such as from a null or empty selection, is logged and not rethrown.
     */
    public static void launchAmendTicket(OrderHandler orderHandler, Component comp) {
        try {
            AmendAction action = AmendActionProvider.getAmendAction();
            action.populate(orderHandler.getSelectedOrders()[0], comp);
            Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
            action.activate(activeDesk);
        } catch (Exception e) {
            logger.error("Cannot launch amend ticket", e);
        }
    }

    /**
     * Returns a new ClearFilterAction tied to this filter and list model; each call creates a
     * separate action with its own enabled state.
     */
    public BasicAction createClearFilterAction(StatusFilter filter, MappedListModel listModel ) {
        return new ClearFilterAction(filter, listModel);
    }

    /**
     * Moves the "orderInfo" listeners from the previously selected orders to the current
     * selection, so an order info change on any selected order calls propertyChange. The old
     * listeners must be removed first, or deselected orders would keep triggering updates.
     */
    private void updateSelectedOrders() {

        if (selectedOrders != null) {
            for (Order order : selectedOrders) {
                order.removePropertyChangeListener("orderInfo", this);
            }
        }
        selectedOrders = orderHandler.getSelectedOrders();

        if (selectedOrders != null) {
            for (Order order : selectedOrders) {
                order.addPropertyChangeListener("orderInfo", this);
            }
        }
    }

    /**
     * Returns a new FunnelFilterAction for one grid; each grid needs its own, because the action
     * disables itself while its dialog is open.
     */
    public BasicAction createFunnelFilterAction(StatusFilter filter, TableModel tableModel, AbstractStatusOrderGrid orderGrid, String filterFunnelLabel ) {
        return new FunnelFilterAction(filter, tableModel, orderGrid, filterFunnelLabel);
    }

}

/*
 * Swing panel that shows one trader account's positions per tradable in an upper grid, the
 * position adjustments (fills) of the selected row in a lower grid, a tree filter of tradables on
 * the left, and flat/open and P&L summary labels. The account and timeline filter live in a
 * DefaultOrderHandler, and its property changes drive setTraderAccount and setPositionFilter.
 * setTraderAccount moves the total and trader position listeners from the old account's tradables
 * (filled ones and those with working orders) to the new account's tradables. Those listeners fire
 * row updates on the position table model, which tableChanged turns into a dirty flag. A
 * background timer consumes that flag and refreshes the labels on the event thread. Preferences
 * save and restore the account, timeline filter and local currency, and dispose unhooks the
 * listeners the constructor, buildGUI and setTraderAccount registered.
 */
package com.peltalor.tools.position;

import com.peltalor.api.AccountTotalPositionEvent;
import com.peltalor.api.AccountTotalPositionListener;
import com.peltalor.api.Currency;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.StartOfDayPositionAdjustment;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PositionFilteringComponent;
import com.peltalor.generalgui.ui.comp.TreeFilteringComponent;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ExtendedSplitPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.position.model.TraderPositionFillTableModel;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel is itself the listener for tree-filter changes, grid events, tradable list changes,
 * position table changes, grid and order-manager property changes, and tab activation, so one
 * instance is registered in the constructor, buildGUI and setTraderAccount and removed again in
 * dispose.
 */
public class PositionPanel extends JPanel implements ChangeListener, Disposable, GridListener, ListDataListener,
        PreferenceConfigurable, PropertyChangeListener, TableModelListener, TabComponentHolder,
        TabbableComponent.TabEventListener, TabbableComponentAccountListener, HelpProvider {

    /**
     * One bundle serves both the visible labels and the default timeline-filter value used in
     * loadState.
     */
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The three status strings are chosen in updateLabels: NONE when the table is empty, otherwise
     * FLAT or OPEN.
     */
    private static final String OPEN_STRING = bundle.getString("PositionOpen");

    private static final String FLAT_STRING = bundle.getString("PositionFlat");

    private static final String NONE_STRING = bundle.getString("PositionNone");

    /**
     * Used as a MessageFormat pattern with the P&L as argument 0; updateLabels may splice a
     * currency suffix in before its first colon.
     */
    private static final String PNL_STRING = bundle.getString("PositionPNL");

    private static final String ACCOUNT_STRING = bundle.getString("PositionAccount");

    /**
     * Orders the rows of the filtered tradable list shown in the position grid.
     */
    private static final TradableComparator tradableComparator = new TradableComparator();

    /**
     * Account under which listeners are currently registered; it is assigned only at the end of
     * setTraderAccount, so removal code run earlier in that method still sees the previous
     * account.
     */
    private TraderAccount traderAccount;

    /**
     * Order manager's list of tradables with filled orders for the current account; the panel
     * listens to it and it is the source of filteredTradablesListModel.
     */
    private ListModel tradablesListModel;

    /**
     * Rows of the position table, filtered by the tree selection, the timeline filter or a
     * whitelist from filterOn.
     */
    private MappedListModel filteredTradablesListModel;

    private TradablesSODIntradDayFilter tradablesSODIntraDayFilter;

    /**
     * Rows of the fills table; its source is set from the selected position row and reset to null
     * whenever the account or a filter changes.
     */
    private MappedListModel filteredFillsListModel;

    private ExtendedPositionTableModel positionTableModel;

    private PositionGrid positionGrid;

    private FillsGrid fillsGrid;

    private FillTableModel fillTableModel;

    private TreeFilteringComponent tradableFilter;

    private JLabel flatLabel;
    private JLabel pnlLabel;

    private AccountSelectionWidget accountSelectionWidget;

    private PositionFilteringComponent positionFilteringWidget;

    private JLabel currencyLabel;

    private JComboBox currencySelectionCombo;

    private AbstractButton riskWebReportButton;

    /**
     * Passed to DaemonThreadFactory.newTimer as both the initial delay and the repeat period of
     * RecalcTimer.
     */
    private static final long TIMER_INTERVAL = 1000;

    /**
     * Volatile because tableChanged sets it on the event thread while RecalcTimer reads and clears
     * it on the timer thread.
     */
    private volatile boolean plDirtyFlag = false;

    /**
     * Created lazily on the first table change and shut down in dispose.
     */
    private ScheduledExecutorService timer;

    /**
     * Makes setTraderAccount rebuild even when the account is unchanged; set by refreshAccount and
     * cleared at the end of every setTraderAccount call.
     */
    private boolean forceRefresh;

    private NewOrdersListener newOrdersListener;

    /**
     * Tradables of working orders that got position listeners in setWorkingOrders, kept so those
     * listeners can be removed under the same account.
     */
    private Set<Tradable> workingOrderTradables;

    private final DefaultOrderHandler orderHandler;

    /**
     * Single listener added for two handler properties, so the same instance must be removed for
     * both in dispose.
     */
    private final PropertyChangeListener orderHandlerListener;

    /**
     * Shared by every tradable the panel watches; adding and removing it always names the account
     * it was registered under.
     */
    private final TotalPositionListener totalPositionListener;

    private final TraderPositionListener traderPositionListener;

    private PositionTool tool;

    /**
     * Set while stateChanged runs, so the timeline-filter reset it causes does not loop back into
     * setPositionFilter.
     */
    private boolean treeFilterSelected = false;

    /**
     * Set from the start of setPositionFilter until its deferred runnable runs, so tree changes
     * caused by the refilter do not reset the timeline filter to all.
     */
    private boolean positionFilterSelected = false;

    /**
     * Handed to DefaultOrderHandler and used to find the account group context when the tab is
     * activated.
     */
    private Component parent;

    /**
     * Listener on the tool for local-currency and risk-report setting changes, kept so dispose can
     * remove it.
     */
    private PropertyChangeListener propertyChangeListener;

    /**
     * Builds a panel with no parent component.
     */
    public PositionPanel() {
        this(null);
    }

    /**
     * Models are built first because buildGUI wraps them in grids, and buildGUI must run before
     * the grid listener, the order-manager listener and setTraderAccount because those use
     * components it creates.
     */
    public PositionPanel(Component parent) {
        this.parent = parent;
        setName("Position");
        // Created with no source list; setTraderAccount supplies the tradables of the chosen
        // account.
        this.filteredTradablesListModel = new MappedListModel(null);
        this.tradablesSODIntraDayFilter = new TradablesSODIntradDayFilter();

        // The shared position tool supplies the local-currency and risk-report settings read
        // throughout the panel.
        tool = (PositionTool) ToolBarModel.getInstance().getTool("Position");

        this.tradableFilter = new TreeFilteringComponent();
        this.tradableFilter.setNullSelectionAllowsAll(true);
        this.tradableFilter.setRootName(bundle.getString("PositionOverall"));
        this.filteredTradablesListModel.setFilter(this.tradableFilter);
        this.filteredTradablesListModel.setComparator(tradableComparator);

        this.tradableFilter.addChangeListener(this);
        // The position table reads its rows from the filtered tradable list, so every filter
        // change reshapes the table.
        this.positionTableModel = new ExtendedPositionTableModel(this.filteredTradablesListModel, null);
        // Every table change marks the P&L labels dirty through tableChanged.
        this.positionTableModel.addTableModelListener(this);
        this.filteredFillsListModel = new MappedListModel(null);
        // for filtration of Positions or Fills according to
        // RUN/All selection in drop-down timeline widget
        this.filteredFillsListModel.setFilter(new FillFilter());
        // The fills table reads only adjustments that pass FillFilter.
        this.fillTableModel = new TraderPositionFillTableModel(this.filteredFillsListModel);

        // no forced refresh pending
        this.forceRefresh = false;

        this.newOrdersListener = new NewOrdersListener();
        this.workingOrderTradables = new HashSet<Tradable>();

        orderHandler = new DefaultOrderHandler(this.parent);
        // An account change rebinds the panel and resets the timeline filter to all; a timeline
        // change is ignored while stateChanged is resetting it from a tree selection.
        orderHandlerListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selectedAccount")) {
                    setTraderAccount(orderHandler.getSelectedAccount());
                    // we switched account
                    positionFilteringWidget.setAllAsSelectedFilter();
                } else if (evt.getPropertyName().equals("selectedPositionFilter")
                        && !treeFilterSelected) {
                    setPositionFilter();
                }
            }

        };

        orderHandler.addPropertyChangeListener("selectedAccount", orderHandlerListener);
        orderHandler.addPropertyChangeListener("selectedPositionFilter",
                orderHandlerListener);

        // A position change repaints all rows rather than the affected one; with an empty table
        // the range passed is 0 to -1.
        totalPositionListener = new TotalPositionListener() {

            public void positionChanged() {
                positionTableModel.fireTableRowsUpdated(0, positionTableModel.getRowCount() - 1);
            }

            // New fills are ignored here; they reach the table through the position change
            // callbacks.
            public void newFill(Fill aFill) {
            };

        };

        // Same full-table refresh as totalPositionListener, for per-trader position events.
        traderPositionListener = new TraderPositionListener() {
            public void positionChanged(TraderPositionEvent evt) {
                positionTableModel.fireTableRowsUpdated(0, positionTableModel.getRowCount() - 1);
            };
        };

        buildGUI();
        // Font changes on the position grid are mirrored to the fills grid in propertyChange.
        this.positionGrid.addPropertyChangeListener(this);
        // listen for reconnection events from the order manager
        SessionContext.getSessionContext().getSession().getOrderManager().addPropertyChangeListener(this);

        // In JTrader mode the handler is preset to the default trader account before the first
        // bind.
        if (SessionContext.getSessionContext().isJTrader()) {
            orderHandler.setSelectedAccount(SessionContext.getSessionContext().getSession().getRefDataManager()
                    .getDefaultTraderAccount());
        }

        // The handler's account may be null here; setTraderAccount then falls back to the widget's
        // account and then to the default trader account.
        setTraderAccount(orderHandler.getSelectedAccount());
    }

    /**
     * Applies the handler's timeline filter (all, intraday or start of day) to both tables and
     * re-runs the tradable filters.
     */
    private void setPositionFilter() {
        // Timeline filter was changed -> relates to both FillsTableModel &
        // PositionTableModel
        this.positionFilterSelected = true;
        // Clearing the tree selection triggers stateChanged, which returns early because
        // positionFilterSelected is already true.
        this.tradableFilter.clearSelection();
        this.positionFilteringWidget.setSelectedFilter(orderHandler.getSelectedPositionFilter());
        // The table model gets the two flags from the widget, so the widget must be updated first
        // on the line above.
        this.positionTableModel.setSelectedPositionFilter(this.positionFilteringWidget.isIntraday(),
                this.positionFilteringWidget.isSODPosition());

        // refreshing the table can generate events, so defer the update
        // to avoid concurrent modification
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Installs the timeline filter and then the tree filter with a false flag, after
                // which the fills table is emptied until a row is selected again.
                filteredTradablesListModel.setFilter(tradablesSODIntraDayFilter);
                filteredTradablesListModel.setFilter(tradableFilter, false);
                filteredFillsListModel.setModel(null);
                // Cleared only inside the runnable, so events raised while the filters are
                // reapplied are also ignored by stateChanged.
                positionFilterSelected = false;
            }
        });

    }

    /**
     * Accounts are compared by reference, so re-selecting the same object does nothing unless
     * forceRefresh is set. The old listeners are removed under the previous account before any new
     * ones are added under the new one.
     */
    public void setTraderAccount(TraderAccount aAccount) {
        if ((aAccount != traderAccount) || forceRefresh) {
            // Detaches from the previous account's tradable list and removes the position
            // listeners from each of its tradables.
            if (this.tradablesListModel != null) {
                this.tradablesListModel.removeListDataListener(this);
                int count = this.tradablesListModel.getSize();
                for (int i = 0; i < count; i++) {
                    Tradable tradable = (Tradable) this.tradablesListModel.getElementAt(i);
                    if (tradable != null) {
                        tradable.removeTotalPositionListener(this.traderAccount, this.totalPositionListener);
                        tradable.removeTraderPositionListener(this.traderAccount, traderPositionListener);
                    }
                }
            }

            // unregister on working orders, which were included into positions
            if (this.traderAccount != null) {
                // Stops tracking tradables of new working orders on the old account.
                this.traderAccount.removeAccountTotalPositionListener(this.newOrdersListener);
            }

            // remove all listeners for tradables from working orders
            this.newOrdersListener.removeListeners();
            // unregister listeners on the tradables of working orders
            for (Tradable tradable : this.workingOrderTradables) {
                tradable.removeTotalPositionListener(this.traderAccount, this.totalPositionListener);
                tradable.removeTraderPositionListener(this.traderAccount, traderPositionListener);
            }
            this.workingOrderTradables.clear();

            // mark selected account
            if (accountSelectionWidget != null) {
                this.accountSelectionWidget.setAccount(aAccount);
                this.addPropertyChangeListener("DeactivatedSelectedOrders", accountSelectionWidget);
            }

            // Fallback order for a null account: the widget's current account, then the reference
            // data default.
            if (aAccount == null) {
                aAccount = this.accountSelectionWidget.getAccount();
            }

            if (aAccount == null) {
                aAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
            }

            OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
            // Fetches the new account's tradables with filled orders; the tree filter is cleared
            // below and refilled from this list.
            this.tradablesListModel = orderManager.getTradablesWithFilledOrders(aAccount);
            this.tradableFilter.clear();

            int count = this.tradablesListModel.getSize();
            // get whole set of orders
            ListModel workingOrders = orderManager.getWorkingOrders();
            // check which of the working orders belong to our account
            setWorkingOrders(aAccount, workingOrders);

            // Each filled tradable is added to the tree and gets both position listeners under the
            // new account.
            for (int i = 0; i < count; i++) {
                Tradable tradable = (Tradable) this.tradablesListModel.getElementAt(i);
                if (tradable != null) {
                    this.tradableFilter.tradableAdded(tradable);
                    tradable.addTotalPositionListener(aAccount, this.totalPositionListener);
                    tradable.addTraderPositionListener(aAccount, traderPositionListener);
                }
            }
            // The new list becomes the source of the position rows only after the tree holds its
            // tradables.
            this.filteredTradablesListModel.setModel(this.tradablesListModel);
            this.positionTableModel.setTraderAccount(aAccount);
            if (this.tradablesListModel != null) {
                this.tradablesListModel.addListDataListener(this);
            }
            this.filteredFillsListModel.setModel(null);
            // Assigned last, after all registrations under aAccount, so the working-order listener
            // below attaches to the new account.
            this.traderAccount = aAccount;
            // track tradables of new working orders on this account
            this.traderAccount.addAccountTotalPositionListener(this.newOrdersListener);
        }

        // Reset even when nothing was rebuilt, so a forced refresh never carries over to a later
        // call.
        this.forceRefresh = false;
    }

    /**
     * Stops the timer first so no label update is posted during teardown, then disposes the models
     * and removes each listener the panel added.
     */
    public void dispose() {
        if (this.timer != null) {
            this.timer.shutdownNow();
            this.timer = null;
        }

        if (this.positionTableModel != null) {
            this.positionTableModel.dispose();
        }

        if (this.filteredTradablesListModel != null) {
            this.filteredTradablesListModel.dispose();
        }

        if (this.filteredFillsListModel != null) {
            this.filteredFillsListModel.dispose();
        }

        if (this.tradablesListModel != null) {
            this.tradablesListModel.removeListDataListener(this);
        }

        if (this.positionTableModel != null) {
            this.positionTableModel.removeTableModelListener(this);
        }

        this.positionGrid.removeGridListener(this);

        this.positionGrid.removePropertyChangeListener(this);

        if (this.tradableFilter != null) {
            this.tradableFilter.removeChangeListener(this);
        }

        if (this.tradablesListModel != null) {
            int count = this.tradablesListModel.getSize();
            // Listeners are removed for traderAccount, the account they were added under.
            final TraderAccount ta = this.traderAccount;
            for (int i = 0; i < count; i++) {
                Tradable tradable = (Tradable) this.tradablesListModel.getElementAt(i);
                // Listeners are skipped when no account was ever bound, since they were only added
                // under a non-null account.
                if ((tradable != null) && (ta != null)) {
                    tradable.removeTotalPositionListener(ta, this.totalPositionListener);
                    tradable.removeTraderPositionListener(ta, traderPositionListener);
                }
            }
        }

        // Listeners for working-order tradables are removed under traderAccount, the account they
        // were added under.
        this.newOrdersListener.removeListeners();
        for (Tradable tradable : this.workingOrderTradables) {
            tradable.removeTotalPositionListener(this.traderAccount, this.totalPositionListener);
            tradable.removeTraderPositionListener(this.traderAccount, traderPositionListener);
        }
        this.workingOrderTradables.clear();

        // The order manager, handler and tool outlive the panel, so their references to it are
        // dropped here.
        SessionContext.getSessionContext().getSession().getOrderManager().removePropertyChangeListener(this);
        orderHandler.removePropertyChangeListener("selectedAccount", orderHandlerListener);
        orderHandler.removePropertyChangeListener("selectedPositionFilter",
                orderHandlerListener);
        // remove local currency listener
        tool.removePropertyChangeListener(propertyChangeListener);

        // in case we are disposing being connected to account
        this.traderAccount.removeAccountTotalPositionListener(this.newOrdersListener);
    }

    /**
     * Font and font-size changes on the position grid are copied to the fills grid. A Reconnection
     * event rebinds the account through refreshAccount, but only when the handler has an account
     * selected.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object source = evt.getSource();
        final TraderAccount thisAccount = orderHandler.getSelectedAccount();

        if ((source == this.positionGrid) && name.equals("font")) {
            final Font positionFont = this.positionGrid.getFont();
            if (this.fillsGrid != null) {
                this.fillsGrid.setFont(positionFont, true);
            }
        } else if ((source == this.positionGrid) && name.equals("fontSizes")) {
            if (this.fillsGrid != null) {
                this.fillsGrid.setFontSizes(this.positionGrid.getMinimumFontSize(),
                        this.positionGrid.getMaximumFontSize());
            }
        } else if (name.equals("Reconnection")) {
            if (thisAccount != null) {
                refreshAccount();
            }
        }

    }

    /**
     * Changes inside existing list entries need no work, since listener registration depends only
     * on which tradables are present.
     */
    public void contentsChanged(ListDataEvent evt) {
    }

    public String getHelpId() {
        return "Position"; //$NON-NLS-1$
    }

    /**
     * Registers the new tradables between index0 and index1, inclusive, under the current account,
     * then reapplies the filters so the rows appear.
     */
    public void intervalAdded(ListDataEvent evt) {
        int index0 = evt.getIndex0();
        int index1 = evt.getIndex1();
        final TraderAccount thisAccount = this.traderAccount;

        for (int i = index0; i <= index1; i++) {
            Tradable tradable = (Tradable) this.tradablesListModel.getElementAt(i);
            this.tradableFilter.tradableAdded(tradable);
            tradable.addTotalPositionListener(thisAccount, this.totalPositionListener);
            tradable.addTraderPositionListener(thisAccount, traderPositionListener);
        }

        setPositionFilter();
    }

    /**
     * The removed range is not used; the tree is rebuilt from the whole remaining list and
     * listeners are added again to each tradable still present.
     */
    public void intervalRemoved(ListDataEvent evt) {
        this.tradableFilter.clear();
        for (int i = 0; i < this.tradablesListModel.getSize(); i++) {
            Tradable tradable = (Tradable) this.tradablesListModel.getElementAt(i);
            if (tradable != null) {
                this.tradableFilter.tradableAdded(tradable);
                tradable.addTotalPositionListener(this.traderAccount, this.totalPositionListener);
                tradable.addTraderPositionListener(this.traderAccount, traderPositionListener);
            }
        }
        setPositionFilter();
    }

    /**
     * A tree selection resets the timeline filter to all, reapplies the tradable filter and
     * empties the fills table. This is skipped when setPositionFilter caused the change.
     */
    public void stateChanged(ChangeEvent evt) {
        // tree selection changed - reset the position filter to "all"
        if (!positionFilterSelected) {
            treeFilterSelected = true;
            this.positionTableModel.setSelectedPositionFilter(false, false);
            this.positionFilteringWidget.setAllAsSelectedFilter();
            this.filteredTradablesListModel.reapply();
            this.filteredFillsListModel.setModel(null);
            treeFilterSelected = false;
        }
    }

    /**
     * Only marks the labels dirty; the timer coalesces bursts of table events into at most one
     * label update per period.
     */
    public void tableChanged(TableModelEvent evt) {
        if (this.timer == null) {
            this.timer = DaemonThreadFactory.newTimer(new RecalcTimer(), "PerformRecalcTimer - PositionPanel", //$NON-NLS-1$
                    TIMER_INTERVAL, TIMER_INTERVAL);
        }
        this.plDirtyFlag = true;
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Tab actions are not used by this panel.
     */
    public void setTabActions(Action[] tabActions) {
    }

    public TabbableComponent.TabEventListener getTabEventListener() {
        return this;
    }

    /**
     * Pushes the tabbed window's default account, when it has one, into the account widget.
     */
    public void accountChanged() {
        TabbableComponent tc = TabbableComponent.getTabbableParent(this);
        if (tc != null) {
            TraderAccount ta = tc.getTabbedWindowDefaultAccount();
            if (ta != null) {
                accountSelectionWidget.setAccount(ta);
            }
        }
    }

    /**
     * On activation, outside JTrader mode, the account group's default account is selected. On
     * deactivation the DeactivatedSelectedOrders event goes from false to true and reaches the two
     * widgets registered for it.
     */
    public void componentActivated(JComponent c, boolean active) {
        if (active) {
            if (c == this) {
                TraderAccount tc = null;
                if (!SessionContext.getSessionContext().isJTrader()) {
                    tc = SessionContext.getSessionContext().getTraderAccountGroupContext(parent)
                            .getSelectedDefaultTraderAccount();
                }
                if (tc != null) {
                    accountSelectionWidget.setAccount(tc);
                }
            }
        } else {
            firePropertyChange("DeactivatedSelectedOrders", active, !active);
        }
    }

    //
    // Inner Classe(s)
    //
    private class RecalcTimer implements Runnable {

        /**
         * Clears the flag before posting, so table changes arriving while the update is queued set
         * it again and get their own update.
         */
        public void run() {
            if (PositionPanel.this.plDirtyFlag) {
                PositionPanel.this.plDirtyFlag = false;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateLabels();
                    }
                });
            }
        }

    }

    /**
     * Only row-selection changes are handled; the other grid events are ignored.
     */
    public void gridActiveCellChanged(GridEvent aEvent) {
    }

    public void gridCellClicked(GridEvent aEvent) {
    }

    public void gridCellDoubleClicked(GridEvent aEvent) {
    }

    public void gridFocusCellChanged(GridEvent aEvent) {
    }

    /**
     * Shows the position adjustments of the first selected row for the handler's account. With no
     * row selected the fills table keeps its current source; a row without a tradable empties it.
     */
    public void gridRowSelectionChanged(GridEvent aEvent) {
        int[] selectedRows = this.positionGrid.getSelectedRows();
        final TraderAccount traderAccount = orderHandler.getSelectedAccount();
        // get any selected rows(s)
        ListModel newModel = null;
        if (selectedRows.length > 0) {
            // a row is selected, get associated fills
            Tradable tradable = this.positionTableModel.getTradable(selectedRows[0]);
            if (tradable != null) {
                newModel = tradable.getPositionAdjustments(traderAccount);
            }
            this.filteredFillsListModel.setModel(newModel);
        }
    }

    /**
     * The account is restored through orderHandler, whose property listener from the constructor
     * rebinds the panel on a selectedAccount change.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        String accountName = node.get("selectedAccount", null); //$NON-NLS-1$
        if (accountName != null) {
            RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
            TraderAccount account = mgr.getTraderAccount(accountName);
            orderHandler.setSelectedAccount(account);
        }

        // A missing key falls back to the bundle's all-positions filter name.
        String positionFilter = node.get("selectedPositionFilter", PositionPanel.bundle.getString("PositionAllParentheses")); //$NON-NLS-1$ //$NON-NLS-2$
        orderHandler.setSelectedPositionFilter(positionFilter);

        // The currency is matched by name against the reference data list; with no match the combo
        // keeps its selection.
        String localCurrency = node.get("selectedLocalCurrency", null); //$NON-NLS-1$
        if (localCurrency != null) {
            RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
            ListModel exchangeRates = mgr.getCurrencies();
            for (int i = 0; i < exchangeRates.getSize(); i++) {
                Currency exchangeRate = (Currency) exchangeRates.getElementAt(i);
                if (exchangeRate.getName().equals(localCurrency)) {
                    this.currencySelectionCombo.setSelectedItem(exchangeRate);
                    break;
                }
            }
        }
    }

    /**
     * Writes the handler's account and filter and the combo's currency name; an empty string is
     * written when there is no account or no Currency selected.
     */
    public void saveState(Preferences node) throws BackingStoreException {
        TraderAccount traderAccount = orderHandler.getSelectedAccount();
        String account = (traderAccount == null) ? "" : traderAccount.getName(); //$NON-NLS-1$
        node.put("selectedAccount", account); //$NON-NLS-1$
        String selectedFilter = orderHandler.getSelectedPositionFilter();

        // A blank filter removes the key, so loadState falls back to the all-positions default.
        if (selectedFilter != null && selectedFilter.trim().length() > 0) {
            node.put("selectedPositionFilter", selectedFilter); //$NON-NLS-1$
        } else {
            node.remove("selectedPositionFilter"); //$NON-NLS-1$
        }

        String localCurrency = ""; //$NON-NLS-1$
        Object exchangeRate = this.currencySelectionCombo.getSelectedItem();
        if ((exchangeRate != null) && (exchangeRate instanceof Currency)) {
            localCurrency = ((Currency) exchangeRate).getName();
        }
        node.put("selectedLocalCurrency", localCurrency); //$NON-NLS-1$
    }

    // build and layout swing elements
    protected void buildGUI() {
        // Left side holds the tradable tree and right side a vertical split of the position area
        // over the fills area.
        setLayout(new BorderLayout());

        ExtendedSplitPane leftRightPane = new ExtendedSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        leftRightPane.setOneTouchExpandable(true);
        // A weight of 0.5 gives each side half of any extra space when the pane is resized.
        leftRightPane.setResizeWeight(.5);
        leftRightPane.setDividerLocation(.15); // 15% in left component
        leftRightPane.setName("LEFTRIGHT_SPLITTER");

        ExtendedSplitPane topBottomPane = new ExtendedSplitPane(JSplitPane.VERTICAL_SPLIT);
        topBottomPane.setOneTouchExpandable(true);
        topBottomPane.setResizeWeight(.5);
        topBottomPane.setDividerLocation(.5); // start in the middle
        topBottomPane.setName("TOPBOTTOM_SPLITTER");

        // top component contains everything but fills grid

        JPanel upperPanel = buildUpperPanel();
        // Runs after buildUpperPanel because it reads the status labels, the currency combo and
        // the position model built there.
        updateLabels();

        // bottom component contains fills grid
        JPanel lowerPanel = buildLowerPanel();

        topBottomPane.setTopComponent(upperPanel);
        topBottomPane.setBottomComponent(lowerPanel);

        add(leftRightPane, BorderLayout.CENTER);

        leftRightPane.setLeftComponent(this.tradableFilter);
        leftRightPane.setRightComponent(topBottomPane);
    }

    // update description labels
    private void updateLabels() {
        // Example: a non-empty table with every position flat shows FLAT_STRING; an empty table
        // shows NONE_STRING whatever isFlat returns.
        boolean flatBoolean = this.positionTableModel.isFlat();
        boolean emptyBoolean = this.positionTableModel.isEmpty();
        String text = emptyBoolean ? NONE_STRING : (flatBoolean ? FLAT_STRING : OPEN_STRING);

        if (!text.equals(this.flatLabel.getText())) {
            this.flatLabel.setText(text);
        }
        // with PNL
        double pl = convertToLocalCurrency(this.positionTableModel.getPL());
        text = MessageFormat.format(PNL_STRING, new Object[] { Double.valueOf(pl) });

        if (tool.isLocalCurrencyEnabled()) {
            String localCurrency = getLocalCurrencyString();

            if (!localCurrency.equals("")) { //$NON-NLS-1$
                // With local currency on and a text such as "P&L: 12.5", a selected currency named
                // EUR gives "P&L (EUR): 12.5"; without a colon the text stays unchanged.
                int indexOfColon = text.indexOf(":"); //$NON-NLS-1$
                if (indexOfColon != -1) {
                    String firstBit = text.substring(0, indexOfColon);
                    String lastBit = text.substring(indexOfColon, text.length());
                    text = firstBit + localCurrency + lastBit;
                }
            }
        }

        // Setting the text only on change avoids a label repaint on every timer tick.
        if (!text.equals(this.pnlLabel.getText())) {
            this.pnlLabel.setText(text);
        }
    }

    /**
     * Returns a suffix such as " (EUR)", or an empty string when local currency is off or the
     * blank combo entry is selected.
     */
    private String getLocalCurrencyString() {
        if (tool.isLocalCurrencyEnabled()) {
            Object exchangeRate = this.currencySelectionCombo.getSelectedItem();
            if (exchangeRate instanceof Currency) {
                return " (" + ((Currency) exchangeRate).getName() + ")"; //$NON-NLS-1$//$NON-NLS-2$
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * The combo's first item is an empty string, not a Currency, and with it selected, or with local
     * currency turned off, the value is returned unchanged. Otherwise the value is multiplied by the
     * currency's exchange rate.
     */
    private double convertToLocalCurrency(double aUsdValue) {
        Object exchangeRate = this.currencySelectionCombo.getSelectedItem();
        if (tool.isLocalCurrencyEnabled() && exchangeRate instanceof Currency) {
            // Example: a value of 100 with an exchange rate of 1.1 gives 110.
            return aUsdValue * ((Currency) exchangeRate).getExchangeRate();
        }
        return aUsdValue;
    }

    private JPanel buildUpperPanel() {
        JPanel upperPanel = new JPanel(new BorderLayout());
        // The position grid is created here, which is why the constructor attaches its property
        // listener only after buildGUI.
        this.positionGrid = new PositionGrid(this.positionTableModel);

        this.positionGrid.addGridListener(this);
        this.positionGrid.setSelectionMode(0);
        upperPanel.add(this.positionGrid, BorderLayout.CENTER);

        JPanel labelsPanel = new JPanel(new GridLayout(2, 1));
        this.flatLabel = new JLabel();
        this.pnlLabel = new JLabel();
        labelsPanel.add(this.flatLabel);
        labelsPanel.add(this.pnlLabel);

        this.currencyLabel = new JLabel(bundle.getString("PositionCurrency")); //$NON-NLS-1$
        // The currency label and combo are shown only while the tool has local currency enabled;
        // the tool listener below keeps them in step.
        this.currencyLabel.setVisible(tool.isLocalCurrencyEnabled());

        this.currencySelectionCombo = new JComboBox(createCurrencyComboBoxModel());
        this.currencySelectionCombo.setVisible(tool.isLocalCurrencyEnabled());

        // Combo box for selection of currency
        this.currencySelectionCombo.addActionListener(new ActionListener() {

            // The table model receives the chosen Currency, or null for the blank first entry.
            public void actionPerformed(ActionEvent e) {
                Object exchangeRate = PositionPanel.this.currencySelectionCombo.getSelectedItem();
                if (exchangeRate instanceof Currency) {
                    PositionPanel.this.positionTableModel.setCurrency((Currency) exchangeRate);
                } else {
                    PositionPanel.this.positionTableModel.setCurrency(null);
                }
            }
        });

        this.riskWebReportButton = ButtonUtils.createNewButton(new LaunchRiskWebReportsAction());
        // Created hidden; only its enabled state follows the tool's risk-report setting.
        this.riskWebReportButton.setVisible(false);
        this.riskWebReportButton.setEnabled(tool.isRiskWebReportValid());

        // Reacts to the tool's local-currency and risk-report property changes; the labels
        // themselves are refreshed on the next timer tick.
        this.propertyChangeListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("LOCAL_CURRENCY_PROPERTY_CHANGE")) {
                    PositionPanel.this.currencyLabel.setVisible(tool.isLocalCurrencyEnabled());
                    PositionPanel.this.currencySelectionCombo.setVisible(tool.isLocalCurrencyEnabled());
                } else if (evt.getPropertyName().equals("RISK_WEB_REPORT_PROPERTY_CHANGE")) {
                    PositionPanel.this.riskWebReportButton.setEnabled(tool.isRiskWebReportValid());
                }

            }
        };
        tool.addPropertyChangeListener(this.propertyChangeListener);

        this.positionFilteringWidget = new PositionFilteringComponent(
                bundle.getString("POSITION_FILTERING_TITLE"), orderHandler);
        // Both widgets receive DeactivatedSelectedOrders events fired by componentActivated.
        this.addPropertyChangeListener("DeactivatedSelectedOrders", positionFilteringWidget);
        this.accountSelectionWidget = new AccountSelectionWidget(ACCOUNT_STRING, orderHandler);
        this.addPropertyChangeListener("DeactivatedSelectedOrders", accountSelectionWidget);
        JLabel accountLabel = new JLabel(this.accountSelectionWidget.getTitle());

        JPanel compPanel = new JPanel(new GridBagLayout());
        upperPanel.add(compPanel, BorderLayout.NORTH);
        // remove action key text
        compPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

        GridBagConstraints c = new GridBagConstraints();

        // The status labels sit in column 0, span three rows and take all extra width, pushing the
        // controls in row 1 to the right.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        compPanel.add(labelsPanel, c);

        // Controls share row 1 from column 1 on, each advanced by incrementing gridx and
        // right-anchored at natural size.
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 3, 3, 3);
        compPanel.add(this.riskWebReportButton, c);

        c.gridx++;
        compPanel.add(this.currencyLabel, c);
        c.gridx++;
        compPanel.add(this.currencySelectionCombo, c);
        c.gridx++;
        compPanel.add(this.positionFilteringWidget, c);
        c.gridx++;
        // The account label has no right inset so it sits next to its widget.
        c.insets = new Insets(0, 3, 0, 0);
        compPanel.add(accountLabel, c);
        c.gridx++;
        c.insets = new Insets(3, 0, 3, 3);
        compPanel.add(this.accountSelectionWidget, c);

        c.gridx++;
        // The grid's font action is placed as the last control in the row and styled as a rollover
        // button.
        AbstractButton fontButton = this.positionGrid.getAction("SetFontAction").addTo(compPanel, c);
        ButtonUtils.configureRolloverButton(fontButton, fontButton.getIcon());

        return upperPanel;
    }

    private class LaunchRiskWebReportsAction extends BasicAction {
        /**
         * Kept enabled by itself rather than by a proxy; its state is set from the tool in
         * buildUpperPanel.
         */
        LaunchRiskWebReportsAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "RiskWebReports_image"), bundle
                    .getString("PositionRiskWebReportsSettingTitle"));
            setProxyEnabled(false);
        }

        /**
         * Opens the tool's report URL with the session's user name and password on a separate
         * task.
         */
        public void actionPerformed(ActionEvent evt) {
            Session session = SessionContext.getSessionContext().getSession();
            LaunchReportsTask task = new LaunchReportsTask(tool.getRiskWebReprotsUrl(), session.getUserName(), session
                    .getPassword());
            task.start();
        }
    }

    private ComboBoxModel createCurrencyComboBoxModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The blank first entry means no conversion, as convertToLocalCurrency and the combo
        // listener treat anything but a Currency.
        model.addElement(""); //$NON-NLS-1$

        RefDataManager refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();
        ListModel exchangeRates = refDataManager.getCurrencies();
        for (int i = 0; i < exchangeRates.getSize(); i++) {
            Currency exchangeRate = (Currency) exchangeRates.getElementAt(i);
            model.addElement(exchangeRate);
        }
        return model;
    }

    private JPanel buildLowerPanel() {
        JPanel lowerPanel = new JPanel(new BorderLayout());
        JLabel fillsLabel = new JLabel(bundle.getString("PositionFills"));

        // The fills grid starts with the position grid's font, which therefore must be built
        // first.
        this.fillsGrid = new FillsGrid(this.fillTableModel);
        this.fillsGrid.setFont(this.positionGrid.getFont());

        lowerPanel.add(fillsLabel, BorderLayout.NORTH);
        lowerPanel.add(this.fillsGrid, BorderLayout.CENTER);

        return lowerPanel;
    }

    /**
     * Accepts only position adjustments of the handler's selected account, compared by reference.
     * Intraday drops start-of-day adjustments, start of day keeps only them, and any other setting
     * keeps all.
     */
    private class FillFilter implements Filter {
        public boolean accepts(Object obj) {
            if (obj instanceof PositionAdjustment) {
                PositionAdjustment pad = (PositionAdjustment) obj;

                boolean isSameAccount = pad.getTraderAccount() == orderHandler.getSelectedAccount();

                if (PositionPanel.this.positionFilteringWidget.isIntraday()) {
                    isSameAccount &= !(pad instanceof StartOfDayPositionAdjustment);
                } else if (PositionPanel.this.positionFilteringWidget.isSODPosition()) {
                    isSameAccount &= (pad instanceof StartOfDayPositionAdjustment);
                }

                return isSameAccount;
            }
            return false;
        }
    }

    /**
     * Forces setTraderAccount to rebuild even when the handler's account has not changed.
     */
    public void refreshAccount() {
        this.forceRefresh = true;
        setTraderAccount(orderHandler.getSelectedAccount());
    }

    /**
     * Replaces the current tradable filter with a whitelist of the given tradables.
     */
    void filterOn(ArrayList<Tradable> aTradables) {
        this.filteredTradablesListModel.setFilter(new TradablesFilter(aTradables));
    }

    /**
     * Intraday keeps tradables with at least one adjustment that is not start of day; start of day
     * keeps those with a start-of-day adjustment; any other setting keeps all tradables.
     * Non-tradables are rejected.
     */
    class TradablesSODIntradDayFilter implements Filter {
        public boolean accepts(Object obj) {
            if (obj instanceof Tradable) {
                if (PositionPanel.this.positionFilteringWidget.isIntraday()) {
                    // RUN position filter -> displays only tradables which
                    // contains fills
                    if (isContainsFills((Tradable) obj)) {
                        return true;
                    }
                } else if (PositionPanel.this.positionFilteringWidget.isSODPosition()) {
                    if (isContainsSODPositions((Tradable) obj)) {
                        return true;
                    }
                } else {
                    // All was selected -> no filtering
                    return true;
                }
            }
            return false;
        }

    }

    class TradablesFilter implements Filter {
        Set<Tradable> acceptables;

        TradablesFilter(ArrayList<Tradable> aTradables) {
            // A TreeSet without a comparator uses the tradables' natural ordering for both
            // building the set and contains.
            this.acceptables = new TreeSet<Tradable>(aTradables);
        }

        public boolean accepts(Object obj) {
            if (obj instanceof Tradable) {
                Tradable tradable = (Tradable) obj;
                return this.acceptables.contains(tradable);
            }
            return false;
        }
    }

    /**
     * Scans the whole list; an empty list gives the range 0 to -1, so nothing is added.
     */
    private void setWorkingOrders(TraderAccount ta, ListModel workingOrders) {
        setWorkingOrders(ta, workingOrders, 0, workingOrders.getSize() - 1);
    }

    /**
     * Inspect loaded working orders to find those from the specified trader
     * account.<br>
     * For those orders add the position listeners for its tradable to show open
     * positions alongside with positions filled off.<br>
     * 
     * @param ta
     *            - the selected trader account
     * @param workingOrders
     *            - the list of working orders
     * @param index0
     *            - from this index on all models data are considered
     * @param index1
     *            - up to this index all models data are considered
     */
    private void setWorkingOrders(TraderAccount ta, ListModel workingOrders, int index0, int index1) {
        // Only orders whose account is the same object as ta are tracked; their tradables get both
        // position listeners and are remembered for removal.
        for (int i = index0; i <= index1; i++) {
            Order order = (Order) workingOrders.getElementAt(i);
            if (order.getOrderInfo().getTraderAccount() == ta) {
                order.getTradable().addTotalPositionListener(ta, this.totalPositionListener);
                order.getTradable().addTraderPositionListener(ta, this.traderPositionListener);
                this.workingOrderTradables.add(order.getTradable());
            }
        }
    }

    /**
     * True as soon as one adjustment for the current account is not start of day; an empty list
     * gives false.
     */
    private boolean isContainsFills(Tradable t) {
        ListModel list = t.getPositionAdjustments(traderAccount);
        for (int i = 0; i < list.getSize(); i++) {
            Object fill = list.getElementAt(i);
            if (!(fill instanceof StartOfDayPositionAdjustment))
                return true;
        }
        return false;
    }

    /**
     * True as soon as one adjustment for the current account is start of day; an empty list gives
     * false.
     */
    private boolean isContainsSODPositions(Tradable t) {
        ListModel list = t.getPositionAdjustments(traderAccount);
        for (int i = 0; i < list.getSize(); i++) {
            Object fill = list.getElementAt(i);
            if (fill instanceof StartOfDayPositionAdjustment)
                return true;
        }
        return false;
    }

    /**
     * Handle new working orders, which may involve new tradables and get back
     * listeners on each tradable
     */
    private class NewOrdersListener implements AccountTotalPositionListener {
        /**
         * Tradables this listener attached listeners to, so removeListeners can detach them.
         */
        private Set<Tradable> tradableSet = new HashSet<Tradable>();

        /**
         * Attaches listeners under the current traderAccount field to the tradable named in the
         * event, which is how tradables of new working orders start updating the table.
         */
        public void accountTotalPositionChanged(AccountTotalPositionEvent e) {
            // add listeners to each of tradable in working orders
            if (e.getTradable() != null) {
                e.getTradable().addTotalPositionListener(traderAccount, totalPositionListener);
                e.getTradable().addTraderPositionListener(traderAccount, traderPositionListener);
                tradableSet.add(e.getTradable());
            }
        }

        /**
         * Removes under the current traderAccount, so it must run before that field changes, as
         * setTraderAccount and dispose do.
         */
        public void removeListeners() {
            for (Tradable t : tradableSet) {
                t.removeTotalPositionListener(traderAccount, totalPositionListener);
                t.removeTraderPositionListener(traderAccount, traderPositionListener);
            }
            tradableSet.clear();
        }
    }

}

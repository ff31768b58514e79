/*
 * Builds the order book panel: working, completed and, when the session has a broker intervention
 * manager, broker intervention order grids, stacked in vertical split panes. A toolbar sits above
 * the grids and action buttons plus filled-lots and average-price read-outs sit below them. Every
 * grid shares one OrderHandler and one StatusUtilHandler, and this panel listens to both. Property
 * change events named selectedOrders drive the amend buttons, the trade button, the embedded
 * ticket and the totals. Docking an OrderHandlingDockable makes it the embedded amend ticket. The
 * selected account and the StatusUtilHandler state round-trip through Preferences, and dispose
 * releases the grids and listeners registered by the constructor.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.prism.PrismOrderType;
import com.peltalor.core.bep.BEPOrderType;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.tabbing.OrderTabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ExtendedSplitPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.ShadedPanel;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Swing container that is also the popup host, tab holder, dock area owner and help provider for
 * the order book, and the listener for its own handlers, grids and account widget.
 */
public class StatusPanel extends TimerPanel implements ActionListener, PopupHost, PreferenceConfigurable, PropertyChangeListener, Disposable, OrderTabComponentHolder, TabbableComponent.TabEventListener, TabbableComponentAccountListener, DockAreaOwner, HelpProvider {
    private static final Logger logger = Logger.getLogger(StatusPanel.class);

    /**
     * Localized labels for buttons and captions; the inner classes below read it for their fixed
     * "AmendOrder" text.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Name of the child Preferences node holding StatusUtilHandler state; saveState always writes
     * it while the handler exists, and loadState reads it only if it already exists.
     */
    private static final String STATUS_UTIL_NODE_NAME = "statusUtil";
    /**
     * Action command set on the free-standing amend button; actionPerformed tells that button
     * apart by comparing the event source, not this string.
     */
    private static final String C_AMEND = "C_AMEND";

    /**
     * Each grid panel is nulled by dispose. The broker intervention panel is also null from the
     * start when the session has no broker intervention manager, so every use of it checks for
     * null first.
     */
    private StatusGridPanel workingOrderGridPanel;
    private StatusGridPanel completedOrderGridPanel;
    private StatusGridPanel brokerInterventionGridPanel;

    /**
     * One handler shared by all three grids, the toolbar actions and the account widget; its
     * selectedOrders events reach propertyChange and the two totals listeners.
     */
    private OrderHandler orderHandler;
    private StatusUtilHandler statusUtilHandler;

    /*
     * keep a reference to an embedded trade ticket's 'amend' button so that it
     * can be enabled/disabled appropriately (based on whether or not an order
     * is selected, and whether or not the selected order is amendable)
     */
    private AbstractButton embeddedTicketAmendButton;
	/*
	 * keep a reference to a free-standing trade ticket's 'amend' button so that
	 * it can be enabled/disabled appropriately (based on whether or not an
	 * order is selected, and whether or not the selected order is amendable)
	 */
	private JButton freeStandingTicketAmendButton;
	
    /**
     * The trade button comes from this ToolButton; it is only added to the layout in JTrader and
     * its enabled state is set per selected order in propertyChange.
     */
    private ToolButton toolButton = new ToolButton(this);
    private JButton tradeButton = toolButton.getTradeButton();
    private AccountSelectionWidget accountSelectionWidget = null;

    /**
     * The outer split pane; getPopupHostArea returns its bounds.
     */
    private Component popupHostComponent;
    /**
     * Non-null exactly while a ticket is docked through setOrderDockable. While it is set,
     * selection changes push the order into the ticket instead of toggling the amend buttons.
     */
    private OrderHandlingDockable embeddedAmendTicket;

    /**
     * The popup menu is filled by addAction, and the button stays hidden until the first non-null
     * action arrives.
     */
    private JPopupMenu tabsPopupMenu;
    private PopupButton tabsButton;

    /**
     * The north dock area sits under the top toolbar; the south one sits inside the bottom panel
     * above the button row. getDockPanel chooses among the four.
     */
    private JPanel northDockArea = new JPanel(new BorderLayout());
    private JPanel southDockArea = new JPanel(new BorderLayout());
    private JPanel eastDockArea = new JPanel(new BorderLayout());
    private JPanel westDockArea = new JPanel(new BorderLayout());
    /**
     * Written to preferences in place of an account when none is selected. loadState can then tell
     * "saved as none" (sentinel, account cleared) from "never saved" (no key, widget left as is).
     */
    private static final String NULL_ACCOUNT = "NULL_ACCOUNT_WHICH_HAS_NOT_BEEN_SET";
    private Component parent;

    /**
     * Builds the panel with no tabbing parent; the null reaches DefaultOrderHandler.
     */
    public StatusPanel() {
        this(null);
    }

    /**
     * The order of steps matters: the order handler must exist before StatusUtilHandler, which
     * takes it. The filters come from StatusUtilHandler and feed the grid panels, and sorting is
     * initialised only after the grids are built.
     */
    public StatusPanel(Component parent) {
        // Tabbing interface. May be null.
        this.parent = parent;

        // The tool must be registered under TOOL_NAME; the cast and the showRemoteActive listener
        // depend on it, and dispose looks it up again to unregister.
        StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
        Session session = SessionContext.getSessionContext().getSession();
        ListModel apiWorkingOrdersListModel = session.getOrderManager().getWorkingOrders();
        ListModel apiCompletedOrdersListModel = session.getOrderManager().getCompletedOrders();
        // Stays null when the session has no broker intervention manager; that null alone decides
        // whether the third grid panel is created below.
        ListModel apiBrokerInterventionListModel = null;
        if (session.getBrokerInterventionManager() != null) {
            apiBrokerInterventionListModel = session.getBrokerInterventionManager().getPendingIntervetionOrders();
        }
        tool.addPropertyChangeListener("showRemoteActive", this);
        setLayout(new BorderLayout());
        setName("Status");

        orderHandler = new DefaultOrderHandler(parent);
        orderHandler.addPropertyChangeListener(this);

        // now create the stuff that were influenced by the parent/desktop controller
        statusUtilHandler = new StatusUtilHandler(TabbableComponent.getTabbableParent(this), orderHandler);
        StatusFilter brokerInterventionFilter = statusUtilHandler.getBrokerInterventionFilter();
        StatusFilter workingFilter = statusUtilHandler.getWorkingFilter();
        StatusFilter completedFilter = statusUtilHandler.getCompletedFilter();

        statusUtilHandler.addPropertyChangeListener(this);

        if (apiBrokerInterventionListModel != null) {
			/* We have Broker Intervention */
            StatusGridFactory biFactroy = new StatusGridFactory() {
                public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                    BrokerInterventionOrderGrid grid = new BrokerInterventionOrderGrid(model);
                    grid.setSelectionModel(new OrderHandlerSelectionModel(grid, statusUtilHandler));
                    return grid;
                }

            };
            // The three strings are resource keys for the plain title, the filtered title and the
            // filter-funnel label of this grid panel.
            brokerInterventionGridPanel = new StatusGridPanel(biFactroy, orderHandler, statusUtilHandler, brokerInterventionFilter, apiBrokerInterventionListModel, "StatusBrokerInterventionLabel", "StatusBrokerInterventionFilteredLabel", "StatusBrokerInterventionFilterFunnelLabel");
        }
        StatusGridFactory wFactroy = new StatusGridFactory() {
            public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                WorkingOrderGrid workingOrderGrid = new WorkingOrderGrid(model);
                workingOrderGrid.setSelectionModel(new OrderHandlerSelectionModel(workingOrderGrid, statusUtilHandler));
                return workingOrderGrid;
            }
        };
        workingOrderGridPanel = new StatusGridPanel(wFactroy, orderHandler, statusUtilHandler, workingFilter, apiWorkingOrdersListModel, "StatusWorkingLabel", "StatusWorkingFilteredLabel", "StatusWorkingFilterFunnelLabel");

        StatusGridFactory cFactroy = new StatusGridFactory() {
            public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                CompletedOrderGrid grid = new CompletedOrderGrid(model);
                grid.setSelectionModel(new OrderHandlerSelectionModel(grid, statusUtilHandler));
                return grid;
            }
        };
        completedOrderGridPanel = new StatusGridPanel(cFactroy, orderHandler, statusUtilHandler, completedFilter, apiCompletedOrdersListModel, "StatusCompletedLabel", "StatusCompletedFilteredLabel", "StatusCompletedFilterFunnelLabel");

        // Starts with no account selected, both on the handler and, two lines below, on the
        // widget. The widget is built with the StatusAll caption as its alternative to a specific
        // account.
        orderHandler.setSelectedAccount(null);
        accountSelectionWidget = new AccountSelectionWidget(bundle.getString("AccountText"), bundle.getString("StatusAll"), orderHandler);

        // The widget hears DeactivatedSelectedOrders, which componentActivated fires each time
        // this tab is deactivated.
        addPropertyChangeListener("DeactivatedSelectedOrders", accountSelectionWidget);
        // Set the initial account directly on the account selection widget.
        accountSelectionWidget.setAccount(null);
        accountSelectionWidget.addActionListener(this);

        // Both sorts are initialised after all grid panels exist, since they act on those grids'
        // filters and models.
        statusUtilHandler.initCompletedSort();
        statusUtilHandler.initWorkingSort();

        // Setup the top of the status window ui (the part above the tabs)
        JPanel upperTopPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        upperTopPanel.setOpaque(false);
        GuiUtils.setSmallMargins(upperTopPanel);
        // The tabs button starts hidden, with a small triangle rollover icon; addAction reveals
        // it.
        tabsPopupMenu = new JPopupMenu();
        tabsButton = new PopupButton("", null, tabsPopupMenu);
        tabsButton.setVisible(false);
        tabsButton.setPopupPlacement(1);
        ButtonUtils.configureRolloverButton(tabsButton, new TriangleIcon(5.0, 1));
        upperTopPanel.add(tabsButton);

        // The purge button is added only for global trading sessions.
        if (session.isGlobalTrading()) {
            upperTopPanel.add(ButtonUtils.createNewButton(new PurgeAction()));
        }

        // Toolbar buttons are built from the handler's own actions, so their enabled state follows
        // the handler. The pull button also gets a name and is registered for action event
        // logging.
        AbstractButton pullAllButton = orderHandler.getAction("PullSelectedOrders").addTo(upperTopPanel);
        pullAllButton.setFocusPainted(false);
        pullAllButton.setName("OrderBook.PullOrders");
        EventLogger.getInstance().registerForActionEventLogging(pullAllButton);
        AbstractButton activateButton = orderHandler.getAction("ActivateSelectedOrders").addTo(upperTopPanel);
        activateButton.setFocusPainted(false);
        AbstractButton deactivateButton = orderHandler.getAction("DeactivatedSelectedOrders").addTo(upperTopPanel);
        deactivateButton.setFocusPainted(false);

        // JTrader only. The button's selected state lives in the working grid panel's
        // NearOrdersSortToggle model, an inner class of that panel, so toggling it acts on the
        // working grid's sort.
        if (SessionContext.getSessionContext().isJTrader()) {
            AbstractButton nearOrdersBtn = new NearButtonAction().addTo(upperTopPanel);
            nearOrdersBtn.setModel(workingOrderGridPanel.new NearOrdersSortToggle());
            nearOrdersBtn.setSelected(false);
        }

        boolean globalTrading = false;
        if (globalTrading) {
            orderHandler.getAction("TransferSelectedOrders").addTo(upperTopPanel);
        }

        JPanel centerTopPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        centerTopPanel.add(new JLabel(accountSelectionWidget.getTitle(), JLabel.TRAILING));
        centerTopPanel.add(accountSelectionWidget);

        JPanel rightTopPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        rightTopPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

        // Only the working grid gets a font button. The font, fontSizes and selectedOrders
        // branches of propertyChange then copy its settings to the other grids.
        AbstractButton tmpButton = workingOrderGridPanel.getGridAction("SetFontAction").addTo(rightTopPanel);
        ButtonUtils.configureRolloverButton(tmpButton, tmpButton.getIcon());

        workingOrderGridPanel.getGrid().addPropertyChangeListener("fontSizes", this);
        workingOrderGridPanel.getGrid().addPropertyChangeListener("FILTER_POPUP", this);

        // The toolbar row has the buttons on the left, the account widget in the centre and the
        // font button on the right, with the north dock area underneath.
        JPanel upperTopPanelWrapper = new JPanel(new BorderLayout());
        upperTopPanelWrapper.add(upperTopPanel, BorderLayout.WEST);
        upperTopPanelWrapper.add(centerTopPanel, BorderLayout.CENTER);
        upperTopPanelWrapper.add(rightTopPanel, BorderLayout.EAST);
        upperTopPanelWrapper.add(northDockArea, BorderLayout.SOUTH);

        // Then setup the content of the tabsPanel
        JPanel lowerTopPanel = new JPanel();
        lowerTopPanel.setOpaque(false);

        ShadedPanel topPanel = new ShadedPanel(new GridLayout(1, 1));

        topPanel.add(lowerTopPanel);
        // With broker intervention the upper half is itself split, broker intervention above
        // working; completed orders always take the lower half.
        ExtendedSplitPane splitPane = createSplitter("SPLITTER");

        if (brokerInterventionGridPanel != null) {
            ExtendedSplitPane biSplit = createSplitter("SPLITTER_BI");
            biSplit.setTopComponent(brokerInterventionGridPanel);
            biSplit.setBottomComponent(workingOrderGridPanel);
            splitPane.setTopComponent(biSplit);
        }
        else {
            splitPane.setTopComponent(workingOrderGridPanel);
        }
        splitPane.setBottomComponent(completedOrderGridPanel);
        // With broker intervention the upper split holds two grids, so give it more room.
        if (brokerInterventionGridPanel != null) {
            splitPane.setDividerLocation(0.666);
        }
        // The outer split pane becomes the area reported to popups through getPopupHostArea.
        popupHostComponent = splitPane;
        // Now setup the grid panel (grid + bottom panel)
        JPanel borderPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = GridBagUtils.createMarginConstraints(new Insets(0, 0, 0, 0));
        borderPanel.add(splitPane, gbc);

        JPanel marginPanel = new JPanel(new GridBagLayout());
        gbc = GridBagUtils.createMarginConstraints(new Insets(2, 2, 2, 2));
        marginPanel.add(borderPanel, gbc);
        // Must run after the grids and handlers exist; it wires the totals listeners and the
        // handler's short keys.
        JPanel bottomPanel = createBottomPanel();
        JPanel containerPanel = new JPanel(new BorderLayout());
        containerPanel.add(upperTopPanelWrapper, BorderLayout.NORTH);
        containerPanel.add(marginPanel, BorderLayout.CENTER);
        containerPanel.add(bottomPanel, BorderLayout.SOUTH);

        // now finish building up the top level panel
        setLayout(new GridBagLayout());
        // EETrader gets no top inset; every other mode gets a 10-pixel top inset above the
        // content.
        if (SessionContext.getSessionContext().isEETrader()) {
            gbc = GridBagUtils.createMarginConstraints(new Insets(0, 0, 0, 0));
        }
        else {
            gbc = GridBagUtils.createMarginConstraints(new Insets(10, 0, 0, 0));
        }
        add(containerPanel, gbc);
    }

    /**
     * Vertical split pane with one-touch expand buttons and a half-way divider; the name tells the
     * outer pane from the broker intervention one.
     */
    private ExtendedSplitPane createSplitter(String name) {
        ExtendedSplitPane splitPane = new ExtendedSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(0.5);
        splitPane.setName(name);
        return splitPane;
    }

    /**
     * Only forwards the desktop to StatusUtilHandler.
     */
    public void setDesktop(Desktop desktop) {
        statusUtilHandler.setDesktop(desktop);
    }

    /**
     * Bottom area: the south dock area on top, then a row with the left buttons, the lots and
     * average-price read-outs in the middle and, in JTrader only, the trade button at the right.
     */
    private JPanel createBottomPanel() {
        JPanel ticketPanel = new JPanel(new BorderLayout());
        ticketPanel.add(southDockArea);
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(ticketPanel, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new BorderLayout());
        GuiUtils.setSmallMargins(buttonsPanel);
        buttonsPanel.add(createBottomLeftButtonsPanel(), BorderLayout.WEST);
        buttonsPanel.add(createLotsPricePanel(), BorderLayout.CENTER);

        JPanel tradePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 1));
        if (SessionContext.getSessionContext().isJTrader()) {
            tradePanel.add(tradeButton);
        }

        buttonsPanel.add(tradePanel, BorderLayout.EAST);

        bottomPanel.add(buttonsPanel, BorderLayout.SOUTH);

        // Passes this panel to the handler for its short keys; it runs during construction, once
        // the bottom panel is built.
        orderHandler.setShortKeys(this);

        return bottomPanel;
    }

    /**
     * Left button row. The SpringLayout positions of its buttons are set partly here (the panel's
     * east and south edges) and partly in addOrRemoveTicketButton (the left-to-right chain).
     */
    private JPanel createBottomLeftButtonsPanel() {
        SpringLayout layout = new SpringLayout();
        JPanel buttonsPanel = new JPanel(layout);

        PullAllButton pullAllButton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        pullAllButton.setName("OrderBook.PullAll");
        pullAllButton.setMargin(new Insets(1, 1, 1, 1));
        EventLogger.getInstance().registerForActionEventLogging(pullAllButton);
        buttonsPanel.add(pullAllButton);
		/*
		 * Create a disabled button for the amend order. Remember it's reference
		 * in a member variable so it can be enabled/disabled later for filters
		 * and 'Amendable' or not.
		 */
		if (!SessionContext.getSessionContext().isJTrader()) {
			// Outside JTrader only, so the field stays null in JTrader. It starts disabled and is
			// enabled by setOrderDockable or propertyChange; its clicks reach actionPerformed.
			freeStandingTicketAmendButton = new JButton(bundle.getString("AmendTicket"));
			freeStandingTicketAmendButton.setMargin(new Insets(1, 1, 1, 1));
			freeStandingTicketAmendButton.setFocusPainted(false);
			freeStandingTicketAmendButton.setActionCommand(C_AMEND);
			freeStandingTicketAmendButton.addActionListener(this);
			freeStandingTicketAmendButton.setEnabled(false);
			buttonsPanel.add(freeStandingTicketAmendButton);
		}

        AbstractButton detailButton = statusUtilHandler.getAction("Detail").addTo(buttonsPanel);
        detailButton.setMargin(new Insets(1, 1, 1, 1));
        detailButton.setFocusPainted(false);

        AbstractButton recapButton = statusUtilHandler.getAction("Recap").addTo(buttonsPanel);
        recapButton.setMargin(new Insets(1, 1, 1, 1));
        recapButton.setFocusPainted(false);

        AbstractButton printButton = statusUtilHandler.getAction("PrintSelectedOrder").addTo(buttonsPanel);
        printButton.setMargin(new Insets(1, 1, 1, 1));
        printButton.setFocusPainted(false);

        AbstractButton exportButton = null;
        // An English default locale gets a single export action. Any other locale gets a popup
        // offering English and local exports.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            exportButton = statusUtilHandler.getAction("Export").addTo(buttonsPanel);
        }
        else {
            exportButton = createExportPopupMenu();
            buttonsPanel.add(exportButton);
        }

        // Applied to whichever export button the branch above produced.
        exportButton.setMargin(new Insets(1, 1, 1, 1));
        exportButton.setFocusPainted(false);

        // create the (embedded) amend ticket button
        if (SessionContext.getSessionContext().isJTrader()) {
            // JTrader gets a plain button carrying its own EmbedButtonAction. Other modes get a
            // toggle button whose action is assigned later, when addAction receives the ticket
            // action.
            embeddedTicketAmendButton = new ListeningButton();
        }
        else {
            embeddedTicketAmendButton = new ListeningJToggleButton();
        }
        embeddedTicketAmendButton.setMargin(new Insets(1, 1, 1, 1));
        embeddedTicketAmendButton.setFocusPainted(false);

        PopupButton resubmitPopupButton = createResubmitPopupMenu();
        resubmitPopupButton.setPopupPlacement(1);
        resubmitPopupButton.setMargin(new Insets(1, 1, 1, 1));

        // work out some nice spacing between the panel's edge and its components
        layout.putConstraint(SpringLayout.EAST, buttonsPanel, 2, SpringLayout.EAST, exportButton);
        layout.putConstraint(SpringLayout.SOUTH, buttonsPanel, 2, SpringLayout.SOUTH, exportButton);

        /*
         * now work out the remaining spacing/layout and add/remove the ticket
         * amend button, if necessary
         */
        addOrRemoveTicketButton(layout, buttonsPanel, pullAllButton, detailButton, recapButton,
                printButton, exportButton, resubmitPopupButton);

        return buttonsPanel;
    }

    /**
     * Chains each button's west edge 1 pixel after the previous one, with pull-all 2 pixels from
     * the panel edge. remove is true in JTrader, where the free-standing amend button was never
     * created, and every branch that uses that field checks remove first. Without the broker
     * intervention feature, outside JTrader, the order is: pull all, embedded amend, free-standing
     * amend, detail, recap, resubmit, print, export.
     */
    private void addOrRemoveTicketButton(SpringLayout layout, JPanel buttonsPanel, PullAllButton pullAllButton, AbstractButton detailButton, AbstractButton recapButton, AbstractButton printButton, AbstractButton exportButton, PopupButton resubmitPopupButton) {
        boolean remove = false;

        if (SessionContext.getSessionContext().isJTrader()) {
            remove = true;
        }
        // The embedded amend and resubmit buttons are added to the panel only when the broker
        // intervention feature is off.
        if (!isBrokerIntervention()) {
            buttonsPanel.add(embeddedTicketAmendButton);
            buttonsPanel.add(resubmitPopupButton);

            layout.putConstraint(SpringLayout.WEST, pullAllButton, 2, SpringLayout.WEST, buttonsPanel);

            layout.putConstraint(SpringLayout.WEST, embeddedTicketAmendButton, 1, SpringLayout.EAST, pullAllButton);
            if (remove) {
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, embeddedTicketAmendButton);
            }
            else {
                layout.putConstraint(SpringLayout.WEST, freeStandingTicketAmendButton, 1, SpringLayout.EAST, embeddedTicketAmendButton);
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, freeStandingTicketAmendButton);
            }
            layout.putConstraint(SpringLayout.WEST, recapButton, 1, SpringLayout.EAST, detailButton);
            layout.putConstraint(SpringLayout.WEST, resubmitPopupButton, 1, SpringLayout.EAST, recapButton);
            layout.putConstraint(SpringLayout.WEST, printButton, 1, SpringLayout.EAST, resubmitPopupButton);
            layout.putConstraint(SpringLayout.WEST, exportButton, 1, SpringLayout.EAST, printButton);
        }
        else {
            /*
             * The embedded ticket amend and resubmit buttons are not added, so
             * just line up the remaining buttons starting from the left of the panel
             */
            layout.putConstraint(SpringLayout.WEST, pullAllButton, 2, SpringLayout.WEST, buttonsPanel);
            if (remove) {
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, pullAllButton);
            }
            else {
                // In this branch the gap after pull-all is 2 pixels rather than 1.
                layout.putConstraint(SpringLayout.WEST, freeStandingTicketAmendButton, 2, SpringLayout.EAST, pullAllButton);

                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, freeStandingTicketAmendButton);

            }
            layout.putConstraint(SpringLayout.WEST, recapButton, 1, SpringLayout.EAST, detailButton);
            layout.putConstraint(SpringLayout.WEST, printButton, 1, SpringLayout.EAST, recapButton);
            layout.putConstraint(SpringLayout.WEST, exportButton, 1, SpringLayout.EAST, printButton);
        }
    }

    /**
     * Lots and average-price read-outs sit side by side after an empty filler, and the whole group
     * is pushed to the left of the centre area.
     */
    private JPanel createLotsPricePanel() {
        JPanel lotsPricePanel = new JPanel(new BorderLayout());

        JPanel tmpPanel = new JPanel(new BorderLayout());

        tmpPanel.add(new JPanel(), BorderLayout.WEST); /* filler */
        tmpPanel.add(createLotsTotalPanel(), BorderLayout.CENTER);
        tmpPanel.add(createAvgPricePanel(), BorderLayout.EAST);

        lotsPricePanel.add(tmpPanel, BorderLayout.WEST);

        return lotsPricePanel;
    }

    /**
     * Shows the summed filled lots of the selection and hides both labels when the sum is zero.
     * For example, selected orders with 3 and 5 filled lots show 8; a null or empty selection, or
     * one with no fills, hides the labels.
     */
    private JPanel createLotsTotalPanel() {
        JPanel lotsTotalPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        JPanel lotsPanel = new JPanel();
        JLabel lotsLabel = new JLabel(bundle.getString("StatusFilledLotsLabel"));
        final JLabel lotsValueLabel = new JLabel("");
        lotsPanel.add(lotsLabel);
        lotsPanel.add(lotsValueLabel);

        lotsTotalPanel.add(new JPanel()); /* filler */
        lotsTotalPanel.add(lotsPanel);
        lotsTotalPanel.add(new JPanel()); /* filler */

        lotsLabel.setVisible(false);
        lotsValueLabel.setVisible(false);
        // Runs directly inside each selectedOrders event, so the labels update as the handler
        // fires.
        orderHandler.addPropertyChangeListener("selectedOrders", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                int lots = 0;
                Order[] orders = orderHandler.getSelectedOrders();
                if (orders != null) {
                    for (Order order : orders) {
                        lots += order.getOrderInfo().getFilledLots();
                    }
                }
                if (lots > 0) {
                    lotsValueLabel.setText(String.valueOf(lots));
                    lotsLabel.setVisible(true);
                    lotsValueLabel.setVisible(true);
                }
                else {
                    lotsLabel.setVisible(false);
                    lotsValueLabel.setVisible(false);
                }

            }

        });

        return lotsTotalPanel;
    }

    /**
     * Shows the average price that RecapUtil computes for the selection and hides both labels when
     * it returns blank text. RecapUtil.getAvgPrice must not return null, since trim is called on
     * its result.
     */
    private JPanel createAvgPricePanel() {
        JPanel avgPricePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        JPanel pricePanel = new JPanel();
        JLabel avgPriceLabel = new JLabel(bundle.getString("StatusAvgPriceLabel"));
        final JLabel avgPriceValueLabel = new JLabel("");
        pricePanel.add(avgPriceLabel);
        pricePanel.add(avgPriceValueLabel);

        avgPricePanel.add(new JPanel()); /* filler */
        avgPricePanel.add(pricePanel);
        avgPricePanel.add(new JPanel()); /* filler */

        avgPriceLabel.setVisible(false);
        avgPriceValueLabel.setVisible(false);
        orderHandler.addPropertyChangeListener("selectedOrders", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Deferred with invokeLater, so the price is computed from the selection as it
                // stands once the current event has finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String avgPrice = RecapUtil.getAvgPrice(orderHandler.getSelectedOrders());
                        // Both labels are hidden first, so a blank result leaves them hidden
                        // rather than showing an old price.
                        avgPriceLabel.setVisible(false);
                        avgPriceValueLabel.setVisible(false);
                        if (avgPrice.trim().length() > 0) {
                            avgPriceValueLabel.setText(avgPrice);
                            avgPriceLabel.setVisible(true);
                            avgPriceValueLabel.setVisible(true);
                        }
                    }
                });
            }
        });
        return avgPricePanel;
    }

    /**
     * Resubmit popup with four StatusUtilHandler actions; each menu item follows its action's
     * enabled state and text.
     */
    protected PopupButton createResubmitPopupMenu() {
        JPopupMenu resubmitMenu = new JPopupMenu();
        PopupButton tempSettingsButton = new PopupButton(bundle.getString("StatusResubmit"), null, resubmitMenu);
        tempSettingsButton.setPopupPlacement(1);
        BasicAction action = statusUtilHandler.getAction("ResubmitBalance");
        resubmitMenu.add(new JMenuItem(action));

        action = statusUtilHandler.getAction("ResubmitTotal");
        resubmitMenu.add(new JMenuItem(action));

        action = statusUtilHandler.getAction("ResubmitBalanceInactive");
        resubmitMenu.add(new JMenuItem(action));

        action = statusUtilHandler.getAction("ResubmitTotalInactive");
        resubmitMenu.add(new JMenuItem(action));

        return tempSettingsButton;
    }

    /**
     * Export popup used for non-English locales, offering English and local export actions.
     */
    protected PopupButton createExportPopupMenu() {
        JPopupMenu exportMenu = new JPopupMenu();
        PopupButton exportButton = new PopupButton(bundle.getString("Export"), ImageManager.getLocalizedImageIcon(bundle, "Save_image"), exportMenu);
        exportButton.setPopupPlacement(1);
        BasicAction action = statusUtilHandler.getAction("ExportEnglish");
        exportMenu.add(new JMenuItem(action));

        action = statusUtilHandler.getAction("ExportLocal");
        exportMenu.add(new JMenuItem(action));
        return exportButton;
    }

    /**
     * Reads a session feature flag. It is separate from the constructor's manager null check, so
     * the button layout and the creation of the broker intervention grid are decided
     * independently.
     */
    private boolean isBrokerIntervention() {
        return SessionContext.getSessionContext().getSession().isFeatureSupported(26);
    }

    /**
     * Disposes the account widget, the util handler and each grid panel, nulling the handler and
     * the panels. The null checks make a second call skip parts already released; the StatusTool
     * listener is removed on every call.
     */
    public void dispose() {
        if (accountSelectionWidget != null) {
            accountSelectionWidget.removePropertyChangeListener(this);
            accountSelectionWidget.dispose();
        }

        if (statusUtilHandler != null) {
            // The handler is disposed before this panel stops listening to it.
            statusUtilHandler.dispose();
            statusUtilHandler.removePropertyChangeListener(this);
            statusUtilHandler = null;
        }

        if (brokerInterventionGridPanel != null) {
            brokerInterventionGridPanel.dispose();
            brokerInterventionGridPanel = null;
        }
        if (workingOrderGridPanel != null) {
            workingOrderGridPanel.dispose();
            workingOrderGridPanel = null;
        }

        if (completedOrderGridPanel != null) {
            completedOrderGridPanel.dispose();
            completedOrderGridPanel = null;
        }

        StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
        tool.removePropertyChangeListener("showRemoteActive", this);
    }

	/**
	 * Gives the docked ticket the current selection: one order is passed on, several give null,
	 * and none leaves the ticket untouched. For example, with two orders selected and a ticket
	 * docked, the ticket gets null and the free-standing amend button is disabled. Always returns
	 * true.
	 */
	public boolean setOrderDockable(OrderHandlingDockable dockable) {
		Order[] orders = getOrderHandler().getSelectedOrders();
		if (dockable != null && orders != null && orders.length > 0) {
			dockable.setOrder((orders.length == 1) ? orders[0] : null);
		}
		statusUtilHandler.setTicket(dockable);
        // Recording the ticket here changes how later selection changes in propertyChange behave.
        embeddedAmendTicket = dockable;
		/*
		 * Enable the free-standing ticket's amend button only when exactly one
		 * order is selected and no ticket is embedded.
		 * 
		 * Sometimes this is called where 'dockable' is NULL, e.g. when a
		 * docked ticket is removed.
		 */
		if (freeStandingTicketAmendButton != null) {
			freeStandingTicketAmendButton.setEnabled(
					(orders != null && orders.length == 1) && embeddedAmendTicket == null);
		}
        // Tells the working and completed grid panels whether a ticket is docked.
        setEmbeddedTicket(embeddedAmendTicket != null);
        return true;
    }

    /**
     * Help identifier reported for this panel.
     */
    public String getHelpId() {
        return "OrderBook";
    }

    // Called when the account has changed.
    public void accountChanged() {
        TabbableComponent tc = TabbableComponent.getTabbableParent(this);
        if (tc != null) {
            TraderAccount ta = tc.getTabbedWindowDefaultAccount();
            if (ta != null) {
                if (accountSelectionWidget.getAccount() == null) {
                    return;
                }
                accountSelectionWidget.setAccount(ta);
            }
        }
    }

    /**
     * Only the working and completed grid panels are told.
     */
    private void setEmbeddedTicket(boolean embedded) {
        workingOrderGridPanel.setHasEmbeddedTicket(embedded);
        completedOrderGridPanel.setHasEmbeddedTicket(embedded);
    }

    // DockAreaOwner Methods
    public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
        JPanel p = getDockPanel(type);
        p.add((Component) mw);

        if (mw instanceof OrderHandlingDockable) {
            setOrderDockable((OrderHandlingDockable) mw);
        }
        return true;
    }

    /**
     * The dock type is not passed, so the window is removed from all four areas; Container.remove
     * does nothing for a component that is not its child. The embedded ticket is cleared only when
     * removeInteraction is true.
     */
    public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
        Component c = (Component) mw;
        southDockArea.remove(c);
        northDockArea.remove(c);
        eastDockArea.remove(c);
        westDockArea.remove(c);
        if (mw instanceof OrderHandlingDockable) {
            if (removeInteraction) {
                setOrderDockable(null);
            }
        }
        this.revalidate();
    }

    /**
     * Only JTrader gets a trade context; every other mode gets null.
     */
    public TradingContext getTradingContext(String tabName, boolean floating) {
        boolean isJTrader = SessionContext.getSessionContext().isJTrader();
        if (isJTrader) {
            return getTradingContext(floating, TradingContext.Purpose.TRADE);
        }
        return null;
    }

    /**
     * Builds the context from the first selected order's tradable, or a null tradable when nothing
     * is selected. Both trade and amend requests use it.
     */
    private TradingContext getTradingContext(boolean floating, TradingContext.Purpose purpose) {
        OrderHandler orderHandler = getOrderHandler();
        Order[] selectedOrders = orderHandler.getSelectedOrders();
        Tradable selectedOrderTradable = null;
        if (selectedOrders != null && selectedOrders.length > 0) {
            selectedOrderTradable = selectedOrders[0].getTradable();
        }
        return new TradingContext(orderHandler, selectedOrderTradable, floating, purpose);
    }

    /**
     * Bounds of the outer split pane in its parent's coordinates.
     */
    public Rectangle getPopupHostArea() {
        return popupHostComponent.getBounds();
    }

    /**
     * Reports the preferred size as the minimum, so layouts do not shrink the panel below it.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Returns null for any dock type other than the four handled.
     */
    private JPanel getDockPanel(DockType type) {
        if (type == DockType.BOTTOM) {
            return southDockArea;
        }
        if (type == DockType.TOP) {
            return northDockArea;
        }
        if (type == DockType.RIGHT) {
        	return westDockArea;
        }
        if (type == DockType.LEFT) {
        	return eastDockArea;
        }
        return null;
    }

    /**
     * Events carrying the account widget's command take no action here. A click on the
     * free-standing amend button opens an amend ticket only when at least one order is selected.
     */
    public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		if (cmd.equals(accountSelectionWidget.getActionCommand()))
        {

		} else if (evt.getSource() == freeStandingTicketAmendButton)
        {
			 // If the button is disabled there is no action event.
             Order[] selectedOrders = orderHandler.getSelectedOrders();
			 if (selectedOrders != null && selectedOrders.length > 0)
             {
                 StatusUtilHandler.launchAmendTicket(orderHandler, this);
			}
		}
	}

    /**
     * A missing "account" key leaves the widget as it is; the sentinel selects no account; any
     * other string is looked up through RefDataManager. The grids are re-sorted on their last
     * changed column after the util state loads. Any exception is logged and swallowed, so callers
     * never see the declared BackingStoreException.
     */
    public void loadState(Preferences node) throws java.util.prefs.BackingStoreException {
        try {
            TraderAccount account;
            Object obj = node.get("account", null);
            RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();

            if (obj instanceof java.lang.String) {
                String s = (String) obj;
                if (s.equals(NULL_ACCOUNT)) {
                    account = null;
                }
                else {
                    // The stored string is what saveState wrote with toString, so the round trip
                    // depends on getTraderAccount accepting that form.
                    account = mgr.getTraderAccount((String) obj);
                }
                accountSelectionWidget.setAccount(account);
            }

            if (node.nodeExists(STATUS_UTIL_NODE_NAME)) {
                Preferences statusUtilNode = node.node(STATUS_UTIL_NODE_NAME);
                statusUtilHandler.loadState(statusUtilNode);
                workingOrderGridPanel.sortOnLastChanged();
                completedOrderGridPanel.sortOnLastChanged();
                if (brokerInterventionGridPanel != null) {
                    brokerInterventionGridPanel.sortOnLastChanged();
                }
            }
        }
        catch (Exception e) {
            logger.error("Error loading orderbook state", e);
        }
    }

    /**
     * Writes the account's toString, or the sentinel when none is selected, and then the util
     * state into its child node. Exceptions are logged, not rethrown.
     */
    public void saveState(Preferences node) throws java.util.prefs.BackingStoreException {
        try {
            Object obj = accountSelectionWidget.getAccount();

            if (obj != null) {
                node.put("account", obj.toString());
            }
            else {
                node.put("account", NULL_ACCOUNT);
            }

            // The handler is null after dispose, and then only the account is saved.
            if (statusUtilHandler != null) {
                Preferences statusUtilNode = node.node(STATUS_UTIL_NODE_NAME);
                statusUtilHandler.saveState(statusUtilNode);
            }
        }
        catch (Exception e) {
            logger.error("Error saving order book state.", e);
        }
    }

    /**
     * Reapplies each grid panel's filter; it is called when the StatusTool's showRemoteActive
     * setting changes.
     */
    private void reapplyFiltersForAllGrids() {
        workingOrderGridPanel.reapply();
        completedOrderGridPanel.reapply();
        if (brokerInterventionGridPanel != null) {
            brokerInterventionGridPanel.reapply();
        }
    }

    /**
     * Handles events from the StatusTool, the working grid, the order handler and the util
     * handler. showRemoteActive is checked on its own, while the font, fontSizes and
     * selectedOrders branches exclude one another.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        Object source = evt.getSource();

        if (name.equals("showRemoteActive")) {
            reapplyFiltersForAllGrids();
        }

        // Font changes on the working grid are copied to the completed grid, with an extra true
        // flag, and to the broker intervention grid when it exists.
        if (name.equals("font") && source == workingOrderGridPanel.getGrid()) {
            Font font = workingOrderGridPanel.getGrid().getFont();
            completedOrderGridPanel.getGrid().setFont(font, true);
            if (brokerInterventionGridPanel != null) {
                brokerInterventionGridPanel.getGrid().setFont(font);
            }
        }
        else if (name.equals("fontSizes")) {
            // Copies the working grid's minimum and maximum font sizes, then its font name and
            // style, to the completed grid only.
            completedOrderGridPanel.getGrid().setFontSizes(workingOrderGridPanel.getGrid().getMinimumFontSize(), workingOrderGridPanel.getGrid().getMaximumFontSize());
            completedOrderGridPanel.getGrid().setFontNameAndStyle(workingOrderGridPanel.getGrid().getFont());
        }
        else if (evt.getPropertyName().equals("selectedOrders")) {
            // With a ticket docked, the embedded amend button is enabled for any selection,
            // including none.
            if (embeddedAmendTicket != null) {
                embeddedTicketAmendButton.setEnabled(true);
            }

            Order[] orders = orderHandler.getSelectedOrders();

            // With exactly one order, the tool button follows its tradable. A docked ticket
            // receives the order and the free-standing button is disabled. With no ticket, both
            // amend buttons follow canAmend, for example enabled for an amendable working order
            // and disabled otherwise.
            if (orders != null && orders.length == 1) {
                Order order = orders[0];
                toolButton.setTradable(order.getTradable());
                if (embeddedAmendTicket != null) {
                    embeddedAmendTicket.setOrder(order);
					if (freeStandingTicketAmendButton != null) {
						freeStandingTicketAmendButton.setEnabled(false);
					}
				} else {
					embeddedTicketAmendButton.setEnabled(order.getOrderInfo().canAmend());
					if (freeStandingTicketAmendButton != null) {
						freeStandingTicketAmendButton.setEnabled(order.getOrderInfo().canAmend());
					}
				}
				// The trade button is updated only when exactly one order is selected.
				tradeButton.setEnabled(canEnableTradeButton(order));
            }
            else {
				// Zero or several orders disable the free-standing button. A docked ticket is
				// cleared to null; with no ticket, the embedded button is disabled instead.
				if (freeStandingTicketAmendButton != null) {
					freeStandingTicketAmendButton.setEnabled(false);
				}

				if (embeddedAmendTicket != null) {
                    embeddedAmendTicket.setOrder(null);
				} else {
					embeddedTicketAmendButton.setEnabled(false);
				}
            }
        }
    }

    /**
     * False when a ticket is docked, the tradable is on a SyntheticExchange, or the order type is
     * a Prism or BEP type. The casts to Object let these instanceof checks compile whatever
     * getOrderType is declared to return.
     */
    private boolean canEnableTradeButton(Order order) {
        return !((embeddedAmendTicket != null) ||
                (order.getTradable().getExchange() instanceof SyntheticExchange) ||
                (((Object) order.getOrderType() instanceof PrismOrderType) ||
                ((Object) order.getOrderType() instanceof BEPOrderType)));
    }

    /**
     * Sets the exchanges on the working and completed filters only, then reapplies every grid's
     * filter.
     */
    protected void setExchangeFilters(java.util.List exchangeList) {
        StatusFilter workingFilter = statusUtilHandler.getWorkingFilter();
        StatusFilter completedFilter = statusUtilHandler.getCompletedFilter();
        workingFilter.setExchanges(exchangeList);
        completedFilter.setExchanges(exchangeList);
        updateFilters();
    }

    /**
     * Each filter is set to null before the list is assigned; only the working and completed
     * filters change, but all grids are reapplied.
     */
    protected void setCommodityFilters(java.util.List commodityList) {
        StatusFilter workingFilter = statusUtilHandler.getWorkingFilter();
        StatusFilter completedFilter = statusUtilHandler.getCompletedFilter();
        workingFilter.setCommodities(null);
        workingFilter.setCommodities(commodityList);
        completedFilter.setCommodities(null);
        completedFilter.setCommodities(commodityList);
        updateFilters();
    }

    /**
     * Reapplies each grid panel's filter, including broker intervention when present; it is the
     * same work as reapplyFiltersForAllGrids.
     */
    protected void updateFilters() {
        workingOrderGridPanel.reapply();
        completedOrderGridPanel.reapply();
        if (brokerInterventionGridPanel != null) {
            brokerInterventionGridPanel.reapply();
        }
    }

    /**
     * Replaces only this field; the grid panels, the account widget and the listeners built in the
     * constructor keep the handler they were given.
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /**
     * The component the tab framework places, which is this panel itself.
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * In JTrader every non-null tab action is disabled; other modes leave them as they are.
     */
    public void setTabActions(Action[] tabActions) {
        if (SessionContext.getSessionContext().isJTrader()) {
            for (Action action : tabActions) {
                if (action != null) {
                    action.setEnabled(false);
                }
            }
        }
    }

    public TabbableComponent.TabEventListener
 getTabEventListener() {
        return this;
    }

    /**
     * Activating this panel with a ticket docked pushes the working grid's selected order into the
     * ticket. The account is restored only outside JTrader, where tc stays null, and only when the
     * handler has a selected account.
     */
    public void componentActivated(JComponent c, boolean active) {
        if (embeddedAmendTicket != null) {
            if ((c == this) && active) {
                embeddedAmendTicket.setOrder(workingOrderGridPanel.getSelectedOrder());
            }
        }

        /*
         * fire the corresponding event when the window tab is activated/deactivated
         */
        if (active) {
            if (c == this && orderHandler.getSelectedAccount() != null) {
                TraderAccount tc = null;
                if (!SessionContext.getSessionContext().isJTrader()) {
                    tc = getOrderHandler().getSelectedAccount();
                }
                if (tc != null) {
                    accountSelectionWidget.setAccount(tc);
                }
            }
        }
        else {
            // With active false this fires with old value false and new value true, so the values
            // always differ and the event always reaches listeners such as the account widget.
            firePropertyChange("DeactivatedSelectedOrders", active, !active);
        }
    }

    /**
     * Null adds a separator. Any other action adds a menu item and reveals the tabs button.
     */
    public void addAction(BasicAction action) {
        if (action == null) {
            tabsPopupMenu.addSeparator();
        }
        else {
            tabsPopupMenu.add(new JMenuItem(action));
            if (!tabsButton.isVisible()) {
                tabsButton.setVisible(true);
            }

            // The ticket action is always disabled here. Outside JTrader it also becomes the
            // embedded amend toggle's action, and the toggle listens to it for SwingSelectedKey;
            // the cast matches the toggle that createBottomLeftButtonsPanel creates in that mode.
            if (action.getValue(BasicAction.ACTION_COMMAND_KEY) != null && action.getValue(BasicAction.ACTION_COMMAND_KEY).equals("TICKET_ACTION_COMMAND_KEY")) {
                if (embeddedTicketAmendButton != null) {
                    if (!SessionContext.getSessionContext().isJTrader()) {
                        embeddedTicketAmendButton.setAction(action);
                        action.addPropertyChangeListener((ListeningJToggleButton) embeddedTicketAmendButton);
                    }
                }
                action.setEnabled(false);
            }
        }
    }

    /**
     * Copies grid properties panel by panel from another StatusPanel. The other panel's broker
     * intervention grid is passed even when that panel has none, in which case it is null.
     */
    public void setPropertiesFromPanel(StatusPanel statusPanel) {
        workingOrderGridPanel.setPropertiesFromGridPanel(statusPanel.workingOrderGridPanel);
        completedOrderGridPanel.setPropertiesFromGridPanel(statusPanel.completedOrderGridPanel);
        if (brokerInterventionGridPanel != null) {
            brokerInterventionGridPanel.setPropertiesFromGridPanel(statusPanel.brokerInterventionGridPanel);
        }
    }

    /**
     * Applies the same tradable filter to each grid panel present.
     */
    public void filterOnTradables(List<Tradable> tradables) {
        workingOrderGridPanel.filterOnTradables(tradables);
        completedOrderGridPanel.filterOnTradables(tradables);
        if (brokerInterventionGridPanel != null) {
            brokerInterventionGridPanel.filterOnTradables(tradables);
        }
    }

    protected void timerExpired() {
    }

    /**
     * The button depends on the mode: a ListeningButton in JTrader, a ListeningJToggleButton
     * otherwise.
     */
    public AbstractButton getEmbeddedTicketAmendButton() {
        return embeddedTicketAmendButton;
    }

    /**
     * Action of the JTrader embedded amend button. It starts disabled and is enabled by selection
     * changes while a ticket is docked.
     */
    private class EmbedButtonAction extends BasicAction {
        public EmbedButtonAction() {
            super(bundle.getString("AmendOrder"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // In JTrader it activates the trade ticket tool with an AMEND context built from the
            // first selected order and adds the window to the active desktop.
            Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();

            if (SessionContext.getSessionContext().isJTrader()) {
                TradingTool tool = (TradingTool) ToolBarModel.getInstance().getTool("TradeTicket");

                TradingContext cxt = getTradingContext(tool.isFloating(), TradingContext.Purpose.AMEND);
                ManagedWindow window = tool.activate(cxt);
                activeDesk.addWindow(window);
            }

            // The old value is the negation of the new one, so the SwingSelectedKey event always
            // fires with the button's current selected state.
            firePropertyChange("SwingSelectedKey", !embeddedTicketAmendButton.isSelected(), embeddedTicketAmendButton.isSelected());
        }
    }

    /**
     * Toggle used outside JTrader. Whatever text the action supplies is replaced by the localized
     * AmendOrder label, tooltip and icon updates are dropped, and the selected state mirrors
     * SwingSelectedKey events from the action it was registered with in addAction.
     */
    private class ListeningJToggleButton extends JToggleButton implements PropertyChangeListener {
        public void setText(String text) {
            super.setText(bundle.getString("AmendOrder"));
        }

        public void setToolTipText(String text) {
        }

        public void setIcon(Icon icon) {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("SwingSelectedKey")) {
                setSelected(((Boolean) evt.getNewValue()).booleanValue());
            }
        }
    }

    /**
     * Button used in JTrader, built around its own EmbedButtonAction, whose text is always
     * replaced by the AmendOrder label.
     */
    private class ListeningButton extends JButton implements PropertyChangeListener {
        public ListeningButton() {
            EmbedButtonAction embeddedAction = new EmbedButtonAction();
            setAction(embeddedAction);
        }

        public void setText(String text) {
            super.setText(bundle.getString("AmendOrder"));
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("SwingSelectedKey")) {
                setSelected(((Boolean) evt.getNewValue()).booleanValue());
            }
        }
    }

    /**
     * Supplies only the localized label for the near orders button; clicks do nothing here,
     * because the toggle's state is held by the NearOrdersSortToggle model set in the constructor.
     */
    private class NearButtonAction extends BasicAction {
        public NearButtonAction() {
            super(bundle.getString("NearOrdersButtonText"));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

}

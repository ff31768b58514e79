/*
 * Builds the strategy window's toolbar: a panel that holds an inner JToolBar with a settings
 * popup, a font button, a tradable selector, remove/up/down buttons, an implied-prices checkbox, a
 * lots spinner, an account selector and pull buttons. The font, remove, up and down buttons do no
 * work themselves; each sends its action id to every registered ToolbarActionListener. The
 * checkbox and the account selector write their changes directly into the OrderHandler passed to
 * the constructor, which they share with the spinner and the pull actions. The selected account
 * name, the implieds flag and the embed action's own state are saved to Preferences and loaded
 * back. In JTrader sessions the lots controls and the pull buttons are never created, so those
 * fields stay null.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.RefDataManager;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.toolbar.DockableTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.RepeatingButtonModel;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.util.PreferenceConfigurable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StrategyToolBar extends JPanel implements PreferenceConfigurable {

    /**
     * Supplies the labels, tooltips and images for most of the controls.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Supplies the icons and tooltips for the remove, up and down buttons.
     */
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /**
     * The account is stored by name; an empty string means no account.
     */
    private static final String SELECTED_ACCOUNT_NODE_KEY = "selectedAccount";
    private static final String IMPLIEDS_CHECKED_NODE_KEY = "impliedChecked";
    /**
     * Name of the child node under which the embed action keeps its own preferences, apart from
     * this toolbar's keys.
     */
    private static final String EMBED_ACTION_NODE_KEY = "embedAction";

    /**
     * Shared with the controls built in ActionToolBar: the checkbox, spinner and account widget
     * write to it, and the pull buttons take their actions from it.
     */
    private OrderHandler orderHandler;
    private ActionToolBar actionToolBar;
    private StrategyWindow parent;
    /**
     * Set only in createSettingsMenu, and only when at least one dockable tool exists; otherwise
     * it stays null and loadState and saveState skip it.
     */
    private Action embedAction;
    /**
     * Each button action notifies the listeners in the order they were added; a listener added
     * twice is notified twice.
     */
    private ArrayList<ToolbarActionListener> toolbarActionListeners;
    /**
     * Registered in ActionToolBar.init as the tradable selection listener of the selector button.
     */
    private ComponentWhichCanHaveItsTradablesUpdated component;

    /**
     * These ids are passed to toolbarActionPerfomed so that one listener can tell which button
     * fired.
     */
    static final int DELETE_ACTION_ID = 1;
    static final int FONT_ACTION_ID = 2;
    static final int DOWN_ACTION_ID = 3;
    static final int UP_ACTION_ID = 4;
    static final int CLEAR_ACTION_ID = 5;
    static final int ADD_ACTION_ID = 6;

    public StrategyToolBar(OrderHandler orderHandler, ComponentWhichCanHaveItsTradablesUpdated component, StrategyWindow parent) {
        this.orderHandler = orderHandler;
        this.parent = parent;
        this.component = component;
        setName("StrategyToolbar");
        toolbarActionListeners = new ArrayList<>();
        // Must run after the fields above are assigned, because ActionToolBar.init reads
        // orderHandler, component and parent.
        buildGUI();
    }

    public AccountSelectionWidget getAccountSelectionWidget() {
        if (actionToolBar != null) {
            return actionToolBar.accountSelectionWidget;
        }
        return null;
    }


    public void addTableRowEntryRowListener(AbstractTradableTableModel model) {
        if (actionToolBar != null) {
            // The model is wrapped in a one-element array, the form the selector button expects.
            actionToolBar.selectorButton.addTradableTableModel(new TableRowEntrySource[]{model});
        }
    }


    public void removeTableRowEntryRowListener() {
        if (actionToolBar != null) {
            actionToolBar.selectorButton.removeTableRowEntryListener();
        }
    }

    public SelectorButton getSelectorButton() {
        return actionToolBar != null ? actionToolBar.selectorButton : null;
    }

    /**
     * Adds a ToolbarActionListener that will be notified when one of the buttons
     * on this toolbar is activated.
     * @param listener
     */
    public void addToolbarActionListener(ToolbarActionListener listener) {
        toolbarActionListeners.add(listener);
    }

    /**
     * Removes a ToolbarActionListener.
     * @param listener
     */
    public void removeToolbarActionListener(ToolbarActionListener listener) {
        toolbarActionListeners.remove(listener);
    }

    /*
     * @see com.peltalor.util.PreferenceConfigurable#loadState(java.util.prefs.Preferences)
     */
    public void loadState(Preferences node) throws BackingStoreException {
        // Looks up the stored account by name; an empty name or an unknown account leaves the
        // widget on the account chosen in init.
        RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();
        String accountName = node.get(SELECTED_ACCOUNT_NODE_KEY, "");
        if (accountName.length() > 0) {
            TraderAccount traderAccount = datamanager.getTraderAccount(accountName);
            if (traderAccount != null) {
                actionToolBar.accountSelectionWidget.setAccount(traderAccount);
            }
        }

        // A missing key means unchecked. The handler is then set explicitly, because setSelected
        // fires no change event when the state is already equal, and the handler must still end up
        // matching.
        actionToolBar.implieds.setSelected(node.getBoolean(IMPLIEDS_CHECKED_NODE_KEY, false));
        if (orderHandler != null) {
            orderHandler.setImpliedPrices(actionToolBar.implieds.isSelected());
        }
        // The embed action loads from its own child node, so its keys cannot clash with the ones
        // above.
        Action eAction = getEmbedAction();
        if (eAction instanceof PreferenceConfigurable) {
            ((PreferenceConfigurable) eAction).loadState(node.node(EMBED_ACTION_NODE_KEY));
        }
    }


    /*
     * @see com.peltalor.util.PreferenceConfigurable#saveState(java.util.prefs.Preferences)
     */
    public void saveState(Preferences node) throws BackingStoreException {
        // An empty name is stored when no account is selected.
        TraderAccount account = actionToolBar.accountSelectionWidget.getAccount();
        // An empty name is what loadState treats as "keep the current account".
        node.put(SELECTED_ACCOUNT_NODE_KEY, account != null ? account.getName() : "");
        node.putBoolean(IMPLIEDS_CHECKED_NODE_KEY, actionToolBar.implieds.isSelected());

        Action eAction = getEmbedAction();
        if (eAction instanceof PreferenceConfigurable) {
            ((PreferenceConfigurable) eAction).saveState(node.node(EMBED_ACTION_NODE_KEY));
        }

        // Forces the node to the backing store right away; a failure surfaces as
        // BackingStoreException.
        node.flush();
    }


    private void buildGUI() {
        // init has to run first so that actionToolBar is non-null when it is added to the layout.
        init();

        setLayout(new BorderLayout());
        add(actionToolBar, BorderLayout.NORTH);
    }

    private void init() {
        actionToolBar = new ActionToolBar();
    }

    public Action getEmbedAction() {
        return embedAction;
    }

    /**
     * ActionToolBar overrides setVisible, so this shows or hides only the account and lots
     * controls, not the toolbar itself.
     */
    public void setActionBarVisible(boolean visible) {
        if (actionToolBar != null) {
            actionToolBar.setVisible(visible);
        }
    }

    /**
     * Returns null in JTrader sessions, where the spinner is never created.
     */
    public MagnifyingLotsSpinner getMagnifyingLotsSpinner() {
        return actionToolBar.magnifyingLotsSpinner;
    }

    /**
     * init creates every control and then buildToolbar lays them out; the constructor keeps that
     * order because buildToolbar adds the fields that init fills.
     */
    private class ActionToolBar extends JToolBar {
        private PopupButton settings;
        private JLabel accountLabel;
        private JLabel lotsLabel;
        private AccountSelectionWidget accountSelectionWidget;
        private JCheckBox implieds;
        private MagnifyingLotsSpinner magnifyingLotsSpinner;
        private AbstractButton fontButton;
        private AbstractButton removeButton;
        private AbstractButton upButton;
        private AbstractButton downButton;
        private SelectorButton selectorButton;
        private PullAllButton pullAllButton;
        private PopupButton pullMenuButton;


        public ActionToolBar() {
            super();
            init();
            buildToolbar();
        }

        private void buildToolbar() {
            // In JTrader mode the lots label, the spinner and the pull buttons are left out.
            boolean jtradeMode = SessionContext.getSessionContext().isJTrader();
            add(settings);
            add(fontButton);

            JPanel leftBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            leftBar.setOpaque(false);
            leftBar.add(selectorButton);
            leftBar.add(removeButton);
            leftBar.add(upButton);
            leftBar.add(downButton);
            leftBar.add(implieds);
            add(leftBar);

            addSeparator();

            // All cells sit on row 1: lots label at column 1, spinner at 2, account label at 3,
            // widget at 4. In JTrader mode gridx is still advanced twice, so the account controls
            // land on columns 3 and 4 either way.
            JPanel accountPanel = new JPanel(new GridBagLayout());
            accountPanel.setOpaque(false);
            GridBagConstraints gbCons = new GridBagConstraints();
            gbCons.gridy = 1;
            gbCons.gridx = 1;
            gbCons.gridheight = 1;
            gbCons.gridwidth = 1;
            gbCons.insets = new Insets(0, 2, 0, 0);
            if (!jtradeMode) {
                accountPanel.add(lotsLabel, gbCons);
                gbCons.gridx++;
                gbCons.insets = new Insets(0, 0, 0, 0);
                accountPanel.add(magnifyingLotsSpinner, gbCons);
                gbCons.gridx++;
            } else {
                gbCons.gridx++;
                gbCons.gridx++;
            }
            gbCons.insets = new Insets(0, 5, 0, 0);
            accountPanel.add(accountLabel, gbCons);
            gbCons.gridx++;
            gbCons.insets = new Insets(0, 0, 0, 2);
            accountPanel.add(accountSelectionWidget, gbCons);
            add(accountPanel);

            addSeparator();

            // sizing
            add(Box.createHorizontalGlue());
            
            if(!jtradeMode) {
                add(pullMenuButton);
                add(pullAllButton);
            }
        }

        private void init() {
            // Keeps the toolbar from being dragged out of the window.
            super.setFloatable(false);

            // Besides building the button, createSettingsMenu assigns the outer embedAction field.
            settings = createSettingsMenu();

            fontButton = ButtonUtils.createNewButton(new SetFontAction());

            selectorButton = new SelectorButton(false);
            selectorButton.setPopupPlacement(SwingConstants.EAST);
            // Tradable selections made through this button are delivered to the component passed
            // to the outer constructor.
            selectorButton.addTradableSelectionListener(component);

            removeButton = ButtonUtils.createNewButton(new RemoveTradableAction());
            upButton = ButtonUtils.createNewButton(new UpAction());
            upButton.setModel(new RepeatingButtonModel());
            downButton = ButtonUtils.createNewButton(new DownAction());
            downButton.setOpaque(false);
            downButton.setModel(new RepeatingButtonModel());

            implieds = new JCheckBox(bundle.getString("Implieds"));
            implieds.setOpaque(false);
            // Every change event writes the checkbox state to the handler; Swing also fires change
            // events on rollover and press, so the same value may be written many times.
            implieds.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    orderHandler.setImpliedPrices(implieds.isSelected());
                }
            });
            // The initial state comes from the handler; the listener is already attached, so if
            // the state changes here, the same value is written back to the handler.
            implieds.setSelected(orderHandler.getImpliedPrices());

            // Outside JTrader only; otherwise both fields stay null, which is why setVisible
            // checks the mode again.
            if(!SessionContext.getSessionContext().isJTrader()) {
                lotsLabel = new JLabel(bundle.getString("Lots"));
                magnifyingLotsSpinner = new MagnifyingLotsSpinner(orderHandler);
            }

            accountSelectionWidget = new AccountSelectionWidget(bundle.getString("AccountText"), orderHandler);
            // Each selection in the widget is passed on to the order handler as its selected
            // account.
            accountSelectionWidget.addActionListener(new ActionListener() {
                /**
                 * Passes the selected account to the OrderHandler.
                 * @param ae
                 */
                public void actionPerformed(ActionEvent ae) {
                    if (orderHandler != null) {
                        orderHandler.setSelectedAccount(accountSelectionWidget.getAccount());
                    }
                }
            });
            accountSelectionWidget.setOpaque(false);
            // The label reuses the widget's title text.
            accountLabel = new JLabel(accountSelectionWidget.getTitle());

            // Preselects the default account from the trader account group context, whatever the
            // session mode.
            TraderAccount defaultAccount = SessionContext.getSessionContext().getTraderAccountGroupContext().getSelectedDefaultTraderAccount();
            if(defaultAccount != null) {
                accountSelectionWidget.setAccount(defaultAccount);
            }

            // The pull controls exist only outside JTrader, and both are registered for action
            // event logging.
            if(!SessionContext.getSessionContext().isJTrader()) {
                JPopupMenu pullPopupMenu = createPullButtonMenu();
                createPullMenuButton(pullPopupMenu);
                EventLogger.getInstance().registerForActionEventLogging(pullMenuButton);
                createPullAllButton();
                EventLogger.getInstance().registerForActionEventLogging(pullAllButton);
            }
        }

        private void createPullAllButton() {
            // The button wraps the order handler's own action, so its enabled state and behaviour
            // come from the handler.
            pullAllButton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
            pullAllButton.setText(bundle.getString("PullAllAccountOrders"));
            pullAllButton.setName("Strategy.PullAll");
        }

        private void createPullMenuButton(JPopupMenu pullPopupMenu) {
            pullMenuButton = new PopupButton(bundle.getString("PullTrades"), null, pullPopupMenu);
            pullMenuButton.setPopupPlacement(SwingConstants.NORTH);
            pullMenuButton.setAutoResize(true);
            pullMenuButton.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popup_image"));
            pullMenuButton.setName("Strategy.Pull");
        }

        private JPopupMenu createPullButtonMenu() {
            JPopupMenu popupMenu = new JPopupMenu();
            // Each pull action adds itself to the menu, in the order of the array.
            BasicAction[] pullActions = orderHandler.getPullActions();
            for (BasicAction pullAction : pullActions) {
                pullAction.addTo(popupMenu);
            }
            return popupMenu;
        }

        private PopupButton createSettingsMenu() {
            JPopupMenu settingsPopupMenu = new JPopupMenu();

            PopupButton settings = new PopupButton("", ImageManager.getImageIcon(getClass(), "Up_arrow_image"), settingsPopupMenu);

            // Configure the embed-action of the first DockableTradingTool.
            List<DockableTradingTool> dockables = ToolBarModel.getInstance().getDockableTools();
            // Only the first dockable tool's embed action is used; with no dockable tools, the
            // popup menu stays empty.
            if (!dockables.isEmpty()) {
                DockableTradingTool tool = dockables.get(0);
                embedAction = tool.getEmbedAction(parent);
                settingsPopupMenu.add(embedAction);
            }

            TriangleIcon upArrow = new TriangleIcon(5.0, SwingConstants.NORTH);
            ButtonUtils.configureRolloverButton(settings, upArrow);

            return settings;
        }


        /**
         * Shows or hides the account and lots controls.
         */
        public void setVisible(boolean visible) {
            accountSelectionWidget.setVisible(visible);
            accountLabel.setVisible(visible);
            // The mode is checked again because the lots controls are null in JTrader sessions.
            if(!SessionContext.getSessionContext().isJTrader()) {
                lotsLabel.setVisible(visible);
                magnifyingLotsSpinner.setVisible(visible);
            }
        }
    }


    /**
     * Action of the remove button; it sends DELETE_ACTION_ID.
     */
    private class RemoveTradableAction extends BasicAction {

        /**
         * Creates a new RemoveTradableAction.
         */
        RemoveTradableAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Remove_image"), compBundle
                    .getString("tt_remove"));
            setProxyEnabled(false);
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent evt) {
            // Passes the original event along with the id; with no listeners registered, a click
            // does nothing.
            for (ToolbarActionListener tal : toolbarActionListeners) {
                tal.toolbarActionPerfomed(DELETE_ACTION_ID, evt);
            }
        }
    }


    /**
     * Action of the font button; it sends FONT_ACTION_ID to each listener.
     */
    class SetFontAction extends BasicAction {
        SetFontAction() {
            super(bundle.getString("FontsActionLabel"), bundle.getString("FontsMessage"),
                    GUIGrid.FONT_ACTION_ICON, bundle.getString("FontsToolTip"));
        }

        public void actionPerformed(ActionEvent evt) {
            for (ToolbarActionListener tal : toolbarActionListeners) {
                tal.toolbarActionPerfomed(FONT_ACTION_ID, evt);
            }
        }
    }


    /**
     * Notifies the toolbar listeners of an up action.
     */
    private class UpAction extends BasicAction {

        UpAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Up_image"), compBundle
                    .getString("tt_up"));
            setProxyEnabled(false);
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent evt) {
            // Sends UP_ACTION_ID with the original event to each listener.
            for (ToolbarActionListener tal : toolbarActionListeners) {
                tal.toolbarActionPerfomed(UP_ACTION_ID, evt);
            }
        }

    }


    private class DownAction extends BasicAction {

        /**
         * Creates a new DownAction.
         */
        DownAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Down_image"), compBundle
                    .getString("tt_down"));
            setProxyEnabled(false);
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent evt) {
            // Sends DOWN_ACTION_ID with the original event to each listener.
            for (ToolbarActionListener tal : toolbarActionListeners) {
                tal.toolbarActionPerfomed(DOWN_ACTION_ID, evt);
            }
        }
    }

}

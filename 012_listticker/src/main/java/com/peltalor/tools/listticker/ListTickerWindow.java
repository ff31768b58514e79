/*
 * Swing window for a live list ticker, with a left list of commodity subscriptions and a right
 * ListTickerGrid of ticker rows, both backed by one ListTickerModel. Commodities enter the model
 * by drag-and-drop, the selector button, addCommodity/addCommodities or saved preferences in
 * loadContent; the remove button or Delete takes selected ones out. The top check boxes and a
 * per-commodity delivery-month dialog drive a ListTickerFilter that wraps the same model. Pausing
 * freezes the model and locks the check boxes. Mouse enter and exit pause and resume automatically
 * unless the pause button has set a sticky flag that only the play button clears.
 */
package com.peltalor.tools.listticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.MelManager;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterDialogPane;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class ListTickerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated, ActionListener, ChangeListener, DropTargetListener, MouseListener, KeyListener {

    /**
     * Each check-box label below is also set as that box's component name, and actionPerformed
     * routes clicks by comparing names to these strings case-insensitively.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static final String OPTION = bundle.getString("ListTickerOption");
    public static final String FUTURE = bundle.getString("ListTickerFutures");
    public static final String STRATEGY = bundle.getString("ListTickerStrategies");
    public static final String STRATALERTS = bundle.getString("ListTickerStartAlerts");
    public static final String RFQ = bundle.getString("ListTickerRFQ");
    public static final String BLOCK = bundle.getString("ListTickerBLOCK");
    /**
     * The three values are distinct powers of two, so they can be OR-ed as flags, e.g. OPTIONS |
     * STRATEGIES = 5.
     */
    public static final int OPTIONS = 1;
    public static final int FUTURES = 2;
    public static final int STRATEGIES = 4;
    /**
     * On a 4K display both dimensions roughly double, 1500x500 instead of 730x250, matching
     * DIVIDER_LOCATION below (320 instead of 160).
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 500) : new Dimension(730, 250);
    public static final int DIVIDER_LOCATION = IS_4K_DISPLAY ? 320 : 160;

    /**
     * createPanel registers this window as the button's commodity selection listener and opens its
     * popup to the right.
     */
    protected SelectorButton selectorButton = new SelectorButton(SelectorTreeModel.SelectorType.COMMODITIES, false);

    private ToolBarModel toolBarModel = ToolBarModel.getInstance();

    private static final Logger logger = Logger.getLogger(ListTickerWindow.class);
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    private static final String ICON_RESOURCE = "ListTicker_image";

    /**
     * Shared by the grid, the filter and the commodity list; created in buildComponents and set to
     * null in disposeWindow.
     */
    private ListTickerModel listTickerModel;
    /**
     * Reused for every grid row popup; mouseExited checks whether it is visible so the ticker
     * stays frozen while the menu is open.
     */
    private TradableContextMenu tcMenu = new TradableContextMenu();

    private ListTickerGrid listTickerGrid;
    private JList commodityList;
    private ListTickerFilter filter;


    /**
     * Sticky pause: while true, pauseAction returns at once, so mouse enter and exit cannot resume
     * a screen paused with the pause button.
     */
    private boolean buttonPausedTheScreen = false;

    private AbstractButton playButton;
    private AbstractButton pauseButton;
    private JCheckBox strategies;
    private JCheckBox option;
    private JCheckBox future;
    private JCheckBox strat_alert;
    private JCheckBox rfq;
    private JCheckBox block;
    private LotsSpinner volumeSpinnner;

    private JLabel locked;


    /**
     * Read in the constructor and again in loadCommodities; getCommodityByName needs it to reach
     * reference data.
     */
    private Session session;

    public ListTickerWindow(ListTickerTool tickerTool) {
        this();
    }

    /**
     * buildGUI must run first, because it creates commodityList, which the drop target and drag
     * setting below depend on.
     */
    public ListTickerWindow() {
        super();

        buildGUI();

        // Makes this window the drop listener for the commodity list; dragEnter rejects drags that
        // carry no commodity flavour.
        new DropTarget(commodityList, this);

        commodityList.setDragEnabled(true);
        session = SessionContext.getSessionContext().getSession();

        setWindowSize(WINDOW_SIZE);
        setWindowIcon(ImageManager.getImageIcon(ListTickerWindow.class, bundle.getString(ICON_RESOURCE)));
        setWindowName(bundle.getString("ListTickerTitle"));


        // The Delete key is bound to the "removeSubscription" key, and createToolBar puts the
        // remove action under that key in the action map; both entries are needed for the binding
        // to work.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "removeSubscription");
    }

    /**
     * Returns the currently selected commodity
     *
     * @return the Commodity object of the selected row or
     * null if no row is selected
     */
    private Commodity getSelectedCommodity() {
        // The index can go straight into the subscriptions model because createPanel made that
        // model the list's model; only the first selected index is used.
        ListModel contracts = listTickerModel.getSubscriptions();
        int index = commodityList.getSelectedIndex();
        if (index != -1) {
            CommodityMassSubscription commodityMassSubscription = (CommodityMassSubscription) contracts.getElementAt(index);
            return commodityMassSubscription.getCommodity();
        }
        return null;
    }

    /**
     * Opens the delivery-month dialog for the selected commodity and does nothing when no row is
     * selected. The same dmfListData list goes to the dialog and to ApplyAction, so an apply
     * button and an OK result both apply the check states the user left. After setVisible returns,
     * a value equal to OK_BUTTON applies the filter once more.
     */
    private void popUpDeliveryMonthFilter() {
        Commodity cm = getSelectedCommodity();
        if (cm == null) {
            return;
        }

        ListModel deliveryMonths = cm.getDeliveryMonths();
        List<DeliveryMonth> fdMonth = filter.getFilteredDeliveryMonths(cm);

        ArrayList<DeliveryMonthFilterData> dmfListData = new ArrayList<DeliveryMonthFilterData>();
        for (int i = 0; i < deliveryMonths.getSize(); i++) {
            DeliveryMonth month = (DeliveryMonth) deliveryMonths.getElementAt(i);
            // Each month of the commodity is listed, and a month is pre-checked when it is
            // currently among the filtered months (every month when the commodity has no filter).
            dmfListData.add(new DeliveryMonthFilterData(month, fdMonth == null || fdMonth.contains(month)));
        }

        DeliveryMonthFilterDialogPane dmPane = new DeliveryMonthFilterDialogPane(dmfListData, new ApplyAction(cm, dmfListData));
        JDialog jd = dmPane.createDialog(commodityList, bundle.getString("FilterDeliveryMonth") + " - " + cm.getFullDisplayName());
        jd.pack();
        jd.setVisible(true);
        if (dmPane.getValue() == DeliveryMonthFilterDialogPane.OK_BUTTON) {
            applyDeliveryMonthFilter(cm, dmfListData);
        }
    }

    /**
     * Hands each month's entry to the filter in list order, one applyFilter call per month.
     */
    private void applyDeliveryMonthFilter(Commodity cm, List<DeliveryMonthFilterData> dmfListData) {
        for (DeliveryMonthFilterData dmfData : dmfListData) {
            filter.applyFilter(cm, dmfData);
        }
    }

    public void closed() {
        super.closed();
    }

    /**
     * The grid listener is removed before the fields are set to null, and the model is disposed
     * before its reference is dropped.
     */
    public void disposeWindow() {
        listTickerGrid.removeGridListener(gridListener);
        listTickerModel.dispose();
        listTickerGrid = null;
        filter = null;
        listTickerModel = null;
        gridListener = null;
        playButton = null;
        pauseButton = null;
        super.disposeWindow();
    }

    /**
     * Returns false; the GUI is built directly in the constructor through buildGUI.
     */
    protected boolean createGUI() {
        return false;
    }

    private void buildGUI() {
        buildComponents();
        getContentPane().add(createPanel());
    }


    /**
     * Order matters: the model comes first because the grid and filter take it. gridListener is
     * already set when this runs, because field initializers execute before the constructor body.
     */
    private void buildComponents() {
        listTickerModel = new ListTickerModel();
        listTickerGrid = new ListTickerGrid(listTickerModel, this);
        listTickerGrid.setBackground(getBackground());
        listTickerGrid.addGridListener(gridListener);
        filter = new ListTickerFilter(listTickerModel);

        commodityList = new JList();
        commodityList.setBackground(getBackground());
        JPopupMenu commodityFilterPopup = new JPopupMenu();
        commodityFilterPopup.add(new BasicAction(bundle.getString("ListTickerFilter")) {
            public void actionPerformed(ActionEvent ev) {
                popUpDeliveryMonthFilter();
            }
        });
        // The listener selects the row under the pointer before showing the menu, so the Filter
        // action works on the row the user clicked.
        commodityList.addMouseListener(new ListPopupListener(commodityFilterPopup, commodityList));
        commodityList.setCellRenderer(new FilterCellRenderer());
    }

    protected boolean isTradableShownOnScreen(Tradable tradable) {
        return false;
    }

    /**
     * Lays out the window: the top toolbar on the west of a north panel and the font button on its
     * east; below that, a split pane with the commodity list and its toolbar on the left and the
     * grid on the right.
     */
    private JPanel createPanel() {
        JPanel completed = new JPanel(new BorderLayout());
        JPanel north = new JPanel(new BorderLayout());
        north.add(setUpTopToolBar(), BorderLayout.WEST);
        // Takes the grid's "SetFontAction" and blanks the button text so only any action icon
        // shows.
        AbstractButton b = ButtonUtils.createNewButton(listTickerGrid.getAction("SetFontAction"));
        b.setText("");
        north.add(b, BorderLayout.EAST);

        JScrollPane jspan = new JScrollPane();
        // Because the list shows the model's subscription list, list indices are subscription
        // indices; getSelectedCommodity and FilterCellRenderer rely on this.
        commodityList.setModel(listTickerModel.getSubscriptions());
        jspan.setViewportView(commodityList);

        JPanel jspLeft = new JPanel();
        jspLeft.setLayout(new BorderLayout());
        jspLeft.add(jspan, BorderLayout.CENTER);

        selectorButton.setPopupPlacement(SwingConstants.RIGHT);
        selectorButton.addCommoditySelectionListener(this);

        jspLeft.add(createToolBar(), BorderLayout.SOUTH);

        JSplitPane jsp = new JSplitPane();
        jsp.setLeftComponent(jspLeft);
        jsp.setRightComponent(listTickerGrid);

        completed.add(jsp, BorderLayout.CENTER);
        completed.add(north, BorderLayout.NORTH);

        jsp.setDividerLocation(DIVIDER_LOCATION);

        return completed;
    }

    /**
     * Adds every commodity of every exchange except MelManager instances, passing false as the
     * flag where the other add paths pass true. The session is fetched again here, so the current
     * session context is used.
     */
    private void loadCommodities() {
        session = SessionContext.getSessionContext().getSession();
        ListModel exchanges = session.getRefDataManager().getExchanges();

        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange) exchanges.getElementAt(i);
            if (exchange instanceof MelManager) {
                continue;
            }

            ListModel commodities = exchange.getCommodities();
            // An exchange with a null commodity list is skipped.
            if (commodities != null) {
                for (int j = 0; j < commodities.getSize(); j++) {
                    Commodity commodity = (Commodity) commodities.getElementAt(j);
                    listTickerModel.addCommodity(commodity, false);
                }
            }
        }
    }

    /**
     * Builds the top bar. All six filter check boxes start selected, each named after its label
     * for routing in actionPerformed. The play button starts disabled because the ticker starts
     * active.
     */
    private JPanel setUpTopToolBar() {
        JPanel north = new JPanel();
        option = new JCheckBox(OPTION);
        option.setName(OPTION);
        option.addActionListener(this);
        option.setSelected(true);
        future = new JCheckBox(FUTURE);
        future.setName(FUTURE);
        future.addActionListener(this);
        future.setSelected(true);
        strategies = new JCheckBox(STRATEGY);
        strategies.setName(STRATEGY);
        strategies.addActionListener(this);
        strategies.setSelected(true);
        strat_alert = new JCheckBox(STRATALERTS);
        strat_alert.setName(STRATALERTS);
        strat_alert.addActionListener(this);
        strat_alert.setSelected(true);
        rfq = new JCheckBox(RFQ);
        rfq.setName(RFQ);
        rfq.addActionListener(this);
        rfq.setSelected(true);
        block = new JCheckBox(BLOCK);
        block.setName(BLOCK);
        block.addActionListener(this);
        block.setSelected(true);


        pauseButton = new PauseAction().addTo(north);
        pauseButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        pauseButton.setRolloverEnabled(true);
        pauseButton.setFocusPainted(false);

        playButton = new PlayAction().addTo(north);
        playButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        playButton.setRolloverEnabled(true);
        playButton.setFocusPainted(false);
        playButton.setEnabled(false);

        JLabel vol = new JLabel(bundle.getString("ListTickerVolume") + ":");
        // The spinner gets its value from the model before this window is added as a change
        // listener, so the first setValue causes no stateChanged callback.
        volumeSpinnner = new LotsSpinner(5, 1);
        volumeSpinnner.setValue(listTickerModel.getVolumeThreshold());
        volumeSpinnner.addChangeListener(this);

        north.add(vol);
        north.add(volumeSpinnner);
        north.add(option);
        north.add(future);
        north.add(strategies);
        north.add(rfq);
        north.add(strat_alert);
        north.add(block);

        return north;
    }

    /**
     * Builds the bar under the commodity list: the selector, the remove button, and the status
     * label, which starts with the active text.
     */
    private JPanel createToolBar() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(selectorButton);

        RemoveCommoditySubsriptionAction removeCommoditySubsriptionAction = new RemoveCommoditySubsriptionAction();
        AbstractButton removeButton = removeCommoditySubsriptionAction.addTo(buttonPanel);
        ButtonUtils.configureRolloverButton(removeButton, removeButton.getIcon());
        // Binds the remove action to the key that the constructor mapped to Delete.
        getActionMap().put("removeSubscription", removeCommoditySubsriptionAction);

        locked = new JLabel(" " + bundle.getString("ListTickerActive") + " ");
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(buttonPanel, BorderLayout.WEST);
        mainPanel.add(locked, BorderLayout.EAST);
        return mainPanel;
    }

    /**
     * Writes the base state, model settings and filter state, then the subscribed commodities
     * under the "subscribedCommodities" child node, the same name loadContent reads. The filter
     * gets the inverse of the default-subscription-mode flag.
     */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        listTickerModel.saveSettings(node);
        filter.save(node, !listTickerModel.isDefaultSubscriptionMode());
        Preferences subscribedCommoditiesNode = node.node("subscribedCommodities");
        listTickerModel.saveCommodities(subscribedCommoditiesNode);
    }

    /**
     * Restores in a fixed order: model settings, spinner, commodities, then filter, so filter.load
     * runs after the commodities exist. setSelected on the check boxes fires no ActionEvent, so
     * syncing them does not call back into the filter.
     */
    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        listTickerModel.loadSettings(node);
        // This setValue comes after the listener is registered, so stateChanged writes the same
        // threshold back into the model.
        volumeSpinnner.setValue(listTickerModel.getVolumeThreshold());

        Preferences subscribedCommoditiesNode = node.node("subscribedCommodities");
        String commodityString;
        int commodityCount = 0;

        // Reads keys commodity0, commodity1, … and stops at the first missing key; the
        // post-increment means the first lookup uses "commodity0". With keys commodity0,
        // commodity1 and commodity3 only the first two are read. An unresolved name is logged, and
        // the counter has already advanced.
        while ((commodityString = subscribedCommoditiesNode.get("commodity" + commodityCount++, null)) != null) {
            Commodity commodity = getCommodityByName(commodityString);
            if (commodity == null) {
                logger.warn("Could not find commodity for list ticker " + commodityString);
                continue;
            } else {
                listTickerModel.addCommodity(commodity, true);
                if (filter != null) {
                    // This drops any delivery-month filter of a restored commodity before
                    // filter.load() reapplies the saved filter state below.
                    filter.removeCommodity(commodity);
                }
            }
        }
        filter.load(node);
        option.setSelected(filter.isShowingOptions());
        future.setSelected(filter.isShowingFutures());
        rfq.setSelected(filter.isShowingRFQs());
        strategies.setSelected(filter.isShowingStrategies());
        strat_alert.setSelected(filter.isShowingStrategyAlerts());
        block.setSelected(filter.isShowingBlockVolumes());
    }

    /**
     * Expects "exchange/commodity" and splits at the first '/', so "EX/A/B" gives exchange "EX"
     * and commodity "A/B". Returns null when there is no '/' or the exchange is unknown.
     */
    private Commodity getCommodityByName(String name) {
        RefDataManager refDataManager = session.getRefDataManager();
        int indexOfSeparator = name.indexOf('/');
        if (indexOfSeparator != -1) {
            String exchangeName = name.substring(0, indexOfSeparator);
            Exchange exchange = refDataManager.getExchange(exchangeName);
            if (exchange != null) {
                String commodityName = name.substring(indexOfSeparator + 1, name.length());
                return exchange.getCommodity(commodityName);
            }
        }
        return null;
    }

    protected void init() {
    }

    public void addCommodity(Commodity commodity) {
        listTickerModel.addCommodity(commodity, true);
    }

    /**
     * Collects the selected items first and removes them afterward, since removing while walking
     * the indices would shift them. Each item removes itself from the model. The selection then
     * moves to the first removed index, clamped to the new size: with 5 rows and rows 3 and 4
     * removed, 3 becomes 2; an emptied list gives -1.
     */
    private void removeSelectedSubscriptions() {
        int locations[] = commodityList.getSelectedIndices();
        ArrayList<SubscriptionItem> thingsToRemove = new ArrayList<SubscriptionItem>();
        if (locations == null || locations.length == 0) {
            return;
        }
        for (int loc : locations) {
            // Negative indices are skipped as they point at no row.
            if (loc >= 0) {
                SubscriptionItem subscr = (SubscriptionItem) commodityList.getModel().getElementAt(loc);
                thingsToRemove.add(subscr);
            }
        }
        for (SubscriptionItem subscr : thingsToRemove) {
            subscr.remove(listTickerModel);
        }
        int newSelection = locations[0];
        if (newSelection >= commodityList.getModel().getSize()) {
            newSelection = commodityList.getModel().getSize() - 1;
        }
        commodityList.setSelectedIndex(newSelection);
    }


    /**
     * Loads every exchange commodity only for JTrader sessions with the model in default
     * subscription mode.
     */
    private void checkForLoadDefaultCommodities() {
        if (SessionContext.getSessionContext().isJTrader()) {
            if (listTickerModel.isDefaultSubscriptionMode()) {
                loadCommodities();
            }
        }
    }

    /**
     * true locks: play enabled, pause and filter boxes disabled, a red "locked" label and a frozen
     * model. false reverses all of this, restores the label colour from a check box's default
     * foreground and clears the grid selection. Nothing happens while buttonPausedTheScreen is
     * set.
     */
    private void pauseAction(boolean in) {
        if (buttonPausedTheScreen) return;
        playButton.setEnabled(in);
        pauseButton.setEnabled(!in);
        option.setEnabled(!in);
        future.setEnabled(!in);
        strategies.setEnabled(!in);
        rfq.setEnabled(!in);
        strat_alert.setEnabled(!in);
        block.setEnabled(!in);
        if (in) {
            locked.setText(" " + bundle.getString("ListTickerLocked") + " ");

            locked.setForeground(Color.RED);
            listTickerModel.freeze(true);
        } else {
            listTickerModel.freeze(false);
            locked.setText(" " + bundle.getString("ListTickerActive") + " ");
            locked.setForeground(option.getForeground());
            listTickerGrid.setSelectedRow(-1);
        }
    }

    public void sendInfoToTable(TickerDisplayObject ltdo) {
        listTickerModel.addElement(ltdo);
    }

    /**
     * Only check-box events are handled; the component name picks the filter switch and the box's
     * new state becomes its value.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JCheckBox) {
            JCheckBox selected = (JCheckBox) e.getSource();

            if (selected.getName().equalsIgnoreCase(OPTION)) {
                filter.setOptions(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(FUTURE)) {
                filter.setFutures(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(STRATEGY)) {
                filter.setStrategies(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(STRATALERTS)) {
                filter.setStrategyAlerts(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(RFQ)) {
                filter.setRFQs(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(BLOCK)) {
                filter.setBlockVolumes(selected.isSelected());
            }
        }
    }


    /**
     * Only Integer spinner values reach the model; any other value type is ignored.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof LotsSpinner) {
            Object value = ((LotsSpinner) e.getSource()).getValue();
            if (value instanceof Integer) {
                listTickerModel.setVolumeThreshold(((Integer) value).intValue());
            }
        }
    }

    //DropTargetListener
    public void dragEnter(DropTargetDragEvent dtde) {
        // Rejecting here keeps drops of other data off the list; drops that are not rejected still
        // reach drop().
        if (!dtde.getTransferable().isDataFlavorSupported(TradableListTransferable.PATS_COMMODITY_FLAVOUR)) {
            dtde.rejectDrag();
        }
    }


    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Accepts the drop as a copy before reading data, then adds each dropped commodity with the
     * true flag. dropComplete(true) is signalled only after all have been added; the exceptions
     * are only logged.
     */
    public void drop(DropTargetDropEvent event) {
        event.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable transferable = event.getTransferable();
        DataFlavor d = TradableListTransferable.PATS_COMMODITY_FLAVOUR;
        // This local variable shadows the JList field of the same name inside this method.
        ArrayList<Commodity> commodityList = null;
        try {
            commodityList = (ArrayList<Commodity>) transferable.getTransferData(d);
            for (Commodity commodity : commodityList) {
                listTickerModel.addCommodity(commodity, true);
            }
            event.dropComplete(true);
        } catch (UnsupportedFlavorException e) {
            logger.info("Dropped unsupported flavor on list ticker");
        } catch (IOException e) {
            logger.error("IO Exception when dropping object on list ticker", e);
        }
    }

    public void addCommodities(List<Commodity> commodities) {
        for (Commodity commodity : commodities) {
            listTickerModel.addCommodity(commodity, true);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Entering freezes the ticker; exiting resumes it unless the row context menu is showing. Both
     * go through pauseAction, so a button pause stays in force.
     */
    public void mouseEntered(MouseEvent e) {
        pauseAction(true);
    }

    public void mouseExited(MouseEvent e) {
        if (tcMenu.isVisible()) return;
        pauseAction(false);
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Releasing Delete removes the selected subscriptions, the same as the remove button.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            removeSelectedSubscriptions();
        }
    }


    /**
     * Holds the commodity and the same data list the dialog edits, so it applies the current check
     * states. It repaints the list so FilterCellRenderer recolours filtered rows.
     */
    private class ApplyAction extends BasicAction {
        private Commodity parentCommodity;
        private List<DeliveryMonthFilterData> dMonthFilterDataList;

        ApplyAction(Commodity commodity, List<DeliveryMonthFilterData> dmFilterData) {
            this.dMonthFilterDataList = dmFilterData;
            this.parentCommodity = commodity;
        }

        public void actionPerformed(ActionEvent evt) {
            applyDeliveryMonthFilter(parentCommodity, dMonthFilterDataList);
            commodityList.repaint();
        }
    }

    private class RemoveCommoditySubsriptionAction extends BasicAction {
        RemoveCommoditySubsriptionAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Remove_image"), compBundle.getString("tt_remove"));
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            removeSelectedSubscriptions();
        }
    }


    private class PauseAction extends BasicAction {

        PauseAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "lt_pause"), "Pause");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            // The flag must be set after pauseAction(true); set before, pauseAction would return
            // early and nothing would lock.
            pauseAction(true);
            buttonPausedTheScreen = true;
        }
    }

    private class PlayAction extends BasicAction {

        PlayAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "lt_play"), "Play");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            // The flag is cleared before pauseAction(false) for the same reason; otherwise the
            // resume would be ignored.
            buttonPausedTheScreen = false;
            pauseAction(false);
        }

        public ActionListener getAListener() {
            return getActionListener();
        }
    }


    /**
     * Marks commodities that have a delivery-month filter in yellow: selected rows get yellow
     * text, unselected rows a yellow background. The row is found by index in the subscriptions
     * model, not from the value argument.
     */
    private class FilterCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ListModel contracts = listTickerModel.getSubscriptions();
            CommodityMassSubscription commodityMassSubscription = (CommodityMassSubscription) contracts.getElementAt(index);

            if (commodityMassSubscription != null) {
                Commodity commodity = commodityMassSubscription.getCommodity();

                if ((commodity != null) && (filter != null) && filter.isFiltered(commodity)) {
                    if (isSelected) {
                        comp.setForeground(Color.yellow);
                    } else {
                        comp.setBackground(Color.yellow);
                    }
                }
            }
            return comp;
        }

    }

    private class ListPopupListener extends MouseAdapter {
        private JPopupMenu popup;
        private JList cmList;

        ListPopupListener(JPopupMenu popup, JList commodityList) {
            this.popup = popup;
            this.cmList = commodityList;
        }

        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }

        public void mouseClicked(MouseEvent e) {
            checkPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            checkPopup(e);
        }

        /**
         * Runs on press, click and release because the popup trigger comes with a different mouse
         * event on different platforms. The menu is shown even when the pointer is over no row,
         * and the earlier selection then stays.
         */
        private void checkPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                int listIndex = cmList.locationToIndex(e.getPoint());
                if (listIndex != -1) {
                    cmList.setSelectedIndex(listIndex);
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Field initializer; it runs before the constructor body, so buildComponents can register it
     * with the grid.
     */
    private GridListener gridListener = new ListTickerGridListener();

    private class ListTickerGridListener implements GridListener {
        public void gridCellClicked(GridEvent evt) {
            // popup menu request on a row
            if (evt.getType() == 5) {
                // The context menu gets a one-item list with the row's market and opens at the
                // current mouse position in the grid.
                TickerDisplayObject ltdo = listTickerModel.getDisplayObject(evt.getModelRow());
                List<Tradable> tradables = new ArrayList<Tradable>();
                tradables.add(ltdo.market);
                tcMenu.setItems(tradables);
                Point p = listTickerGrid.getMousePosition();
                tcMenu.show(listTickerGrid, (int) p.getX(), (int) p.getY());
            }
            // click in the ticket column (model column 5) opens a trade ticket for the row's market
            if (evt.getType() == 2) {
                if (evt.getModelColumn() == 5) {
                    TickerDisplayObject ltdo = listTickerModel.getDisplayObject(evt.getModelRow());
                    // Looks up the tool registered as "TradeTicket" and opens it in a managed
                    // window with an order handler preset to the row's market.
                    TradingTool tool = (TradingTool) toolBarModel.getTool("TradeTicket");
                    OrderHandler orderHandler = new DefaultOrderHandler();
                    orderHandler.setSelectedTradable(ltdo.market);
                    // The ticket quantity defaults to the row's volume; for JTrader sessions the
                    // contract's default quantity from GUISettings replaces it.
                    int qty = ltdo.getVolume();
                    if (SessionContext.getSessionContext().isJTrader()) {
                        qty = GUISettings.getContractSettings().getContractDefaultQuantity(ltdo.market);
                    }
                    orderHandler.setLots(qty);
                    ShowManagedWindow.getInstance().showManagedWindow(tool.activate(new TradingContext(orderHandler, ltdo.market, tool.isFloating())));
                }
            }
        }

        public void gridCellDoubleClicked(GridEvent evt) {
        }

        public void gridRowSelectionChanged(GridEvent evt) {
        }

        public void gridFocusCellChanged(GridEvent evt) {
        }

        public void gridActiveCellChanged(GridEvent evt) {
        }
    }

    /**
     * The tool name and getHelpId both return "ListTicker".
     */
    protected String getToolName() {
        return "ListTicker";
    }

    public String getHelpId() {
        return "ListTicker";
    }
}

/*
 * Builds a Swing window pane that shows a scrolling trade ticker next to a list of commodity
 * subscriptions. One ScrollTickerModel is shared by the list, which shows its subscription list,
 * by the ScrollTickerPanel, which draws its trades, and by a TickerFilter that wraps it.
 * Commodities reach the model through the selector button, drag and drop, addCommodity and
 * restored preferences, and are removed through the remove button or the Delete key. The transport
 * buttons switch the panel's state, and the panel reports its position back through
 * tickerPositionChanged so the buttons can be enabled or disabled. The checkboxes and volume
 * spinner feed the filter and the model's volume threshold, and saveContent and loadContent store
 * and restore all of this in a Preferences node.
 */
package com.peltalor.tools.scrollticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.MelManager;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterDialogPane;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.generalgui.ui.ticker.ValueSubmittedListener;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.scrollticker.model.ScrollTickerModel;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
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
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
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
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * This class provides the Scrolling Ticker Window.
 * 
 */
public class ScrollTickerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated, ActionListener, ChangeListener, DropTargetListener, KeyListener, ValueSubmittedListener,
                TickerStateListener {
    private static final long serialVersionUID = -7364773697964156003L;

    /**
     * Static, so the bundle is loaded once for the class; it supplies labels, column titles, icon
     * keys and the window title.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Each checkbox label is also used as that checkbox's component name, and actionPerformed
     * matches getName() against these same strings ignoring case, so two equal strings would send
     * both boxes to the first matching branch.
     */
    public static final String OPTION = bundle.getString("ScrollTickerOptions");
    public static final String FUTURE = bundle.getString("ScrollTickerFutures");
    public static final String RFQ = bundle.getString("ScrollTickerRFQ");

    /**
     * The values are distinct bits, so they can be ORed together; for example OPTIONS | FUTURES
     * gives 0x03.
     */
    public static final int OPTIONS = 0x01;
    public static final int FUTURES = 0x02;
    public static final int STRATEGIES = 0x04;

    /**
     * The size is picked once, when the class loads, and the constructor applies it through
     * setWindowSize.
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1400, 500) : new Dimension(730, 250);
    /**
     * The window registers itself as this button's commodity selection listener in createPanel, so
     * selected commodities arrive through addCommodities.
     */
    protected SelectorButton selectorButton = new SelectorButton(SelectorTreeModel.SelectorType.COMMODITIES, false);

    Label marketVal = new Label();
    Label volumeVal = new Label();
    Label typeVal = new Label();
    Label priceVal = new Label();
    Label timeVal = new Label();

    /** The Ticker panel which draws and scrolls the trades */
    private ScrollTickerPanel tpTicker;

    /**
     * The five titles line up by position with the five colours below: Market goes with red,
     * Volume with cyan, Type with green, Price with white and Time with magenta, so the two arrays
     * must be kept the same length and order.
     */
    protected final static String[] titles = { bundle.getString("Market"), bundle.getString("Volume"), bundle.getString("Type"), bundle.getString("Price"), bundle.getString("Time") };

    protected final static Color[] colours = { Color.red, Color.cyan, Color.green, Color.white, Color.magenta };
    private static final Rectangle paintBounds = new Rectangle();
    private static final Logger logger = Logger.getLogger(ScrollTickerWindow.class);
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static final String ICON_RESOURCE = "ScrollTicker_image";
    /**
     * This one model instance backs the subscription list and the ticker panel, and it is the
     * model the filter wraps. disposeWindow sets it to null, so the methods that use it are valid
     * only until the window is disposed.
     */
    private ScrollTickerModel scrollTickerModel;
    private JList commodityList;
    /**
     * Built over scrollTickerModel in buildComponents. The cell renderer checks it for null
     * because disposeWindow clears it.
     */
    private TickerFilter filter;
    /**
     * Only PauseAction sets this to true, and every other transport action clears it before
     * changing the panel state.
     */
    private boolean buttonPausedTheScreen = false;
    private AbstractButton playButton;
    private AbstractButton pauseButton;
    private AbstractButton startButton;
    private AbstractButton rewindButton;
    private AbstractButton forwardButton;
    private AbstractButton endButton;

    /**
     * Rewritten by clockTimer on each tick with the current time.
     */
    private final JLabel timeLabel = new JLabel();
    private Timer clockTimer;
    private JCheckBox option;
    private JCheckBox future;
    private JCheckBox rfq;
    private LotsSpinner volumeSpinnner;
    /**
     * Read once from the session context in the constructor; reference data lookups in
     * loadCommodities and getCommodityByName go through it.
     */
    private final Session session;

    /**
     * This constructor provides the Scrolling Ticker Window.
     */
    public ScrollTickerWindow() {
        session = SessionContext.getSessionContext().getSession();

        // buildGUI creates commodityList, the model and the filter, so the drop target, drag
        // enabling and the Delete binding below must come after it.
        buildGUI();
        // The DropTarget constructor attaches itself to the list as that component's drop target,
        // so no reference to it needs to be kept; drops are handled by dragEnter and drop.
        new DropTarget(commodityList, this);
        commodityList.setDragEnabled(true);

        setWindowSize(WINDOW_SIZE);

        super.setWindowIcon(ImageManager.getImageIcon(ScrollTickerWindow.class, bundle.getString(ICON_RESOURCE)));
        super.setWindowName(bundle.getString("ScrollTickerTitle"));
        // Binds Delete, while the window has focus, to the key "removeSubscription", which
        // createToolBar maps to the remove action. The lookup happens when the key is pressed, so
        // it does not matter that the mapping was made earlier during buildGUI.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeSubscription");
    }

    /**
     * Walks every exchange in the reference data and adds each of its commodities to the model
     * with the flag false; user-driven and restored additions pass true.
     * checkForLoadDefaultCommodities calls this only in default subscription mode.
     */
    private void loadCommodities() {

        ListModel exchanges = session.getRefDataManager().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange) exchanges.getElementAt(i);
            // MelManager exchanges are skipped
            if (!(exchange instanceof MelManager)) {
                ListModel commodities = exchange.getCommodities();
                // An exchange that returns no commodity list is skipped instead of failing.
                if (commodities != null) {
                    for (int j = 0; j < commodities.getSize(); j++) {
                        Commodity commodity = (Commodity) commodities.getElementAt(j);
                        scrollTickerModel.addCommodity(commodity, false);
                    }
                }
            }
        }
    }

    /**
     * This constructor returns a Scrolling Ticker Window.
     * 
     * @param tool This is the Scroll ticker tool which called the method
     */
    public ScrollTickerWindow(ScrollTickerTool tool) {
        // Delegates all setup to the no-argument constructor; the tool argument is not stored.
        this();
    }

    /**
     * Maps the list's selected index straight into the model's subscription list. This works
     * because createPanel gives the list that same ListModel. With several rows selected, JList
     * returns the lowest selected index; with none selected it returns -1, and this method returns
     * null.
     */
    private Commodity getSelectedCommodity() {

        ListModel contracts = scrollTickerModel.getSubscriptions();
        int index = commodityList.getSelectedIndex();

        if (index != -1) {
            // Expects every subscription entry to be a CommodityMassSubscription; any other kind
            // would throw a ClassCastException here.
            CommodityMassSubscription commodityMassSubscription = (CommodityMassSubscription) contracts.getElementAt(index);
            Commodity commodity = commodityMassSubscription.getCommodity();
            return commodity;
        }
        return null;
    }

    /**
     * Builds one filter entry for each delivery month of the selected commodity, flagged with
     * whether the filter currently holds that month, shows the dialog, and applies the entries
     * when the dialog ends with OK. Nothing happens when no row is selected.
     */
    private void popUpDeliveryMonthFilter() {
        Commodity cm = getSelectedCommodity();
        ListModel deliveryMonths = null;
        if (cm != null) {
            deliveryMonths = cm.getDeliveryMonths();
            // The months the filter already holds decide each entry's initial flag. For example,
            // months M1, M2 and M3 with the filter holding only M2 give the flags false, true and
            // false.
            List<DeliveryMonth> fdMonth = filter.getFilteredDeliveryMonths(cm);
            ArrayList<DeliveryMonthFilterData> dmfListData = new ArrayList<DeliveryMonthFilterData>();
            for (int i = 0; i < deliveryMonths.getSize(); i++) {
                DeliveryMonth month = (DeliveryMonth) deliveryMonths.getElementAt(i);
                dmfListData.add(new DeliveryMonthFilterData(month, fdMonth.contains(month)));
            }
            // ApplyAction gets the same dmfListData list that is checked after the dialog closes,
            // so both the apply path and the OK path hand the same entry objects to
            // applyDeliveryMonthFilter.
            DeliveryMonthFilterDialogPane dmPane = new DeliveryMonthFilterDialogPane(dmfListData, new ApplyAction(cm, dmfListData));
            JDialog jd = dmPane.createDialog(commodityList, bundle.getString("FilterDeliveryMonth") + " - " + cm.getFullDisplayName());
            jd.pack();
            jd.setVisible(true);

            // Any outcome other than OK leaves the filter as it is.
            if (dmPane.getValue() == DeliveryMonthFilterDialogPane.OK_BUTTON) {
                applyDeliveryMonthFilter(cm, dmfListData);
            }
        }
    }

    /**
     * Passes the entries to the filter one at a time, in list order; every entry is sent, flagged
     * or not.
     */
    private void applyDeliveryMonthFilter(Commodity cm, List<DeliveryMonthFilterData> dmfListData) {
        for (DeliveryMonthFilterData dmfData : dmfListData) {
            filter.applyFilter(cm, dmfData);
        }
    }

    @Override
    public void closed() {
        super.closed();
    }

    /**
     * Stops the clock timer first so its callback no longer fires, disposes the model before
     * dropping the reference, clears the filter, model and transport buttons, and calls the
     * superclass last.
     */
    @Override
    public void disposeWindow() {
        clockTimer.stop();
        scrollTickerModel.dispose();
        filter = null;
        scrollTickerModel = null;
        playButton = null;
        pauseButton = null;
        startButton = null;
        rewindButton = null;
        forwardButton = null;
        endButton = null;
        super.disposeWindow();
    }

    /**
     * Returns false because this class builds its components itself, in the constructor through
     * buildGUI.
     */
    protected boolean createGUI() {
        return false;
    }

    /**
     * Components come first because createPanel wires together the model, list and filter they
     * create; the window is packed only once the content is in place.
     */
    private void buildGUI() {
        buildComponents();
        getContentPane().add(createPanel());
        packWindow();
    }

    /**
     * Creates the model, registers this window as its listener, wraps the model in a filter, and
     * gives the list a right-click menu and the highlighting renderer. The model must exist before
     * the filter, because the filter is constructed over it.
     */
    private void buildComponents() {
        scrollTickerModel = new ScrollTickerModel();
        scrollTickerModel.addListener(this);
        filter = new TickerFilter(scrollTickerModel);
        commodityList = new JList();
        // Matches the list background to the window, and FilterCellRenderer then turns filtered
        // rows yellow.
        commodityList.setBackground(getBackground());

        JPopupMenu commodityFilterPopup = new JPopupMenu();
        // The only menu item opens the delivery month dialog for the selected row.
        // ListPopupListener selects the row under the pointer before it shows the menu.
        commodityFilterPopup.add(new BasicAction(bundle.getString("ScrollTickerFilter")) {

            public void actionPerformed(ActionEvent e) {
                popUpDeliveryMonthFilter();

            }
        });

        commodityList.addMouseListener(new ListPopupListener(commodityFilterPopup, commodityList));
        commodityList.setCellRenderer(new FilterCellRenderer());
        selectorButton.setPopupPlacement(SwingConstants.RIGHT);

    }

    protected boolean isTradableShownOnScreen(Tradable tradable) {
        return false;
    }

    /**
     * Lays out a north bar, with the transport and filter controls on the left and the clock on
     * the right, above a split pane that has the subscription list and selector toolbar on the
     * left and the ticker panel on the right. The clock timer is created and started here and
     * stopped in disposeWindow.
     */
    private JPanel createPanel() {

        JPanel mainBodyPanel = new JPanel(new BorderLayout());
        JPanel north = new JPanel(new BorderLayout());
        north.add(setUpTopToolBar(), BorderLayout.WEST);

        // A Swing Timer fires on the event dispatch thread, so setting the label text there is
        // allowed. At 500 ms the label refreshes twice a second, so a shown second lags by at most
        // about half a second.
        clockTimer = new Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The HH:mm:ss pattern gives 24-hour local time, for example 14:05:09. A new
                // format object is built on every tick.
                DateFormat format = new SimpleDateFormat("HH:mm:ss");
                String stringTime = format.format(new Date());
                timeLabel.setText(stringTime);
            }
        });
        clockTimer.start();

        timeLabel.setAlignmentY(.5f);
        north.add(timeLabel, BorderLayout.EAST);
        JSplitPane jsp = null;
        JScrollPane jspan = null;
        JPanel jspLeft = null;

        jspan = new javax.swing.JScrollPane();
        // The list shows the model's own subscription ListModel, so a row index in the list is
        // also an index into getSubscriptions; getSelectedCommodity, FilterCellRenderer and
        // removeSelectedSubscriptions all rely on this.
        commodityList.setModel(scrollTickerModel.getSubscriptions());
        jspan.setViewportView(commodityList);

        jspLeft = new JPanel();

        jspLeft.setLayout(new java.awt.BorderLayout());
        jspLeft.add(jspan, BorderLayout.CENTER);

        selectorButton.setPopupPlacement(SwingConstants.RIGHT);

        selectorButton.addCommoditySelectionListener(this);

        jspLeft.add(createToolBar(), BorderLayout.SOUTH);

        jsp = new javax.swing.JSplitPane();
        jsp.setLeftComponent(jspLeft);
        tpTicker = new ScrollTickerPanel();
        // The panel calls tickerPositionChanged on this window, and that keeps the transport
        // buttons' enabled state in step with it.
        tpTicker.addStateChangeListener(this);
        tpTicker.setBackground(Color.black);
        tpTicker.setBorder(Border.loweredBorder);
        // The panel reads trades from the same model that holds the subscriptions shown on the
        // left.
        tpTicker.setModel(scrollTickerModel);
        // Bold, five points above the default font size.
        Font font = FontManager.getDefaultFontByStyleAndSize(Font.BOLD, FontManager.getDefaultFontSize() + 5);
        tpTicker.setFont(font);

        jsp.setRightComponent(tpTicker);

        jsp.setOneTouchExpandable(true);

        mainBodyPanel.add(jsp, BorderLayout.CENTER);
        mainBodyPanel.add(north, BorderLayout.NORTH);
        // Puts the divider 130 pixels from the left edge, which sets the starting width of the
        // subscription list.
        jsp.setDividerLocation(130);
        return mainBodyPanel;
    }

    /**
     * This method sets up the tool bar panel at the top of the panel.
     * 
     * @return The tool bar panel.
     */
    private JPanel setUpTopToolBar() {
        // The controls are added from left to right in this order: start, rewind, play, pause,
        // forward, end, the volume label and spinner, then the RFQ, options and futures
        // checkboxes.
        JPanel north = new JPanel();

        option = new JCheckBox(OPTION);
        option.setName(OPTION);
        option.addActionListener(this);
        // All three boxes start selected; loadContent later sets them from the restored filter
        // state.
        option.setSelected(true);

        future = new JCheckBox(FUTURE);
        future.setName(FUTURE);
        future.addActionListener(this);
        future.setSelected(true);

        rfq = new JCheckBox(RFQ);
        rfq.setName(RFQ);
        rfq.addActionListener(this);
        rfq.setSelected(true);

        startButton = new StartAction().addTo(north);
        startButton.setAlignmentY(.5f);
        startButton.setRolloverEnabled(true);
        startButton.setFocusPainted(false);

        rewindButton = new RewindAction().addTo(north);
        rewindButton.setAlignmentY(.5f);
        rewindButton.setRolloverEnabled(true);
        rewindButton.setFocusPainted(false);

        playButton = new PlayAction().addTo(north);
        playButton.setAlignmentY(.5f);
        playButton.setRolloverEnabled(true);
        playButton.setFocusPainted(false);
        // Play starts disabled, and tickerPositionChanged enables it again whenever the panel's
        // state is not PLAY.
        playButton.setEnabled(false);

        pauseButton = new PauseAction().addTo(north);
        pauseButton.setAlignmentY(.5f);
        pauseButton.setRolloverEnabled(true);
        pauseButton.setFocusPainted(false);

        forwardButton = new ForwardAction().addTo(north);
        forwardButton.setAlignmentY(.5f);
        forwardButton.setRolloverEnabled(true);
        forwardButton.setFocusPainted(false);

        endButton = new EndAction().addTo(north);
        endButton.setAlignmentY(.5f);
        endButton.setRolloverEnabled(true);
        endButton.setFocusPainted(false);

        JLabel vol = new JLabel(bundle.getString("ScrollTickerVolume") + ":");
        volumeSpinnner = new LotsSpinner(5, 1);
        // The initial value is set before the change listener is added, so showing the model's
        // threshold does not call stateChanged and write the same value back.
        volumeSpinnner.setValue(scrollTickerModel.getVolumeThreshold());
        volumeSpinnner.addChangeListener(this);

        north.add(vol);
        north.add(volumeSpinnner);
        north.add(rfq);
        north.add(option);
        north.add(future);

        return north;

    }

    /**
     * Holds the selector button and the remove button. The remove action is also placed in the
     * action map under the key that the constructor's Delete binding uses, so the key and the
     * button run the same action.
     */
    private JPanel createToolBar() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(selectorButton);

        BasicAction removeCommoditySubsriptionAction = new RemoveCommoditySubsriptionAction();
        AbstractButton removeButton = removeCommoditySubsriptionAction.addTo(buttonPanel);
        removeButton.setAlignmentY(.5f);
        ButtonUtils.configureRolloverButton(removeButton, removeButton.getIcon());
        this.getActionMap().put("removeSubscription", removeCommoditySubsriptionAction);
        return buttonPanel;
    }

    /**
     * Saves in this order: superclass state, model settings, the filter, then the subscribed
     * commodities in a child node "subscribedCommodities", which loadContent reads back. The
     * filter's flag is true when the model is not in default subscription mode.
     */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        scrollTickerModel.saveSettings(node);

        filter.save(node, !scrollTickerModel.isDefaultSubscriptionMode());
        Preferences subscribedCommoditiesNode = node.node("subscribedCommodities");
        scrollTickerModel.saveCommodities(subscribedCommoditiesNode);
    }

    /**
     * Restores the model settings first so the spinner can show the loaded threshold, then the
     * subscriptions, then the filter, and finally syncs the checkboxes with the filter.
     * JCheckBox.setSelected fires no ActionEvent, so syncing does not call actionPerformed and set
     * the filter again.
     */
    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        scrollTickerModel.loadSettings(node);
        volumeSpinnner.setValue(scrollTickerModel.getVolumeThreshold());
        Preferences subscribedCommoditiesNode = node.node("subscribedCommodities");
        int commodityCount = 0;
        while (true) {
            // Reads the keys commodity0, commodity1 and so on, with the post-increment moving to
            // the next key. The loop stops at the first missing key, so any keys after a gap are
            // never read.
            String commodityString = subscribedCommoditiesNode.get("commodity" + (commodityCount++), null);
            if (commodityString == null) {
                break;
            }
            Commodity commodity = getCommodityByName(commodityString);
            // Names that no longer resolve are logged and skipped, and the rest of the list still
            // loads.
            if (commodity != null) {
                scrollTickerModel.addCommodity(commodity, true);
                // Each restored commodity is removed from the filter before filter.load runs on
                // the same node below.
                if (filter != null) {
                    filter.removeCommodity(commodity);
                }
            } else {
                logger.warn("Could not find commodity for scroll ticker " + commodityString);
            }
        }

        filter.load(node);
        this.option.setSelected(filter.isShowingOptions());
        this.future.setSelected(filter.isShowingFutures());
        this.rfq.setSelected(filter.isShowingRFQs());

    }

    /**
     * Splits the name at the first '/' into an exchange name and a commodity name. For example,
     * "X/Y/Z" looks up exchange "X" and commodity "Y/Z". A name without '/' or with an unknown
     * exchange gives null, and the commodity lookup result is returned as it is.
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
        // not used
    }

    /** Add a commodity */
    public void addCommodity(Commodity commodity) {
        scrollTickerModel.addCommodity(commodity, true);
    }

    /** Removes the selected commodity (if any) */
    private void removeSelectedSubscriptions() {

        int[] locations = commodityList.getSelectedIndices();
        ArrayList<SubscriptionItem> thingsToRemove = new ArrayList<SubscriptionItem>();
        if ((locations != null) && (locations.length != 0)) {
            for (int loc : locations) {
                // Skips any negative index in the selection array.
                if (loc >= 0) {
                    SubscriptionItem subscr = (SubscriptionItem) commodityList.getModel().getElementAt(loc);
                    thingsToRemove.add(subscr);
                }
            }
            for (SubscriptionItem subscr : thingsToRemove) {
                // Each item removes itself from the model, and the list follows because it shows
                // the model's subscription list.
                subscr.remove(scrollTickerModel);
            }
            int newSelection = locations[0];
            if (newSelection >= commodityList.getModel().getSize()) {
                newSelection = commodityList.getModel().getSize() - 1;
            }
            commodityList.setSelectedIndex(newSelection);
        }
    }

    /**
     * Loads the full commodity list from reference data only when the session context reports
     * JTrader and the model is still in default subscription mode.
     */
    private void checkForLoadDefaultCommodities() {
        if (SessionContext.getSessionContext().isJTrader() && scrollTickerModel.isDefaultSubscriptionMode()) {
            loadCommodities();
        }
    }

    /** Send trade update or subscription to the model. */
    public void sendInfoToTable(TickerDisplayObject ltdo) {
        scrollTickerModel.addElement(ltdo);
    }

    // Implementation of ActionListener

    /** React to checkbox events */
    public void actionPerformed(ActionEvent e) {

        // Checks which selected options are visible and which should not.
        if (e.getSource() instanceof JCheckBox) {

            JCheckBox selected = (JCheckBox) e.getSource();

            if (selected.getName().equalsIgnoreCase(OPTION)) {

                filter.setOptions(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(FUTURE)) {
                filter.setFutures(selected.isSelected());
            } else if (selected.getName().equalsIgnoreCase(RFQ)) {
                filter.setRFQs(selected.isSelected());
            }

        }

    }

    //
    // Implementation of ChangeListener
    // /////////////////////////////////////////////////////

    /** React to spinner events */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof LotsSpinner) {

            Object value = ((LotsSpinner) e.getSource()).getValue();
            if (value instanceof Integer) {
                scrollTickerModel.setVolumeThreshold(((Integer) value).intValue());
            }
        }
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        // We might get commodity items which are dropped
        if (!dtde.getTransferable().isDataFlavorSupported(TradableListTransferable.PATS_COMMODITY_FLAVOUR)) {
            dtde.rejectDrag();
        }

    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent dtde) {
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent dte) {

    }

    /**
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent event) {

        // The drop is accepted as a copy, so the dragged commodities stay where they came from.
        event.acceptDrop(DnDConstants.ACTION_COPY);

        Transferable transferable = event.getTransferable();
        DataFlavor d = TradableListTransferable.PATS_COMMODITY_FLAVOUR;

        ArrayList<Commodity> commodityList = null;
        try {
            // The commodity flavour carries the commodities as a list; each is added as a
            // subscription before the drop is reported complete.
            commodityList = (ArrayList<Commodity>) transferable.getTransferData(d);
            for (Commodity commodity : commodityList) {
                scrollTickerModel.addCommodity(commodity, true);
            }
            event.dropComplete(true);
        } catch (UnsupportedFlavorException e) {
            // this should never really happen since we check the flavor above
            logger.info("Dropped unsupported flavor on scroll ticker");
        } catch (IOException e) {
            // The drop is not marked complete when the data cannot be read.
            logger.error("IO Exception when dropping object on scroll ticker", e);
        }
    }

    /**
     * @see com.peltalor.generalgui.ui.ticker.ValueSubmittedListener#addCommodities(java.util.List)
     */
    public void addCommodities(List<Commodity> commodities) {

        for (Commodity commodity : commodities) {
            scrollTickerModel.addCommodity(commodity, true);
        }
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {

    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {

    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        // Delete on key release removes the selected subscriptions, the same work the key binding
        // and the remove button do.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            removeSelectedSubscriptions();
        }

    }

    /**
     * Every grid callback here has an empty body.
     */
    private class ScrollTickerGridListener implements GridListener {

        public void gridCellClicked(GridEvent evt) {
        }

        public void gridRowSelectionChanged(GridEvent evt) {
        }

        public void gridFocusCellChanged(GridEvent evt) {
        }

        public void gridActiveCellChanged(GridEvent evt) {
        }

        public void gridCellDoubleClicked(GridEvent evt) {

        }

    }

    public String getHelpId() {
        return "ScrollTicker";
    }

    /**
     * Its icon and tooltip come from the component bundle. The constructor's Delete binding and
     * the toolbar button both run this action.
     */
    private class RemoveCommoditySubsriptionAction extends BasicAction {

        RemoveCommoditySubsriptionAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Remove_image"), compBundle.getString("tt_remove"));
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            removeSelectedSubscriptions();
        }
    }

    /**
     * Puts the panel into PAUSE and records that a button, not another source, paused the screen.
     */
    private class PauseAction extends BasicAction {

        PauseAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "lt_pause"), "Pause");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            tpTicker.setState(ScrollTickerPanel.PAUSE);
            buttonPausedTheScreen = true;
        }
    }

    /**
     * Clears the pause flag before switching the panel to PLAY.
     */
    private class PlayAction extends BasicAction {

        PlayAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "lt_play"), "Play");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            buttonPausedTheScreen = false;
            tpTicker.setState(ScrollTickerPanel.PLAY);
        }
    }

    /**
     * Moves the panel to its START state. getAListener returns the listener from the inherited
     * getActionListener.
     */
    private class StartAction extends BasicAction {

        StartAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "st_reverse"), "Reverse");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            buttonPausedTheScreen = false;
            tpTicker.setState(ScrollTickerPanel.START);
        }

        public ActionListener getAListener() {
            return getActionListener();
        }
    }

    /**
     * Moves the panel to its REWIND state and clears the pause flag.
     */
    private class RewindAction extends BasicAction {

        RewindAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "st_rewind"), "Rewind");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            buttonPausedTheScreen = false;
            tpTicker.setState(ScrollTickerPanel.REWIND);
        }
    }

    /**
     * Moves the panel to its FAST_FORWARD state and clears the pause flag.
     */
    private class ForwardAction extends BasicAction {

        ForwardAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "st_fforward"), "Fast Forward");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            buttonPausedTheScreen = false;
            tpTicker.setState(ScrollTickerPanel.FAST_FORWARD);
        }
    }

    /**
     * Moves the panel to its END state and clears the pause flag.
     */
    private class EndAction extends BasicAction {

        EndAction() {
            super(null, null, ImageManager.getLocalizedImageIcon(bundle, "st_forward"), "Forward");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            buttonPausedTheScreen = false;
            tpTicker.setState(ScrollTickerPanel.END);
        }
    }

    /**
     * Holds the commodity and the same entry list that the delivery month dialog shows. It applies
     * them and repaints the list so the renderer can redo the yellow highlight.
     */
    private class ApplyAction extends BasicAction {

        private final Commodity parentCommodity;
        private final List<DeliveryMonthFilterData> dMonthFilterDataList;

        ApplyAction(Commodity commodity, List<DeliveryMonthFilterData> dmFilterData) {
            super();
            this.dMonthFilterDataList = dmFilterData;
            this.parentCommodity = commodity;
        }

        public void actionPerformed(ActionEvent evt) {
            applyDeliveryMonthFilter(parentCommodity, dMonthFilterDataList);
            commodityList.repaint();
        }
    }

    /**
     * Looks up the row's subscription by index in the model instead of using the value passed in.
     * A filtered commodity gets a yellow foreground when its row is selected, which keeps the
     * selection background, and a yellow background otherwise.
     */
    private class FilterCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            ListModel contracts = scrollTickerModel.getSubscriptions();
            CommodityMassSubscription commodityMassSubscription = (CommodityMassSubscription) contracts.getElementAt(index);
            if (commodityMassSubscription != null) {
                Commodity commodity = commodityMassSubscription.getCommodity();
                if (commodity != null && filter != null && filter.isFiltered(commodity)) {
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

    /**
     * Checks for the popup trigger on press, click and release, because platforms report that
     * trigger on different mouse events.
     */
    private class ListPopupListener extends MouseAdapter {
        private final JPopupMenu popup;
        private final JList cmList;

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

        private void checkPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {

                // Selects the row under the pointer so the filter menu item acts on it.
                // locationToIndex gives -1 only when the list has no rows, and in that case the
                // selection is left unchanged.
                int listIndex = cmList.locationToIndex(e.getPoint());
                if (listIndex != -1) {
                    cmList.setSelectedIndex(listIndex);
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }

        }
    }

    /**
     * Hands the display object straight to the panel.
     */
    public void updateTickerPanel(TickerDisplayObject sdo) {
        tpTicker.addTrade(sdo);
    }

    /**
     * @see TickerStateListener#tickerPositionChanged(boolean, boolean)
     */
    public void tickerPositionChanged(boolean atStart, boolean atEnd) {
        endButton.setEnabled(!atEnd);
        forwardButton.setEnabled(!atEnd);
        rewindButton.setEnabled(!atStart);
        startButton.setEnabled(!atStart);
        // PLAY is the state PlayAction sets and PAUSE the one PauseAction sets, so whichever
        // mode is running has its own button disabled.
        playButton.setEnabled(tpTicker.getState() != ScrollTickerPanel.PLAY);
        pauseButton.setEnabled(tpTicker.getState() != ScrollTickerPanel.PAUSE);

    }

    /**
     * Returns the same fixed string that getHelpId returns.
     */
    protected String getToolName() {
        return "ScrollTicker";
    }
}

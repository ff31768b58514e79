/*
 * Builds and runs a dialog that edits a shared StatusFilter for an order status grid and then
 * reapplies it to the grid's list model. buildGui lays out one labelled row per criterion:
 * exchange, commodity, contract date, buy/sell, order-type and status check-box grids, lot range,
 * user, two references, account and order id. showFilterDialog fills those widgets from the
 * filter's current state once the event in progress has been handled. On OK, setFilter runs every
 * FunnelFilter from populateFunnelFilters in turn; each copies one widget's state into the
 * StatusFilter. The table is reloaded when any of them asks for it, and the dialog then closes and
 * notifies the close listener.
 */
package com.peltalor.tools.status.filter;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.tools.status.AbstractStatusOrderGrid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.MappedListModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class FunnelFilterDialog extends JDialog 
{
    private static final long serialVersionUID = 3201273782871735475L;

    public static final int FRAME_WIDTH = 620;
    
    /**
     * Widths in pixels of the rigid gaps placed before the OK button and between OK and Cancel in
     * the button row.
     */
    public static final int OK_BUTTON_POSITION = 355;
    public static final int CANCEL_BUTTON_POSITION = 5;
    
    /**
     * Fixed column counts for the order-type and status check-box grids; the row count grows as
     * needed because both GridLayouts are created with zero rows.
     */
    public static final int ORDER_TYPE_COLUMNS = 5;
    public static final int ORDER_STATUS_COLUMNS = 4;

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static LocalImageIcon icon = ImageManager.getLocalizedImageIcon(bundle, "Filter_image");
    
    /**
     * Each combo box that offers ANY puts it first, and the buy/sell and account filters treat
     * index 0 as ANY.
     */
    public static String ANY = AnyChoiceUtil.ANY;
    public static String BUY = bundle.getString("BuyText");
    public static String SELL = bundle.getString("SellText");
    
    /**
     * Filled once by populateFunnelFilters; setFilter calls every entry in insertion order, and
     * each entry writes its own part of statusFilter.
     */
    private List<FunnelFilter> funnelFilters = new ArrayList<FunnelFilter>();

    /**
     * Loaded once when the class is initialised, so a session with a reference data manager must
     * exist before the class is first used; every dialog shares this list.
     */
    protected static ListModel exchanges = (SessionContext.getSessionContext()
                                    .getSession().getRefDataManager()).getExchanges();

    public static Border loweredBorder = BorderFactory.createLoweredBevelBorder();

    private final TableModel tableModel;
    private final DefaultOrderTableModel dotm;
    private final MappedListModel mlm;
    
    private ActionListener closeActionListener;
    /**
     * Status check box to its column filter action; used to preselect boxes from the action state
     * and to read the ticked status names on OK. The order-type map below is keyed by short
     * display name, and each inner map holds exactly one check box, with a null action when no
     * column action has that name.
     */
    Map<JCheckBox,BasicAction> orderStatusCheckBoxes = new HashMap<JCheckBox,BasicAction>();
    //Keeps a map of map of JcheckBoxes/BasicAction in case orderType is not in SupportedOrderTypes.
    Map<String,Map<JCheckBox,BasicAction>> orderTypeCheckBoxes = new HashMap<String,Map<JCheckBox,BasicAction>>();
    
    protected JPanel funnelFilterPanel;
    
    private JPanel orderTypesFunnelFilterPanel;
    private JPanel statusFunnelFilterPanel;
    
	ExchangeSelectionWidget swExchange;
	CommoditySelectionWidget swCommodity;
	ContractDateSelectionWidget swContractDate;
	
	JComboBox buySellComboBox;

	private JPanel ipLotsPanel;
	
	JSpinner sbMinimumLots;
	JSpinner sbMaximumLots;
	
	JComboBox userIdComboBox;
	JTextField referenceText;
	JTextField reference2Text;
	
	JComboBox accountsComboBox;
	JTextField orderIdText;
	/**
	 * Display name to account, so the name picked in accountsComboBox can be turned back into a
	 * TraderAccount when the filter is applied.
	 */
	Map<String, TraderAccount> accountsMap;
    
	private JLabel lbExchange;
	private JLabel lbCommodity;
	private JLabel lbTradable;
	private JLabel lbBuySell;
	private JLabel lbOrderType;
	private JLabel lbStatus;
	private JLabel lbLots;
	private JLabel lbUserId;
	private JLabel lbReference;
	private JLabel lbReference2;
	private JLabel lbAccounts;
	private JLabel lbOrderId;
	
	private final AbstractStatusOrderGrid orderGrid;

	private final StatusFilter statusFilter;

	private JPanel okCancelPanel;
	JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Shared layout cursor for the whole form. Labels go in column 0 anchored EAST and widgets in
	 * column 1 anchored WEST, so each section steps gridy up once and moves gridx back and forth
	 * between 0 and 1.
	 */
	GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0);

	private static final String EXCHAGE_SELECTION = bundle.getString("ExchangeSelection");
	private static final String COMMODITY_SELECTION = bundle.getString("CommoditySelection");
	private static final String CONTRACTDATE_SELECTION = bundle.getString("ContractDateSelection");
	private static final Logger logger = Logger.getLogger(FunnelFilterDialog.class);
	private JScrollPane funnelFilterPanelScrollPane;

	/**
     * The constructor receives the order table model, the status grid and a 
     * <code>StatusFilter</code> object.
     * @param model the order table model
     * @param grid the status order grid to repaint
     * @param filter the status filter to edit
     * @param closeActionListener notified when the dialog is closed
     * @param parent the owner frame
     */
	public FunnelFilterDialog(TableModel model,
			AbstractStatusOrderGrid grid,
		    StatusFilter filter, ActionListener closeActionListener, Frame parent) {
		super(parent);
		this.tableModel = model;
		// The model must be a DefaultOrderTableModel whose list model is a MappedListModel; any
		// other type makes these casts throw ClassCastException. The list model is where
		// reloadTable installs the filter.
		dotm = (DefaultOrderTableModel) tableModel;
		this.mlm = (MappedListModel) dotm.getListModel();
		this.orderGrid = grid;
		this.statusFilter = filter;
        this.closeActionListener = closeActionListener;
        // Widgets are built first, so the filters registered next read live components, and pack
        // then sizes the dialog to the finished form.
        buildGui();
        populateFunnelFilters();
		this.setResizable(true);
		this.setLocationByPlatform(true);
		this.pack();
	}

    /** Builds all the filter components of this Dialog inside a scroll pane.
     */
    public void buildGui() {
    	// Closing through the window's close box goes through close(), the same path as Cancel, so
    	// the close listener is always notified.
    	setIconImage(icon.getImage());
        // Close (hide) the dialog when the user closes the window
        this.addWindowListener(getWindowListener());

        /**
         * Create the main panel, and add it to a scroll pane. 
         */
        funnelFilterPanel = new JPanel(new GridBagLayout());
        // The whole form sits in a scroll pane, so a long list of order types or statuses adds
        // scroll bars rather than making the dialog grow without limit.
        funnelFilterPanelScrollPane = new JScrollPane(funnelFilterPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        funnelFilterPanel.setLayout(new GridBagLayout());
        
        //
        // Exchange Selection Panel
        //
        try {
			// A failure here is only logged, and the lines below use swExchange straight away.
			swExchange = new ExchangeSelectionWidget(EXCHAGE_SELECTION);
		} catch (Exception x) {
			logger.error("[buildGui] ExchangeSelectionWidget: " + x);
		}
		swExchange.setExchangeList (exchanges);
		swExchange.addChoice(WithAnyChoiceWidgetI.Choice.ANY);
		lbExchange = new JLabel(bundle.getString("ExchangeText"));
		funnelFilterPanel.add(lbExchange, gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(swExchange, gbc);
		
		//
		// Commodity Selection Panel
		//
		swCommodity = new CommoditySelectionWidget(null, null, COMMODITY_SELECTION);
		swCommodity.addChoice(WithAnyChoiceWidgetI.Choice.ANY);
		// Chained listeners: a new exchange is pushed to the commodity widget, and a new commodity
		// is pushed to the contract-date widget (below). The setExchange call syncs the commodity
		// widget with the exchange already shown.
		swExchange.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", swCommodity);
		swCommodity.setExchange(swExchange.getExchange());
		lbCommodity = new JLabel(bundle.getString("CommodityText"));
		--gbc.gridx;
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbCommodity, gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(swCommodity, gbc);
	
		//
		// ContractDate Selection Panel
		//
		swContractDate = new ContractDateSelectionWidget(null, swCommodity.getCommodity(), null, CONTRACTDATE_SELECTION);
		swContractDate.addChoice(WithAnyChoiceWidgetI.Choice.ANY);
		swCommodity.addPropertyChangeListener("COMMODITYCHANGED", swContractDate);

		lbTradable = new JLabel(bundle.getString("JTContractDateText"));
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbTradable, gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(swContractDate, gbc);

		//
		// BuySell Selection Panel
		//
		lbBuySell = new JLabel(bundle.getString("BuyModeCol")+":");
    	// The order of these items matters: the buy/sell filter maps index 0 to ANY, index 1 to
    	// BUY and any other index to SELL.
    	String[] buySellStrings = {ANY, BUY, SELL};
		buySellComboBox = new JComboBox<Object>(buySellStrings);
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbBuySell, gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(buySellComboBox, gbc);

	
		//
		// OrderType Selection Panel
		//
		lbOrderType = new JLabel(bundle.getString("OrderTypeText"));
		orderTypesFunnelFilterPanel = new JPanel();
		// This is a grid of JcheckBoxes
    	GridLayout orderTypeLayout = new GridLayout(0,ORDER_TYPE_COLUMNS,0,0);
    	orderTypesFunnelFilterPanel.setLayout(orderTypeLayout);
    	orderTypesFunnelFilterPanel.setBorder(loweredBorder);
    	// get a list of all the order types available in the system.
    	// use a map in case the grouping of exchanges provides duplicate ordertypes.
    	HashMap<String,OrderType> orderTypes = new HashMap<String,OrderType>();
    	// Collects the order types of every exchange, keyed by short display name. When two
    	// exchanges offer a type with the same name, the later one overwrites the entry, so each
    	// name gets a single check box.
    	for (int i = 0; i< exchanges.getSize(); ++i) {
    		Exchange exchange = (Exchange)exchanges.getElementAt(i);
    		ListModel exchangeOrderTypes = exchange.getOrderTypes();
    		for (int j = 0; j < exchangeOrderTypes.getSize(); ++j) {
    			OrderType orderType = (OrderType)exchangeOrderTypes.getElementAt(j);
    			orderTypes.put(String.valueOf(orderType.getShortDisplayName()),orderType);
    		}
    	}
		
		// create the orderType checkboxes -- all ordertypes
		List<JCheckBox> sortedOrderTypeCheckBoxes = new ArrayList<JCheckBox>();
	    JCheckBox orderTypeCheckBox;
	    String orderTypeName;
	    // Each check box starts with a null action. It receives an action below only if the grid's
	    // order-type column offers one with the same name.
	    for(Map.Entry<String,OrderType> entry : orderTypes.entrySet()){
	    	orderTypeName = entry.getValue().getShortDisplayName();
			orderTypeCheckBox = new JCheckBox();
			orderTypeCheckBox.setMargin(new Insets(0,0,0,0));
			orderTypeCheckBox.setText(orderTypeName);
			
			HashMap<JCheckBox,BasicAction> map = new HashMap<JCheckBox,BasicAction>();
			// action will be set after sorting orderTypeCheckBoxes...
			map.put(orderTypeCheckBox, null);
			// Add an entry in orderTypeCheckBoxes for this orderType
			orderTypeCheckBoxes.put(orderTypeName,map);
			sortedOrderTypeCheckBoxes.add(orderTypeCheckBox);
	    }
	    
	    // sort orderTypeCheckBoxes in alphabetical order
	    Collections.sort(sortedOrderTypeCheckBoxes, new JCheckBoxComparator());
	    
	    // create a matrix to align the sorted JcheckBoxes in ascending order, top to bottom.
	    // e.g., sortedCheckboxes list [1,2,3,4,5,6,7]
	    //   matrix:
	    // +-+---+---+
	    // |1| 4 | 6 | try to distribute all checkboxes evenly in each column
	    // +-+---+---+
	    // |2| 5 | 7 |
	    // +-+---+---+
	    // |3| n | n |
	    // +-+---+---+
	    int numberOfColumns = ORDER_TYPE_COLUMNS;
	    // Rearranges the alphabetically sorted boxes into a matrix, so the list reads down each
	    // column, as the sketch above shows.
	    JCheckBox[][] checkBoxesArray = FunnelFilterDialogUtil.getVerticalArray(sortedOrderTypeCheckBoxes, numberOfColumns);
	    
    	// All the checkboxes have been created. Add them to the panel in the
    	// order of the matrix; their BasicActions are set below.
	    for (int i = 0; i < checkBoxesArray.length; ++i) {
		    // GridLayout places components left to right and then top to bottom, so adding the
		    // matrix row by row gives the column-wise order. Empty cells are skipped rather than
		    // padded.
		    for (int j = 0; j < checkBoxesArray[i].length; ++j) {
		    	if (checkBoxesArray[i][j] != null)
		    		orderTypesFunnelFilterPanel.add(checkBoxesArray[i][j]);
		    }
	    }
	    
	    // Get the ordertype ColActions in this tableModel -- these could be non-supported orderTypes
		// get the orderType columnDefinition for this grid
	   	ColActionFilterFactory orderTypeActionFactory = orderGrid.getOrderTypeColumnDefinition().getColActionFilterFactory();
	   	// Column filter actions reflect the order types present in the table model. Actions with
	   	// no matching check box are ignored, so order types that no exchange lists get no box.
	   	BasicAction[] orderTypeActions = orderTypeActionFactory.getColActions(dotm);
	   	for (BasicAction orderTypeAction:orderTypeActions) {
	   		// The action's "Name" value is matched against the short display name used as the key
	   		// above.
	   		String actionValue = (String)orderTypeAction.getValue("Name");
	   		Map<JCheckBox,BasicAction> map = orderTypeCheckBoxes.get(actionValue);
	   		// check to see if the orderType in the action exists in getOrderTypes -- this is already in orderTypeCheckBoxes.
	   		if (map != null) {
	   			JCheckBox checkBox = null;
	   			// There is only one value in the map -- there is no choice for duplicate orderTypes
	   			for(Map.Entry<JCheckBox,BasicAction> entry : map.entrySet()) {
	   				checkBox = entry.getKey();
	   			}
	   			// remove the old value in the map, if any.
	   			if (checkBox != null) {
		   			// Replaces the single null-valued entry with the real action. The inner map
		   			// then still holds exactly one check box.
		   			map.clear();
		   			map.put(checkBox,orderTypeAction);
	   			}
	   		}
	   	}
		
		// Back to column 0 on a new row. NORTHEAST keeps the label level with the first row of the
		// check-box grid.
		--gbc.gridx;
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		funnelFilterPanel.add(lbOrderType, gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(orderTypesFunnelFilterPanel, gbc);
    
    
		//
		// OrderStatus Selection Panel
		//
		--gbc.gridx;
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.NORTHEAST;
    	// Status Panel
    	lbStatus = new JLabel(bundle.getString("StatusStatus"));
    	funnelFilterPanel.add(lbStatus, gbc);
    	GridLayout statusLayout = new GridLayout(0,ORDER_STATUS_COLUMNS,0,0);
    	statusFunnelFilterPanel = new JPanel();
    	statusFunnelFilterPanel.setBorder(loweredBorder);
    	statusFunnelFilterPanel.setLayout(statusLayout);
    	// Get the column filter actions -- these are order status actions.
		ColActionFilterFactory statusActionFactory = orderGrid.getStatusColumnDefinition().getColActionFilterFactory();
	   	// One status check box is made for each action the status column offers for this model.
	   	// Its text is the action's "Name", and that name is also what the status filter stores.
	   	BasicAction[] statusActions = statusActionFactory.getColActions(tableModel);
	    
	    List<JCheckBox> sortedOrderStatus = new ArrayList<JCheckBox>();
	    JCheckBox statusCheckBox;
	    for (BasicAction statusAction:statusActions) {
	    	statusCheckBox = new JCheckBox();
	    	statusCheckBox.setMargin(new Insets(0,0,0,0));
	    	statusCheckBox.setText((String)statusAction.getValue("Name"));
	    	sortedOrderStatus.add(statusCheckBox);
	    	orderStatusCheckBoxes.put(statusCheckBox, statusAction);
	    }
	    
	    // sort orderStatusCheckBoxes in alphabetical order
	    Collections.sort(sortedOrderStatus, new JCheckBoxComparator());
	    
	    // create a matrix to align the sorted JcheckBoxes in ascending order, top to bottom.
	    // e.g., sortedCheckboxes list [1,2,3,4,5,6,7]
	    //   matrix:
	    // +-+---+---+
	    // |1| 4 | 6 | try to distribute all checkboxes evenly in each column
	    // +-+---+---+
	    // |2| 5 | 7 |
	    // +-+---+---+
	    // |3| n | n |
	    // +-+---+---+
	    int statusNumberOfColumns = ORDER_STATUS_COLUMNS;
	    // Same column-wise layout as the order types, with four columns.
	    JCheckBox[][] statusCheckBoxesArray = FunnelFilterDialogUtil.getVerticalArray(sortedOrderStatus, statusNumberOfColumns);
	    
	    for (int i = 0; i < statusCheckBoxesArray.length; ++i) {
		    for (int j = 0; j < statusCheckBoxesArray[i].length; ++j) {
		    	if (statusCheckBoxesArray[i][j] != null)
		    		statusFunnelFilterPanel.add(statusCheckBoxesArray[i][j]);
		    }
	    }
	    // Unlike the other sections, this one moves to column 1 after the label, because the label
	    // was added before the grid was built.
	    gbc.gridx++;
	    gbc.anchor  = GridBagConstraints.WEST;
    	funnelFilterPanel.add(statusFunnelFilterPanel, gbc);
	  
    	//
    	// OrderLots Panel
    	//
    	lbLots = new JLabel(bundle.getString("Lots"));
    	// Both spinners start at 0 and accept 0 to Integer.MAX_VALUE in steps of 1. Preselection
    	// leaves a stored value of 0 alone, so the spinner simply stays at 0.
    	sbMinimumLots = NumberSpinner.createNumberSpinner(new SpinnerNumberModel(0,0,Integer.MAX_VALUE,1), false);
    	sbMaximumLots = NumberSpinner.createNumberSpinner(new SpinnerNumberModel(0,0,Integer.MAX_VALUE,1), false);
	    ++gbc.gridy;
	    --gbc.gridx;
	    gbc.anchor = GridBagConstraints.EAST;
    	funnelFilterPanel.add(lbLots,gbc);
    	ipLotsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    	++gbc.gridx;
    	gbc.anchor = GridBagConstraints.WEST;
    	ipLotsPanel.add(sbMinimumLots);
    	ipLotsPanel.add(sbMaximumLots);
    	funnelFilterPanel.add(ipLotsPanel,gbc);
	    
    	//
    	// User Id Panel
    	//
    	lbUserId = new JLabel(bundle.getString("UserID"));
    	userIdComboBox = new JComboBox<Object>();
    	userIdComboBox.addItem(ANY);
	    // User ids are taken from the orders loaded when the dialog is built. Users whose orders
	    // arrive later do not appear until a new dialog is made.
	    List<String> userIdList = getUserIdListFromOrders();
	    for (String userId:userIdList)
	    	userIdComboBox.addItem(userId);
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbUserId,gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(userIdComboBox, gbc);
	    
    	//
    	// Reference and Reference2 Panel
    	//
    	lbReference = new JLabel(bundle.getString("Reference"));
    	referenceText = new JTextField(10);
    	lbReference2 = new JLabel(bundle.getString("Reference2"));
    	reference2Text = new JTextField(10);
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbReference,gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(referenceText,gbc);
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbReference2,gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(reference2Text,gbc);
	    
	    
		//
	    // Trader Accounts Panel
		//
	    lbAccounts = new JLabel(bundle.getString("Accounts"));
	    accountsComboBox = new JComboBox<Object>();
	    accountsComboBox.addItem(ANY);
	    // The combo shows display names, and accountsMap maps each name back to its account. If
	    // two accounts share a name, both appear in the combo but the map keeps the later one.
	    accountsMap = new HashMap<String, TraderAccount>();
        ListModel accountsModel = SessionContext.getSessionContext()
                       .getSession().getRefDataManager().getTraderAccounts();
        for (int i = 0; i < accountsModel.getSize(); i++) {
          TraderAccount account = (TraderAccount) accountsModel.getElementAt(i);
          // Add the account display name to the original list of accounts.
          accountsComboBox.addItem(account.getFullDisplayName());
          accountsMap.put(account.getFullDisplayName(), account);
        }
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbAccounts,gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(accountsComboBox, gbc);

	    //
	    // Order Id Panel
		//
	    lbOrderId = new JLabel(bundle.getString("OrderId"));
	    orderIdText = new JTextField(10);
	    // Accepts a typed or pasted chunk only if the current text with the chunk appended matches
	    // one of the two patterns below. Anything else is silently dropped.
	    orderIdText.setDocument( new PlainDocument() {

	    	// Comma form: digits, then any number of commas each optionally followed by digits,
	    	// e.g. "12,34" or "12,". Range form: digits, an optional dash and optional digits,
	    	// e.g. "12-34" or "12-". "12-34,5" matches neither, and text must start with a digit.
	    	private String commaSeparatedRegExp = "\\d+((,){1}(\\d+)?)*";
	    	private String rangeRegExp = "\\d+(-)?(\\d+)?";

			@Override
			public void insertString(int offset, String insertedText, AttributeSet attributes)
					throws BadLocationException {
				// Empty or blank chunks are ignored. Because of this, a chunk containing spaces
				// also fails both patterns below.
				if (insertedText == null || insertedText.trim().length() == 0)
					return;

				String text = orderIdText.getText();
				// The candidate always has the chunk at the end, whatever the offset. So the check
				// matches the final text only when the user types at the end of the field.
				text = (text == null) ? insertedText : text + insertedText;
				boolean commaSeparated = text.matches(commaSeparatedRegExp);
				boolean rangeSeparated = text.matches(rangeRegExp);

				if (commaSeparated || rangeSeparated) {
					super.insertString(offset, insertedText, attributes);
				}
			}

	    });
		++gbc.gridy;
		--gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(lbOrderId,gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.WEST;
		funnelFilterPanel.add(orderIdText, gbc);

		//
		// Ok and Cancel buttons
		//
        okButton = new JButton(bundle.getString("OK"));
        okButton.setIcon(ImageManager.getLocalizedOKIcon());
        okButton.setMargin(new Insets(1, 20, 1, 20));
        // OK applies all filters, reloads if needed and closes; Cancel only closes and leaves
        // statusFilter as it was.
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setFilter(e);
                }
            });

        cancelButton = new JButton(bundle.getString("CancelMouse"));
        cancelButton.setMargin(new Insets(1, 10, 1, 10));
        cancelButton.setIcon(ImageManager.getLocalizedCancelIcon());
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });

        okCancelPanel = new JPanel();
        okCancelPanel.setLayout(new BoxLayout(okCancelPanel,BoxLayout.LINE_AXIS));
        // The leading gap pushes both buttons toward the right of the row.
        okCancelPanel.add(Box.createRigidArea(new Dimension(OK_BUTTON_POSITION, 0)));
        okCancelPanel.add(okButton);
        okCancelPanel.add(Box.createRigidArea(new Dimension(CANCEL_BUTTON_POSITION,0)));    
        okCancelPanel.add(cancelButton);
		// gridx is still 1 here, so the button row sits under the widget column, anchored EAST.
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.EAST;
		funnelFilterPanel.add(okCancelPanel,gbc);
		
		this.add(funnelFilterPanelScrollPane);
    }

    /**
     * Sets the title, schedules the preselection of the <code>Component</code>s
     * from the current <code>StatusFilter</code> and shows the Dialog.
     *
     */
    public void showFilterDialog(String filterFunnelLabel) {
		// The title is the caller's label. Preselection is queued before setVisible, so it runs
		// after this call and the show request have returned.
		setTitle(filterFunnelLabel);
		preselect();
        setVisible(true);
    }
    
    /**
     * Closes this Dialog.
     */
    public void close() {
     // dispose releases the window, and the listener is then called with a null event, so it must
     // not dereference its argument.
     dispose();
	 closeActionListener.actionPerformed(null);
    }

    /**
     * Preselects the <code>Component</code>s according to the current state 
     * of the <code>StatusFilter</code>.
     *
     */
    private void preselect() {
        // Queued on the event dispatch thread, so the widgets are filled in after the current
        // event, including showing the dialog, has been handled.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
              setPreselections();
           }
         });
    }

    /**
     * Gets the state of the checkbox panel and registers the filter.
     *
     */
    public void setFilter(ActionEvent e) {

		// Every filter runs, because there is no early exit. The order status filter always
		// returns true, so in practice each OK press reloads the table.
		boolean reloadTable = false;
		for (FunnelFilter filter : funnelFilters) {
			if (filter.filter()) {
				// This filter applied and needs the status grid reloaded
				reloadTable = true;
			}
		}
		if (reloadTable)
			reloadTable();
		close();
    }
    
    public void clearFilter() {
    	// Only resets the filter object; the grid changes only after reloadTable.
    	statusFilter.clear();
    }
    
    /**
     * Resets all filter criterias and reloads the table. 
     *
     */
    public void clearFilterAndReloadTable() {
        clearFilter();

        reloadTable();
    }
    
    public void reloadTable() {
    	// Hands the same StatusFilter instance to the list model again so it re-evaluates, then
    	// repaints the grid.
    	mlm.setFilter(statusFilter);
    	orderGrid.repaint();
    }
	
    /** Returns a WindowListener that will close this Dialog when the 
     *  user tries closing the dialog by clicking on the window close 
     *  box.  
     */
    public WindowListener getWindowListener() {
	WindowListener windowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    close();
		}
		};
	return windowListener;
    }

    /**
     * Preselects the <code>Component</code>s according to the current state 
     * of the <code>StatusFilter</code>.
     *
     */
    void setPreselections() {
    	// Single choice choosers
    	Set<Exchange> exchanges = statusFilter.getExchanges();
    	// The exchange widget can show only one exchange. When the filter holds several, the
    	// exchange, commodity and contract-date widgets are all disabled instead. A null or empty
    	// set leaves them as built.
    	if (exchanges != null) { 
    		if (exchanges.size() == 1) {	// single selection
    			swExchange.setExchange((Exchange)statusFilter.getExchanges().toArray()[0]);
    		} else if (exchanges.size() > 1) {	// Set but not one. You can't filter more than one...
    			// so disable everything on the commodity panel
    			swExchange.setEnabled(false);
    			swCommodity.setEnabled(false);
    			swContractDate.setEnabled(false);
    		}			
    	}
    	List<Commodity> commodities = statusFilter.getCommodities();
    	if (commodities != null) { 
    		// Same rule for commodities: one value is shown, and several disable the commodity and
    		// contract-date widgets.
    		if (commodities.size() == 1) {
    			swCommodity.setCommodity(statusFilter.getCommodities().get(0));
    		}
    		else if (commodities.size() > 1) {// more than one...
    			// so disable everything on the commodity panel
    			swCommodity.setEnabled(false);
    			swContractDate.setEnabled(false);
    		}			

    	}
    	List<Tradable> tradables = statusFilter.getTradables();
    	if (tradables != null) {
	    	// One tradable is selected in the contract-date widget; several disable it.
	    	if (tradables.size() == 1) {// single selection
	    		swContractDate.setSelectedTradable(statusFilter.getTradables().get(0));
	    	}
    		else if (tradables.size() > 1) // more than one... then everything else is disabled.
    			swContractDate.setEnabled(false);
    	}
    	
    	
    	// Selects the combo item equal to the stored string. If no item equals it, the combo keeps
    	// its current selection.
    	if (statusFilter.getBuySell() != null) {
    		String buySellOldValue = statusFilter.getBuySell().toString();
    		buySellComboBox.setSelectedItem(buySellOldValue);
    	}
    	
		// Zero is skipped and the spinner stays at its initial 0. Any other stored value is shown.
		if (statusFilter.getMinimumLots() != 0) {
			sbMinimumLots.setValue(new Integer(statusFilter.getMinimumLots()));
		}
		if (statusFilter.getMaximumLots() != 0) {
			sbMaximumLots.setValue(new Integer(statusFilter.getMaximumLots()));
		}
		// The stored regex is selected as a plain item, so only a value that equals one of the
		// listed user ids changes the selection.
		if (statusFilter.getUserIdRegex() != null)
			userIdComboBox.setSelectedItem(statusFilter.getUserIdRegex());
		// The filter can hold several references, but only the first one the set yields is shown
		// in the single text field.
		if (statusFilter.getOrderRefStrings() != null && statusFilter.getOrderRefStrings().size() > 0) {
			String reference = (String)statusFilter.getOrderRefStrings().toArray()[0];
			referenceText.setText(reference);
		}
		if (statusFilter.getOrderRef2Strings() != null && statusFilter.getOrderRef2Strings().size() > 0) {
			String reference2 = (String)statusFilter.getOrderRef2Strings().toArray()[0];
			reference2Text.setText(reference2);
		}
		
		// Status boxes mirror the boolean state of their column actions, not the status filter's
		// set.
		for(Map.Entry<JCheckBox,BasicAction> entry : orderStatusCheckBoxes.entrySet()) {
			JCheckBox checkBox = entry.getKey();
			BasicAction statusAction = entry.getValue();
			checkBox.setSelected(statusAction.getBooleanValue());
		}
		
		// Select the ordertype checkboxes from their actions, then from the statusFilter.
	    JCheckBox orderTypeCheckBox;
	    Map<JCheckBox,BasicAction> map;
	    
		// First pass: a box that has a column action takes that action's state. A box with a null
		// action keeps its current state.
		for(Map.Entry<String,Map<JCheckBox,BasicAction>> entry : orderTypeCheckBoxes.entrySet()){
		    map = entry.getValue();
			for(Map.Entry<JCheckBox,BasicAction> orderTypeEntry : map.entrySet()) {
				orderTypeCheckBox = orderTypeEntry.getKey();
				BasicAction orderTypeAction = orderTypeEntry.getValue();
				if (orderTypeAction != null)
					orderTypeCheckBox.setSelected(orderTypeAction.getBooleanValue());
			}
		}
		
		
		// Second pass: any order type named in the filter is ticked as well. This pass never
		// unticks a box, so the result is the union of both sources.
		if (statusFilter.getFilteredOrderTypes() != null) {
			for(Object filteredOrderType : statusFilter.getFilteredOrderTypes()) {
				String orderType = (String)filteredOrderType;
				if (orderTypeCheckBoxes.containsKey(orderType)) {
				    map = orderTypeCheckBoxes.get(orderType);
					for(Map.Entry<JCheckBox,BasicAction> orderTypeEntry : map.entrySet()) {
						orderTypeCheckBox = orderTypeEntry.getKey();
						if (!orderTypeCheckBox.isSelected())
							orderTypeCheckBox.setSelected(true);
					}
				}
			}
		}
		
		
		// Account
		Set<TraderAccount> accounts = statusFilter.getTraderAccounts();
		// A single account is shown by display name. Several accounts disable the combo, and the
		// account filter then leaves the filter's accounts untouched.
		if (accounts != null) {
			if (accounts.size() == 1) {
				for (TraderAccount account : statusFilter.getTraderAccounts()) {
					accountsComboBox.setSelectedItem(account.getFullDisplayName());
					break;
				}
			} else if (accounts.size() > 1 ) {
				// so disable everything on the account panel
				accountsComboBox.setEnabled(false);
			}
		}

		// Order ids
		String orderId = statusFilter.getOrderId();
		// Blank or null ids leave the field as it is.
		if (orderId != null && orderId.trim().length() > 0) {
			orderIdText.setText(orderId);
		}
	}
    
    /**
     * Sets up the list of filters that will be applied by the user.
     */
    private void populateFunnelFilters() {
    	// Exchange filter
    	funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// If no choice is selected, the exchange criterion is left untouched. Otherwise it
				// is cleared and set to the chosen exchange, or left cleared when the choice is
				// null or ANY, which returns false.
				if (swExchange.isChoiceSelected()) {
	    			statusFilter.clearExchangeFiltering();

	    			Set<Exchange> exchanges = new HashSet<Exchange>();
					Exchange ex = swExchange.getExchange();
					if (ex != null && !AnyChoiceUtil.isAnySelected(ex.getName())) {
						exchanges.add(ex);
						statusFilter.setExchanges(exchanges);
						return true;
					}

				}
				return false;
			}
    	});
    	
    	// Commodity filter
    	funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Same pattern as the exchange filter, applied to the commodity widget and the
				// commodity criterion.
				if (swCommodity.isChoiceSelected()) {
	    			statusFilter.clearCommodityFiltering();
					List<Commodity> filteredCommodities = new ArrayList<Commodity>();
					Commodity commodity = (Commodity)swCommodity.getCommodity();
					if (commodity != null && !AnyChoiceUtil.isAnySelected(commodity.getName())) {
						filteredCommodities.add(commodity);
						statusFilter.setCommodities(filteredCommodities);
						return true;
					}
				}
				return false;
			}
    	});
    	
    	// Tradables filter
    	funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Same pattern again, applied to the contract-date widget and the tradable
				// criterion.
				if (swContractDate.isChoiceSelected()) {
	    			statusFilter.clearTradableFiltering();
					List<Tradable> tradables = new ArrayList<Tradable>();
					Tradable tradable = (Tradable)swContractDate.getSelectedTradable();
					if (tradable != null && !AnyChoiceUtil.isAnySelected(tradable.getName())) {
						tradables.add(tradable);
						statusFilter.setTradables(tradables);
						return true;
					}
				}
				return false;
			}
    	});
    	
    	// Buy / Sell filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Writes null for ANY and the BuySell name otherwise. It always returns false and
				// never asks for a reload itself.
				if (buySellComboBox.getSelectedItem() != null) {
	    			BuySell buySell;
	    			if (buySellComboBox.getSelectedIndex() == 0) {  // ANY
	        			statusFilter.setBuySell(null);
	    			}
	    			else {
	    				if (buySellComboBox.getSelectedIndex() == 1)// BuyText
	    					buySell = BuySell.BUY;
	    				else {// SellText
	    					buySell = BuySell.SELL;
	    				}
	        			statusFilter.setBuySell(buySell.toString());
	    			}
				}
				return false;
			}
		});
		
		// Order status filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Accumulate a list of the check boxes that were checked.
				HashSet filteredOrderStates = statusFilter.getFilteredOrderStates();
				// The filter's existing set is reused and emptied when present, and a new set is
				// made when absent. The ticked action names are then collected into it.
				if (filteredOrderStates == null) {
					filteredOrderStates = new HashSet();
				} else {
					filteredOrderStates.clear();
				}
				JCheckBox checkBox;
				BasicAction statusAction;
				
				for(Map.Entry<JCheckBox,BasicAction> entry : orderStatusCheckBoxes.entrySet()) {
					checkBox = entry.getKey();
					statusAction = entry.getValue();
					if (checkBox.isSelected()) {
						filteredOrderStates.add(statusAction.getValue("Name"));
					}
				}
				// An empty selection is stored as null rather than as an empty set. The filter
				// returns true either way.
				if (filteredOrderStates.size() > 0) {
					statusFilter.setFilteredOrderStates(filteredOrderStates);
				} else {
					statusFilter.setFilteredOrderStates(null);
				}
				return true;
			}
		});
		
		// Order type filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
			    HashSet filteredOrderTypes = statusFilter.getFilteredOrderTypes();
			    if (filteredOrderTypes == null) {
				filteredOrderTypes = new HashSet();
			    } else {
				filteredOrderTypes.clear();
			    }
			    // Iterate over all the orderType check boxes looking for those that are selected
			    // and adding them to filteredOrderTypes collection.
				JCheckBox orderTypeCheckBox;

				Map<JCheckBox,BasicAction> map;
			    
				// Ticked boxes contribute their action's "Name". Boxes without an action
				// contribute their own text, which is the short display name used as the key.
				for(Map.Entry<String,Map<JCheckBox,BasicAction>> entry : orderTypeCheckBoxes.entrySet()){
				    map = entry.getValue();
					for(Map.Entry<JCheckBox,BasicAction> orderTypeEntry : map.entrySet()) {
						orderTypeCheckBox = orderTypeEntry.getKey();
						if (orderTypeCheckBox.isSelected()) {
							if (orderTypeEntry.getValue() != null) {
								BasicAction orderTypeAction = orderTypeEntry.getValue();
								filteredOrderTypes.add(orderTypeAction.getValue("Name"));
							} else {
								// no basicAction -- just use the string since it's an unknown ordertype
								filteredOrderTypes.add(orderTypeCheckBox.getText());
							}
						}
					}
				}
				
				// As with statuses, no ticked type is stored as null, and the filter always
				// returns true.
				if (filteredOrderTypes.size() > 0) {
					statusFilter.setFilteredOrderTypes(filteredOrderTypes);
				} else {
					statusFilter.setFilteredOrderTypes(null);
				}
				return true;
			}
		});
		// Minimum lots Filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
		        // JSpinner.getValue() is not null for these number models, so in practice the
		        // current value, even 0, is always written and a reload is requested.
		        if (sbMinimumLots.getValue() != null) {
		        	Integer minimumLots = (Integer)sbMinimumLots.getValue();
		        	statusFilter.setMinimumLots(minimumLots);
		        	return true;
		        }
				return false;
			}
		});
		
		// Maximum lots filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
		        if (sbMaximumLots.getValue() != null) {
		        	Integer maximumLots = (Integer)sbMaximumLots.getValue();
		        	statusFilter.setMaximumLots(maximumLots);
		        	return true;
		        }
				return false;
			}
		});
		
		// user Id filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// The user criterion is always cleared first, so choosing ANY removes any earlier
				// user filter.
				statusFilter.setUserIdRegex(null);
				if (userIdComboBox.getSelectedItem() != null && !userIdComboBox.getSelectedItem().equals(ANY)) {
					String selectedUserId = (String)userIdComboBox.getSelectedItem();
					statusFilter.setUserIdRegex(selectedUserId);
					return true;
				}
				return false;
			}
		});
		
		// Reference filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Clears all references and then adds the field's text untrimmed, so surrounding
				// spaces are kept. A blank field leaves the reference criterion empty.
				statusFilter.setOrderRefStrings(null);
				if (referenceText.getText() != null && !referenceText.getText().trim().equals("")) {
					statusFilter.addOrderRef(referenceText.getText(), false);
					return true;
				}
				return false;
			}
		});
		
		// Reference2 filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Same as the reference filter, applied to the second reference field and
				// criterion.
				statusFilter.setOrderRef2Strings(null);
				if (reference2Text.getText() != null && !reference2Text.getText().trim().equals("")) {
					statusFilter.addOrderRef2(reference2Text.getText(), false);
					return true;
				}
				return false;
			}
		});
	
		// Account filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// The account chooser is disabled when the filter holds more than one account.
				if (accountsComboBox.isEnabled()) {
					// Clears the filter's account set in place, so getTraderAccounts() must not
					// return null here.
					statusFilter.getTraderAccounts().clear();
					// index 0 is ANY option
					if (accountsComboBox.getSelectedIndex() > 0) {
						// Index 0 is ANY, so any index above 0 is an account display name and is
						// looked up in accountsMap.
						TraderAccount account = accountsMap
								.get((String) accountsComboBox.getSelectedItem());
						
						Set<TraderAccount> accountsSet = new HashSet<TraderAccount>();
						accountsSet.add(account);
						statusFilter.setTraderAccounts(accountsSet);
						return true;
					}
				}
				return false;
			}
		});
		

		// orderId filter
		funnelFilters.add(new FunnelFilter() {
			@Override
			public boolean filter() {
				// Stores the text as entered, such as "12,34" or "12-34". The id string is not
				// parsed here.
				statusFilter.setOrderId(null);
				if (orderIdText.getText() != null && !orderIdText.getText().trim().equals("")) {
					statusFilter.setOrderId(orderIdText.getText());
					return true;
				}
				return false;
			}
		});

    }
    
	/**
	 * Walks the session's current orders and collects each distinct user id in order of first
	 * appearance. The contains check is linear, so building the list is quadratic in the number of
	 * orders.
	 */
	private List<String> getUserIdListFromOrders()
	{
		List<String> result=new ArrayList<String>();
		ListModel<Order> orderList = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
		String userId;
		for(int i=0;i<orderList.getSize();i++)
		{
			userId = orderList.getElementAt(i).getOrderInfo().getUser();
			if(!result.contains(userId))
				result.add(userId);
		}
		return result;
	}
	
	public class JCheckBoxComparator implements Comparator<JCheckBox> {
		public int compare(JCheckBox o1, JCheckBox o2) {
			// Plain String.compareTo on the label text, so the order is case-sensitive and "Zeta"
			// sorts before "alpha".
			return o1.getText().compareTo(o2.getText());
		}
	}
	
	/**
	 * One criterion's apply step: it copies a widget's state into statusFilter and returns true
	 * when the table should be reloaded.
	 */
	private interface FunnelFilter {
		boolean filter();
	}
}

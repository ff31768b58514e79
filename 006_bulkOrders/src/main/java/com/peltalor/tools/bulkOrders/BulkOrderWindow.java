package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCsvFileWriter;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilterInstance;
import com.peltalor.tools.bulkOrders.model.BulkOrderModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * Bulk order window: loads orders from CSV into a grid, lets the user edit, remove, export or
 * place the selected rows, and shows progress of the last placed bulk in the status panel at the
 * top.
 */
public class BulkOrderWindow extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated, GridListener {

	private static final long serialVersionUID = 7849985141647327445L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	BulkOrderGrid table;
	BulkOrderTableFilter filter;
	BulkOrderModel model;
	OrderHandler orderHandler;
	BulkStatus bulkStatusPanel;

	Logger logger = Logger.getLogger(BulkOrderWindow.class);

	/**
	 * A flag telling whether to send a contingent bulk...
	 */
	boolean contingent = false;
	/**
	 * Shared by every window instance and kept for the session, so the import chooser reopens on
	 * the last file loaded; empty means no file has been loaded yet.
	 */
	private static String importFileChooserAbsolutePath = "";
	/**
	 * Preselected name for the first export; after an export it holds the last exported path,
	 * shared across instances.
	 */
	private static String exportFileChooserAbsolutePath = "PATSBulkOrderExport.csv";

	public static final Color EXECUTE_BUTTON_COLOR = Color.GREEN;

	public static final int OPTIONS_DIALOG_CONFIRM_RESULT = 0;

	/**
	 * Twice the size on 4K displays, 1300x800 instead of 650x400, so the window keeps its apparent
	 * size.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1300, 800) : new Dimension(650, 400);

	/**
	 * The status label text.
	 */
	public static String STATUS_LABEL,
	/** The remove button text. */
	REMOVE_BUTTON,
	/** The edit button text. */
	EDIT_BUTTON,
	/** The load button text. */
	LOAD_BUTTON,
	/** The print button text. */
	PRINT_BUTTON,
	/** The export button text. */
	EXPORT_BUTTON,
	/** The execute button text. */
	EXECUTE_BUTTON,
	/** The bulk finished text within the status panel. */
	BULK_FINISHED,
	/** The orders sent to exchange label. */
	ORDERS_IN_EXCHANGE,
	/** The orders sent text within the status panel. */
	ORDERS_SENT,
	/** The orders placed text within the status panel. */
	ORDERS_PLACED,
	/** The execution message before sending the bulk. */
	EXECUTION_MESSAGE,
	/** The execution message window title before sending the bulk. */
	EXECUTION_MESSAGE_TITLE,
	/** The remove message before removing the orders from the table. */
	REMOVE_MESSAGE,
	/** The remove window title message before removing the orders from the table. */
	REMOVE_MESSAGE_TITLE,
	/** The removed orders label. */
	REMOVE_LABEL,
	/** The csv files title. */
	CSV_FILES,
	/** The rest of the message used for the file type. */
	CSV_FILES_MESSAGE_ENDING = " (*.csv)",
	/** The target file extension. */
	CSV_FILES_EXTENSION = "csv",
	/** The loaded orders label. */
	LOADED_MESSAGE,
	/** The overwrite file dialog title. */
	FILE_OVERWRITE_TITLE,
	/** The overwrite file dialog message. */
	FILE_OVERWRITE_MESSAGE;

	/**
	 * The editor for the selected bulk orders.
	 */
	BulkOrderEditor editor = null;

	private String windowName = bundle.getString("BulkOrderTabTitle");

	private JButton removeButton;
	JButton editButton;
	private JButton exportButton;
	private JButton executeButton;

	private BulkOrderTool tool = null;

	/**
	 * Sends the bulk to the exchange after
	 * confirming the selected orders to place.
	 */
	private class PlaceOrderActionListener implements ActionListener {

		/**
		 * The selection is checked before anything else so that an empty selection never reaches
		 * the model or the confirm dialog.
		 */
		public void actionPerformed(ActionEvent ev) {
			// Test if the selection is valid...
			if (!isTableSelectionValid()) {
				return;
			}
			try {
				if (orderHandler == null) {
					orderHandler = new DefaultOrderHandler();
				}
				// Both counts go into the confirmation text so the user sees how many selected
				// orders are valid before sending, for example 10 selected with 8 valid.
				int totalOrders = model.getTotalBulkOrdersCount(table.getSelectedRows());
				int validOrders = model.getValidBulkOrdersCount(table.getSelectedRows());
				int result = showExecuteDialog(totalOrders, validOrders);
				if (result == OPTIONS_DIALOG_CONFIRM_RESULT) {
					// The status panel registers for the bulk's progress before place() is called,
					// so progress events raised during placement already reach the labels.
					OrderBulk bulk = model.getOrderBulk(contingent);
					bulk.setTable(table);
					bulkStatusPanel.setOrderBulk(bulk);
					bulk.place();
					// remove the orders from the table...
					performRemove(removeButton, editButton, executeButton, exportButton, false, false, true);
				}
			} catch (OrderException ex) {
				DialogPane.showMessageDialog(BulkOrderWindow.this, ex.getMessage());
			}
		}
	}

	/**
	 * initResources must run before createGUI, because the buttons and status label take their
	 * text from the static strings it fills; table exists only after createGUI, so the grid
	 * listener is added last.
	 */
	public BulkOrderWindow() {
		tool = (BulkOrderTool) ToolBarModel.getInstance().getTool("BulkOrder");
		setWindowSize(WINDOW_SIZE);
		setName(windowName);
		setWindowName(windowName);
		setVisible(true);
		// Add the Window icon...
		OverLayedIcon ic = tool.getIcon();
		setWindowIcon(ic.getIcon());
		initResources();
		createGUI();
		table.addGridListener(this);
	}

	/**
	 * Initializes the window.
	 */
	private void initWindow() {
		setLayout(new BorderLayout());

		// Add the status panel to the window...
		JPanel toolbar = new JPanel();
		toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolbar.add(new Label(STATUS_LABEL));
		bulkStatusPanel = new BulkStatus();
		toolbar.add(bulkStatusPanel);
		this.add(toolbar, BorderLayout.NORTH);

		filter = BulkOrderTableFilterInstance.getInstance();

		// create the model
		model = new BulkOrderModel();
		model.setFilter(filter);

		table = new BulkOrderGrid(model);
		table.setFilter(filter);

		// Add the table to the window...
		this.add(table, BorderLayout.CENTER);

		// Add the buttons panel...
		JPanel buttons = createButtonsPanel();

		this.add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Creates the graphical user interface.
	 */
	protected boolean createGUI() {
		initWindow();
		return true;
	}

	public void addTradable(Tradable tradable) {
		model.addTradable(tradable);
	}

	/**
	 * insertIndex is ignored; the tradable is handed to the model the same way as without an
	 * index.
	 */
	public void addTradable(Tradable tradable, int insertIndex) {
		addTradable(tradable);
	}

	/**
	 * Remove, edit, export and execute start disabled and are only enabled by the selection
	 * listener, so none of them can act before a row has been selected.
	 */
	private JPanel createButtonsPanel() {
		// The panel which will host all buttons...
		JPanel buttonsPanel = new JPanel(new BorderLayout());

		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0));

		// 1 - Left panel containing remove, edit, load, print and export
		removeButton = new JButton(REMOVE_BUTTON);
		removeButton.setMargin(new Insets(0, 0, 0, 0));
		// Initially disabled...
		removeButton.setEnabled(false);

		editButton = new JButton(EDIT_BUTTON);
		editButton.setMargin(new Insets(0, 0, 0, 0));
		editButton.setEnabled(false);
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Component comp = GuiUtils.getTopLevelComponent((Component) event.getSource());
				performEdit(comp);
			}
		});

		JButton loadButton = new JButton(LOAD_BUTTON);
		loadButton.setMargin(new Insets(0, 0, 0, 0));

		JButton printButton = new JButton(PRINT_BUTTON);
		printButton.setMargin(new Insets(0, 0, 0, 0));

		exportButton = new JButton(EXPORT_BUTTON);
		exportButton.setMargin(new Insets(0, 0, 0, 0));
		// Initially disabled...
		exportButton.setEnabled(false);

		executeButton = new JButton(EXECUTE_BUTTON);
		executeButton.setMargin(new Insets(0, 0, 0, 0));
		executeButton.setBackground(EXECUTE_BUTTON_COLOR);
		executeButton.setEnabled(false);

		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				chooseFile();
			}
		});

		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				chooseExportFile();
			}
		});

		executeButton.addActionListener(new PlaceOrderActionListener());

		leftPanel.add(removeButton);
		leftPanel.add(editButton);
		leftPanel.add(loadButton);
		leftPanel.add(printButton);
		leftPanel.add(exportButton);
		buttonsPanel.add(leftPanel, BorderLayout.WEST);

		// the execute panel...
		JPanel executePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		executePanel.add(executeButton);
		buttonsPanel.add(executePanel, BorderLayout.EAST);

		// Add listeners...

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				performRemove(removeButton, editButton, executeButton, exportButton, true, true, false);
			}
		});

		// Finally add the selection listener...
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Any selection change, including one that clears the selection, enables all four
				// buttons; each action checks the selection again before doing anything.
				enableButtons(true, removeButton, editButton, executeButton, exportButton);
			}
		});
		return buttonsPanel;
	}

	/**
	 * Removes the selected rows from this table.
	 * 
	 * @param removeButton
	 * @param editButton
	 * @param executeButton
	 * @param exportButton
	 * @param showConfirmation
	 *            - if it should pop up the confirmation dialog or not before
	 *            removing the rows...
	 * @param showMessage
	 *            - if it should display a message on the toolbar or not after
	 *            finalizing the removal...
	 * @param isExecution
	 *            - passed on to the model when removing the rows; true when
	 *            invoked after placing the bulk...
	 */
	private void performRemove(JButton removeButton, JButton editButton, JButton executeButton, JButton exportButton,
			boolean showConfirmation, boolean showMessage, boolean isExecution) {
		if (!isTableSelectionValid()) {
			return;
		}
		// Removal goes by the grid's selected row indexes as they are now, so the same indexes
		// must still name the intended orders in the model.
		int[] rows = table.getSelectedRows();
		if (rows != null && rows.length > 0) {
			// Show user a message dialog asking for confirmation
			// of the remove operation...
			int dialogResult;
			// Without a confirmation dialog the removal counts as confirmed.
			dialogResult = (showConfirmation) ? showRemove(rows.length) : OPTIONS_DIALOG_CONFIRM_RESULT;
			if (dialogResult == OPTIONS_DIALOG_CONFIRM_RESULT) {
				model.removeBulkOrders(rows, isExecution);
				// Set all the buttons as disabled again...
				enableButtons(false, removeButton, editButton, executeButton, exportButton);
				// Display a message on the toolbar...
				if (showMessage) {
					String loadedMessage = MessageFormat.format(REMOVE_LABEL, rows.length);
					bulkStatusPanel.setLabel(loadedMessage);
				}
			} else {
				// Declining the removal leaves the buttons enabled, because the selection is
				// unchanged.
				enableButtons(true, removeButton, editButton, executeButton, exportButton);
			}
		}
	}

	/**
	 * Shows the BulkOrderEditor and does the BulkOrder edits.
	 */
	private void performEdit(Component comp) {
		if (!isTableSelectionValid()) {
			return;
		}
		BulkOrder[] selectedBulkOrders = model.getBulkOrders(table.getSelectedRows());

		if (selectedBulkOrders != null && selectedBulkOrders.length > 0) {
			if (orderHandler == null) {
				// Creates an order handler...
				orderHandler = new DefaultOrderHandler();
			}
			// The editor is built once on the first edit, owned by the top level frame or dialog
			// that held the clicked component, and reused for later edits.
			if (editor == null) {
				if (comp instanceof JFrame) {
					editor = new BulkOrderEditor((JFrame) comp, orderHandler);
				} else if (comp instanceof JDialog) {
					editor = new BulkOrderEditor((JDialog) comp, orderHandler);
				} else {
					editor = new BulkOrderEditor(orderHandler);
				}
			}
			if (editor != null) {
				editor.setLocationRelativeTo(this);
				editor.doEdit(selectedBulkOrders);
				editor.setVisible(true);
			}
		}
	}

	/**
	 * Each entry is cast to Tradable, so a list holding any other type throws ClassCastException
	 * partway through, after the earlier items were already added.
	 */
	public void addTradables(ArrayList<Tradable> listOfTradables) {
		for (Object item : listOfTradables) {
			Tradable tradable = (Tradable) item;
			addTradable(tradable);
		}
	}

	/**
	 * Returns the id of the help topic.
	 */
	public String getHelpId() {
		return "BulkOrders";
	}

	private class BulkStatus extends JPanel implements PropertyChangeListener {

		private static final long serialVersionUID = 4003984988268766890L;

		OrderBulk bulk;
		JLabel label1 = new JLabel();
		JLabel label2 = new JLabel();

		public BulkStatus() {
			init();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			setTexts();
		}

		/**
		 * The listener is removed from the previous bulk first, so the labels follow only the
		 * latest bulk; orderBulk must not be null.
		 */
		public void setOrderBulk(OrderBulk orderBulk) {
			// Remove property change listeners first...
			if (bulk != null) {
				bulk.removePropertyChangeListener(this);
			}
			bulk = orderBulk;
			// add listeners
			bulk.addPropertyChangeListener(this);
			setTexts();
		}

		/**
		 * label1 shows the total time once the bulk has finished and the count so far before that;
		 * label2 does the same for the pending sent stage.
		 */
		private void setTexts() {
			if (bulk != null) {
				if (bulk.isFinnished()) {
					label1.setText(MessageFormat.format(BULK_FINISHED, Long.valueOf(bulk.getTimeToFinnish())));
				} else {
					label1.setText(MessageFormat.format(ORDERS_IN_EXCHANGE, Integer.valueOf(bulk.getFinnishCount())));
				}
				if (bulk.isPendingSent()) {
					label2.setText(MessageFormat.format(ORDERS_SENT, bulk.getTimeToPendingSent()));
				} else {
					label2.setText(MessageFormat.format(ORDERS_PLACED, Integer.valueOf(bulk.getPendingSentCount())));
				}
			}
		}

		private void init() {
			this.setLayout(new FlowLayout(FlowLayout.LEFT, 40, 0));
			this.add(label1);
			this.add(label2);
		}

		/**
		 * Replaces the first status text; the next property change of the current bulk overwrites
		 * it again.
		 */
		public void setLabel(String text) {
			label1.setText(text);
		}
	}

	protected String getToolName() {
		return "BulkOrder";
	}

	/**
	 * Opens a file chooser for choosing a file to load the bulk from.
	 *
	 */
	public void chooseFile() {
		String fileName = null;
		JFileChooser fc = new JFileChooser();

		// If a bulk order has been imported, the file chooser will open
		// in that directory... if note it will pop up nothing...
		if (!"".equals(importFileChooserAbsolutePath)) {
			fc.setSelectedFile(new File(importFileChooserAbsolutePath));
		}

		FileNameExtensionFilter csvFilter = new FileNameExtensionFilter(CSV_FILES + CSV_FILES_MESSAGE_ENDING,
				CSV_FILES_EXTENSION);
		fc.setFileFilter(csvFilter);

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			fileName = file.getAbsolutePath();
			String shortFileName = file.getName();
			addCsvBulkOrders(fileName, shortFileName);
			// The loaded message reports the model's total row count, not only the rows read from
			// this file, so a second load shows the total across both files.
			String loadedMessage = MessageFormat.format(LOADED_MESSAGE, model.getRowCount(), shortFileName);
			bulkStatusPanel.setLabel(loadedMessage);
			// The path is remembered even when loading failed, because addCsvBulkOrders shows its
			// own error dialog and does not report failure back here.
			importFileChooserAbsolutePath = fileName;
		}
	}

	/**
	 * Selects a filename for exporting a BulkOrder.
	 */
	public void chooseExportFile() {
		// Test if the selection is valid...
		if (!isTableSelectionValid()) {
			return;
		}
		JFileChooser fc = new JFileChooser();

		// If a bulk order has been exported, the file chooser will open
		// in that directory... if note it will pop up nothing...
		if (!"".equals(exportFileChooserAbsolutePath)) {
			fc.setSelectedFile(new File(exportFileChooserAbsolutePath));
		}

		FileNameExtensionFilter csvFilter = new FileNameExtensionFilter(CSV_FILES + CSV_FILES_MESSAGE_ENDING,
				CSV_FILES_EXTENSION);
		fc.setFileFilter(csvFilter);

		// The chooser is opened as an open dialog, not a save dialog, and the chosen file is
		// checked for existence here instead.
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// check if the file exists...
			if (fileExists(file)) {
				int overwriteDialogResult = showOverwrite();
				if (overwriteDialogResult != OPTIONS_DIALOG_CONFIRM_RESULT) {
					return;
				}
			}
			BulkOrder[] bulkOrders = model.getBulkOrders(table.getSelectedRows());
			BulkOrderCsvFileWriter bulkOrderCsvFileWriter = new BulkOrderCsvFileWriter(file, Arrays.asList(bulkOrders));
			try {
				bulkOrderCsvFileWriter.write();
			} catch (IOException ex) {
				// A failed write is logged and shown to the user, and the path below is not
				// remembered.
				logger.error("[chooseExportFile] " + ex);
				DialogPane.showMessageDialog(this, ex.getMessage());
				return;
			}
			exportFileChooserAbsolutePath = file.getAbsolutePath();
		}
	}

	/**
	 * Check if the @file exists.
	 * 
	 * @param file
	 *            - the file to check for.
	 * @return true - if it exists, false if not...
	 */
	public boolean fileExists(File file) {
		return (file == null) ? false : file.exists();
	}

	/**
	 * Adds the bulk orders read from the provided csv file into the GUI.
	 * 
	 * @param fileName
	 *            - the csv file containing the orders in csv form
	 * @param shortFileName
	 *            - the name of the file to be set on each loaded order.
	 */
	public void addCsvBulkOrders(String fileName, String shortFileName) {
		// Any failure while reading or adding is shown to the user as a dialog. Orders added
		// before the failure stay in the model.
		try {
			// get the orders
			BulkOrderCollector bulkOrderCollector = new BulkOrderCollector(fileName);
			// Get all the items read from the bulk order collector...
			List<BulkOrder> bulkOrders = bulkOrderCollector.getItems();
			// All orders from one file share the same load time, to the second.
			String loadedTime = BulkOrderWindowUtil.getLoadedTime();
			for (BulkOrder bulkOrder : bulkOrders) {
				bulkOrder.setFile(shortFileName);
				bulkOrder.setLoadTime(loadedTime);
				model.addBulkOrder(bulkOrder);
			}
		} catch (Exception ex) {
			DialogPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Fetches the necessary resources...
	 */
	public void initResources() {
		// The texts are static and filled only while null, so the resource bundle is read once per
		// class, not once per window.
		if (STATUS_LABEL == null) {
			STATUS_LABEL = bundle.getString("OrderStatusFullName");
		}
		if (REMOVE_BUTTON == null) {
			REMOVE_BUTTON = bundle.getString("RemoveText");
		}
		if (EDIT_BUTTON == null) {
			EDIT_BUTTON = bundle.getString("EditButton");
		}
		if (EXPORT_BUTTON == null) {
			EXPORT_BUTTON = bundle.getString("ExportButtonText");
		}
		if (LOAD_BUTTON == null) {
			LOAD_BUTTON = bundle.getString("BulkOrdersLoadButton");
		}
		if (PRINT_BUTTON == null) {
			PRINT_BUTTON = bundle.getString("PrintButtonText");
		}
		if (EXECUTE_BUTTON == null) {
			EXECUTE_BUTTON = bundle.getString("Execute");
		}
		if (BULK_FINISHED == null) {
			BULK_FINISHED = bundle.getString("BulkFinnished");
		}
		if (ORDERS_IN_EXCHANGE == null) {
			ORDERS_IN_EXCHANGE = bundle.getString("OrdersInExchange");
		}
		if (ORDERS_SENT == null) {
			ORDERS_SENT = bundle.getString("BulkOrdersSent");
		}
		if (ORDERS_PLACED == null) {
			ORDERS_PLACED = bundle.getString("BulkOrdersPlaced");
		}
		if (EXECUTION_MESSAGE == null) {
			EXECUTION_MESSAGE = bundle.getString("BulkOrdersExecutionMessage");
		}
		if (EXECUTION_MESSAGE_TITLE == null) {
			EXECUTION_MESSAGE_TITLE = bundle.getString("BulkOrdersExecutionMessageTitle");
		}
		if (REMOVE_MESSAGE == null) {
			REMOVE_MESSAGE = bundle.getString("BulkOrdersRemoveMessage");
		}
		if (REMOVE_MESSAGE_TITLE == null) {
			REMOVE_MESSAGE_TITLE = bundle.getString("BulkOrdersRemoveMessageTitle");
		}
		if (REMOVE_LABEL == null) {
			REMOVE_LABEL = bundle.getString("BulkOrdersRemovedLabel");
		}
		if (CSV_FILES == null) {
			CSV_FILES = bundle.getString("CsvFiles");
		}
		if (LOADED_MESSAGE == null) {
			LOADED_MESSAGE = bundle.getString("BulkOrdersLoadedLabel");
		}
		if (FILE_OVERWRITE_TITLE == null) {
			FILE_OVERWRITE_TITLE = bundle.getString("FileExistsTitle");
		}
		if (FILE_OVERWRITE_MESSAGE == null) {
			FILE_OVERWRITE_MESSAGE = bundle.getString("StatusFileOverwrite");
		}
	}

	/**
	 * Shows a dialog and asks for confirmation before executing the whole
	 * collection of orders.
	 * 
	 * @param selectedOrdersTotal
	 * @param selectedOrdersValid
	 * 
	 * @return either -1,0 or 1 meaning respectively skip, yes, no...
	 */
	public int showExecuteDialog(int selectedOrdersTotal, int selectedOrdersValid) {
		// Both option arrays and the default use NO, so pressing Enter or closing the dialog does
		// not act; only a result of 0 (YES) counts as confirmed.
		Object[] options = { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON };
		int result = DialogPane.showOptionDialog(this,
				MessageFormat.format(EXECUTION_MESSAGE, selectedOrdersTotal, selectedOrdersValid), EXECUTION_MESSAGE_TITLE,
				-1, 1, null, options, DialogPane.NO_BUTTON);
		return result;
	}

	/**
	 * Shows a dialog and asks for confirmation before removing the selected orders
	 * from the Gui grid
	 * 
	 * @param selectedOrders
	 * 
	 * @return either -1,0 or 1 meaning respectively skip, yes, no...
	 */
	public int showRemove(int selectedOrders) {
		Object[] options = { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON };
		int result = DialogPane.showOptionDialog(this, MessageFormat.format(REMOVE_MESSAGE, selectedOrders),
				REMOVE_MESSAGE_TITLE, -1, 1, null, options,
				DialogPane.NO_BUTTON);
		return result;
	}

	/**
	 * Asks for confirmation if the user wants to overwrite an already existing
	 * file...
	 */
	public int showOverwrite() {
		Object[] options = { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON };
		int result = DialogPane.showOptionDialog(this, FILE_OVERWRITE_MESSAGE, FILE_OVERWRITE_TITLE,
				-1, 1, null, options, DialogPane.NO_BUTTON);
		return result;
	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return false;
	}

	/**
	 * setEnabled is called only when the state actually changes.
	 */
	private void enableButtons(boolean enable, JButton... buttons) {
		for (JButton button : buttons) {
			if (button.isEnabled() != enable) {
				button.setEnabled(enable);
			}
		}
	}

	public void gridRowSelectionChanged(GridEvent evt) {
	}

	public void gridFocusCellChanged(GridEvent evt) {

	}

	public void gridActiveCellChanged(GridEvent evt) {

	}

	public void gridCellClicked(GridEvent evt) {
		// Nothing to do...
	}

	/**
	 * A double click edits the whole current selection, not only the clicked row.
	 */
	public void gridCellDoubleClicked(GridEvent evt) {
		Component comp = GuiUtils.getTopLevelComponent((Component) evt.getSource());
		performEdit(comp);
	}

	/**
	 * @return true or false, depending if the selection is valid or not...
	 */
	public boolean isTableSelectionValid() {
		// The check also rejects a selection with more rows than the model holds, which can happen
		// when the grid and the model are out of step.
		if (table.getSelectedRows() == null || table.getSelectedRows().length == 0
				|| table.getSelectedRows().length > model.getRowCount()) {
			return false;
		}
		return true;
	}

}

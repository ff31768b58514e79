/*
 * Shows every function that can take a hotkey in a two-column table and lets the user record a new
 * keystroke by double-clicking the hotkey cell. load() rebuilds the rows from named
 * general-setting keys and from toolbar tools, sorts them by title, and runs again whenever the
 * toolbar model reports any change. An edit lands only in the row's KeyType. commit() then writes
 * each row either to its tool's shortcut or to the general settings, and after that asks
 * HotkeyController to reload the user hotkeys. A new keystroke is refused if the hotkey manager
 * reserves it or if any row already holds the same key code and modifiers.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.FontManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

class FunctionKeysPanel extends SettingsPanel {

	private static final long serialVersionUID = 7791320686346410998L;

	// Column indexes
	private static final int COL_FUNCTION = 0;
	/**
	 * These indexes must match the order of colNames and the switches in the table model, because
	 * the model uses them to pick titles, classes and values.
	 */
	private static final int COL_KEY = 1;

	// Column and table dimensions
	private static final int FUNCTION_COL_WIDTH = IS_4K_DISPLAY ? 500 : 250;
	private static final int KEY_COL_WIDTH = IS_4K_DISPLAY ? 300 : 150;
	private static final Dimension TABLE_SIZE = IS_4K_DISPLAY ? new Dimension(800, 700) : new Dimension(400, 350);

	private JTable table;
	private FunctionKeyTableModel tableModel;

	/**
	 * Static and shared with the inner table model, which reads its column headings from it.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	FunctionKeysPanel() {

		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("FunctionKeysBorderTitle")),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));

		// The table must exist before buildGUI wraps it in a scroll pane, so this call has to come
		// first.
		initialiseComponents();
		buildGUI();

		// Trigger a reload of the panel when the toolbar is changed
		ToolBarModel.getInstance().addListDataListener(new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e) {
				// Tool rows come from the toolbar model, so any insertion, removal or change there
				// rebuilds the whole table rather than patching single rows.
				load();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				load();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				load();
			}
		});

	}

	private void initialiseComponents() {

		tableModel = new FunctionKeyTableModel();
		table = new JTable(tableModel);
		table.getColumnModel().getColumn(COL_FUNCTION).setPreferredWidth(FUNCTION_COL_WIDTH);
		table.getColumnModel().getColumn(COL_KEY).setPreferredWidth(KEY_COL_WIDTH);
		// Row height follows the default font's line height, so recorded keystroke text fits each
		// row.
		table.setRowHeight(table.getFontMetrics(FontManager.getDefaultFont()).getHeight());
		table.setPreferredScrollableViewportSize(TABLE_SIZE);

		// Needs both table and tableModel already built, because the entry field is bound to the
		// table and the validator scans the model.
		initEditors();
	}

	private void buildGUI() {

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = GridBagUtils.createMarginConstraints(new Insets(0, 0, 0, 0));

		add(new JScrollPane(table), gbc);
	}

	private void initEditors() {
		// Runs on each candidate keystroke. Every row counts, including the row being edited,
		// whose KeyType still holds its old keystroke until setValueAt runs. For example, if
		// showToolbar holds F4 with no modifiers, F4 is refused on any row.
		JWTKeystrokeEntryField.KeyValidator keyValidator = new JWTKeystrokeEntryField.KeyValidator() {

			@Override
			public boolean isValidKey(KeyStroke k) {
				if (GlobalHotkeyManager.getInstance().isReserved(k)) {
					return false;
				}

				int size = tableModel.getRowCount();
				for (int i = 0; i < size; i++) {
					DataRow dataRow = tableModel.getRow(i);

					KeyType kt = dataRow.getKey();

					// Rows may hold no keystroke at all, so both the KeyType and its keystroke are
					// null-checked before comparing.
					if (kt != null && kt.getKeyStroke() != null && kt.getKeyStroke().getKeyCode() == k.getKeyCode()
							&& kt.getKeyStroke().getModifiers() == k.getModifiers()) {
						return false;
					}
				}

				return true;
			}
		};

		JWTKeystrokeEntryField keyStrokeEntryField = new JWTKeystrokeEntryField(table);
		keyStrokeEntryField.setKeyValidator(keyValidator);
		// getColumnClass reports KeyType for the hotkey column, so registering the editor by class
		// makes it the editor for that column only.
		table.setDefaultEditor(KeyType.class, new JasonsAmazingCellEditor(keyStrokeEntryField));
	}

	@Override
	public void load() {
		tableModel.clear();

		// The defaults are set before the rows are built, so addDataRow reads F4 and F5 as the
		// default keys for these two rows.
		generalSettings.setDefaultHotkey("showToolbar", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		generalSettings.setDefaultHotkey("hideToolbar", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

		// General hotkeys
		addDataRow(bundle.getString("ShortcutShowToolbar"), "showToolbar");
		addDataRow(bundle.getString("ShortcutHideToolbar"), "hideToolbar");
		addDataRow(bundle.getString("PullAllAccount"), "PULL_ALL_ACCOUNT");
		addDataRow(bundle.getString("PullAllContract"), "PULL_ALL_CONTRACT");
		addDataRow(bundle.getString("PullAllBuys"), "PULL_ALL_BUYS");
		addDataRow(bundle.getString("PullAllSells"), "PULL_ALL_SELLS");
		addDataRow(bundle.getString("Hit"), "HIT");
		addDataRow(bundle.getString("Take"), "TAKE");

		if (Config.isJTrader()) {
			addDataRow(bundle.getString("HotQuotesJT.title"), "NW_HOTQUOTES");
			addDataRow(bundle.getString("StatusJTTabTitle"), "NW_STATUS");
			addDataRow(bundle.getString("PositionTabTitle"), "NW_POSITIONS");
			addDataRow(bundle.getString("AccountsTabTitle"), "NW_ACCOUNTS");

			addDataRow(bundle.getString("StrategiesTabTitle"), "NW_STRATEGIES");

			// Feature-dependent windows
			if (SessionContext.getSessionContext().getSession().isFeatureSupported(37)) {
				addDataRow(bundle.getString("MatrixTabTitle"), "NW_MATRIX");
			}
			if (SessionContext.getSessionContext().getSession().isFeatureSupported(38)) {
				addDataRow(bundle.getString("ReportsTabTitle"), "NW_REPORTS");
			}
			if (SessionContext.getSessionContext().getSession().isFeatureSupported(30)) {
				addDataRow(bundle.getString("OptionsTabTitle"), "NW_OPTIONS");
			}
		}

		for (int i = 0; i < ToolBarModel.getInstance().getSize(); i++) {
			TradingTool tt = (TradingTool)ToolBarModel.getInstance().getElementAt(i);

			// Tool names are compared ignoring case here.
			boolean buyOrSelTicket = "SellTrade".equalsIgnoreCase(tt.getToolName()) || "BuyTrade".equalsIgnoreCase(tt.getToolName());
			boolean ticketTool = "TradeTicket".equalsIgnoreCase(tt.getToolName());

			// Add the buy/sell tickets, tools that are supported, floatable and not the trade ticket,
			// and always the amend selected order tool

			if ((buyOrSelTicket || (tt.isToolSupported() && tt.isFloatable() && !ticketTool))) {
				addDataRow(tt);

			} else if ("AmendSelectedOrder".equals(tt.getToolName())) {
				addDataRow(tt);
			}
		}

		// Rows are ordered by String.compareTo on the title, so the order is case-sensitive and
		// uppercase titles sort before lowercase ones.
		tableModel.sort();

	}

	@Override
	public void commit() {
		if (table.isEditing()) {
			// Stopping the edit through the table sends the field's keystroke into setValueAt, so
			// a half-finished edit is kept before the rows are written.
			table.editingStopped(null);
		}

		for (int t = 0; t < tableModel.getRowCount(); t++) {
			DataRow row = tableModel.getRow(t);
			// Defer to DataRow to determine how it needs to be committed
			row.commit();
		}

		// Runs only after every row has been stored, so the reload sees the whole new set of
		// hotkeys.
		HotkeyController.getInstance().loadUserDefinedHotkeys();
	}

	@Override
	public void abort() {
		// stop any in-progress editing
		TableCellEditor editor = table.getCellEditor();
		if (editor != null) {
			// The editor stops through the normal stop path, which writes the field's keystroke
			// into the row's KeyType; settings are written only by commit.
			editor.stopCellEditing();
		}
	}

	@Override
	public void resetToDefaults(boolean globalReset) {
		// finish any active edit before the hotkeys are reset
		TableCellEditor editor = table.getCellEditor();

		if (editor != null) {
			editor.stopCellEditing();
		}

		for (int t = 0; t < tableModel.getRowCount(); t++) {
			DataRow row = tableModel.getRow(t);
			KeyType key = row.getKey();
			// Every DataRow constructor path supplies a KeyType, so getKey is not null here; a row
			// whose default is null ends up with no keystroke.
			key.resetToDefaults();
		}
		// Only the KeyTypes changed, so one data-changed event redraws every hotkey cell.
		tableModel.fireTableDataChanged();
	}

	private void addDataRow(String title, KeyStroke ks, KeyStroke dks, boolean b) {
		// Builds a row with no settings key, whose editability comes from the flag.
		tableModel.addRow(new DataRow(title, null, new KeyType(ks, dks), b));
	}

	private void addDataRow(TradingTool tt) {
		tableModel.addRow(new DataRow(tt));
	}

	private void addDataRow(String title, String key) {
		// The current and default keystrokes are read under the same settings key, and the
		// resulting row is editable.
		KeyStroke ks = generalSettings.getHotkey(key);
		KeyStroke dks = generalSettings.getDefaultHotkey(key);
		tableModel.addRow(new DataRow(title, key, new KeyType(ks, dks)));
	}

	/*
	 * ***************************************************************************************************
	 * FunctionKeyTableModel
	 * ***************************************************************************************************
	 */
	@SuppressWarnings("rawtypes")
	class FunctionKeyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 6237651344125420895L;

		private String[] colNames = new String[] { bundle.getString("FunctionColHeading"),
				bundle.getString("HotkeyColHeading") };

		private ArrayList<DataRow> data = new ArrayList<DataRow>();

		public FunctionKeyTableModel() {
		}

		public void clear() {
			data.clear();
			// clear fires an event, but addRow does not.
			super.fireTableDataChanged();
		}

		public void addRow(DataRow row) {
			data.add(row);
		}

		public DataRow getRow(int index) {
			return data.get(index);
		}

		@Override
		public Class getColumnClass(int col) {
			// Any other column index yields null.
			Class retVal = null;
			switch (col) {
			case COL_FUNCTION:
				retVal = String.class;
				break;
			case COL_KEY:
				retVal = KeyType.class;
				break;
			}
			return retVal;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the hotkey column can be edited, and only on rows built as editable.
			boolean retVal = false;
			switch (col) {
			case COL_FUNCTION:
				retVal = false;
				break;
			case COL_KEY:
				DataRow dr = data.get(row);
				retVal = dr.isEditable();
				break;
			default:
				retVal = false;
				break;
			}
			return retVal;
		}

		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}

		@Override
		public void setValueAt(Object obj, int row, int col) {
			switch (col) {
			case COL_KEY: {
				DataRow dr = data.get(row);
				KeyType key = dr.getKey();

				JasonsAmazingCellEditor cellEd = (JasonsAmazingCellEditor)table.getCellEditor();
				JWTKeystrokeEntryField field = (JWTKeystrokeEntryField)cellEd.getComponent();
				key.setKeyStroke(field.getKeyStroke());

				if (field.getKeyStroke() == null) {
					// A cleared key is written to the general settings at once as a VK_UNDEFINED
					// keystroke under the row's settings key; for tool rows that key is the tool
					// name.
					generalSettings.setHotkey(dr.getSettingsKey(), KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0));
				}

				// Emptying the field means the next edit starts blank until
				// getTableCellEditorComponent preloads it.
				field.setKeyStroke(null);
				break;
			}
			default:
				// AbstractTableModel's own setValueAt does nothing, so writes to other columns are
				// dropped.
				super.setValueAt(obj, row, col);
				break;
			}
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Object retVal = null;
			DataRow dRow = data.get(row);
			switch (col) {
			case COL_FUNCTION:
				retVal = dRow.getFunction();
				break;
			case COL_KEY:
				retVal = dRow.getKey();
				break;
			default:
				retVal = null;
				break;
			}
			return retVal;
		}

		public void sort() {
			Collections.sort(data, new Comparator<DataRow>() {
				@Override
				public int compare(DataRow o1, DataRow o2) {
					return o1.getFunction().compareTo(o2.getFunction());
				}
			});
		}
	}

	/*
	 * ***************************************************************************************************
	 * JasonsAmazingCellEditor
	 * ***************************************************************************************************
	 */
	class JasonsAmazingCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = -527135088100781308L;

		/**
		 * The text field passed in is the keystroke entry field; getComponent casts back to it.
		 */
		public JasonsAmazingCellEditor(JTextField tf) {
			super(tf);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int col) {
			if (value instanceof KeyType) {
				KeyType kt = (KeyType)value;
				JWTKeystrokeEntryField field = (JWTKeystrokeEntryField)getComponent();
				// Preloads the field with the cell's current keystroke, so an edit starts from the
				// existing hotkey.
				field.setKeyStroke(kt.getKeyStroke());
			}
			return getComponent();
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			// Only a double click starts editing; a single click, a key press or a null event all
			// return false.
			if (event instanceof MouseEvent) {
				MouseEvent me = (MouseEvent)event;
				if (me.getClickCount() == 2) {
					return true;
				}
			}
			return false;
		}
	}

	/*
	 * ***************************************************************************************************
	 * DataRow - one function and its hotkey, stored either as a general setting or as a trading tool shortcut
	 * ***************************************************************************************************
	 */
	public class DataRow {
		private String function;
		private String settingsKey;
		private KeyType key;
		/**
		 * Defaults to true; only the four-argument constructor can turn it off.
		 */
		private boolean editable = true;
		private TradingTool tool = null;

		public DataRow(String f, String sKey, KeyType k) {
			this(f, sKey, k, true);
		}

		public DataRow(String f, String sKey, KeyType k, boolean ed) {
			function = f;
			settingsKey = sKey;
			key = k;
			editable = ed;
		}

		public DataRow(TradingTool tool) {
			// Tool rows use the tool's toString as the title and its tool name as the settings
			// key, and take both the current and the default shortcut from the tool.
			this(tool.toString(), tool.getToolName(),
					new KeyType(tool.getShortcutKey(), tool.getDefaultShortcutKey()));
			this.tool = tool;
		}

		public String getFunction() {
			return function;
		}

		public String getSettingsKey() {
			return settingsKey;
		}

		public KeyType getKey() {
			return key;
		}

		public boolean isEditable() {
			return editable;
		}

		public void commit() {
			// A missing or cleared keystroke is stored as null
			KeyStroke ks = null;

			if (key.getKeyStroke() != null) {
				// A VK_UNDEFINED keystroke, as written for a cleared key, counts as cleared here
				// too.
				if (key.getKeyStroke().getKeyCode() != KeyEvent.VK_UNDEFINED) {
					ks = key.getKeyStroke();
				}
			}

			// Tool rows store the shortcut on the tool, the others in the general settings
			if (tool != null) {
				tool.setShortcutKey(ks);
			} else {
				generalSettings.setHotkey(settingsKey, ks);
			}

		}
	} // End of DataRow

	/*
	 * ***************************************************************************************************
	 * KeyType
	 * ***************************************************************************************************
	 */
	class KeyType {
		/**
		 * text caches the keystroke's display string, and toString returns it, which is what the
		 * table shows for this cell.
		 */
		private KeyStroke keyStroke = null;
		private KeyStroke defaultKeyStroke = null;
		private String text = "";

		public KeyType(KeyStroke ks, KeyStroke defaultKeyStroke) {
			setKeyStroke(ks);
			this.defaultKeyStroke = defaultKeyStroke;
		}

		public KeyStroke getKeyStroke() {
			return keyStroke;
		}

		/**
		 * Every change to the keystroke goes through here, including the constructor and
		 * resetToDefaults, so text never drifts from the keystroke.
		 */
		public void setKeyStroke(KeyStroke ks) {
			keyStroke = ks;
			setText(JWTKeystrokeEntryField.buildStringFromKeyStroke(keyStroke));
		}

		private void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return text;
		}

		public void resetToDefaults() {
			// The default may be null, in which case the row shows no hotkey.
			setKeyStroke(defaultKeyStroke);
		}
	}
}

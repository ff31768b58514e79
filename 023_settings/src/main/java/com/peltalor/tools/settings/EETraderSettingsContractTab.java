/*
 * Shows per-contract trading settings in a tree table whose visible columns depend on the settings
 * group chosen in a selector tree. The details panel builds every model column once, stores in
 * groupMap the tree column plus each group's columns under the group's name, then removes all
 * columns. Choosing a group, either through the selector tree or setSelection, re-adds that
 * group's columns and installs its helper panel, if it has one. Selecting a cell pushes the cell's
 * value into the helper, and the helper's "Value" property change writes edits back into the
 * model. commit and resetToDefaults first stop any open cell editor, then all three of commit,
 * abort and resetToDefaults pass to the settings model.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.generalgui.ui.comp.AccountCellEditor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.editing.IntegerSpinnerEditor;
import com.peltalor.generalgui.ui.rendering.ColorTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.treetable.JTreeTable;
import com.peltalor.swingext.treetable.TreeTableModel;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class EETraderSettingsContractTab extends SettingsScreen implements java.beans.PropertyChangeListener {


	/**
	 * Positions matter: entry i pairs with groupColumnSets[i], helpers[i] and helperLocation[i],
	 * and selector tree nodes are added in this order.
	 */
	final String[] GROUPNAMES = {
		bundle.getString("CS_PriceAlert"),
		bundle.getString("CS_OrderType"),
		bundle.getString("CS_PriceCheck"),
		bundle.getString("CS_TickSize"),
		bundle.getString("CS_LotsButtons"),
		bundle.getString("CS_Colors"),
		bundle.getString("CS_Commission"),
		bundle.getString("CS_DefaultQuantity"),
		bundle.getString("CS_Reflector"),
		bundle.getString("CS_Accounts"),
		bundle.getString("CS_FatFinger"),
		bundle.getString("CS_BroadcastMessage")
	};
	private static final java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");



	/**
	 * Declared after GROUPNAMES, so Java's field initialisation order fills that array before this
	 * panel's constructor reads it.
	 */
	EETraderContractDetailsPanel detailsPanel = new EETraderContractDetailsPanel();


	/** Creates a new instance of EETraderSettingsContractTab */
	EETraderSettingsContractTab() {

		super(new BorderLayout());
		add(detailsPanel, BorderLayout.CENTER);
		registerPanel(detailsPanel);

	}


	public void init() {
	}



	/** Shows the columns and helper panel of a settings group.

		@param which the group name, one of GROUPNAMES
		@param helperPanel the index of the group
	*/
	void setSelection(String which, int helperPanel) {

		// The index picks the helper and its location directly, so it must match the group's
		// position in GROUPNAMES; an unknown name leaves the columns unchanged but still installs
		// helpers[index].
		detailsPanel.setSelection(which, helperPanel);

	}

	/**
		Stops any account cell editing when the settings tree selection changes.
	*/
	public void propertyChange(java.beans.PropertyChangeEvent evt) {

		String propName = evt.getPropertyName();

		// The property name is matched without regard to case.
		if ("settingsTreeSelectionChanged".equalsIgnoreCase(propName)) {

			// The cast relies on the details panel constructor having installed an
			// AccountCellEditor as the TraderAccount default editor; stopping it stores any
			// half-typed account in the model before the page changes.
			com.peltalor.generalgui.ui.comp.AccountCellEditor acctCellEditor =
				(com.peltalor.generalgui.ui.comp.AccountCellEditor)detailsPanel.treeTable.getDefaultEditor(TraderAccount.class);
			acctCellEditor.stopCellEditing();

		}

	}



	/**
	 * Listens to three sources: table row and column selection, the installed helper's Value
	 * property, and the selector tree.
	 */
	class EETraderContractDetailsPanel extends SettingsPanel implements
		javax.swing.event.ListSelectionListener, java.beans.PropertyChangeListener, javax.swing.event.TreeSelectionListener {


		/**
		 * Indexed by group position; a null entry means the group has no helper, and installHelper
		 * then only removes the current one.
		 */
		private HelperPanel[] helpers = new HelperPanel[] {
			null,
			null,
			null,
			null,
			new LotsHelperPanel(),
			new ColorHelperPanel(),
			null,
			null,
			null,
			null,
			null,
			null,
			null
		};
		/**
		 * Used only together with a non-null helper at the same index; with a null helper the
		 * location is ignored.
		 */
		private final Object[] helperLocation = new Object[] {
			null,
			null,
			null,
			null,
			BorderLayout.EAST,
			BorderLayout.EAST,
			null,
			null,
			null,
			null,
			BorderLayout.EAST,
			null,
			null
		};


		/** Order is same as GROUPNAMES */
		private final int[][] groupColumnSets = {
			{1, 3, 2, 4, 5, 6},
			{7},
			{8},
			{9, 10},
			{11},
			{12, 13},
			{14},
			{15},
			{17, 18},
			{19},
			{20, 21, 22},
			{23}
		};

		/**
		 * Preferred widths per model column, counted in widths of the letter 'm' in the table
		 * font; for example, at 7 pixels per 'm', a value of 15 gives 105 pixels.
		 */
		private final int[] columnWidths = new int[] {
			0,	// don't adjust column[0]
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			8,
			10,
			10,
			10,
			15,
			15,
			15,
			8,
			8,
			8,
			8
		};

		/**
		 * Background given to active cell editors in the tree table.
		 */
		private final Color EDITOR_BACKGROUND = new Color(254, 252, 175);


		private EETraderContractSettingsModel model;
		/**
		 * Maps each group name to its TableColumn array, with the tree column always first.
		 */
		private final java.util.HashMap groupMap = new java.util.HashMap();
		private com.peltalor.swingext.treetable.JTreeTable treeTable;
		private javax.swing.JTree selectorTree;
		private javax.swing.JPanel centerPanel;
		/**
		 * Helper currently shown in centerPanel, or null when the selected group has none.
		 */
		private HelperPanel helperPanel;


		EETraderContractDetailsPanel() {

			super();

			setLayout(new BorderLayout());
			model = new EETraderContractSettingsModel();
			centerPanel = new javax.swing.JPanel(new BorderLayout());
			treeTable = new com.peltalor.swingext.treetable.JTreeTable(model) {

				// Keeps the tree column wide enough whenever the tree's size changes, for example
				// after nodes expand.
				protected void treeSizeChanged(Dimension d) {
					EETraderContractDetailsPanel.this.adjustTreeColumnWidth();
				}

				protected void paintComponent(Graphics g) {

					super.paintComponent(g);
					// Row height is reset after each paint to the default font's line height, so
					// rows follow font changes.
					setRowHeight(g.getFontMetrics(FontManager.getDefaultFont()).getHeight());

				}

			};

			TradableTreeModel tradableTreeModel = SessionContext.getSessionContext().getTradables();

			if (tradableTreeModel != null) {
				// Lets the table react when tradables are added; skipped if the session has no
				// tradable model yet.
				tradableTreeModel.addPropertyChangeListener("treeIntervalAdded", treeTable);
			}

			// Columns keep their preferred widths and the scroll pane scrolls sideways instead of
			// squeezing them.
			treeTable.setAutoResizeMode(JTreeTable.AUTO_RESIZE_OFF);
			treeTable.setEditorBackground(EDITOR_BACKGROUND);

			javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(treeTable);
			centerPanel.add(scrollPane, BorderLayout.CENTER);

			treeTable.addNotify();
			// Viewport and header take the table's background, so empty space below the rows and
			// beside the header matches the table.
			Color backColor = treeTable.getBackground();
			treeTable.getTableHeader().setOpaque(false);
			scrollPane.getViewport().setBackground(backColor);
			scrollPane.getColumnHeader().setBackground(backColor);

			treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// One cell at a time is selected; the helper panels act on that single cell.
			treeTable.setCellSelectionEnabled(true);
			treeTable.setDefaultRenderer(Price.class, PriceTableCellRenderer.getSingleLineInstance());
			treeTable.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
			// Integers are edited with a spinner ranging from 0 to Integer.MAX_VALUE in steps of
			// 1.
			treeTable.setDefaultEditor(Integer.class, new IntegerSpinnerEditor(0, Integer.MAX_VALUE, 1));
			treeTable.setDefaultEditor(Price.class, new PriceCellEditor());
			treeTable.setDefaultEditor(TraderAccount.class, new AccountCellEditor());

			// The tree column shows plain text, with no node icons and no selection highlight.
			DefaultTreeCellRenderer treeTableRenderer = new DefaultTreeCellRenderer();
			treeTableRenderer.setBorderSelectionColor(null);
			treeTableRenderer.setBackgroundSelectionColor(null);
			treeTableRenderer.setLeafIcon(null);
			treeTableRenderer.setClosedIcon(null);
			treeTableRenderer.setDisabledIcon(null);
			treeTableRenderer.setOpenIcon(null);

			treeTable.setTreeRenderer(treeTableRenderer);

			TableColumnModel columnModel = treeTable.getColumnModel();

			// Without this, a model structure change would rebuild every column and undo the
			// per-group column filtering.
			treeTable.setAutoCreateColumnsFromModel(false);

			// Renderers and editors are set on the TableColumn objects themselves, so they travel
			// with the column each time a group re-adds it; the indices are model indices, and
			// every column is present in model order at this point.
			columnModel.getColumn(11).setCellRenderer(new LotsButtonColumnRenderer());
			columnModel.getColumn(7).setCellEditor(new OrderTypeCellEditor());
			TickSizeCellEditor tickSizeEditor = new TickSizeCellEditor();
			columnModel.getColumn(9).setCellEditor(tickSizeEditor);

			// Unit for columnWidths.
			int charWidth = treeTable.getFontMetrics(treeTable.getFont()).charWidth('m');
			int[] columnWidths = this.columnWidths;
			int[][] groupColumnSets = this.groupColumnSets;
			String[] groupnames = GROUPNAMES;
			int reqWidth;

			// make the columns the right width
			for (int i = 0; i < columnWidths.length; i++) {

				reqWidth = columnWidths[i];

				// A width of 0 skips the column; column 0 is sized by adjustTreeColumnWidth
				// instead.
				if (reqWidth != 0) {
					columnModel.getColumn(i).setPreferredWidth(reqWidth * charWidth);
				}

			}

			TableColumn[] columns;
			int[] indices;

			// create the column groups
			for (int i = 0; i < groupnames.length; i++) {

				// All columns are still present in model order, so getColumn(k) is model column k;
				// for example, group 3 with {9, 10} becomes [tree, column 9, column 10].
				indices = groupColumnSets[i];
				columns = new TableColumn[indices.length + 1];
				columns[0] = columnModel.getColumn(0); // the JTreeTable

				for (int j = 1; j <= indices.length; j++) {
					columns[j] = columnModel.getColumn(indices[j - 1]);
				}

				groupMap.put(groupnames[i], columns);

			}

			// No group columns show until a group is selected; the TableColumn objects live on in
			// groupMap.
			clearTableColumns();
			// Fixed order keeps each group's columns in the order given by groupColumnSets.
			treeTable.getTableHeader().setReorderingAllowed(false);

			javax.swing.JPanel selectorPanel = new javax.swing.JPanel();

			selectorPanel.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3),
				BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				bundle.getString("CS_SettingsBorderTitle"))));

			// The root is hidden and holds one child per group in GROUPNAMES order, so a child's
			// index under the root is its group index.
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			DefaultMutableTreeNode node;

			for (int i = 0; i < groupnames.length; i++) {

				node = new DefaultMutableTreeNode(groupnames[i]);
				rootNode.add(node);

			}

			// Whatever UI the look and feel asks for, this tree installs a Metal tree UI whose
			// connecting lines are always drawn yellow.
			selectorTree = new javax.swing.JTree(rootNode) {
				public void setUI(javax.swing.plaf.TreeUI ui) {

					super.setUI(new javax.swing.plaf.metal.MetalTreeUI() {
						protected void setHashColor(Color color) {
							super.setHashColor(Color.yellow);
						}
					});

				}
			};


			Color bgColor = selectorPanel.getBackground();
			selectorTree.setBackground(bgColor);

			// Bold is used only when the utility setting allows bold fonts.
			if (com.peltalor.util.Utils.getAllowsBoldFonts()) {
				selectorTree.setFont(selectorTree.getFont().deriveFont(Font.BOLD));
			}

			selectorTree.setRootVisible(false);
			selectorTree.setShowsRootHandles(true);
			selectorTree.putClientProperty("JTree.lineStyle", "Angled");

			// Selected and unselected rows share the panel background; selection shows only as
			// white text.
			DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
			treeRenderer.setBackgroundNonSelectionColor(bgColor);
			treeRenderer.setBackgroundSelectionColor(bgColor);
			treeRenderer.setTextSelectionColor(Color.white);
			treeRenderer.setBorderSelectionColor(null);
			treeRenderer.setLeafIcon(null);
			treeRenderer.setClosedIcon(null);
			treeRenderer.setDisabledIcon(null);
			treeRenderer.setOpenIcon(null);

			selectorTree.setCellRenderer(treeRenderer);

			java.awt.Font font = selectorTree.getFont();
			// Rows are 1.5 times the font height, cut to an int; for example, a 15-pixel font
			// gives 22-pixel rows.
			selectorTree.setRowHeight((int)(1.5 * selectorTree.getFontMetrics(font).getHeight()));
			selectorTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// Only the center panel is added to this panel.
			add(centerPanel, BorderLayout.CENTER);

			selectorTree.addTreeSelectionListener(this);

			treeTable.getSelectionModel().addListSelectionListener(this);
			// Both selection models are watched because, with cell selection, moving along a row
			// changes only the column selection.
			treeTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
			// The listeners are registered first, so this selection runs valueChanged, which shows
			// the first group's columns and installs its helper.
			selectorTree.setSelectionRow(0);

			// Must run after the group selection above, because it reads column 0, which
			// clearTableColumns had removed.
			adjustTreeColumnWidth();

		}

		/**
		 * Nothing to load here; values are read from the model as cells render.
		 */
		public void load() {  }


		public void commit() {

			// Stopping the open editor first pushes its pending value into the model so that
			// commit includes it.
			if (treeTable.getCellEditor() != null) {
				treeTable.getCellEditor().stopCellEditing();
			}

			model.commit();

		}

		public void abort() {
			model.abort();
		}


		public void resetToDefaults(boolean globalReset) {

			if (treeTable.getCellEditor() != null) {
				treeTable.getCellEditor().stopCellEditing();
			}

			// A global reset resets the whole model; otherwise only the columns now on screen,
			// which are those of the selected group, are reset.
			if (globalReset) {
				model.resetToDefaults();
			} else {

				TableColumnModel columnModel = treeTable.getColumnModel();

				if (columnModel.getColumnCount() > 1) {

					// The tree column is always present, so there is one fewer slot than visible
					// columns; for example, with the tick size group showing, the array becomes
					// {9, 10}.
					int[] columns = new int[columnModel.getColumnCount() - 1];
					int index = 0;// don't reset TREE column (0)

					for (Enumeration enumeration = columnModel.getColumns();
					enumeration.hasMoreElements();) {

						TableColumn tableColumn = (TableColumn)enumeration.nextElement();

						// don't reset TREE column (0)
						if (tableColumn.getModelIndex() != 0) {
							columns[index++] = tableColumn.getModelIndex();
						}
					}

					model.resetToDefaults(columns);
				}

			}


		}


		private String getDefaultLotsButtons() {
			// The root row's lots column holds the default lots string that the helper and
			// renderer compare against.
			return (String)model.getValueAt(model.getRoot(), 11);
		}


		private void installHelper(HelperPanel comp, Object location) {

			// Reinstalling the same helper does nothing, so its state and listener are not
			// touched.
			if (comp != helperPanel) {

				if (helperPanel != null) {
					centerPanel.remove(helperPanel);
					// Only the visible helper stays subscribed, so a removed helper cannot write
					// to the model.
					helperPanel.removePropertyChangeListener(this);
				}

				helperPanel = comp;

				if (comp != null) {

					centerPanel.add(helperPanel, location);
					helperPanel.addPropertyChangeListener(this);
					// A new helper starts enabled only if a non-tree cell is already selected.
					setHelperEnabledState();

				}

				revalidate();
				repaint();

			}

		}


		private void clearTableColumns() {

			TableColumnModel columnModel = treeTable.getColumnModel();
			// The count is read once because it shrinks as columns are removed; the first column
			// is removed each time.
			int columnCount = columnModel.getColumnCount();

			for (int i = 0; i < columnCount; i++) {
				columnModel.removeColumn(columnModel.getColumn(0));
			}

		}



		// sizes the tree column to the tree's preferred width
		protected void adjustTreeColumnWidth() {

			// Adds 20 pixels of margin to the tree's preferred width; column 0 must be in the
			// column model when this is called.
			int width = treeTable.getTreePreferredSize().width + 20;
			TableColumn column = treeTable.getColumnModel().getColumn(0);

			column.setPreferredWidth(width);
			column.setWidth(width);
			treeTable.invalidate();
			treeTable.validate();

		}


		public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {

			// A null path, when the selection is cleared, leaves columns and helper unchanged.
			TreePath path = selectorTree.getSelectionPath();

			if (path != null) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				Object userObject = node.getUserObject();
				TableColumn[] columns = (TableColumn[])groupMap.get(userObject);

				if (columns != null) {

					clearTableColumns();

					TableColumnModel columnModel = treeTable.getColumnModel();

					for (int i = 0; i < columns.length; i++) {
						columnModel.addColumn(columns[i]);
					}

				}

				TreeNode parentNode = node.getParent();
				// The child's position under the root is the group index, since nodes were added
				// in GROUPNAMES order.
				int index = parentNode.getIndex(node);
				installHelper(helpers[index], helperLocation[index]);
				// Clearing the table selection means no cell is targeted, so the installed helper
				// ends up disabled until the user picks a cell.
				treeTable.getSelectionModel().clearSelection();
				treeTable.getColumnModel().getSelectionModel().clearSelection();

			}

		}


		/** Shows the columns and helper panel of a settings group.

			@param userObject the group name, one of GROUPNAMES
			@param index the index of the group
		*/
		public void setSelection(String userObject, int index) {

			// The same steps as the tree selection listener, but the group index comes from the
			// caller.
			TableColumn[] columns = (TableColumn[])groupMap.get(userObject);

			if (columns != null) {

				clearTableColumns();

				TableColumnModel columnModel = treeTable.getColumnModel();

				for (int i = 0; i < columns.length; i++) {
					columnModel.addColumn(columns[i]);
				}

			}

			HelperPanel[] helpers = this.helpers;
			Object[] helperLocation = this.helperLocation;

			installHelper(helpers[index], helperLocation[index]);
			treeTable.getSelectionModel().clearSelection();
			treeTable.getColumnModel().getSelectionModel().clearSelection();

		}


		public void propertyChange(java.beans.PropertyChangeEvent evt) {

			// Fired by the helper whenever its value is set, either by the user or by this panel
			// copying a cell value into it.
			if (evt.getPropertyName().equals(HelperPanel.VALUE_PROPERTY) && (helperPanel != null)) {

				int selectedRow = treeTable.getSelectedRow();
				int selectedColumn = treeTable.getSelectedColumn();

				if ((selectedRow != -1) && (selectedColumn != -1)) {

					Object node = treeTable.getNodeForRow(selectedRow);
					int modelColumn = treeTable.convertColumnIndexToModel(selectedColumn);

					if ((node != null) && (modelColumn != -1)) {

						Object oldValue = model.getValueAt(node, modelColumn);
						Object value = evt.getNewValue();

						// An equal value means the event came from the helper being loaded with
						// the cell's own value, so nothing is written back.
						if ((value == oldValue) || ((value != null) && value.equals(oldValue)))
							return;

						model.setValueAt(evt.getNewValue(), node, modelColumn);

						// The value is read again because the model may store something other than
						// what it was given; if so, the helper is updated to show what was
						// actually stored.
						Object newValue = model.getValueAt(node, modelColumn);

						if ((value != newValue) && ((value == null) || !value.equals(newValue))) {
							helperPanel.setValue(newValue);
						}

						// Selects the same cell again after the model update.
						treeTable.changeSelection(selectedRow, selectedColumn, false, false);

					}

				}

			}

		}


		public void valueChanged(javax.swing.event.ListSelectionEvent evt) {

			if (helperPanel != null) {

				int selectedRow = treeTable.getSelectedRow();
				int selectedColumn = treeTable.getSelectedColumn();

				if ((selectedRow != -1) && (selectedColumn != -1)) {

					Object node = treeTable.getNodeForRow(selectedRow);
					int modelColumn = treeTable.convertColumnIndexToModel(selectedColumn);

					// Column 0 is the tree itself and has no value for a helper.
					if ((node != null) && (modelColumn > 0)) {

						Object value = model.getValueAt(node, modelColumn);
						// The helper fires a Value event, which propertyChange drops because the
						// value already equals the model's.
						helperPanel.setValue(value);

					}

				}

				setHelperEnabledState();

			}

		}


		public void setHelperEnabledState() {

			if (helperPanel != null) {

				int selectedRow = treeTable.getSelectedRow();
				int selectedColumn = treeTable.getSelectedColumn();
				boolean isEnabled = false;

				if ((selectedRow != -1) && (selectedColumn != -1)) {

					Object node = treeTable.getNodeForRow(selectedRow);
					int modelColumn = treeTable.convertColumnIndexToModel(selectedColumn);
					// The helper is enabled only while a non-tree cell is selected.
					isEnabled = (node != null) && (modelColumn > 0);

				}

				helperPanel.setEnabled(isEnabled);

			}

		}



		abstract class HelperPanel extends javax.swing.JPanel {


			/**
			 * Name of the property that the details panel listens to for value edits.
			 */
			public static final String VALUE_PROPERTY = "Value";

			protected Object value;

			void setValue(Object value) {
				this.value = value;
				// The old value passed is always null, so an event fires on every call, even when
				// the same value is set again.
				firePropertyChange(VALUE_PROPERTY, null, value);
			}

			Object getValue() {
				return value;
			}


		}


		private class ColorHelperPanel extends HelperPanel implements ActionListener, java.beans.PropertyChangeListener {


			private com.peltalor.swingext.ColorPanel colorPanel;
			private javax.swing.JButton defaultButton;
			private javax.swing.JButton installButton;


			ColorHelperPanel() {

				super();

				// The reset and apply buttons are attached to the colour panel as its accessory.
				colorPanel = new com.peltalor.swingext.ColorPanel(1);

				javax.swing.JPanel buttons = new javax.swing.JPanel();

				defaultButton = new javax.swing.JButton();
				defaultButton.setToolTipText(bundle.getString("ResetColorText"));
				javax.swing.Icon icon = com.peltalor.swingext.ImageManager.getLocalizedImageIcon(bundle, "ResetColor_image");
				defaultButton.setIcon(icon);
				defaultButton.setDisabledIcon(com.peltalor.swingext.ImageManager.createDisabledIcon(icon));
				installButton = new javax.swing.JButton();
				installButton.setToolTipText(bundle.getString("ModifyColorText"));
				icon = com.peltalor.swingext.ImageManager.getLocalizedImageIcon(bundle, "InstallColor_image");
				installButton.setIcon(icon);
				installButton.setDisabledIcon(com.peltalor.swingext.ImageManager.createDisabledIcon(icon));

				Insets margin = new Insets(0, 0, 0, 0);

				installButton.setMargin(margin);
				defaultButton.setMargin(margin);

				// Both buttons get the same size.
				installButton.setPreferredSize(defaultButton.getPreferredSize());

				buttons.add(installButton);
				buttons.add(defaultButton);

				colorPanel.setAccessory(buttons);
				add(colorPanel);

				colorPanel.addPropertyChangeListener(this);
				defaultButton.addActionListener(this);
				installButton.addActionListener(this);

				setButtonStates();

			}


			public void setEnabled(boolean cond) {

				super.setEnabled(cond);
				colorPanel.setEnabled(cond);
				setButtonStates();

			}


			void setValue(Object value) {

				// A null value clears the helper; a non-null value that is not a Color leaves the
				// value as it was, and only the button states are refreshed.
				if (value == null) {
					super.setValue(value);
				} else if (value instanceof Color) {

					colorPanel.setSelectedColor((Color)value);
					super.setValue(value);

				}

				setButtonStates();

			}


			public void propertyChange(java.beans.PropertyChangeEvent evt) {

				if (evt.getPropertyName().equals("selectedColor")) {
					setButtonStates();
				}

			}


			public void actionPerformed(ActionEvent evt) {
				// Reset sends null and apply sends the colour picked; either way setValue fires
				// Value and the details panel writes it to the selected cell.
				setValue( (evt.getSource() == defaultButton) ? null : colorPanel.getSelectedColor() );
			}


			private void setButtonStates() {

				boolean isEnabled = isEnabled();
				// Reset is enabled only when the cell holds a colour; apply is enabled only when a
				// colour is picked in the panel.
				defaultButton.setEnabled(isEnabled && (value != null));
				installButton.setEnabled(isEnabled && (colorPanel.getSelectedColor() != null));

			}


		}




		private class LotsHelperPanel extends HelperPanel implements
			ActionListener, DocumentListener, ItemListener {


			/**
			 * Never read in this class.
			 */
			private static final String BUTTON_INDEX = "ButtonIndex";


			private com.peltalor.generalgui.ui.comp.LotsPanel lotsPanel;
			private javax.swing.JButton fromParent;
			private javax.swing.JButton useDefault;
			private NumberField numberField;
			private javax.swing.AbstractButton lotsButtons[];
			private javax.swing.AbstractButton selectedButton;
			/**
			 * Blocks re-entry: loading the buttons and setting the field text fire document
			 * events, and setting the value reaches the model, which can call setValue again.
			 */
			private boolean inSetValue;


			LotsHelperPanel() {

				super();
				setLayout(new GridBagLayout());

				// The instance initialiser runs after the LotsPanel constructor, so getButtons
				// returns the finished buttons; the group makes them mutually exclusive and each
				// reports to this panel.
				lotsPanel = new com.peltalor.generalgui.ui.comp.LotsPanel(true) {
					{
						javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
						lotsButtons = getButtons();
						for (int i = 0; i < lotsButtons.length; i++) {
							group.add(lotsButtons[i]);
							lotsButtons[i].addItemListener(LotsHelperPanel.this);
						}
					}
				};

				GridBagConstraints c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.weightx = 0d;
				c.weighty = 0d;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.anchor = GridBagConstraints.NORTH;
				c.insets = new java.awt.Insets(3, 3, 3, 3);
				add(lotsPanel, c);

				fromParent = new javax.swing.JButton(bundle.getString("FromParent"));
				useDefault = new javax.swing.JButton(bundle.getString("UseDefault"));
				c.gridy++;
				add(fromParent, c);
				c.gridy++;
				add(useDefault, c);

				numberField = new NumberField(8);
				c.gridy++;
				// Only the last row takes extra height, so with NORTH anchoring the controls stay
				// at the top.
				c.weighty = 1d;
				add(numberField, c);

				fromParent.addActionListener(this);
				useDefault.addActionListener(this);
				numberField.getDocument().addDocumentListener(this);
				numberField.addActionListener(this);

			}


			public void setEnabled(boolean cond) {

				super.setEnabled(cond);
				lotsPanel.setEnabled(cond);
				fromParent.setEnabled(cond);
				useDefault.setEnabled(cond);
				// The number field is editable only after a lots button has been chosen.
				numberField.setEditable(cond && (selectedButton != null));

			}


			void setValue(Object value) {

				if (inSetValue)
					return;

				inSetValue = true;

				// Only null or String values are handled; other values are ignored.
				if ((value == null) || (value instanceof String)) {

					getDefaultLotsButtons();

					// A value equal to the root's default string is stored as the "DEFAULT_LOTS"
					// marker; for example, if the root holds "1:5:10" and so does this value, the
					// marker is stored.
					if ((value != null) && value.equals(getDefaultLotsButtons())) {
						value = "DEFAULT_LOTS";
					}

					super.setValue(value);

					if (value instanceof String) {
						if (value.equals("DEFAULT_LOTS")) {
							// The marker is turned back into the root's string before being passed
							// to the lots panel.
							value = getDefaultLotsButtons();
						}

						lotsPanel.setButtons((String)value);
					}

					String text = lotsPanel.getSelectedText();

					// The field is rewritten only when its text differs, which avoids needless
					// document events.
					if ((text == null) || !(text.equals(numberField.getText()))) {
						numberField.setText(text);
					}

				}

				inSetValue = false;

			}


			public void actionPerformed(ActionEvent evt) {

				Component comp = (Component)evt.getSource();

				// From-parent sends null and use-default sends the marker; Enter in the number
				// field also arrives here but matches neither button, so it does nothing.
				if (comp == fromParent) {
					setValue(null);
				} else if (comp == useDefault) {
					setValue("DEFAULT_LOTS");
				}

			}


			public void itemStateChanged(ItemEvent evt) {

				JToggleButton button = (JToggleButton)evt.getSource();

				if (evt.getStateChange() == ItemEvent.SELECTED) {

					selectedButton = button;
					// Setting the field text fires document events, which rebuild the lots string
					// through updateSelectedButton.
					numberField.setText(button.getText());
					numberField.setEditable(true);
					numberField.requestFocus();

				}

			}


			public void insertUpdate(DocumentEvent evt) {
				updateSelectedButton();
			}


			public void removeUpdate(DocumentEvent evt) {
				updateSelectedButton();
			}


			/**
			 * Attribute-only changes do not alter the text, so they are ignored.
			 */
			public void changedUpdate(DocumentEvent evt) {;}


			private void updateSelectedButton() {

				if (!inSetValue && (selectedButton != null)) {

					String text = numberField.getText();

					// An empty field is ignored, so clearing it never blanks a button's label.
					if (text.length() > 0) {

						selectedButton.setText(text);
						StringBuffer sb = new StringBuffer();

						// All button labels are joined with colons in button order; for example,
						// labels 1, 5 and 10 with the middle one changed to 7 give "1:7:10".
						for (int i = 0; i < lotsButtons.length - 1; i++) {
							sb.append(lotsButtons[i].getText()).append(":");
						}

						sb.append(lotsButtons[lotsButtons.length - 1].getText());
						setValue(sb.toString());

					}

				}

			}



		}



		/**
		 * Shows a label in place of the raw lots string: one for the default, one when the value
		 * matches the parent row's value, and one for a value set on the row itself.
		 */
		private class LotsButtonColumnRenderer extends DefaultTableCellRenderer {


			private final String DEFAULT_STRING = bundle.getString("DefaultLots");
			private final String PARENT_STRING = bundle.getString("ParentLots");
			private final String SET_STRING = bundle.getString("SetLots");


			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

				Component comp = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

				if (value != null) {

					DefaultMutableTreeNode node = (DefaultMutableTreeNode)((JTreeTable)table).getNodeForRow(row);
					String defaultLots = getDefaultLotsButtons();

					// The root row always matches its own value, so it shows the default label.
					if (value.equals(defaultLots) || value.equals("DEFAULT_LOTS")) {
						setValue(DEFAULT_STRING);
					} else {

						DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

						if (parent != null) {

							TreeTableModel model = ((JTreeTable)table).getTreeTableModel();
							// Model column 11 holds the lots string.
							Object parentValue = model.getValueAt(parent, 11);

							if (value.equals(parentValue)) {
								setValue(PARENT_STRING);
								return comp;
							}

						}

						setValue(SET_STRING);

					}

					((JLabel)comp).setHorizontalAlignment(JLabel.CENTER);

				}

				return comp;

			}


		}



		/** Edits the default order type of a contract node with an order type combo box. */
		private class OrderTypeCellEditor extends DefaultCellEditor {


			/**
			 * Order type choice offered for the row's contract.
			 */
			private com.peltalor.generalgui.ui.comp.OrderTypeComboBox comboBox;


			public OrderTypeCellEditor() {

				super(new com.peltalor.generalgui.ui.comp.OrderTypeComboBox(2));
				comboBox = (com.peltalor.generalgui.ui.comp.OrderTypeComboBox)editorComponent;

				delegate = new EditorDelegate() {

					public void setValue(Object value) {
						comboBox.setSelectedItem(value);
					}

					public Object getCellEditorValue() {

						OrderType type = (OrderType)comboBox.getSelectedItem();
						// The editor returns what getOrderType() gives for the chosen item, not
						// the OrderType object, and null when nothing is chosen.
						return (type == null) ? null : type.getOrderType();

					}

				};

			}


			public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)((JTreeTable)table).getNodeForRow(row);
				// The row's node object is passed to the combo box before the standard editor
				// setup runs.
				comboBox.setObject(node.getUserObject());

				return super.getTableCellEditorComponent(table, value, isSelected, row, column);

			}


		}



		private class TickSizeCellEditor extends DefaultCellEditor {


			private com.peltalor.swingext.FormComboBox comboBox;
			private final String DEFAULT_TEXT = bundle.getString("DefaultTicks");
			private DefaultComboBoxModel tickList;
			private double lastTickSize;
			private int lastTPP;
			/**
			 * The list holds the default entry plus prices 1 to 999 ticks above zero.
			 */
			private final int MINIMUM_LIST_SIZE = 1000;


			public TickSizeCellEditor() {

				super(new com.peltalor.swingext.FormComboBox());
				comboBox = (com.peltalor.swingext.FormComboBox)editorComponent;
				comboBox.setAllowsVariablePopupWidth(true);
				comboBox.setPopupRenderer(comboBox.getRenderer());

				delegate = new EditorDelegate() {

					public void setValue(Object value) {
						comboBox.setSelectedItem(value);
					}

					public Object getCellEditorValue() {

						String value = (String)comboBox.getSelectedItem();
						// Compares by reference: the placeholder is the same String object added
						// first to the list, so choosing it yields null.
						return (value == DEFAULT_TEXT) ? null : value;

					}

				};

			}


			public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)((JTreeTable)table).getNodeForRow(row);
				Object obj = node.getUserObject();

				com.peltalor.api.RefDataManager mgr =
					SessionContext.getSessionContext().getSession().getRefDataManager();
				com.peltalor.api.PriceFormat pf = null;
				double tickSize;
				int ticksPerPoint;

				// Commodities use their futures tick size; any other node object must be a
				// Tradable, or the cast fails.
				if (obj instanceof TradableType) {

					tickSize = ((TradableType)obj).getTickSize();
					ticksPerPoint = ((TradableType)obj).getTicksPerPoint();

				} else if (obj instanceof com.peltalor.api.Commodity) {

					tickSize = ((com.peltalor.api.Commodity)obj).getTickSizeFutures();
					ticksPerPoint = ((com.peltalor.api.Commodity)obj).getTicksPerPointFutures();

				} else {

					tickSize = ((Tradable)obj).getTickSize();
					ticksPerPoint = ((Tradable)obj).getTicksPerPoint();

				}

				pf = mgr.getPriceFormat(ticksPerPoint, tickSize);

				Price zeroPrice = pf.getPriceFor(0d);

				// The list is built on first use, and rebuilt whenever ticksPerPoint differs from
				// lastTPP or tickSize differs from lastTickSize by more than 1e-6.
				if ((tickList == null) || (ticksPerPoint != lastTPP) ||
					(Math.abs(tickSize - lastTickSize) > (1.0E-06))) {

					if (tickList == null) {
						tickList = new javax.swing.DefaultComboBoxModel();
					} else {
						tickList.removeAllElements();
					}

					tickList.addElement(DEFAULT_TEXT);
					// Prices are formatted with the current fractional and LCD display settings.
					boolean fractional = GUISettings.getDisplaySettings().getFractionalPricesRequired();
					boolean lcd = GUISettings.getDisplaySettings().getLCDFractionalPricesRequired();

					for (int i = 1; i < MINIMUM_LIST_SIZE; i++) {
						Price price = zeroPrice.addTicks(i);
						tickList.addElement(price.getStringValue(fractional, lcd));
					}

				}

				comboBox.setModel(tickList);
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);

			}


		}



		private class PriceCellEditor extends DefaultCellEditor {


			private com.peltalor.generalgui.ui.comp.PriceField priceField;
			/**
			 * Value at the start of the edit, kept so that unparseable text leaves the cell
			 * unchanged.
			 */
			private Object oldValue;


			public PriceCellEditor() {

				super(new com.peltalor.generalgui.ui.comp.PriceField());
				priceField = (com.peltalor.generalgui.ui.comp.PriceField)editorComponent;
				// An empty field is allowed while editing.
				priceField.setAllowsEmptyField(true);

				delegate = new EditorDelegate() {

					public void setValue(Object value) {

						oldValue = value;
						priceField.setValue(value);
						priceField.selectAll();

					}

					public Object getCellEditorValue() {

						try {
							return priceField.getValue();
						} catch (ParseException ex) {
							// Text that does not parse gives back the value from the start of the
							// edit.
							return oldValue;
						}

					}

				};

			}


			public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)((JTreeTable)table).getNodeForRow(row);

				// The row's node object must be a Tradable; it sets the price format used by the
				// field.
				priceField.setTradable((Tradable)node.getUserObject());
				priceField.setValue(value);

				return super.getTableCellEditorComponent(table, value, isSelected, row, column);

			}


		}




	}




}

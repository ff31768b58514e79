/*
 * Provides a window for editing prism templates, with a strategy table listing every template
 * above a leg table showing the legs of the selected one. Selecting a row in the strategy table
 * sets currentTemplate, which is shared state: the leg table, the copy, delete and leg-delete
 * actions, drop checks and addTradable all read it. Tradables dropped on the leg area become legs
 * of that template, and edits gather in the strategy model's modified-items list. The Save, Cancel
 * and window-close paths work through that list. Fonts, column order and column widths are kept in
 * a Preferences node.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.ToolTippedHeaderGenerator;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.tools.prism.templatemanager.models.StrategyTableModel;
import com.peltalor.util.Message;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * A GUI for viewing and editing prism templates. The GUI is a split pane: one
 * side shows all templates; the other shows the selected template's legs. Legs
 * are added by a DnD operation on the leg table.
 */
public class TemplateManagerWindow extends JWTWindowPane implements DropTargetListener,
		PropertyChangeListener, ComponentWhichCanHaveItsTradablesUpdated {

	private static final long serialVersionUID = -1;

	/**
	 * Preference keys for the table font, written by saveContent and read back by loadContent.
	 */
	private static final String KEY_FONT_NAME = "fontName";
	private static final String KEY_FONT_SIZE = "fontSize";
	private static final String KEY_FONT_STYLE = "fontStyle";

	/**
	 * Preference keys for the space-separated column index and width lists of each table.
	 */
	private static final String KEY_STRATEGY_TABLE_COLS = "STRATEGY_TABLE_COLUMNS";
	private static final String KEY_STRATEGY_TABLE_WIDTHS = "STRATEGY_TABLE_WIDTHS";
	private static final String KEY_LEG_TABLE_COLS = "LEG_TABLE_COLUMNS";
	private static final String KEY_LEG_TABLE_WIDTHS = "LEG_TABLE_WIDTHS";

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(TemplateManagerWindow.class);
	/**
	 * Vertical split pane holding the strategy panel on top and the leg panel below.
	 */
	private JSplitPane splitPane;

	private JPanel strategyPanel;
	private JComponent strategyToolbar;
	private JScrollPane strategyScrollPane;
	private StrategyTable strategyTable;

	private JPanel legPanel;
	private JScrollPane legScrollPane;
	private LegTable legTable;
	private JComponent legToolbar;

	private JComponent lowerMainToolbar;

	/**
	 * Maps action keys to actions. It must be filled before buildGUI, because createToolbar and
	 * the selection listeners look actions up here.
	 */
	private Map<String, BasicAction> guiControlActionMap;
	/**
	 * The template selected in the strategy table, or null when no row is selected. Only the
	 * strategy selection listener assigns it.
	 */
	private PrismTemplate currentTemplate;

	/**
	 * A name is valid only if it is non-empty and contains no lowercase ASCII letter, since
	 * Pattern.matches must cover the whole name. For example "ABC1" passes and "Abc" fails.
	 */
	public static final String PRISM_NAME_EXPRESSION = "[^a-z]+";

	/**
	 * Refuses to open when the PrismTemplateManager tool is disabled, then builds the actions, the
	 * GUI and the drop targets in that order, and finally registers this window as the tool's
	 * single instance.
	 */
	public TemplateManagerWindow() throws ManagedWindowException {
		Tool tool = ToolBarModel.getInstance().getTool("PrismTemplateManager");
		if (!tool.isEnabled())
			throw new ManagedWindowException("Prism tool is disabled.");

		String imagePath = bundle.getString("PrismTemplateManager_image");
		Icon ic = ImageManager.getImageIcon(TemplateManagerWindow.class, imagePath);
		setWindowIcon(ic);

		setWindowName(bundle.getString("PrismTemplateManagerTitle"));
		createGuiControlActions();
		buildGUI();
		// Both the scroll pane and the table accept drops, so a drop on the empty area below the
		// last leg row also reaches drop().
		new DropTarget(legScrollPane, DnDConstants.ACTION_MOVE, this);
		new DropTarget(legTable, DnDConstants.ACTION_MOVE, this);

		// Strategy selection drives currentTemplate and the leg table contents. The property
		// listener keeps Save and Cancel enabled only while modified items exist.
		strategyTable.getSelectionModel().addListSelectionListener(
				getStrategyTableSelectionListener());
		strategyTable.addPropertyChangeListener(this);
		// Commits or ends an in-progress cell edit when focus leaves the table, so edits are not
		// left hanging when the user clicks elsewhere.
		strategyTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		ColorfulTableHeaderGenerator.decorate(strategyTable.getTableHeader());

		legTable.getSelectionModel().addListSelectionListener(getLegTableSelectionListener());
		// Leg table property changes, such as the end of a cell edit, mark the selected template
		// as modified in propertyChange.
		legTable.addPropertyChangeListener(this);
		legTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		ColorfulTableHeaderGenerator.decorate(legTable.getTableHeader());

		setSingleton(true);
		TemplateManagerTool.setTemplateManagerWindowInstance(this);
	}

	/**
	 * Creates both tables and their models, links the models, adds header sorting and tooltips,
	 * and lays out the toolbars and panels. It expects guiControlActionMap to be filled already.
	 */
	private void buildGUI() {
		StrategyTableModel stategyTableModel = new StrategyTableModel();
		strategyTable = new StrategyTable(stategyTableModel);
		removeGroupColumn(stategyTableModel);
		legTable = new LegTable(new LegTableModel());

		wiringTableModels(strategyTable, legTable);

		// A double-click on a header sorts by that column. A second double-click on the same
		// column reverses the direction, while switching to another column keeps the current
		// direction.
		strategyTable.getTableHeader().addMouseListener(new MouseAdapter() {
			private int lastColumn = -1;
			private boolean isAscending = false;

			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() != 2)
					return;
				// Converts the view column to the model index, so sorting stays correct after the
				// user reorders columns.
				int col = strategyTable.convertColumnIndexToModel(strategyTable.columnAtPoint(e.getPoint()));
				// Example: the first double-click on column 2 sorts with isAscending false, since
				// lastColumn starts at -1. Another double-click on column 2 flips it to true.
				if (col == lastColumn)
					isAscending = !isAscending;
				((StrategyTableModel) strategyTable.getModel()).sortColumn(col, isAscending);
				lastColumn = col;
			}
		});

		ToolTippedHeaderGenerator.execute(strategyTable);
		ToolTippedHeaderGenerator.execute(legTable);

		// Both scroll bars appear only when needed.
		strategyScrollPane = new JScrollPane(strategyTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		legScrollPane = new JScrollPane(legTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// The strategy toolbar has add, copy and delete on the left and the font button on the
		// right. The leg and lower toolbars have left-hand buttons only.
		strategyToolbar = createToolbar(new String[] { "StrategyControlAdd", "StrategyControlCopy",
				"StrategyControlDelete" }, new String[] { "StrategyControlFont" });
		legToolbar = createToolbar(new String[] { "LegControlDelete" }, null);
		lowerMainToolbar = createToolbar(new String[] { "PrismTemplateManagerControlSave",
				"PrismTemplateManagerControlCancel", }, null);

		strategyPanel = new JPanel(new BorderLayout());
		strategyPanel
				.setBorder(BorderFactory.createTitledBorder(bundle.getString("StrategyBorderTitle")));
		strategyPanel.add(strategyScrollPane, BorderLayout.CENTER);
		strategyPanel.add(strategyToolbar, BorderLayout.NORTH);
		legPanel = new JPanel(new BorderLayout());

		legPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("LegBorderTitle")));
		legPanel.add(legScrollPane, BorderLayout.CENTER);
		legPanel.add(legToolbar, BorderLayout.SOUTH);

		// Equal resize weight shares extra height evenly between the template list and the leg
		// list.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, strategyPanel, legPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(0.5);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(lowerMainToolbar, BorderLayout.SOUTH);
	}

	/**
	 * Hides the view column for model column 0 when the session's prism server is disabled.
	 */
	private void removeGroupColumn(StrategyTableModel stategyTableModel) {
		// the group column is only shown when the prism server is enabled
		if (!SessionContext.getSessionContext().getSession().isPrismServerEnabled()) {
			// Only the column model loses the column; the table model keeps it, so the model
			// indices used elsewhere in this class still apply.
			TableColumnModel tm = strategyTable.getColumnModel();
			tm.removeColumn(tm.getColumn(strategyTable.convertColumnIndexToView(0)));
		}
	}

	/**
	 * Reports every tradable as not shown in this window.
	 */
	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return false;
	}

	/**
	 * Builds a row of buttons from action keys, left-hand ones in the WEST slot and right-hand
	 * ones in the EAST slot. A null array or a null entry is skipped.
	 */
	private JComponent createToolbar(String[] leftActionStrings, String[] rightActionStrings) {
		JPanel toolbar = new JPanel(new BorderLayout());
		JPanel leftToolbarGrid = new JPanel(new GridLayout(1, 0));

		for (int i = 0; leftActionStrings != null && i < leftActionStrings.length; i++) {
			if (leftActionStrings[i] == null)
				continue;
			JButton tmpButton = new JButton(getGuiControlAction(leftActionStrings[i]));
			leftToolbarGrid.add(tmpButton);
		}
		toolbar.add(leftToolbarGrid, BorderLayout.WEST);

		JPanel rightToolbarGrid = new JPanel(new GridLayout(1, 0));
		for (int i = 0; rightActionStrings != null && i < rightActionStrings.length; i++) {
			if (rightActionStrings[i] == null)
				continue;
			JButton tmpButton = new JButton(getGuiControlAction(rightActionStrings[i]));
			// Only the font button gets rollover styling, using its own icon.
			if (rightActionStrings[i].equals("StrategyControlFont"))
				ButtonUtils.configureRolloverButton(tmpButton, tmpButton.getIcon());
			rightToolbarGrid.add(tmpButton);
		}
		toolbar.add(rightToolbarGrid, BorderLayout.EAST);

		toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 2));

		return toolbar;
	}

	/**
	 * Registers each toolbar action under the key that createToolbar and the selection listeners
	 * use to find it.
	 */
	private void createGuiControlActions() {
		guiControlActionMap = new HashMap<String, BasicAction>();
		guiControlActionMap.put("StrategyControlAdd", createNewStrategyAction());
		guiControlActionMap.put("StrategyControlCopy", createCopyStrategyAction());
		guiControlActionMap.put("StrategyControlDelete", createDeleteStrategyAction());
		guiControlActionMap.put("StrategyControlFont", createFontStrategyAction());
		guiControlActionMap.put("LegControlDelete", createDeleteLegAction());
		guiControlActionMap.put("PrismTemplateManagerControlSave",
				createPrismTemplateManagerSaveAction());
		guiControlActionMap.put("PrismTemplateManagerControlCancel",
				createPrismTemplateManagerCancelAction());
	}

	private BasicAction getGuiControlAction(String actionString) {
		return guiControlActionMap.get(actionString);
	}

	/**
	 * Appends a new template at the end of the strategy table and opens its model column 1 for
	 * editing with the text selected.
	 */
	private BasicAction createNewStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("StrategyControlAdd"), bundle
				.getString("StrategyControlAddLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("StrategyControlAddImage")), bundle
				.getString("StrategyControlAddTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				((StrategyTableModel) strategyTable.getModel()).insertNewTemplate(strategyTable
						.getRowCount());
				// Deferred so the table has processed the inserted row before the code reads the
				// last row index and starts an edit.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int column = strategyTable.convertColumnIndexToView(1);
						int row = strategyTable.getRowCount() - 1;
						Object cellValue = strategyTable.getValueAt(row, column);
						TableCellEditor cellEditor = strategyTable.getCellEditor();
						// Ends any edit already running, so editCellAt can open the new row's
						// cell.
						if (cellEditor != null)
							cellEditor.stopCellEditing();

						strategyTable.getSelectionModel().setSelectionInterval(row, row);
						strategyTable.getColumnModel().getSelectionModel().setSelectionInterval(
								column, column);
						strategyTable.editCellAt(row, column);
						cellEditor = strategyTable.getCellEditor();
						Component tableCellEditorComponent = cellEditor.getTableCellEditorComponent(
								strategyTable, cellValue, true, row, column);
						// Relies on the editor for this column using a JTextField as its
						// component.
						JTextField txt = (JTextField) tableCellEditorComponent;
						txt.selectAll();
						txt.requestFocus();
					}
				});
			}
		};
		return ba;
	}

	/**
	 * Inserts a copy of the selected template directly below it, at selected row + 1. The action
	 * starts disabled until the strategy selection listener enables it.
	 */
	private BasicAction createCopyStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("StrategyControlCopy"), bundle
				.getString("StrategyControlCopyLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("StrategyControlCopyImage")), bundle
				.getString("StrategyControlCopyTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				PrismTemplate pt = ((StrategyTableModel) strategyTable.getModel())
						.getPrismTemplate(strategyTable.getSelectedRow());
				// A row index with no template is logged, and nothing is inserted.
				if (pt == null) {
					logger
							.warn("Why is it possible to press \"Copy\" when no selection or invalid selection is done?\n Selected row: "
									+ strategyTable.getSelectedRow());
					return;
				}
				((StrategyTableModel) strategyTable.getModel()).insertNewTemplate(
						strategyTable.getSelectedRow() + 1, pt);
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	private BasicAction createFontStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("FontsActionLabel"), bundle
				.getString("FontsMessage"), ProMarkGrid.FONT_ACTION_ICON, bundle
				.getString("FontsToolTip")) {

			private static final long serialVersionUID = -1;

			// Applies the chosen font to both tables, with row height set to font size plus 4
			// (size 12 gives 16 pixels). Cancelling the chooser returns null and changes nothing.
			public void actionPerformed(ActionEvent ae) {
				Font f = FontChooser.show(TemplateManagerWindow.this, strategyTable.getFont());
				if (f != null) {
					strategyTable.setFont(f);
					strategyTable.setRowHeight(f.getSize() + 4);
					legTable.setFont(f);
					legTable.setRowHeight(f.getSize() + 4);
				}
			}
		};
		ba.setEnabled(true);
		return ba;
	}

	private BasicAction createDeleteStrategyAction() {
		BasicAction ba = new BasicAction(bundle.getString("StrategyControlDelete"), bundle
				.getString("StrategyControlDeleteLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("StrategyControlDeleteImage")),
				bundle.getString("StrategyControlDeleteTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				// Deletion happens only when a template is selected and it reports itself
				// removable; otherwise the user gets a warning.
				if (currentTemplate == null || !currentTemplate.isRemovable())
					MessagePoster.userMessage("Cannot delete the prism template.",
							Message.MessageSeverity.WARN, TemplateManagerWindow.this);
				else
					((StrategyTableModel) strategyTable.getModel())
							.removeTemplate(currentTemplate);

			}
		};

		ba.setEnabled(false);
		return ba;
	}

	/**
	 * Removes the selected legs from both the leg table model and currentTemplate, then pushes the
	 * changed template to the strategy model.
	 */
	private BasicAction createDeleteLegAction() {
		BasicAction ba = new BasicAction(bundle.getString("LegControlDelete"), bundle
				.getString("LegControlDeleteLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("LegControlDeleteImage")), bundle
				.getString("LegControlDeleteTip")) {
			private static final long serialVersionUID = -1;

			public void actionPerformed(ActionEvent ae) {
				// Restricted templates keep their legs.
				if (currentTemplate == null || currentTemplate.isRestricted()) {
					MessagePoster.userMessage("Can not delete the Leg.",
							Message.MessageSeverity.WARN, TemplateManagerWindow.this);
					return;
				}
				int rows[] = legTable.getSelectedRows();
				// Rows are removed from the highest index down, so earlier indices stay valid. For
				// example, with rows {1, 3} selected, row 3 goes first and row 1 still points at
				// the same leg.
				Arrays.sort(rows);
				for (int i = rows.length - 1; i >= 0; i--) {
					TemplateLeg tl = ((LegTableModel) legTable.getModel()).getLeg(rows[i]);
					((LegTableModel) legTable.getModel()).removeLeg(rows[i]);
					currentTemplate.removeLeg(tl);
				}
				((StrategyTableModel) strategyTable.getModel()).udpateTemplate(currentTemplate);
			}

		};
		ba.setEnabled(false);
		return ba;
	}

	/**
	 * Saves modified templates that pass validation, after the user confirms the count of
	 * templates to be saved.
	 */
	private BasicAction createPrismTemplateManagerSaveAction(){
		BasicAction ba = new BasicAction(bundle.getString("PrismTemplateManagerControlSave"), bundle
				.getString("PrismTemplateManagerControlSaveLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("PrismTemplateManagerControlSaveImage")), bundle
				.getString("PrismTemplateManagerControlSaveTip")) {

			private static final long serialVersionUID = -1;
			
			public void actionPerformed(ActionEvent ae) {
	            StrategyTableModel stm = (StrategyTableModel) strategyTable.getModel();
				List list = stm.getModifiedItems();
				if (list.isEmpty())
					return;

				List validList = new ArrayList();
				StringBuffer invalidPrismNames = new StringBuffer();
				String error = null;
				// Each modified template lands in one bucket. If the prism server is enabled and
				// the name fails PRISM_NAME_EXPRESSION, it is listed as invalid. Otherwise it is
				// valid when it has no error state. Otherwise only the first error message found
				// is kept.
				for (int i = 0; i < list.size(); i++) {
					PrismTemplate pt = (PrismTemplate) list.get(i);
					boolean validName = Pattern.matches(PRISM_NAME_EXPRESSION, pt.getName());
					if (SessionContext.getSessionContext().getSession().isPrismServerEnabled()
							&& !validName)
						invalidPrismNames.append("\n" + pt.getName());
					else if (pt.getErrorState() == null)
						validList.add(pt);
					else if (error == null)
						error = pt.getErrorState();
				}
				if (invalidPrismNames.length() > 0)
					MessagePoster.alert("Below Prism Names are invalid : " + invalidPrismNames,
							ProMarkMessageSubTypes.PRISM, 0);

				// When nothing is valid, the first stored error is shown, or a generic warning if
				// the only failures were names.
				if (validList.size() == 0) {
					if (error == null)
						MessagePoster.userMessage("No Valid PrismTemplate to save",
								Message.MessageSeverity.WARN, TemplateManagerWindow.this);
					else
						MessagePoster.userMessage(error, Message.MessageSeverity.WARN,
								TemplateManagerWindow.this);
					return;
				}

					// The confirmation quotes the total modified count and the valid count.
					// Example: 3 modified, one with a bad name and one with an error state, gives
					// "3" and "1".
					String message = MessageFormat.format(bundle
							.getString("PrismTemplateManagerCheckOnSave"), String.valueOf(list
							.size()), String.valueOf(validList.size()));
					String title = bundle.getString("PrismTemplateManagerCheckOnSaveTitle");
					if (JOptionPane.showConfirmDialog(null, message, title,
							JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
						return;

				for (int i = 0; i < validList.size(); i++)
					stm.savePrismStrategy((PrismTemplate) validList.get(i));
				// Disables this Save action itself once the valid templates have been saved.
				setEnabled(false);
			}
		};
		ba.setEnabled(false);
		return ba;
	}

	/**
	 * Discards all unsaved edits by reloading the strategy model, after confirmation when edits
	 * exist.
	 */
	private BasicAction createPrismTemplateManagerCancelAction() {
		BasicAction ba = new BasicAction(bundle.getString("PrismTemplateManagerControlCancel"), bundle
				.getString("PrismTemplateManagerControlCancelLong"), ImageManager.getImageIcon(
				TemplateManagerWindow.class, bundle.getString("PrismTemplateManagerControlCancelImage")), bundle
				.getString("PrismTemplateManagerControlCancelTip")) {

					private static final long serialVersionUID = -1;
					
					public void actionPerformed(ActionEvent ae) {
			            StrategyTableModel stm = (StrategyTableModel) strategyTable.getModel();
						List list = stm.getModifiedItems();
						if (!list.isEmpty()) {
							String text = MessageFormat.format(bundle
									.getString("PrismTemplateManagerDiscardText"), Integer.valueOf(list
									.size()));
							// Only an explicit OK discards the edits; closing the dialog keeps
							// them, as Cancel does.
							if (JOptionPane.showConfirmDialog(null, text, bundle
									.getString("PrismTemplateManagerDiscardChanges"),
									JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
								return;
						}

						// Clearing the selection first fires the strategy selection listener,
						// which sets currentTemplate to null and empties the leg table before the
						// model reloads.
						strategyTable.getSelectionModel().clearSelection();
						stm.initialize();
						strategyTable.revalidate();
						strategyTable.repaint();
					}
				};
		ba.setEnabled(false);
		return ba;
	}
	
	/**
	 * With unsaved edits the user chooses YES to save, NO to discard or CANCEL to stay. Without
	 * edits the window closes through the default handling.
	 */
	public void windowClosing(WindowEvent evt) {
		StrategyTableModel stm = (StrategyTableModel) strategyTable.getModel();
		List list = stm.getModifiedItems();
		if (!list.isEmpty()) {
			String text = MessageFormat.format(bundle
					.getString("PrismTemplateManagerSaveText"), Integer.valueOf(list
					.size()));
			int option = JOptionPane.showConfirmDialog(null, text, bundle
					.getString("PrismTemplateManagerSaveChanges"), JOptionPane.YES_NO_CANCEL_OPTION);
			if( option == JOptionPane.YES_OPTION){
				for (int i = 0; i < list.size(); i++) {
					PrismTemplate pt = (PrismTemplate) list.get(i);
					// Templates with an error state are not saved; their error is shown instead.
					if (pt.getErrorState() == null)
						stm.savePrismStrategy(pt);
					else
						MessagePoster
								.userMessage(pt.getErrorState(),
										Message.MessageSeverity.WARN, this);
				}
				// If any modified items remain after the save attempts, the window stays open so
				// they are not lost.
				if (((StrategyTableModel) strategyTable.getModel()).getModifiedItems().size() > 0)
					return;
			} else if ( option == JOptionPane.NO_OPTION){
				strategyTable.getSelectionModel().clearSelection();
				stm.initialize();
			} else if ( option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION )
				return;

			// Reached after a successful save or a discard.
			close(false);
		}else 
			super.windowClosing(evt);

	}

	/**
	 * Enables leg deletion only when the lowest selected row maps to a leg and a template is
	 * selected.
	 */
	private ListSelectionListener getLegTableSelectionListener() {
		return new ListSelectionListener() {
			BasicAction deleteAction = getGuiControlAction("LegControlDelete");

			public void valueChanged(ListSelectionEvent lse) {
				// Intermediate events during a drag selection are ignored; only the final
				// selection is evaluated.
				if (lse.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) lse.getSource();
				int selectedRow = lsm.getMinSelectionIndex();
				TemplateLeg currentLeg = ((LegTableModel) legTable.getModel()).getLeg(selectedRow);
				deleteAction.setEnabled(currentLeg != null && currentTemplate != null);
			}
		};
	}

	/**
	 * Tracks the selected template, enables copy and delete to match, and loads that template's
	 * legs into the leg table.
	 */
	private ListSelectionListener getStrategyTableSelectionListener() {
		return new ListSelectionListener() {

			BasicAction copyAction = getGuiControlAction("StrategyControlCopy");
			BasicAction deleteAction = getGuiControlAction("StrategyControlDelete");

			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) lse.getSource();
				// With several rows selected, the lowest index decides the current template; -1
				// means the selection was cleared.
				int selectedRow = lsm.getMinSelectionIndex();
				if (selectedRow == -1)
					currentTemplate = null;
				else
					currentTemplate = ((StrategyTableModel) strategyTable.getModel())
							.getPrismTemplate(selectedRow);
				copyAction.setEnabled(currentTemplate != null);
				deleteAction.setEnabled(currentTemplate != null);

				// An edit still open in the leg table is cancelled, so its value is not applied to
				// the legs of the newly selected template.
				if (legTable.isEditing())
					legTable.editingCanceled(null);
				if (currentTemplate == null)
					((LegTableModel) legTable.getModel()).setData(Collections.EMPTY_LIST);
				else {
					// The leg table is given the template's own leg list rather than a separate
					// list.
					List legData = currentTemplate.getLegs();
					((LegTableModel) legTable.getModel()).setData(legData);
				}
			}
		};
	}

	/**
	 * Accepts the drag only when isDropAcceptable passes. Its checks may also show a warning while
	 * the drag is still under way.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		if (dtde.getTransferable() != null && isDropAcceptable(dtde.getTransferable()))
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		else
			dtde.rejectDrag();
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Reads the dragged tradables, sorts them with TradableComparator and appends each one as a
	 * leg. A failure to read the data is logged at debug level, and the drop is not completed.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		List tradables;
		try {
			tradables = (List) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
		} catch (Exception ex) {
			logger.debug("DnD on Leg Table failed: ", ex);
			return;
		}
		Collections.sort(tradables, new TradableComparator());
		for (Object o : tradables) {
			Tradable t = (Tradable) o;
			addTradable(t);
		}
		dtde.dropComplete(true);
	}

	/**
	 * Accepts a drop only if the data has the tradable-list flavour, a template is selected, that
	 * template is not restricted, the leg limit is kept and no dragged item is a PrismStrategy.
	 * Each refusal except a read failure warns the user.
	 */
	private boolean isDropAcceptable(Transferable transferable) {
		if (transferable != null
				&& transferable.isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR)) {
			ArrayList tradables;
			try {
				tradables = (ArrayList) transferable
						.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
			} catch (Exception ex) {
				logger.error("Drop on leg table failed: ", ex);
				return false;
			}
			if(currentTemplate == null){
				MessagePoster.userMessage(bundle.getString("CantDropNoSelectedTemplate"),
						Message.MessageSeverity.WARN, this);
				return false;
			}
			if (currentTemplate.isRestricted()) {
				MessagePoster.userMessage(bundle.getString("CantDropRestrictTemplate"),
						Message.MessageSeverity.WARN, this);
				return false;
			}
			// the leg table holds at most 16 legs
			if (tradables.size() + legTable.getRowCount() > 16) {
				String message = MessageFormat.format(bundle.getString("CantDropTooManyContracts"), 
						String.valueOf(tradables.size()));
				MessagePoster.userMessage(message,
						Message.MessageSeverity.WARN, this);
				return false;
			}
			for (Object o : tradables) {
                Tradable t = (Tradable) o;
                if (t instanceof PrismStrategy) {
    				MessagePoster.userMessage(bundle.getString("CantDropPrisms"),
    						Message.MessageSeverity.WARN, this);
    				return false;
                 }
            }
			return true;
		}
		return false;
	}

	/**
	 * Any strategy table property change recomputes whether Save and Cancel are enabled from the
	 * modified-items list.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getSource() instanceof StrategyTable) {
			boolean modified = !((StrategyTableModel) strategyTable.getModel()).getModifiedItems()
					.isEmpty();
			getGuiControlAction("PrismTemplateManagerControlSave").setEnabled(modified);
			getGuiControlAction("PrismTemplateManagerControlCancel").setEnabled(modified);
			return;
		}
		if (pce.getSource() instanceof LegTable) {
            if (pce.getPropertyName().equals("ancestor"))
                return;
            // A null new value covers JTable clearing its cell editor when a leg edit ends. The
            // selected template is then added to the modified items and model column 10 of its row
            // is set to TRUE.
            if (pce.getNewValue() == null) {
                StrategyTableModel theModel = ((StrategyTableModel) strategyTable.getModel());
                int val = strategyTable.getSelectedRow();
                // With no selected template row there is nothing to mark.
                if (val == -1)
                    return;
                theModel.addModifiedItem(theModel.getPrismTemplate(val));
                theModel.setValueAt(Boolean.TRUE, strategyTable.getSelectedRow(), 10);
            }
            return;
        }
	}

	/**
	 * Appends the tradable as a new leg of currentTemplate. Nothing happens when no template is
	 * selected, the template is restricted, or the tradable is a PrismStrategy.
	 */
	public void addTradable(Tradable tradable) {
		if (currentTemplate == null || currentTemplate.isRestricted())
			return;

		if (tradable instanceof PrismStrategy) 
			return;
		currentTemplate.addLeg(new TemplateLeg(currentTemplate, tradable));
		((StrategyTableModel) strategyTable.getModel()).udpateTemplate(currentTemplate);
		// The leg table is reloaded with the full leg list, and then the legs' implied flags are
		// reapplied to it.
		List legData = currentTemplate.getLegs();
		((LegTableModel) legTable.getModel()).setData(legData);
		checkImpliedFlag();
	}

	public void addTradable(Tradable tradable, int insertIndex) {
		// the insert position is ignored; legs are always appended
		addTradable(tradable);
	}

	/**
	 * Adds each tradable in list order through the single-item addTradable, so the same checks
	 * apply to every one.
	 */
	public void addTradables(ArrayList<Tradable> listOfTradables) {
		for (Tradable t : listOfTradables)
			addTradable(t);
	}

	/**
	 * Ties the leg model to the strategy model: an update to strategy model column 4 caps column 6
	 * of every leg row that has a value there.
	 */
	private void wiringTableModels(StrategyTable strategyTable, LegTable legTable) {
		final LegTableModel ltm = (LegTableModel) legTable.getModel();
		final StrategyTableModel stm = (StrategyTableModel) strategyTable.getModel();
		stm.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only single-column UPDATE events for column 4 matter; inserts, deletes and
				// whole-row updates reported as other columns are ignored.
				if (e.getType() != TableModelEvent.UPDATE)
					return;

				if (e.getColumn() != 4)
					return;

				int row = e.getFirstRow();
				Integer value = (Integer) stm.getValueAt(row, e.getColumn());
				for (int i = 0; i < ltm.getRowCount(); i++) {
					Integer hotReCalc = (Integer) ltm.getValueAt(i, 6);
					if (hotReCalc == null)
						continue;
					// A new value of 0 sets every leg to 1. Otherwise only larger leg values are
					// lowered. Example: new value 5 turns a leg's 8 into 5 and leaves a 3
					// unchanged.
					if (value.intValue() == 0)
						ltm.setValueAt(1, i, 6);
					else if (value.compareTo(hotReCalc) < 0)
						ltm.setValueAt(value, i, 6);
				}
			}
		});
	}

	/**
	 * Stores the strategy table font and, for each table, its column model indices and widths as
	 * space-separated strings, such as "0 2 1 " with "80 120 60 ".
	 */
	protected void saveContent(Preferences node) throws BackingStoreException {
		super.saveContent(node);
		node.put(KEY_FONT_NAME, strategyTable.getFont().getName());
		node.putInt(KEY_FONT_SIZE, strategyTable.getFont().getSize());
		node.putInt(KEY_FONT_STYLE, strategyTable.getFont().getStyle());

		TableColumnModelMemento m = TableColumnModelMemento.getMemento(strategyTable);
		StringBuffer buffer1 = new StringBuffer();
		for (int i = 0; i < m.columns.length; i++)
			buffer1.append(m.columns[i]).append(" ");
		node.put(KEY_STRATEGY_TABLE_COLS, buffer1.toString());
		StringBuffer buffer2 = new StringBuffer();
		for (int i = 0; i < m.columns.length; i++)
			buffer2.append(m.widths[i]).append(" ");
		node.put(KEY_STRATEGY_TABLE_WIDTHS, buffer2.toString());

		TableColumnModelMemento m1 = TableColumnModelMemento.getMemento(legTable);
		StringBuffer buffer11 = new StringBuffer();
		for (int i = 0; i < m1.columns.length; i++)
			buffer11.append(m1.columns[i]).append(" ");
		node.put(KEY_LEG_TABLE_COLS, buffer11.toString());
		StringBuffer buffer21 = new StringBuffer();
		for (int i = 0; i < m1.columns.length; i++)
			buffer21.append(m1.widths[i]).append(" ");
		node.put(KEY_LEG_TABLE_WIDTHS, buffer21.toString());
	}

	/**
	 * Applies the default font from FontManager to both tables and restores each table's column
	 * order and widths from the stored strings.
	 */
	protected void loadContent(Preferences node) throws BackingStoreException {
		super.loadContent(node);

		node.get(KEY_FONT_NAME, "Dialog");
		node.getInt(KEY_FONT_SIZE, 12);
		node.getInt(KEY_FONT_STYLE, Font.PLAIN);
		Font f = FontManager.getDefaultFont();
		strategyTable.setFont(f);
		strategyTable.setRowHeight(f.getSize() + 4);
		legTable.setFont(f);
		legTable.setRowHeight(f.getSize() + 4);

		// When nothing was stored, the empty default yields zero-length arrays for the memento.
		// The widths string is expected to hold at least as many tokens as the columns string.
		StringTokenizer st1 = new StringTokenizer(node.get(KEY_STRATEGY_TABLE_COLS, ""));
		StringTokenizer st2 = new StringTokenizer(node.get(KEY_STRATEGY_TABLE_WIDTHS, ""));
		int length = st1.countTokens();
		int[] columns = new int[length];
		int[] widths = new int[length];
		for (int i = 0; i < length; i++) {
			columns[i] = Integer.parseInt(st1.nextToken());
			widths[i] = Integer.parseInt(st2.nextToken());
		}
		TableColumnModelMemento m = new TableColumnModelMemento(columns, widths);
		TableColumnModelMemento.setMemento(strategyTable, m);

		StringTokenizer st11 = new StringTokenizer(node.get(KEY_LEG_TABLE_COLS, ""));
		StringTokenizer st21 = new StringTokenizer(node.get(KEY_LEG_TABLE_WIDTHS, ""));
		int length1 = st11.countTokens();
		int[] columns1 = new int[length1];
		int[] widths1 = new int[length1];
		for (int i = 0; i < length1; i++) {
			columns1[i] = Integer.parseInt(st11.nextToken());
			widths1[i] = Integer.parseInt(st21.nextToken());
		}
		TableColumnModelMemento m1 = new TableColumnModelMemento(columns1, widths1);
		TableColumnModelMemento.setMemento(legTable, m1);
	}

	/**
	 * Calls legTable.checkImplied with the leg number of each leg of currentTemplate whose
	 * implied-prices flag is set. It must only run while a template is selected.
	 */
	private void checkImpliedFlag() {
        for (Object o : currentTemplate.getLegs()) {
            TemplateLeg leg = (TemplateLeg) o;
            if (leg.getImpliedPrices())
                legTable.checkImplied(leg.getLegNumber());
        }
    }
	
	/**
	 * Uses the same identifier the constructor uses to look up the tool.
	 */
	public String getHelpId() {
		return "PrismTemplateManager";
	}

	protected String getToolName() {
		return "PrismTemplateManager";
	}
}

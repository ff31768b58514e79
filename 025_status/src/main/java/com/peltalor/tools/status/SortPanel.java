/*
 * Offers three ways to order status entries through radio buttons: last changed, nearest, or a
 * custom list. In custom mode the user moves StatusOrder fields from the left list into a
 * right-hand table, whose second column takes an ascending or descending choice, and reorders them
 * there. The add, remove, up and down buttons and double-clicks drive these moves. Adds, removes,
 * selection changes and mode changes end in setButtons, which swaps each button between its normal
 * and greyed icon. Callers load and read both lists through the get/set list methods and read the
 * chosen mode through the isXSelected methods.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.ShadedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class SortPanel extends JPanel implements ActionListener, ListSelectionListener, MouseListener {
	
	private static final ResourceBundle				bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private JList									leftList;
	private ListSelectionModel						listModel;
	private DefaultListModel						leftListModel;
	private DefaultListModel						rightListModel;
	private StatusListTableModel					statusListTableModel;
	private JScrollPane								leftScroll;
	private JScrollPane								rightScroll;
	private JButton									addButton;
	private JButton									removeButton;
	private JButton									upButton;
	private JButton									downButton;
	private Icon									addButtonIcon;
	private Icon									removeButtonIcon;
	private Icon									upButtonIcon;
	private Icon									downButtonIcon;
	private Icon									disabledAddButtonIcon;
	private Icon									disabledRemoveButtonIcon;
	private Icon									disabledUpButtonIcon;
	private Icon									disabledDownButtonIcon;
	/**
	 * The list whose selected values the add action moves; left-list selection events set it and
	 * each add resets it to null.
	 */
	private JList									leftSource;
	private JTable									rightTable;
	private JTable									rightSource;
	private JComboBox								ascComboBox;
	private JRadioButton							lastChanged;
	private JRadioButton							custom;
	private JRadioButton							nearest;
	private StatusSort								statusSort;
	private StatusOrder[]							sortFields;
	public static final int							COMPLETED_GRID = 0;
	public static final int							WORKING_GRID = 1;
	private ButtonGroup								radioGroup;
	private JPanel									radioPanel;
	/**
	 * True when the last setLeftList or setRightList call got a non-null array, false when it got
	 * null.
	 */
	private boolean									leftSet = false;
	private boolean									rightSet = false;
	
	/**
	 * Kept by buttonSelected so that at most one of the three is true; nullify clears all three.
	 */
	private boolean									nearestSelected;
	private boolean									lastChangedSelected;
	private boolean									customSelected;
	
	/**
	 * Mode codes passed to buttonSelected and setSource; actionPerformed passes the same values as
	 * the literals 0, 1 and 2.
	 */
	public static final int							LAST_CHANGED = 0;
	public static final int							NEAREST = 1;
	public static final int							CUSTOM = 2;
	
	/**
	 * Builds the radio row above a four-column grid: left list, add/remove buttons, right table,
	 * up/down buttons.
	 */
	protected SortPanel() {
		
		ShadedPanel containerPanel = new ShadedPanel();
		containerPanel.setDirection(3);
		containerPanel.setCycles(1);
		containerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		setOpaque(false);
		radioGroup = new ButtonGroup();
		containerPanel.setLayout(new BorderLayout());
		radioPanel = new JPanel();
		radioPanel.setOpaque(false);
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
		containerPanel.add(radioPanel, BorderLayout.NORTH);
		
		lastChanged = new JRadioButton(bundle.getString("LastChangedText"));
		lastChanged.setOpaque(false);
		lastChanged.addActionListener(this);
		nearest = new JRadioButton(bundle.getString("NearestText"));
		nearest.addActionListener(this);
		custom = new JRadioButton(bundle.getString("CustomText"));
		custom.addActionListener(this);
		
		lastChanged.setOpaque(false);
		nearest.setOpaque(false);
		custom.setOpaque(false);
		
		radioGroup.add(lastChanged);
		radioGroup.add(nearest);
		radioGroup.add(custom);
		
		radioPanel.add(lastChanged);
		radioPanel.add(nearest);
		radioPanel.add(custom);
		radioPanel.add(Box.createGlue());
		
		addButtonIcon = ImageManager.getLocalizedImageIcon(bundle, "Add_image");
		disabledAddButtonIcon = ImageManager.createDisabledIcon(addButtonIcon);
		addButton = new JButton(bundle.getString("AddText"), addButtonIcon);
		
		removeButtonIcon = ImageManager.getLocalizedImageIcon(bundle, "Remove_image");
		disabledRemoveButtonIcon = ImageManager.createDisabledIcon(removeButtonIcon);
		removeButton = new JButton(bundle.getString("RemoveText"), removeButtonIcon);
		
		addButton.addActionListener(this);
		removeButton.addActionListener(this);

		upButtonIcon = ImageManager.getLocalizedImageIcon(bundle, "StatusUp_image");
		disabledUpButtonIcon = ImageManager.createDisabledIcon(upButtonIcon);
		upButton = new JButton (upButtonIcon);
		
		downButtonIcon = ImageManager.getLocalizedImageIcon(bundle, "StatusDown_image");
		disabledDownButtonIcon = ImageManager.createDisabledIcon(downButtonIcon);
		downButton = new JButton(downButtonIcon);
		
		upButton.addActionListener(this);
		downButton.addActionListener(this);
		
		JPanel leftListPanel = new JPanel(new BorderLayout());
		leftListPanel.setOpaque(false);
		leftListPanel.setLayout(new BorderLayout());
		leftListPanel.setBorder(BorderFactory.createEtchedBorder());
		leftList = new JList();
		leftList.setOpaque(false);
		leftList.addListSelectionListener(this);
		leftList.addMouseListener(this);
		leftListModel = new DefaultListModel();
		rightListModel = new DefaultListModel();
		statusSort = new StatusSort();
		// The four buttons must exist before this call, because its buttonSelected call ends in
		// setButtons, which sets their icons; rightTable is still null here, which is why
		// buttonSelected guards its table styling with a null check.
		initialise();
		leftList.setModel(leftListModel);
		// Mode 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, so several fields can be added
		// in one step.
		leftList.setSelectionMode(2);
		leftList.setEnabled(false);
		leftList.setForeground(Color.black);

		// The table model is built on rightListModel, the same model the move methods change.
		statusListTableModel = new StatusListTableModel(rightListModel);
		rightTable = new JTable(statusListTableModel);
		rightTable.setModel(statusListTableModel);
		// Right-table selection changes reach valueChanged with the selection model as source, not
		// the table.
		rightTable.getSelectionModel().addListSelectionListener(this);
		rightTable.setShowHorizontalLines(false);
		rightTable.setShowVerticalLines(false);
		rightTable.addMouseListener(this);
		
		leftScroll = new JScrollPane(leftList);
		ascComboBox = new JComboBox();
		ascComboBox.addItem(bundle.getString("Ascending"));
		ascComboBox.addItem(bundle.getString("Descending"));
		DefaultCellEditor editor = new DefaultCellEditor(ascComboBox);
		TableColumnModel columnModel = rightTable.getColumnModel();
		// Column 1 is edited with the ascending/descending combo box, so the table model needs at
		// least two columns.
		columnModel.getColumn(1).setCellEditor(editor);
		columnModel.getColumn(0).setHeaderValue(null);
		columnModel.getColumn(1).setHeaderValue(null);
		rightScroll = new JScrollPane(rightTable);
		// Matching the viewport to the table gives the area below the last row the same colour.
		rightScroll.getViewport().setBackground(rightTable.getBackground());
		JTextArea test = new JTextArea();
		JTextArea test2 = new JTextArea();
		// Gives both lists the same starting preferred size.
		rightScroll.setPreferredSize(leftScroll.getViewport().getPreferredSize());

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(1, 1, 1, 1);
		JPanel gridBagPanel = new JPanel();
		gridBagPanel.setOpaque(false);
		gridBagPanel.setLayout(gridbag);
		int		buttonGridHeight = 1;
		int		buttonFill = constraints.HORIZONTAL;
		double  buttonWeighty = 0.0;
		double	buttonWeightx = 0.0;
		int		listGridHeight = 4;
		int		listFill = constraints.BOTH;
		double  listWeightx = 1.0;
		double  listWeighty = 1.0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;

		// Left list
		constraints.gridy++;
		// gridy is 1 here and gridx is still GridBagConstraints.RELATIVE (-1), so the left list
		// lands in column 0 and spans rows 1 to 4 through gridheight 4.
		constraints.weightx = listWeightx;
		constraints.weighty = listWeighty;
		constraints.fill = listFill;
		constraints.gridheight = listGridHeight;
		gridBagPanel.add(leftScroll, constraints);

		// Two increments from RELATIVE (-1) give column 1, the column for the add and remove
		// buttons.
		constraints.gridx++;
		constraints.gridx++;
		
		// Spacer - splits left and right lists
		constraints.weightx = 0.0;
		// Spacers with weighty 1 above and below each button pair take the spare height, keeping
		// the buttons vertically centred beside the lists.
		constraints.weighty = 1.0;
		constraints.gridheight = 1;
		constraints.fill = constraints.BOTH;;
		gridBagPanel.add(new JComponent() {}, constraints);

		// Add and remove buttons
		constraints.weightx = buttonWeightx;
		constraints.weighty = buttonWeighty;
		constraints.fill = buttonFill;
		constraints.gridheight = buttonGridHeight;
		constraints.gridy++;
		gridBagPanel.add(addButton, constraints);
		constraints.gridy++;
		gridBagPanel.add(removeButton, constraints);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy++;
		constraints.weighty = 1.0;
		constraints.gridheight = 1;
		gridBagPanel.add(new JComponent() {}, constraints);
		
		// Right list
		constraints.gridy = 1;
		// Column 2, rows 1 to 4, the same span as the left list.
		constraints.gridx++;
		constraints.weightx = listWeightx;
		constraints.weighty = listWeighty;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = listGridHeight;
		gridBagPanel.add(rightScroll, constraints);
		
		// Spacer above the up and down buttons
		constraints.gridy = 1;
		// Column 3 holds the up and down buttons, laid out like column 1.
		constraints.gridx++;
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.gridheight = 1;
		constraints.fill = constraints.BOTH;;
		gridBagPanel.add(new JComponent() {}, constraints);
		
		constraints.weightx = buttonWeightx;
		constraints.weighty = buttonWeighty;
		constraints.fill = buttonFill;
		constraints.gridheight = buttonGridHeight;
		constraints.gridy++;
		gridBagPanel.add(upButton, constraints);
		constraints.gridy++;
		gridBagPanel.add(downButton, constraints);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy++;
		constraints.weighty = 1.0;
		constraints.gridheight = 1;
		gridBagPanel.add(new JComponent() {}, constraints);
		containerPanel.add(gridBagPanel, BorderLayout.CENTER);
		setLayout(new GridBagLayout());
		// The container is added with constraints that GridBagUtils builds from 3-pixel insets.
		GridBagConstraints gbc = GridBagUtils.createMarginConstraints(new Insets(3, 3, 3, 3));
		add(containerPanel, gbc);
		
	}
	
	/**
	 * Dispatches on the event source; the three radio buttons map to the mode codes LAST_CHANGED,
	 * NEAREST and CUSTOM.
	 */
	public void actionPerformed(ActionEvent evt) {
		
		Object source = evt.getSource();
		
		if (source == leftList) {
			setButtons();
		}
		else if (source == rightTable) {
			setButtons();
		}
		else if (source == addButton) {
			moveFromLeftToRight();
		}
		else if (source == removeButton) {
			moveFromRightToLeft();
		}
		else if (source == upButton) {
			moveUp();
		}
		else if (source == downButton) {
			moveDown();
		}
		else if (source == lastChanged) {
			buttonSelected(0, true);
		}
		else if (source == nearest) {
			buttonSelected(1, true);
		}
		else if (source == custom) {
			buttonSelected(2, true);
		}
		
	}
	
	/**
	 * Events with getValueIsAdjusting true are skipped, so a drag selection refreshes the icons
	 * once, when it settles. Left-list events also record the list as leftSource for the next add.
	 */
	public void valueChanged(ListSelectionEvent lse) {
		
		if (lse.getSource() instanceof JList) {
			JList src = (JList)lse.getSource();
			if (src == leftList && !lse.getValueIsAdjusting()) {
			   setLeftSource(src);
				setButtons();   	
			}
		}
		else if (lse.getSource() instanceof DefaultListSelectionModel) {
			if (!lse.getValueIsAdjusting()) {
				DefaultListSelectionModel src = (DefaultListSelectionModel)lse.getSource();
				setButtons();
			}
		}

	}
	
	private void setLeftSource(JList src) {
		leftSource = src;
	}
	
	private void setRightSource(JTable src) {
		rightSource = src;
		if (rightSource.getSelectedColumns() != null) {
			for (int i = 0; i < rightSource.getSelectedColumns().length; i++) {
				if (rightSource.getSelectedColumns()[i] == rightListModel.getSize()-1) {
					downButton.setEnabled(false);
					setButtons();
					return;
				}
			}
		}
	}
	
	private JList getLeftSource() {
		return leftSource;
	}
	
	private JTable getRightSource() {
		return rightSource;
	}
	
	/**
	 * Copies the right model into a new array in table order, top row first; an element that is
	 * not a StatusOrder fails the cast.
	 */
	public StatusOrder[] getRightList() {
		
		Object[] objectList = rightListModel.toArray();
		StatusOrder[] sortList = new StatusOrder[objectList.length];
		
		for (int i = 0; i < objectList.length; i++) {
			sortList[i] = (StatusOrder)objectList[i];
		}
		
		return sortList;
		
	}
	
	/**
	 * A non-null array replaces the contents in order, and an empty array leaves the list empty;
	 * null keeps the current contents and only clears rightSet.
	 */
	public void setRightList(StatusOrder[] sortList) {
		
		if (sortList != null) {
			rightListModel.clear();
			for (int i = 0; i < sortList.length; i++) {
				rightListModel.add(i, sortList[i]);
			}
			rightSet = true;
		}
		else {
			rightSet = false;
		}
		
	}
	
	/**
	 * Same as getRightList, for the list of available fields.
	 */
	public StatusOrder[] getLeftList() {
		
		Object[] objectList = leftListModel.toArray();
		StatusOrder[] sortList = new StatusOrder[objectList.length];
		
		for (int i = 0; i < objectList.length; i++) {
			sortList[i] = (StatusOrder)objectList[i];
		}
		
		return sortList;
		
	}
	
	/**
	 * Mirrors setRightList for the left list and leftSet.
	 */
	public void setLeftList(StatusOrder[] sortList) {
		
		if (sortList != null) {
			leftListModel.clear();
			
			for (int i = 0; i < sortList.length; i++) {
				leftListModel.add(i, sortList[i]);
			}
			leftSet = true;
		}
		else {
			leftSet = false;
		}
		
	}
	
	/**
	 * Appends the selected left values to the end of the right list in selection order and removes
	 * each one from the left list.
	 */
	private void moveFromLeftToRight() {
		if (getLeftSource() != null) {
			Object[] values = getLeftSource().getSelectedValues();
			if (values.length != 0) {
				for (int i = 0; i < values.length; i++) {
					rightListModel.addElement(values[i]);
					leftListModel.removeElement(values[i]);
				}
			}
		}
		// With leftSource reset, a second add with no new selection event moves nothing.
		setLeftSource(null);
		setButtons();
	}
	
	/**
	 * Moves the selected table rows back to the end of the left list.
	 */
	private void moveFromRightToLeft() {
		if (this.rightTable != null) {
			int[] rows = this.rightTable.getSelectedRows();
			int count = this.rightTable.getSelectedRowCount();
			if (count != 0) {
				// Walks the selected rows from the highest index down, since getSelectedRows is
				// ascending. With rows {1, 3}, removing row 3 first leaves row 1 in place, while
				// removing row 1 first would shift old row 3 to index 2. The rows therefore reach
				// the left list in reverse order.
				for (int i = count-1; i >= 0; i--) {
					leftListModel.addElement(rightListModel.elementAt(rows[i]));
					rightListModel.removeElementAt(rows[i]);
				}
			}
		}
		setButtons();
	}
	
	/**
	 * Shifts each selected row up by one; nothing happens with no selection or when the first
	 * selected row is already at the top. Rows are handled top-down, so with rows {2, 3} row 2
	 * goes to 1 and then row 3 goes to 2, moving the block as one. The icons are not refreshed
	 * here.
	 */
	private void moveUp() {
		if (rightTable != null) {
			int[] rows = rightTable.getSelectedRows();
			if (rows.length == 0) {
				return;
			}
			if (rows[0] == 0) {
				return;
			}
			
			for (int i = 0; i < rows.length; i++) {
				StatusOrder statusOrder = (StatusOrder)rightListModel.elementAt(rows[i]);
				rightListModel.removeElementAt(rows[i]);
				rightListModel.insertElementAt(statusOrder, rows[i]-1);
			}
		}
	}
	
	/**
	 * Mirror of moveUp: it stops when nothing is selected or the last selected row is already the
	 * bottom row.
	 */
	private void moveDown() {
		if (rightTable != null) {
			int[] rows = rightTable.getSelectedRows();
			if (rows.length == 0) {
				return;
			}
			if (rows[rows.length-1] == rightListModel.getSize()-1) {
				return;
			}
		
			// Work from the bottom so moved rows don't displace those still to be moved
			for (int i = rows.length-1; i >= 0; i--) {
				StatusOrder statusOrder = (StatusOrder)rightListModel.elementAt(rows[i]);
				rightListModel.removeElementAt(rows[i]);
				rightListModel.insertElementAt(statusOrder, rows[i]+1);
			}
		}
	}
	
	/**
	 * Empties both lists and clears all three mode flags, leaving the radio buttons, leftSet and
	 * rightSet unchanged, so every isXSelected method returns false until buttonSelected runs
	 * again.
	 */
	public void nullify() {
		
		leftListModel.clear();
		rightListModel.clear();
		lastChangedSelected = false;
		nearestSelected = false;
		customSelected = false;

	}
	
	/**
	 * Refills the left list from StatusSort's initial fields, empties the right list and returns
	 * to last-changed mode.
	 */
	public void initialise() {
		
		leftListModel.clear();
		sortFields = statusSort.getInitialSortFields();
		for (int i = 0; i < sortFields.length; i++) {
			leftListModel.add(i, sortFields[i]);
		}
		rightListModel.clear();
		buttonSelected(LAST_CHANGED, true);

	}
	
	/**
	 * NEAREST shows the nearest radio button and LAST_CHANGED hides it; other codes change
	 * nothing, and the current selection is not touched.
	 */
	public void setSource(int source) {
		if (source == NEAREST) {
			this.nearest.setVisible(true);
		}
		else if (source == LAST_CHANGED) {
			nearest.setVisible(false);
		}
	}
	
	/**
	 * With selected false, or a code other than 0, 1 or 2, only the icons are refreshed.
	 */
	public void buttonSelected(int selectedButton, boolean selected) {
		
		if (selected) {
			switch (selectedButton) {
			
				case 0:
				// Both preset modes grey and disable the lists and clear their selections. The
				// radio buttons are set explicitly, so a call from code keeps the button group in
				// step with the flags.
				case 1:
					leftList.setEnabled(false);
					leftList.setBackground(null);
					leftList.clearSelection();
					if (rightTable != null) {
						rightTable.setEnabled(false);
						rightTable.setBackground(null);
						rightTable.setForeground(SystemColor.textInactiveText);
						rightTable.clearSelection();
						leftScroll.getViewport().setBackground(null);
						rightScroll.getViewport().setBackground(null);
						rightScroll.getViewport().setForeground(SystemColor.textInactiveText);
					}
					this.lastChangedSelected = (selectedButton == 0) ? true : false;
					lastChanged.setSelected(selectedButton == 0);
					nearestSelected = (selectedButton == 1) ? true : false;
					nearest.setSelected(selectedButton == 1);
					custom.setSelected(false);
					customSelected = false;
					break;

				// Custom mode enables both lists with normal window and text colours.
				case 2:
					this.customSelected = selected;
					custom.setSelected(this.customSelected);
					leftList.setEnabled(true);
					leftList.setBackground(SystemColor.window);
					leftList.setForeground(SystemColor.textText);
					leftScroll.getViewport().setBackground(SystemColor.window);
					if (rightTable != null) {
						rightTable.setEnabled(true);
						rightTable.setBackground(SystemColor.window);
						rightTable.setForeground(SystemColor.textText);
						rightScroll.getViewport().setBackground(SystemColor.window);
						rightScroll.getViewport().setForeground(SystemColor.textText);
					}
					nearestSelected = false;
					lastChangedSelected = false;
					break;
				
				default:
					break;
					
			}
		}

		setButtons();	
	}

	public boolean isLastChangedSelected() {
		return this.lastChangedSelected;
	}

	public boolean isNearestSelected() {
		return this.nearestSelected;
	}

	public boolean isCustomSelected() {
		return this.customSelected;
	}

	/**
	 * Only icons change; the buttons stay enabled, and each move method makes its own checks. In
	 * custom mode add shows its normal icon when the left list has a selected value; remove, up
	 * and down are greyed when the right table has no selected row.
	 */
	private void setButtons() {
		
		if (this.customSelected) {
			if (leftListModel.getSize() == 0 || leftList.getSelectedValue() == null) {
				addButton.setIcon(disabledAddButtonIcon);
			}
			else {
				addButton.setIcon(addButtonIcon);
			}
			if (rightListModel.getSize() == 0 || rightTable.getSelectedRowCount() == 0) {
				removeButton.setIcon(disabledRemoveButtonIcon);
				upButton.setIcon(disabledUpButtonIcon);
				downButton.setIcon(disabledDownButtonIcon);
			}
			else {
				removeButton.setIcon(removeButtonIcon);
				// getSelectedRow gives the lowest selected index; with three rows and row 2
				// selected, down is greyed and up is normal.
				if (rightTable.getSelectedRow() != (rightTable.getRowCount() - 1)) {
					downButton.setIcon(downButtonIcon);
				}
				else {
					downButton.setIcon(disabledDownButtonIcon);
				}
				if (rightTable.getSelectedRow() == 0) {
					upButton.setIcon(disabledUpButtonIcon);
				}
				else {
					upButton.setIcon(upButtonIcon);
				}
			}
		}
		else {
			// Outside custom mode all four buttons show greyed icons.
			addButton.setIcon(disabledAddButtonIcon);
			removeButton.setIcon(disabledRemoveButtonIcon);
			upButton.setIcon(disabledUpButtonIcon);
			downButton.setIcon(disabledDownButtonIcon);
		}	
	}

	/**
	 * A double-click on the left list adds its selection; on the right table it removes the
	 * selected rows.
	 */
	public void mouseClicked(MouseEvent event) {
		
		Component src = event.getComponent();
		int count = event.getClickCount();
		if (src == leftList) {
			if (count == 2) {
				moveFromLeftToRight();
			}
		}
		else if (src == rightTable) {
			if (count == 2) {
				moveFromRightToLeft();
			}
		}
		
	}

	/**
	 * The remaining MouseListener methods are required by the interface and do nothing.
	 */
	public void mouseEntered(MouseEvent event) {
		
	}

	public void mouseExited(MouseEvent event) {
		
	}

	public void mousePressed(MouseEvent event) {
		
	}

	public void mouseReleased(MouseEvent event) {
		
	}

}

/*
 * Builds a Swing panel for moving trader accounts between an available grid and a selected grid,
 * both backed by list models taken from the AccountGroup. The move buttons, Enter in a search box
 * and the select-all checkbox all end in addAccountsToSelectedList or
 * removeAccountsFromSelectedList. Both record a Move and then delegate to AccountGroup, so the
 * undo toolbar action can reverse the most recent move. Each search box uses a PredictiveDocument
 * that rewrites the typed text and selects matching rows through selectRange. Grid and focus
 * listeners clear the opposite grid's selection and set whether add and remove are enabled, while
 * propertyChange copies font settings from the available grid to the selected grid.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AccountGroupPanel extends TimerPanel 
														implements HelpProvider, PropertyChangeListener
{
  /**
   * Shared by every instance for labels, tooltips and icon names; getString throws
   * MissingResourceException when a key is absent.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  
	/*
	 * UI 
	 */
	private AccountsGrid availableAccountsGrid;
	private AccountsGrid selectedAccountsGrid;
  /**
   * Preferred size of each of the four move buttons, 20 pixels wide and 40 high; static and not
   * final, so it is shared by all panels.
   */
  private static Dimension BUTTON_SIZE= new Dimension( 20 , 40 );

	/*
	 * Use to 'undo' moves of accounts between the grids (added/removed from selection)
	 */
	private Move lastMove;
	/**
	 * Created in createToolBar; each new Move enables it, and setAllSelected(true) disables it.
	 */
	private BasicAction undoMoveAction;
	
	private AccountGroup accountGroup;

	private JPopupMenu popupMenu;
	/*
	 * labels for the UI
	 */
	private JLabel availableAccountsListLabel;
	private JLabel availableAccountsSearchBoxLabel;
	private JLabel selectedAccountsListLabel;
	private JLabel selectedAccountsSearchBoxLabel;
	private JButton applyGroupDefaultToActiveScreensButton;
	
	/*
	 * Buttons for the UI
	 */
  private JButton addAccountButton;
  private JButton removeAccountButton;
  private JButton addAllAccountButton;
  private JButton removeAllAccountButton;
  private String addActionDisabledTip;
  private String addActionEnabledTip;
  private String removeActionEnabledTip;
  private String removeActionDisabledTip;
	
	/*
	 * actions for the buttons
	 */
	private BasicAction addAction;
	private BasicAction addAllAction;
	private BasicAction removeAction;
	private BasicAction removeAllAction;

	private JPanel selectedAccountGroupPanel;
	/*
	 * search box for each grid
	 */
	private JTextField availableAccountsSearchBox;
	private JTextField selectedAccountsSearchBox;
	
	private ListFocusListener listFocusListener;

	/**
	 * When true, every available account has been moved and the panel's controls are disabled; set
	 * only through setAllSelected.
	 */
	private boolean allSelected;
	private JCheckBox selectAllCheckBox;
	
	/**
	 * Order matters: setUpButtons must run before createGui, because createGui places the buttons
	 * and createToolBar calls setAllSelected, which reads the actions in setEnabled.
	 */
	AccountGroupPanel(AccountGroup newAccountGroup)
	{
		this.accountGroup = newAccountGroup;
		
        availableAccountsListLabel = new JLabel(bundle.getString("Active_Accounts"));
        availableAccountsSearchBoxLabel = new JLabel(bundle.getString("Search_Active_Accounts"));
        selectedAccountsListLabel = new JLabel(bundle.getString("Selected_Accounts"));
        selectedAccountsSearchBoxLabel = new JLabel(bundle.getString("Search_Selected_Accounts"));
        
		availableAccountsGrid = new AccountsGrid(accountGroup.getAvailableAccountsListModel());
		availableAccountsGrid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableAccountsGrid.addGridListener(new AccountsGridListener());
		
		SearchBoxListener searchBoxListener = new SearchBoxListener();
		selectedAccountGroupPanel = new JPanel();
		selectedAccountGroupPanel.setLayout(new BorderLayout());
				
		availableAccountsSearchBox = new JTextField();
        availableAccountsSearchBox.addKeyListener(searchBoxListener);
		// Replacing the default document makes every insert or delete run the range search; Enter
		// is handled separately by the key listener.
		availableAccountsSearchBox.setDocument(new PredictiveDocument(availableAccountsGrid, availableAccountsSearchBox));
		
		selectedAccountsSearchBox = new JTextField();
		selectedAccountsSearchBox.addKeyListener(searchBoxListener);
		
		selectedAccountsGrid = new AccountsGrid(accountGroup.getSelectedAccountsListModel());
		// The grid must exist before its document is built, because PredictiveDocument keeps the
		// grid it searches.
		selectedAccountsSearchBox.setDocument(new PredictiveDocument(selectedAccountsGrid, selectedAccountsSearchBox));
		selectedAccountsGrid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectedAccountsGrid.addGridListener(new AccountsGridListener());
		selectedAccountGroupPanel.add(selectedAccountsGrid, BorderLayout.CENTER);
		
		// One listener serves both grids and tells them apart by the event source.
		listFocusListener = new ListFocusListener();
		selectedAccountsGrid.addFocusListener(listFocusListener);
		availableAccountsGrid.addFocusListener(listFocusListener);
		
		allSelected = false;
		
		setUpButtons();
		createGui();
	}
	
	/**
	 * Lay out the components for this tab.
	 */
	private void createGui()
	{
        // Use BorderLayout with rectangular layout in each of its cells
		this.setLayout(new BorderLayout());
		
		// Add tool bar
		this.add( createToolBar(), BorderLayout.NORTH );

		// Layout everything in a grid...
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One constraints object is reused for every component, so any field not reset keeps its
		// last value, e.g. gridwidth and gridheight stay 1 throughout.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel = new JPanel( gridBagLayout );
		
		// Add 'Active Accounts' label
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets( 5, 5, 5, 0 );
		constraints.anchor = GridBagConstraints.WEST;
		panel.add( availableAccountsListLabel, constraints );

		// Add 'Selected Accounts' label
		constraints.gridx = 2;							
		constraints.insets = new Insets( 5, 0, 5, 5 );
		panel.add( selectedAccountsListLabel, constraints );
		
		// Add 'Available Accounts' grid
		constraints.insets = new Insets( 0, 5, 0, 0 );
		// Row 1 holds the two grids, with the button column between them; weightx and weighty of
		// 1.0 let the grids take all spare space.
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add( availableAccountsGrid, constraints );

		// Add 'add/remove account' buttons
		constraints.insets = new Insets( 2, 2, 2, 2 );
		constraints.gridx++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.CENTER;
		// CenterLayout centers the button column vertically, and the 4-by-1 GridLayout with
		// 2-pixel gaps gives the buttons equal sizes in the order add all, add, remove, remove
		// all.
		JPanel outerButtonPanel = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_Y_AXIS));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(4,1,2,2));
		buttonPanel.add( addAllAccountButton );
		buttonPanel.add( addAccountButton );
		buttonPanel.add( removeAccountButton );
		buttonPanel.add( removeAllAccountButton );
		outerButtonPanel.add(buttonPanel);
		panel.add( outerButtonPanel, constraints );

		// Add 'Selected Accounts' grid
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets( 0, 0, 0, 5 );
		constraints.anchor = GridBagConstraints.NORTHWEST;
		panel.add( selectedAccountsGrid, constraints );

		// Add 'Available Accounts Search Box label' box
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets( 0, 5, 0, 0 );
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add( availableAccountsSearchBoxLabel, constraints );

		// Add 'Selected Accounts Search Box label' box
		constraints.gridx = 2;
		constraints.insets = new Insets( 0, 0, 0, 5 );
		panel.add( selectedAccountsSearchBoxLabel, constraints );
		
		// Add 'Available Accounts Search Box' box
		constraints.gridy++;
		// Row 3 holds the search boxes; weighty is still 0.0 from row 2, so they stretch only
		// horizontally.
		constraints.insets = new Insets( 0, 5, 5, 0 );
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add( availableAccountsSearchBox, constraints );

		// Add 'Selected Accounts Search Box' box
		constraints.gridx = 2;
		constraints.insets = new Insets( 0, 0, 5, 5 );
		panel.add( selectedAccountsSearchBox, constraints );
		
        add( panel, BorderLayout.CENTER );
	}
	
	/**
	 * Create tool bar for Account Group panel.
	 */
	private JToolBar createToolBar()
	{
		// The menu is built on every construction, even in a JTrader session where no settings
		// button shows it, so getPopupMenu never returns null after construction.
		popupMenu = new JPopupMenu();
		
		/*
		 * button for adding/managing Account Groups
		 */
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
        
	    /*
	     *  Start of group settings popup button
	     */
	    if (!SessionContext.getSessionContext().isJTrader()) {
	        PopupButton settingsButton = new PopupButton( "", null, popupMenu );
	        settingsButton.setPopupPlacement( 1 );
	    
	        TriangleIcon upArrow = new TriangleIcon( 5.0, 1 );
	        ButtonUtils.configureRolloverButton( settingsButton, upArrow );
	    
	        toolBar.add( settingsButton );
	    }
	    /*
	     *  End of group settings popup button
	     */

		/*
		 * button to apply the 'default' account of the current group to
		 * all active screens
		 */
		if (!SessionContext.getSessionContext().isJTrader()) {
		    // The tooltip shown on hover is the base text set below, followed by the group default
		    // account looked up at hover time.
		    applyGroupDefaultToActiveScreensButton = new JButton( accountGroup.getApplyAction() ) {
		      public String getToolTipText(MouseEvent evt) {
		        return super.getToolTipText(evt) + ": " + accountGroup.getGroupDefaultAccount();
		      }
	    };
		// Despite the indentation, these calls sit inside the non-JTrader branch, so no apply
		// button exists in a JTrader session.
		ButtonUtils.configureRolloverButton( applyGroupDefaultToActiveScreensButton,
		    ImageManager.getImageIcon(getClass(), bundle.getString("apply")));
		applyGroupDefaultToActiveScreensButton.setEnabled(true);
		applyGroupDefaultToActiveScreensButton.setToolTipText(bundle.getString("applyToActiveScreensTip"));
		toolBar.add(applyGroupDefaultToActiveScreensButton);
		}
		
		/*
		 * undo move button
		 */
		undoMoveAction = new UndoMoveAction();
		// The undo button's icon comes from here, since UndoMoveAction sets none.
		JButton undoMoveButton = new JButton(undoMoveAction);
		ButtonUtils.configureRolloverButton(undoMoveButton,
		    ImageManager.getImageIcon(getClass(), bundle.getString("undo")));
		undoMoveButton.setToolTipText(bundle.getString("undoMoveTip"));
		toolBar.add(undoMoveButton);
		
		/*
		 * select all accounts checkbox
		 */
		selectAllCheckBox = new JCheckBox(bundle.getString("selectAllCheckBox"));
		selectAllCheckBox.setOpaque(false);
		// initialize the selected state
		selectAllCheckBox.setSelected(isAllSelected());
		// allSelected is still false, so this call enables the undo action and the controls, then
		// clears both grid selections; undoMoveAction and the actions from setUpButtons must
		// already exist.
		setAllSelected(isAllSelected());
		selectAllCheckBox.addActionListener(new ActionListener()
		{
			// Skips any nested action event that arrives while setAllSelected is running for this
			// checkbox.
			private boolean isUpdating = false;
			
			public void actionPerformed(ActionEvent e)
			{
				if (!isUpdating) {
					isUpdating = true;
					JCheckBox checkBox = (JCheckBox)e.getSource();
					setAllSelected(checkBox.isSelected());
					isUpdating = false;
				}
			}
		});
		toolBar.add(selectAllCheckBox);
		
		toolBar.add(Box.createHorizontalGlue());
		
		/*
		 * companion font menu for the tool bar grids
		 */
		AbstractButton tmpButton = availableAccountsGrid.getAction( "SetFontAction" ).addTo( toolBar );
		// The font action comes from the available grid only; propertyChange mirrors its effect
		// onto the selected grid.
		ButtonUtils.configureRolloverButton( tmpButton, tmpButton.getIcon() );
		
		availableAccountsGrid.addPropertyChangeListener("fontSizes", this);
		
		return toolBar;
	}

    /**
     * Help topic id returned to the HelpProvider caller.
     */
    public String getHelpId() {
        return "Accounts";
    }

	/**
	 * Also callable from outside the panel: the checkbox is set first so it stays in step with the
	 * flag. Turning the flag on moves every available account; turning it off moves nothing back.
	 */
	public void setAllSelected(boolean newAllSelected)
	{
		allSelected = newAllSelected;
		selectAllCheckBox.setSelected(allSelected);
		// Selects rows 0 to rowCount-1, e.g. rows 0 to 4 for five accounts, so the move takes the
		// whole available list. A Move is recorded, but undo is then disabled.
		if (allSelected) {
			availableAccountsGrid.setSelectedRows(0,
						availableAccountsGrid.getModel().getRowCount() - 1);
			addAccountsToSelectedList();
			undoMoveAction.setEnabled(false);
			setEnabled(false);
		} else {
			undoMoveAction.setEnabled(true);
			setEnabled(true);
		}
		// Leaves neither grid with a selection, so the add and remove actions have nothing left to
		// act on.
		selectedAccountsGrid.clearRowSelection();
		availableAccountsGrid.clearRowSelection();
	}

	public boolean isAllSelected()
	{
		return allSelected;
	}
	
	/**
	 * Add and remove are enabled only when the panel is enabled and their own grid has a
	 * selection; add-all and remove-all follow the flag alone. The selected grid and its list
	 * label are not changed here.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		availableAccountsSearchBoxLabel.setEnabled(enabled);
		availableAccountsSearchBox.setEnabled(enabled);
		selectedAccountsSearchBoxLabel.setEnabled(enabled);
		selectedAccountsSearchBox.setEnabled(enabled);
		availableAccountsListLabel.setEnabled(enabled);
		availableAccountsGrid.setEnabled(enabled);
		addAction.setEnabled(enabled && !(availableAccountsGrid.getSelectionModel()).isSelectionEmpty());
		addAllAction.setEnabled(enabled);
		removeAction.setEnabled(enabled && !(selectedAccountsGrid.getSelectionModel()).isSelectionEmpty());
		removeAllAction.setEnabled(enabled);
	}
	
	/**
	 * Relies on the model being sorted by full display name, so matches form one contiguous run.
	 * It returns null on empty input or no match, the row's toString() on a single match, and the
	 * input itself on several matches.
	 */
	private String selectRange(String input, AccountsGrid accountsGrid)
	{
		String result = null;
		int first = -1;
		int last = -1;
		
		// The old selection is cleared even when nothing matches, so a failed search leaves no
		// rows selected.
		accountsGrid.clearRowSelection();
		if (input.length() > 0) {
			String lowerCaseInput = input.toLowerCase();
			AccountsModel model = (AccountsModel)accountsGrid.getModel();
			Object [] accounts = model.getAllElements();
			String full;
			
			for (int i = 0; i < accounts.length; i++) {
				full = ((TraderAccount)accounts[i]).getFullDisplayName().toLowerCase();
				// The list is sorted, so once a name's first letter is past the input's first
				// letter, no later row can match.
				if (full.charAt(0) > lowerCaseInput.charAt(0))
					break;
				
				// After a matching run has started, the first non-match ends the loop. Example:
				// for names abc, abd and bcd with input "ab", rows 0 and 1 match, bcd stops the
				// loop, and rows 0-1 are selected.
				if (full.startsWith(lowerCaseInput)) {
					if (first == -1)
						first = i;
					last = i;
				} else if (first != -1)
					break;
			}
			
			if (first != -1) {
				accountsGrid.setSelectedRows(first, last);
				accountsGrid.scrollToRow(first);
				// With one match, e.g. input "abc" against the list above, the row's full text
				// becomes the result, and the search box is overwritten with it.
				if (first == last) {
				    result = ((AccountsModel)accountsGrid.getModel()).get(first).toString();
				} else {
					result = input;
				}
			}
		}
		return result;
	}
	
	/**
	 * Initializtes the add, addAll, remove and removeAll actions and buttons with
	 * default settings. 
	 */
	private void setUpButtons() {   
	  // The enabled and disabled tips are swapped by the overridden setEnabled methods below.
	  addActionDisabledTip = bundle.getString("addActionDisabledTip");
	  addActionEnabledTip = bundle.getString("addActionEnabledTip");
      removeActionDisabledTip = bundle.getString("removeActionDisabledTip");
	  removeActionEnabledTip = bundle.getString("removeActionEnabledTip");
  
      addAction = new AddAction();
      addAllAction = new AddAllAction();
      removeAction = new RemoveAction();
      removeAllAction = new RemoveAllAction();
      
      // Swing calls the button's setEnabled whenever the linked action's enabled state changes, so
      // this override keeps the tooltip in step with addAction.
      addAccountButton = new JButton( addAction ) {
        public void setEnabled(boolean enabled) {
          String tip = addActionDisabledTip;
          if ( enabled )
            tip = addActionEnabledTip;
          this.setToolTipText(tip);
          super.setEnabled(enabled);
        }
      };
      addAccountButton.setPreferredSize( BUTTON_SIZE );
      
      addAllAccountButton = new JButton( addAllAction );
      addAllAccountButton.setToolTipText(bundle.getString("addAllActionTip"));
      addAllAccountButton.setPreferredSize( BUTTON_SIZE );
      // The actions start disabled, so this enables the button directly; the next
      // addAllAction.setEnabled call from setEnabled takes over through the action link.
      addAllAccountButton.setEnabled( true );
      
      removeAccountButton = new JButton( removeAction ) {
        public void setEnabled(boolean enabled) {
          String tip = removeActionDisabledTip;
          if ( enabled )
            tip = removeActionEnabledTip;
          this.setToolTipText(tip);
          super.setEnabled(enabled);
        }
      };
      removeAccountButton.setPreferredSize( BUTTON_SIZE );
      
      removeAllAccountButton = new JButton( removeAllAction );
      removeAllAccountButton.setToolTipText(bundle.getString("removeAllActionTip"));
      removeAllAccountButton.setPreferredSize( BUTTON_SIZE );
      removeAllAccountButton.setEnabled( true );
    }
	
	/**
	 * Returns the menu that createToolBar attaches to the settings popup button.
	 */
	JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}
	
	/**
	 * Must run while the accounts are still selected: Move captures the grid's current selection
	 * before AccountGroup moves them.
	 */
	void addAccountsToSelectedList()
	{
		lastMove = new Move(availableAccountsGrid);
		TraderAccount [] accounts = availableAccountsGrid.getSelectedValues();
		accountGroup.addAllAccountsToSelectedList(accounts);
	}
	
	/**
	 * Mirror of addAccountsToSelectedList; the Move is recorded against the selected grid, so undo
	 * adds the accounts back.
	 */
	private void removeAccountsFromSelectedList()
	{
		lastMove = new Move(selectedAccountsGrid);
		TraderAccount [] accounts = selectedAccountsGrid.getSelectedValues();
		accountGroup.removeAllAccountsFromSelectedList(accounts);
	}
	
    /*==============================================
     *
     * Predictive Document class.
     *
     *=============================================*/
	private class PredictiveDocument extends PlainDocument
	{
		AccountsGrid accountsGrid;
		JTextField textField;
		
		PredictiveDocument(AccountsGrid newGrid, JTextField newTextField)
		{
			super();
			accountsGrid = newGrid;
			textField = newTextField;
		}
	
		/**
		 * Computes the text the box would hold after the insert and searches with it. On a match,
		 * the whole box is replaced by the result; otherwise, the typed text goes in as usual and
		 * is shown in red.
		 */
		public void insertString(int offs, String str, AttributeSet a)
								throws BadLocationException
		{
			String text = textField.getText();
			// Splices the inserted text into the current text, e.g. "ab" with "c" at offset 2
			// gives "abc".
			String searchString = text.substring(0, offs) + str;
			if (offs <= text.length())
				searchString = searchString + text.substring(offs);
			String result = selectRange(searchString, accountsGrid);
			if (result == null) {
				textField.setForeground(Color.RED);
			} else {
				textField.setForeground(accountsGrid.getForeground());
				// super.remove calls the base PlainDocument removal, not this class's override, so
				// no second search runs.
				super.remove(0, text.length());
				offs = 0;
				str = result;
			}
			super.insertString(offs, str, a);
			
			// After a unique completion, selecting all of the box text lets the next keystroke
			// replace it.
			if (accountsGrid.getSelectedValues().length == 1) {
		          if (accountsGrid == selectedAccountsGrid) {
		                  selectedAccountsSearchBox.selectAll();
		          } else {
		                  availableAccountsSearchBox.selectAll();
		          }
		    }
		}
		
		/**
		 * Searches with the text as it will look after the deletion, e.g. "abc" minus one
		 * character at offset 2 gives "ab". A match rewrites the whole box with the result; no
		 * match performs the plain deletion in red.
		 */
		public void remove(int offs, int len)
						   throws BadLocationException
		{
			String text = textField.getText();
			// Deleting everything leaves an empty search string, which selectRange treats as no
			// match, so the box turns red.
			String searchString = text.substring(0, offs);
			if (offs <= text.length())
				searchString = searchString + text.substring(offs + len);
			
			String result = selectRange(searchString, accountsGrid);
			if (result == null) {
				textField.setForeground(Color.RED);
				super.remove(offs, len);
			} else {
				textField.setForeground(accountsGrid.getForeground());
				super.remove(0, text.length());
				super.insertString(0, result, null);
			}
		}
	}
	
	/**
	 * Listens for changes in selection rows
	 */
	private class AccountsGridListener implements GridListener
	{
		/**
		 * Sets the enabled state of the add or remove action from the grid that raised the event,
		 * and clears the other grid's selection and search text so only one direction is active at
		 * a time.
		 */
		public void gridActiveCellChanged(GridEvent evt)
		{
			boolean selected;
			boolean enabled;
			
			// Removal is allowed when one or more rows are selected, unless the only selected row
			// is the group default account (compared by reference). Example: selecting just the
			// default disables remove; selecting it with one other account enables it.
			if (evt.getSource() == selectedAccountsGrid) {
				// If the user tries to remove the Group Default Account from the Selected Accounts
				// then disable the remove button and leave the default account in the Selected
				// Accounts list so that the user is forced to assign a new default account. 
				if (
					(selectedAccountsGrid.getSelectedValues().length > 0)
					&& (
						(selectedAccountsGrid.getSelectedValues().length != 1) 
						|| (selectedAccountsGrid.getSelectedValues()[0] != accountGroup.getGroupDefaultAccount())
					)
				){
					selected = true;
				} else {
					selected = false;
				}
				
				// While every account is selected, both actions stay disabled, whatever the
				// selection.
				enabled = isAllSelected()? false : selected;
				
				removeAction.setEnabled(enabled);
				if (selected) {
					availableAccountsGrid.clearRowSelection();
					availableAccountsSearchBox.setText("");
				}
			} else {
				// Any selected row in the available grid is enough to enable add.
				selected = availableAccountsGrid.getSelectedRowCount() > 0;
                enabled = isAllSelected()? false : selected;
                addAction.setEnabled(enabled);
				if (selected) {
					selectedAccountsGrid.clearRowSelection();
					selectedAccountsSearchBox.setText("");
				}
			}
		}
		
		public void gridCellClicked(GridEvent evt)
		{
		}
		
		public void gridCellDoubleClicked(GridEvent evt)
		{
		}
		
		public void gridFocusCellChanged(GridEvent evt)
		{
		}

		public void gridRowSelectionChanged(GridEvent evt)
		{
		}
	}
	
	/**
	 * Focusing one grid clears the other grid's selection, so add and remove never act on stale
	 * rows in the unfocused grid.
	 */
	private class ListFocusListener implements FocusListener
	{
		public void focusGained(FocusEvent evt) {
			if (evt.getSource() == selectedAccountsGrid) {
				availableAccountsGrid.clearRowSelection();
			} else if (evt.getSource() == availableAccountsGrid) {
				selectedAccountsGrid.clearRowSelection();
			}			
		}
		public void focusLost(FocusEvent evt) {
		}
	}
	
	/*
	 * Add selected accounts to the selectedAccountsGrid [1 or more Accounts]
	 */
	private class AddAction extends BasicAction
	{
	  /*
	   * no-arg constructor
	   */
      AddAction() {
          super();
          putValue( SMALL_ICON,
                     ImageManager.getImageIcon(getClass(), bundle.getString("select")) );
          setEnabled( false );
      }

      /**
       * Clears the selection after the move and disables itself once the available grid is empty.
       */
      public void actionPerformed(ActionEvent evt) {
          addAccountsToSelectedList();
          availableAccountsGrid.clearRowSelection();
          // Uses the row count after the move, since the model has already been updated.
          if ( availableAccountsGrid.getModel().getRowCount() == 0 )
              setEnabled(false);
      }
	}

  /*
   * Add ALL accounts to the selectedAccountsGrid [0 to many accounts]
   */
	private class AddAllAction extends BasicAction
	{
      AddAllAction()
      {
          super();
          putValue( SMALL_ICON,
                     ImageManager.getImageIcon(getClass(), bundle.getString("selectAll")) );
          setEnabled( false );
      }

	  /**
	   * Selects every available row so addAccountsToSelectedList takes them all, then disables the
	   * add button directly, as nothing is left selected.
	   */
	  public void actionPerformed(ActionEvent evt) {
	      availableAccountsGrid.setSelectedRows(0,
                  availableAccountsGrid.getModel().getRowCount() - 1);
	      
	      addAccountsToSelectedList();
	      availableAccountsGrid.clearRowSelection();
	      addAccountButton.setEnabled(false);
      }
  }
  
	/*
	 * Remove selected accounts from the selectedAccountsGrid and add the removed 
	 * to the availableAccountsGrid [1 or more Accounts]
	 */
  private class RemoveAction extends BasicAction
  {
    RemoveAction() 
    {
      super();
      putValue( SMALL_ICON,
                ImageManager.getImageIcon(getClass(), bundle.getString("deselect")) );
      setEnabled( false );
    }

    /**
     * Disables itself once the selected grid is down to a single row.
     */
    public void actionPerformed(ActionEvent evt)
    {
      removeAccountsFromSelectedList();
      selectedAccountsGrid.clearRowSelection();
      if ( selectedAccountsGrid.getModel().getRowCount() == 1 )
          setEnabled( false );
    }
  }
  
	/*
	 * Remove ALL accounts to the selectedAccountsGrid and add the removed
	 * to the availableAccountsGrid [0 to many Accounts]
	 */
  private class RemoveAllAction extends BasicAction
  {
    RemoveAllAction()
    {
      super();
      putValue( SMALL_ICON ,
                 ImageManager.getImageIcon(getClass(), bundle.getString("deselectAll")) );
      setEnabled( false );
    }

    /**
     * Selects every row of the selected grid and hands them all to AccountGroup; which accounts
     * actually leave the list is decided there.
     */
    public void actionPerformed(ActionEvent evt)
    {
      selectedAccountsGrid.setSelectedRows(0,
              selectedAccountsGrid.getModel().getRowCount() - 1);
      
      removeAccountsFromSelectedList();
      selectedAccountsGrid.clearRowSelection();
      removeAction.setEnabled(false);
    }
  }
  
	/**
	 * Only the most recent Move is held, and undoing does not reset lastMove.
	 */
	private class UndoMoveAction extends BasicAction
	{
		UndoMoveAction()
		{
			super();
			setEnabled(false);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // A null lastMove means no move has happened yet, so the action does nothing.
            if (lastMove != null)
            	lastMove.undo();
        }
	}
	
	/**
	 * Remembers the accounts of the last move so that it can be undone.
	 */
	private class Move
	{
		/**
		 * The grid the accounts came from, which decides the direction of undo, and the accounts
		 * selected there when the move was made.
		 */
		AccountsGrid source;
		Object [] traderAccounts;
		
		/**
		 * Snapshot of the source grid's selection, so the Move must be built before the accounts
		 * leave that grid; building it also enables the undo action.
		 */
		Move(AccountsGrid newSource)
		{
			source = newSource;
			if (source!=null) {
				traderAccounts = source.getSelectedValues();
				undoMoveAction.setEnabled(true);
			}
		}
		
		void undo()
		{
			if (traderAccounts != null) {
				TraderAccount [] accounts = new TraderAccount[traderAccounts.length];
				// Copies the Object[] snapshot into the TraderAccount[] type that AccountGroup's
				// methods take.
				System.arraycopy(traderAccounts, 0, accounts, 0, traderAccounts.length);
				// Reverses the direction: accounts that came from the available grid are removed
				// from the selected list, and accounts that came from the selected grid are added
				// back.
				if (source == availableAccountsGrid) {
					accountGroup.removeAllAccountsFromSelectedList(accounts);
				} else if (source == selectedAccountsGrid) {
					accountGroup.addAllAccountsToSelectedList(accounts);
				}
			}
		}
	}
	
	/**
	 * Listens to keystrokes in the predictive search boxes.
	 * Basically this listener's only function is to turn any carriage returns in the search
	 * boxes into the corresponding add or remove of the selected accounts.
	 **/
	private class SearchBoxListener extends KeyAdapter
	{
		public void keyPressed(KeyEvent evt)
		{
			// On Enter, the key char is '\n'. Enter moves whatever rows the box's search selected,
			// then empties the box.
			if (evt.getKeyChar() == '\n') {
				if (evt.getSource() == availableAccountsSearchBox) {
					addAccountsToSelectedList();
					availableAccountsSearchBox.setText("");
				} else if (evt.getSource() == selectedAccountsSearchBox) {
					removeAccountsFromSelectedList();
					selectedAccountsSearchBox.setText("");
				}
			}
		}
	}
	
	/**
	 * Looks up the default account's row in the selected model and scrolls the selected grid to
	 * it.
	 */
	void ensureGroupDefaultAccountVisible() {
		int row = ((AccountsModel)selectedAccountsGrid.getModel()).getTraderAccountRow(
				accountGroup.getGroupDefaultAccount()
				);
		selectedAccountsGrid.scrollToRow(row);
	}
	
	/**
	 * Falls back to the FontManager default while the grid field is still null.
	 */
	public Font getGridFont() {
	    if (availableAccountsGrid != null) {
	        return availableAccountsGrid.getFont();
	    } else {
	        return FontManager.getDefaultFont();
	    }
	}
	/**
	 * 
	 * @param fontName String representing the font to set as display font 
	 */
	public void setFontFromLoadState( String fontName) {

	    // Font.decode parses names such as "Arial-BOLD-12" into a family, style and size. The
	    // panel gets the font, and both grids get it too once they exist.
	    Font newFont = Font.decode(fontName);

	    if ( newFont!=null ) {
	        super.setFont( newFont);
	        if ((availableAccountsGrid!=null) && (selectedAccountsGrid!=null)) {
	            availableAccountsGrid.setFont(newFont);
	            selectedAccountsGrid.setFont(newFont);
	        }
	    }
	}
	
	/**
	 * Registered only on the available grid, so the selected grid copies its min and max font
	 * sizes and its font name and style and the two grids look alike.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if (name.equals("fontSizes")) {
		    selectedAccountsGrid. setFontSizes
				(
					availableAccountsGrid.getMinimumFontSize(),
					availableAccountsGrid.getMaximumFontSize()
				);
		    selectedAccountsGrid.setFontNameAndStyle(availableAccountsGrid.getFont());
		}
	}
}

/*
 * Non-modal dialog that picks which trader accounts the status grid's list shows, either by
 * ticking one check box per column action or by typing a wildcard pattern that selects every
 * action whose name matches. Each change sets the actions' boolean and SELECTED_KEY values, fires
 * them, then hands the same StatusFilter back to the MappedListModel so the list is filtered
 * again. The starting values are remembered so Cancel, or closing the window, can put them back,
 * and OK stores the typed pattern in a persistent autocomplete history. While open it listens to
 * the status tool's "showAccountsWithOrders" property and rebuilds the check boxes when it
 * changes.
 */
package com.peltalor.tools.status;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.autocomplete.AutoComboTextField;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TraderAccountFilterOptionsDialog extends JDialog implements
		PropertyChangeListener {
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private JComponent launchingComponent;
	private Grid grid;
	/**
	 * Current column actions, one per check box; propertyChange replaces the whole array when the
	 * account list is rebuilt.
	 */
	private BasicAction rBasicAction[];
	/**
	 * Parallel to rBasicAction: index i holds the value action i had when the dialog opened, which
	 * Cancel restores.
	 */
	private boolean rInitialEnableValues[]; // remember the original enabled
											// values
	private ActionListener okActionListener;
	private ActionListener cancelActionListener;
	/**
	 * Key for the persistent autocomplete history, the simple class name, so every instance of
	 * this dialog shares one pattern history.
	 */
	private String regexContext;
	private AutoComboTextField regexTextField;
	private AutoSource autoSource;
	private MappedListModel mlm;
	private StatusFilter filter;
	private JPanel checkBoxesPanel = null;
	private ColActionFilterFactory factory;
	private StatusTool tool;

	public TraderAccountFilterOptionsDialog(Grid grid, Frame frame,
			String title, JComponent c, ColActionFilterFactory factory) {
		// Passing false makes the dialog non-modal, so the grid stays usable while it is open.
		super(frame, title, false);
		this.tool = (StatusTool) ToolBarModel.getInstance().getTool(
				StatusTool.TOOL_NAME);
		this.factory = factory;
		this.launchingComponent = c;
		this.grid = grid;
		// These casts assume the grid model is a DefaultOrderTableModel whose list model is a
		// MappedListModel filtered by a StatusFilter; any other type throws ClassCastException.
		DefaultOrderTableModel dotm = (DefaultOrderTableModel) grid.getModel();
		mlm = (MappedListModel) dotm.getListModel();
		filter = (StatusFilter) mlm.getFilter();
		this.regexContext = this.getClass().getSimpleName();
		autoSource = PersistantAutoSourceFactory.getInstance().getAutoSource(
				regexContext);

		okActionListener = new OKActionListener();
		cancelActionListener = new CancelActionListener();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// Closing the window goes through the Cancel path with a null event, so the
				// starting selection is restored before disposal.
				cancelActionListener.actionPerformed(null);
			}
		});

		// do the buttons
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton okButton = new JButton("Ok", ImageManager.getLocalizedOKIcon());
		okButton.addActionListener(okActionListener);
		buttons.add(okButton);

		JButton cancelButton = new JButton("Cancel",
				ImageManager.getLocalizedCancelIcon());
		cancelButton.addActionListener(cancelActionListener);
		buttons.add(cancelButton);

		// A click runs the factory's clear-filter action and also the listener added below, which
		// deselects every action, reapplies the filter and empties the pattern field.
		JButton resetButton = new JButton(factory.getClearFilterAction(grid
				.getModel()));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (BasicAction action : rBasicAction) {
					action.setBooleanValue(false);
					action.putValue(Action.SELECTED_KEY, false);
					action.actionPerformed(e);
				}
				mlm.setFilter(filter);
				// clear the regex filter field
				regexTextField.setText("");
			}
		});
		buttons.add(resetButton);

		BasicAction actions[] = factory.getColActions(grid.getModel());
		rBasicAction = new BasicAction[actions.length];
		rInitialEnableValues = new boolean[actions.length];
		for (int i = 0; i < actions.length; i++) {
			BasicAction basicAction = actions[i];
			rBasicAction[i] = basicAction;
			rInitialEnableValues[i] = basicAction.getBooleanValue();
			// Mirroring the boolean value into SELECTED_KEY makes each check box start ticked
			// exactly when its action is on.
			basicAction.putValue(Action.SELECTED_KEY,
					basicAction.getBooleanValue());
		}

		// Up to 100 accounts get 5 rows and more get 10; with 0 columns GridLayout derives the
		// column count, e.g. 12 actions in 5 rows give 3 columns, and the scroll pane below
		// scrolls only sideways.
		int rows = rBasicAction.length <= 100 ? 5 : 10;
		checkBoxesPanel = new JPanel(new GridLayout(rows, 0));
		updatePanelComponents(rBasicAction);

		JComponent checkBoxesComponent = new JScrollPane(checkBoxesPanel,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		checkBoxesComponent.setBorder(null);

		// combine all the main panels
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(checkBoxesComponent, BorderLayout.CENTER);
		// give the regexTextField a panel for display
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("StatusAccountFilterField")));
		regexTextField = new RegexTextField();
		regexTextField.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		// With no accounts there is nothing to match, so typing is disabled.
		if(rBasicAction == null || rBasicAction.length == 0){
			regexTextField.setEditable(false);
		}
		panel.add(regexTextField, BorderLayout.NORTH);

		centerPanel.add(panel, BorderLayout.SOUTH);
		JPanel border = new JPanel(new BorderLayout());
		border.add(centerPanel);
		border.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(border);
		setLocationRelativeTo(grid);
		// The first pack yields a natural height; the preferred size then becomes twice the button
		// row's width and 20 pixels taller, and the second pack applies it.
		pack();

		setPreferredSize(new Dimension((int) buttons.getPreferredSize()
				.getWidth() * 2, (int) getPreferredSize().getHeight() + 20));
		pack();
		// The matching removal is in dispose.
		tool.addPropertyChangeListener("showAccountsWithOrders",
				this);
	}

	/**
	 * given new actions, reinit panel
	 */
	private void updateActions(Action actions[]) {
		// A null array leaves the current check boxes in place.
		if (actions != null) {
			checkBoxesPanel.removeAll();
			updatePanelComponents(actions);
			checkBoxesPanel.repaint();
			pack();
		}
	}

	/**
	 * given the new actions create the checkboxes for those actions and add
	 * them to the checkbox panel
	 */
	private void updatePanelComponents(Action actions[]) {
		for (Action action : actions) {
			// A check box built from an Action takes its text and selected state from it, which is
			// why every change here writes SELECTED_KEY as well as the boolean value.
			JCheckBox checkBox = new JCheckBox(action);
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JCheckBox checkBox = (JCheckBox) e.getSource();
					boolean selected = checkBox.isSelected();
					// clear regex text
					regexTextField.setText("");
					BasicAction action = (BasicAction) checkBox.getAction();
					action.setBooleanValue(selected);
					action.putValue(Action.SELECTED_KEY, selected);
					action.actionPerformed(e);
					mlm.setFilter(filter);
				}
			});
			checkBoxesPanel.add(checkBox);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("showAccountsWithOrders".equalsIgnoreCase(evt
				.getPropertyName())) {
			// The account set changed, so the column actions are fetched again and matched by name
			// against the old ones to keep Cancel's starting values.
			BasicAction actions[] = factory.getColActions(grid.getModel());
			if (actions != null) {
				boolean initialValues[] = new boolean[actions.length];
				for (int i = 0; i < actions.length; i++) {
					// An account already listed keeps the state the dialog opened with, for Cancel.
					initialValues[i] = actions[i].getBooleanValue();
					for (int j = 0; j < rBasicAction.length; j++) {
						if (actions[i].getValue(Action.NAME).equals(rBasicAction[j].getValue(Action.NAME))) {
							initialValues[i] = rInitialEnableValues[j];
						}
					}
					actions[i].putValue(Action.SELECTED_KEY,
							actions[i].getBooleanValue());
				}
				// Both arrays are swapped together so they stay index-aligned; a null result from
				// the factory keeps the old pair.
				rBasicAction = actions;
				rInitialEnableValues = initialValues;
			}
			updateActions(actions);
		}
	}

	private class RegexTextField extends AutoComboTextField {
		/**
		 * Reused for every action fired by pattern matching; 1001 equals
		 * ActionEvent.ACTION_PERFORMED and the command is the SELECTED_KEY name.
		 */
		final ActionEvent actionEvent = new ActionEvent(this, 1001,
				Action.SELECTED_KEY);

		public RegexTextField() {
			super(PersistantAutoSourceFactory.getInstance().getAutoSource(
					regexContext));
			setCaseSensitive(false);
			// clear the text with autocomplete off, then restore the setting
			AutoComboTextField.setAutoComplete(false);
			setText("");
			AutoComboTextField.setAutoComplete(GUISettings.getGeneralSettings()
					.getAutoComplete());

			getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					updateActions();
				}

				// Attribute-only changes leave the text as it is, so no refiltering is needed.
				public void changedUpdate(DocumentEvent e) {
				}

				public void removeUpdate(DocumentEvent e) {
					updateActions();
				}
			});
			// Pressing Enter in the field acts like the OK button.
			addActionListener(okActionListener);
		}

		/**
		 * Turns the text into a pattern and sets each action to whether its upper-cased name fully
		 * matches, e.g. "ab" becomes "AB*" then "AB.*", matching "ABC" but not "XAB"; a trailing
		 * star is not doubled, and other regex characters pass through unchanged.
		 */
		private void updateActions() {
			String regex = getText();
			if (!regex.isEmpty()) {
				regex = regex.toUpperCase();
				int index = regex.lastIndexOf('*');
				if (index != regex.length() - 1) {
					regex += '*';
				}
				regex = regex.replaceAll("[*]", ".*");
				for (BasicAction action : rBasicAction) {
					boolean matches;
					try {
						String actionName = ((String) action
								.getValue(Action.NAME)).toUpperCase();
						matches = actionName.matches(regex);
					} catch (PatternSyntaxException pse) {
						// A text that is not a valid regex, e.g. "a[" which becomes "A[.*",
						// deselects every action instead of throwing.
						matches = false;
					}
					action.setBooleanValue(matches);
					action.putValue(Action.SELECTED_KEY, matches);
					action.actionPerformed(actionEvent);
				}
			} else {
				// An empty field selects nothing.
				for (BasicAction action : rBasicAction) {
					action.setBooleanValue(false);
					action.putValue(Action.SELECTED_KEY, false);
					action.actionPerformed(actionEvent);
				}
			}
			// Handing the filter back to the list model after the actions change is how each path
			// in this dialog refreshes the list.
			mlm.setFilter(filter);
			grid.repaint();
		}
	}

	@Override
	public void dispose() {
		tool.removePropertyChangeListener("showAccountsWithOrders",
				this);
		super.dispose();
	}

	private class OKActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// While the autocomplete popup is showing, Enter is left to the popup and OK does
			// nothing.
			if (!regexTextField.isPopupVisible()) {
				String regex = regexTextField.getText().trim().toUpperCase();
				autoSource.add(regex);
				// Hide, re-enable the component that opened the dialog, notify the grid, then
				// dispose, which also drops the property listener.
				setVisible(false);
				launchingComponent.setEnabled(true);
				grid.filterPopupEvent();
				dispose();
			}
		}
	}

	private class CancelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Restores every action to its remembered starting value by index, then refilters;
			// after a rebuild those values come from the name merge in propertyChange.
			int size = rBasicAction.length;
			for (int i = 0; i < size; i++) {
				BasicAction basicAction = rBasicAction[i];
				basicAction.setBooleanValue(rInitialEnableValues[i]);
				basicAction.putValue(Action.SELECTED_KEY,
						rInitialEnableValues[i]);
				basicAction.actionPerformed(e);
			}
			mlm.setFilter(filter);

			setVisible(false);
			launchingComponent.setEnabled(true);
			grid.filterPopupEvent();
			dispose();
		}
	}
}

/*
 * Non-modal dialog that filters the status grid's list by user id through a wildcard pattern typed
 * into an autocomplete field. Every text change converts the pattern, sets each passed-in action's
 * boolean and SELECTED_KEY values by whether its name matches, stores the pattern in the shared
 * StatusFilter and hands the filter back to the MappedListModel. The regex in force when the
 * dialog opened is kept so Cancel, or closing the window, can put it back; OK keeps the current
 * one.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.autocomplete.AutoComboTextField;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserIdFilterOptionsDialog extends JDialog {
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private JComponent launchingComponent;
	private Grid grid;
	private BasicAction[] actions;
	private ActionListener okActionListener;
	private ActionListener cancelActionListener;
	private String regexContext;
	private AutoComboTextField regexTextField;
	private AutoSource autoSource;
	private MappedListModel mlm;
	private StatusFilter filter;
	private String originalRegex;

	public UserIdFilterOptionsDialog(Grid grid, Frame frame, String title,
			JComponent c, MappedListModel mlm, Action[] actions, Action clear) {
		super(frame, title, false);
		this.launchingComponent = c;
		this.grid = grid;
		this.mlm = mlm;
		// This array cast needs an array whose runtime type is BasicAction[]; an Action[] that
		// merely holds BasicActions still throws ClassCastException.
		this.actions = (BasicAction[]) actions;
		this.filter = (StatusFilter) mlm.getFilter();
		this.regexContext = this.getClass().getSimpleName();
		this.autoSource = PersistantAutoSourceFactory.getInstance()
				.getAutoSource(regexContext);

		okActionListener = new OKActionListener();
		cancelActionListener = new CancelActionListener();
		// Saved before the text field is filled below, because filling it already rewrites the
		// filter's regex.
		originalRegex = filter.getUserIdRegex();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Closing the window takes the Cancel path with a null event.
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

		JButton resetButton = new JButton(clear);
		// A click runs both the clear action and this listener; emptying the field fires its
		// document listener, which deselects every action and sets the filter's regex to null.
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// clear the regex filter field
				regexTextField.setText("");
			}
		});
		buttons.add(resetButton);

		// combine all the main panels
		JPanel centerPanel = new JPanel(new BorderLayout());
		// give the regexTextField a panel for display
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("StatusUsedNameFilterField")));
		regexTextField = new RegexTextField();
		// The stored pattern holds ".*" for each typed star, so stripping them shows the user's
		// text again, e.g. "AB.*" becomes "AB"; setting it fires the document listener, which
		// rebuilds "AB.*" and reselects the matching actions.
		String regex = filter.getUserIdRegex();
		if (regex != null) {
			regex = regex.replace(".*", "");
		}
		regexTextField.setText(regex);
		regexTextField.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		panel.add(regexTextField, BorderLayout.CENTER);

		centerPanel.add(panel, BorderLayout.SOUTH);
		JPanel border = new JPanel(new BorderLayout());
		border.add(centerPanel);
		border.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(border);
		setLocationRelativeTo(grid);
		pack();

		setPreferredSize(new Dimension((int) buttons.getPreferredSize()
				.getWidth() * 2, (int) getPreferredSize().getHeight() + 20));
		pack();
	}

	private class RegexTextField extends AutoComboTextField {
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

				public void changedUpdate(DocumentEvent e) {
					updateActions();
				}

				public void removeUpdate(DocumentEvent e) {
					updateActions();
				}
			});
			addActionListener(okActionListener);
		}

		/**
		 * Upper-cases the text, appends a star unless one is last and turns each star into ".*",
		 * e.g. "jo" gives "JO.*"; ids are matched with String.matches as they stand, so the whole
		 * id must match, and actions with a null name are left untouched.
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
				for (BasicAction action : actions) {
					String userId = (String) action.getValue(Action.NAME);
					if (userId != null) {
						if (userId.matches(regex)) {
							action.setBooleanValue(true);
							action.putValue(Action.SELECTED_KEY, true);
							action.actionPerformed(actionEvent);
						} else {
							action.setBooleanValue(false);
							action.putValue(Action.SELECTED_KEY, false);
							action.actionPerformed(actionEvent);
						}
					}
					filter.setUserIdRegex(regex);
				}
			} else {
				// An empty field deselects everything and clears the filter's regex.
				for (BasicAction action : actions) {
					action.setBooleanValue(false);
					action.putValue(Action.SELECTED_KEY, false);
					action.actionPerformed(actionEvent);
					filter.setUserIdRegex(null);
				}
			}
			mlm.setFilter(filter);
			grid.repaint();
		}
	}

	private class OKActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// While the autocomplete popup shows, Enter belongs to the popup and OK does nothing;
			// otherwise the current filter is kept and the dialog closes.
			if (!regexTextField.isPopupVisible()) {
				setVisible(false);
				launchingComponent.setEnabled(true);
				grid.filterPopupEvent();
				dispose();
			}
		}
	}

	private class CancelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Puts back the regex the dialog opened with and reapplies the filter before closing.
			filter.setUserIdRegex(originalRegex);
			mlm.setFilter(filter);
			setVisible(false);
			launchingComponent.setEnabled(true);
			grid.filterPopupEvent();
			dispose();
		}
	}
}

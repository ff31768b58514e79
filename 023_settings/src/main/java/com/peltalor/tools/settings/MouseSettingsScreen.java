/*
 * Builds a mouse settings screen with two side-by-side panels and registers each with the screen.
 * The position panel shows six rows, each with a label, a combo of mouse positions and a dialog
 * checkbox; row i reads and writes trading setting index i, storing the combo's selected index as
 * the value. The action panel holds one checkbox for acting on press. Each panel's load copies
 * stored settings into its controls, commit copies them back, and resetToDefaults fills the
 * controls with defaults without saving anything.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.FormComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class MouseSettingsScreen extends SettingsScreen {

	/**
	 * Fetched once at class load. MousePositionPanel's load and commit use this copy, while
	 * resetToDefaults and MouseActionPanel fetch the settings again on each call.
	 */
	private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
	
	public MouseSettingsScreen() {
        // Only the layout is set here; the panels are built in init, so init must run before any
        // panel exists.
        super(new BorderLayout());
    }
    public void init() {
		MousePositionPanel mousePositionPanel = new MousePositionPanel();
		MouseActionPanel mouseActionPanel = new MouseActionPanel();

		// A no-argument GridLayout puts the panels in one row, and NORTH keeps them at their
		// preferred height.
		JPanel panel = new JPanel(new GridLayout());
		panel.add(mousePositionPanel);
		panel.add(mouseActionPanel);

		add(panel, BorderLayout.NORTH);

		registerPanel(mousePositionPanel);
		registerPanel(mouseActionPanel);
    }

	/*
	 * ***************************************************************************************************
	 * MouseActionPanel
	 * ***************************************************************************************************
	 */
	class MouseActionPanel extends SettingsPanel {

		private JCheckBox actionOnPress;

		MouseActionPanel() {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("TradingMiscBorderTitle")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			actionOnPress = new JCheckBox(bundle.getString("TradingMiscActionPress"));

			JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
			actionPanel.add(actionOnPress);

			add(actionPanel, BorderLayout.NORTH);

		}

		@Override
		public void load() {
			GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
			actionOnPress.setSelected(tradingSettings.isActionOnPress());
		}

		@Override
		public void commit() {
			GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
			tradingSettings.setActionOnPress(actionOnPress.isSelected());
		}

		@Override
		public void abort() {

		}

		@Override
		public void resetToDefaults(boolean globalReset) {
			GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
			// Only the checkbox changes; the stored setting stays the same until commit runs.
			actionOnPress.setSelected(tradingSettings.isDefaultActionOnPress());
		}
	}

	/*
	 * ***************************************************************************************************
	 * MousePositionPanel
	 * ***************************************************************************************************
	 */
	class MousePositionPanel extends SettingsPanel {

		private FormComboBox[] combos;

		private JCheckBox[] checkBoxes;

		MousePositionPanel() {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("MouseBorderTitle")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			// ====================================
			// Create components
			// ====================================

			String[] labelStrings =
				{ "TradingAdding", "TradingAmending", "TradingGotoMarket", "TradingPulling", "TradingPullAll", "TradingTicket"	};

			// Create some labels for all the mouse position/action options
			JLabel[] labels = new JLabel[labelStrings.length];
			for (int i = 0; i < labelStrings.length; i++) {
				labels[i] = new JLabel(bundle.getString(labelStrings[i]), SwingConstants.LEFT);
			}

			// The item order is the stored value, because load and commit use selected indexes
			// directly; reordering the items would change the meaning of saved settings.
			String[] mousePositions = new String[] { bundle.getString("MiddleMouse"),
					bundle.getString("YesMouse"), bundle.getString("NoMouse"),
					bundle.getString("NoMouseMovement") };

			// Worded for the ticket row but with the same number of items, so indexes 0 to 3 keep
			// the same range.
			String[] ticketMousePositions = new String[] {
					bundle.getString("MiddleMouse"),
					bundle.getString("TradeMouse"),
					bundle.getString("CancelMouse"),
					bundle.getString("NoMouseMovement") };

			// Create a combo box for each option
			combos = new FormComboBox[6];
			// The count of 6 is fixed and must equal labelStrings.length; index 5 is the ticket
			// row and gets the ticket wording.
			for (int i = 0; i < 6; i++) {
				if (i == 5) {
					combos[i] = new FormComboBox(ticketMousePositions);
				} else {
					combos[i] = new FormComboBox(mousePositions);
				}
			}

			// ====================================
			// Add components
			// ====================================

			setLayout(new GridBagLayout());
			// Labels fill column 0, one per grid row from 0 to 5.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 4, 2, 8);

			// Add labels
			for (int i = 0; i < labels.length; i++) {
				add(labels[i], c);
				c.gridy++;
			}

			// Add combos
			c.anchor = GridBagConstraints.CENTER;
			// Combos fill column 1 on the same rows as their labels.
			c.gridy = 0;
			c.gridx = 1;
			c.insets = new Insets(2, 0, 2, 2);

			for (int i = 0; i < combos.length; i++) {
				add(combos[i], c);
				c.gridy++;
			}

			// Create checkboxes
			checkBoxes = new JCheckBox[6];
			String cbText = bundle.getString("TradingShowDialog");

			for (int i = 0; i < labelStrings.length; i++) {
				checkBoxes[i] = new JCheckBox(cbText);
			}

			// Add checkboxes, except for the first and last rows
			c.gridy = 0;
			c.gridx = 2;
			c.weightx = 1.0;
			c.insets = new Insets(2, 0, 2, 0);
			
			// Runs for i from 1 to 4, leaving the adding and ticket rows without a visible box.
			for(int i = 1; i < checkBoxes.length-1; i++) {
				c.gridy = i;
				add(checkBoxes[i], c);
			}
		}

		@Override
		public void load() {
			for (int i = 0; i < 6; i++) {
				// All six stored flags are loaded, then rows 0 and 5 are forced off below.
				checkBoxes[i].setSelected(tradingSettings.isDialogToBeShown(i));
				combos[i].setSelectedIndex(tradingSettings.getDialogMouseLocation(i));
			}
			
			// The first and last rows have no dialog checkbox shown
			checkBoxes[0].setSelected(false);
			checkBoxes[5].setSelected(false);

		}

		@Override
		public void commit() {
			for (int i = 0; i < 6; i++) {
				// Writes all six rows. Because load and reset force rows 0 and 5 off and the user
				// cannot see them, a commit stores false for those two.
				tradingSettings.setDialogToBeShown(i, checkBoxes[i].isSelected());
				tradingSettings.setDialogMouseLocation(i, combos[i].getSelectedIndex());
			}
		}

		@Override
		public void abort() {

		}

		@Override
		public void resetToDefaults(boolean globalReset) {
			GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
			// Fills the controls from the defaults; nothing is stored until commit.
			for (int i = 0; i < 6; i++) {
				checkBoxes[i].setSelected(tradingSettings.isDefaultDialogToBeShown(i));
				combos[i].setSelectedIndex(tradingSettings.getDefaultDialogMouseLocation(i));
			}

			// The first and last rows have no dialog checkbox shown
			checkBoxes[0].setSelected(false);
			checkBoxes[5].setSelected(false);
		}
	}
}

/*
 * Builds a settings screen for order notification timeouts. init places a MiscPanel at the top and
 * registers it. That panel moves values between its checkbox, its spinners and the shared
 * GUITradingSettings in load, commit and resetToDefaults. Ticking the checkbox reveals a second
 * grid of cancel-pending, queued and sent timeouts and disables the single timeout spinner.
 * FatFingerLimitPanel lays out three linked low, medium and high spinners whose order
 * SpinnerValidator keeps, and PATShadedPanel paints a diagonal gradient behind its children.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NotificationsLevelSettiingsScreen extends SettingsScreen {

	/**
	 * Both statics are read once when the class loads, so every instance and every inner panel
	 * shares the same bundle and settings object.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private final static GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

	NotificationsLevelSettiingsScreen() {
		super(new BorderLayout());
	}

	public void init() {
		MiscPanel orderPanel = new MiscPanel();
		JPanel topRightPanel = new JPanel(new GridLayout(2, 1));
		// GridLayout places children by the order they are added and ignores the BorderLayout
		// constraint, so the panel lands in the first of the two rows.
		topRightPanel.add(orderPanel, BorderLayout.NORTH);
		add(topRightPanel, BorderLayout.NORTH);
		registerPanel(orderPanel);
	}

	/**
	 * Keeps the three fat-finger spinners strictly increasing, low < medium < high, with 0 exempt
	 * from every comparison. On each model change it adjusts a spinner the user did not edit.
	 * Because setValue fires a change event when the value differs, the handler can run again with
	 * the adjusted model as its source.
	 */
	class SpinnerValidator implements ChangeListener {
		private JSpinner high;

		private JSpinner medium;

		private JSpinner low;

		SpinnerValidator(JSpinner low, JSpinner medium, JSpinner high) {
			this.high = high;
			this.medium = medium;
			this.low = low;

			high.getModel().addChangeListener(this);
			medium.getModel().addChangeListener(this);
			low.getModel().addChangeListener(this);
		}

		public void stateChanged(ChangeEvent e) {
			int lowValue = ((Integer) low.getValue()).intValue();
			int mediumValue = ((Integer) medium.getValue()).intValue();
			int highValue = ((Integer) high.getValue()).intValue();
			Object src = e.getSource();

			// Example: low and medium are both 5. If low was edited, medium becomes 6; if medium
			// was edited, low becomes 4. The clamp to 0 matters when low is Integer.MAX_VALUE,
			// because then lowValue + 1 wraps to a negative number.
			if (lowValue > (mediumValue - 1) && mediumValue != 0 && lowValue != 0) {
				if (src == low.getModel()) {
					mediumValue = lowValue + 1;
					mediumValue = (mediumValue < 0) ? 0 : mediumValue;
					medium.setValue(new Integer(mediumValue));
				} else {
					lowValue = mediumValue - 1;
					lowValue = (lowValue < 0) ? 0 : lowValue;
					low.setValue(new Integer(lowValue));
				}
			}
			// Any source other than high pushes high up; only an edit to high pulls medium, and
			// possibly low, down. Example: with low 4 and medium 6, setting high to 5 gives medium
			// 4 and then low 3.
			if (highValue < mediumValue + 1 && mediumValue != 0 && highValue != 0) {
				if (src != high.getModel()) {
					highValue = mediumValue + 1;
					highValue = (highValue < 0) ? 0 : highValue;
					high.setValue(new Integer(highValue));
				} else {
					mediumValue = highValue - 1;
					mediumValue = (mediumValue < 0) ? 0 : mediumValue;
					medium.setValue(new Integer(mediumValue));
					// When high is set to 1, medium drops to 0 and low computes to -1, which the
					// clamp turns into 0.
					if (mediumValue < lowValue + 1 && lowValue != 0) {
						lowValue = mediumValue - 1;
						lowValue = (lowValue < 0) ? 0 : lowValue;
						low.setValue(new Integer(lowValue));
					}
				}
			}
			// special for medium = 0
			if (mediumValue == 0 && lowValue > highValue - 1 && lowValue != 0 && highValue != 0) {
				// With medium at 0, only low and high are compared. Example: low 8 and high 8 with
				// low edited gives high 9; with high edited it gives low 7.
				if (src != high.getModel()) {
					highValue = lowValue + 1;
					high.setValue(new Integer((highValue < 0) ? 0 : highValue));
				}

				else {
					lowValue = highValue - 1;
					low.setValue(new Integer((lowValue < 0) ? 0 : lowValue));
				}
			}
		}

	}

	class FatFingerLimitPanel extends SettingsPanel {

		private JSpinner lowSpinner;

		private JSpinner mediumSpinner;

		private JSpinner highSpinner;

		/**
		 * Labels go in column 0 and spinners in column 1, one row each. The warning text in column
		 * 2 spans all three rows and takes all spare width through weightx 1. The validator is not
		 * stored; the listeners it adds to the three models keep it reachable.
		 */
		FatFingerLimitPanel() {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), bundle.getString("FatFingerBorderTitle")), BorderFactory.createEmptyBorder(
					3, 3, 3, 3)));
			lowSpinner = createSpinner();
			mediumSpinner = createSpinner();
			highSpinner = createSpinner();
			new SpinnerValidator(lowSpinner, mediumSpinner, highSpinner);

			JTextArea msg = new JTextArea();
			msg.setEditable(false);
			msg.setOpaque(false);
			msg.setForeground(GUIColors.COLOR_DARK_RED);
			msg.setText(bundle.getString("FatFingerText"));

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(2, 4, 2, 8);
			add(new JLabel(bundle.getString("FatFingerLow"), JLabel.RIGHT), c);
			c.gridy++;
			add(new JLabel(bundle.getString("FatFingerMedium"), JLabel.RIGHT), c);
			c.gridy++;
			add(new JLabel(bundle.getString("FatFingerHigh"), JLabel.RIGHT), c);
			c.gridy = 0;
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			add(lowSpinner, c);
			c.gridy++;
			add(mediumSpinner, c);
			c.gridy++;
			add(highSpinner, c);
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1.0;
			c.gridheight = 3;
			c.gridy = 0;
			c.gridx = 2;
			add(msg, c);
		}

		public void load() {
		}

		public void commit() {
		}

		public void abort() {
		}

		public void resetToDefaults(boolean globalReset) {
		}

		private JSpinner createSpinner() {
			// The range is 0 to Integer.MAX_VALUE with a start of 0, so each spinner begins in the
			// exempt state that SpinnerValidator ignores.
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
			JFormattedTextField tf = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
			tf.setHorizontalAlignment(JTextField.LEFT);
			return spinner;
		}
	}

	class MiscPanel extends SettingsPanel {

		/**
		 * timeSpinner is enabled only while the checkbox is clear. The other three sit in
		 * cancelPendingPanel, which is visible, and committed, only while the checkbox is ticked.
		 */
		private JSpinner timeSpinner;
		private JSpinner cancelledTimeSpinner;
		private JSpinner queuedTimeSpinner;
		private JSpinner sentTimeSpinner;


		JCheckBox chkBox;
		JPanel cancelPendingPanel;

		MiscPanel() {
			chkBox = new JCheckBox(bundle.getString("FailureBorderTitle"));
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

			// The spinners must exist before the listener and the layouts below refer to them.
			createTimerSpinners();

			cancelPendingPanel = new JPanel(new GridBagLayout());
			// The panel starts hidden. The checkbox listener sets its visibility, including when
			// load changes the selection.
			cancelPendingPanel.setVisible(false);
			
			// A ChangeListener on a button runs on every model change, including pressed and
			// rollover, not only on selection. The handler therefore recomputes everything from
			// isSelected each time.
			chkBox.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e) {
					displayComponents(cancelPendingPanel);
					timeSpinner.setEnabled(!chkBox.isSelected());
				}				
			});
		
			
			JPanel notificationPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weighty = 1.0;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 2);
			notificationPanel.add(chkBox, c);
			c.gridx++;
			notificationPanel.add(timeSpinner, c);
			c.gridx++;
			notificationPanel.add(new JLabel(bundle.getString("OrderSecondsText")), c);
			


			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 2);
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationCP")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationQueud")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationSent")), c);
			c.gridx = 2;
			c.gridy = 0;
			cancelPendingPanel.add(cancelledTimeSpinner, c);
			c.gridy++;
			cancelPendingPanel.add(queuedTimeSpinner, c);
			c.gridy++;
			cancelPendingPanel.add(sentTimeSpinner, c);
			c.gridx = 3;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")),c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")),c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")),c);
		
			
			JPanel actionPanel = new JPanel(new GridBagLayout());
			actionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("TradingMiscBorderTitle")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 2, 0, 2);;
			actionPanel.add(notificationPanel, c);
			c.anchor = GridBagConstraints.EAST;
			
			c.gridy++;
			actionPanel.add(cancelPendingPanel, c);
			add(actionPanel);
		}

		/**
		 * Writes the checkbox state straight into the shared settings on each change event. The
		 * value is therefore stored before commit runs, and abort leaves it in place. doLayout
		 * lays out this panel again after the visibility switch.
		 */
		private void displayComponents(JPanel cancelPendingPanel) {
			tradingSettings.setOrderCancellationSelected(chkBox.isSelected());
			cancelPendingPanel.setVisible(chkBox.isSelected());
			doLayout();
		}

		private void createTimerSpinners() {
			// All four spinners start at 1 and cannot be stepped below 1.
			timeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			timeSpinner.setToolTipText(bundle.getString("OrderFailureText"));
			setSpinnerColumnsAndSize(timeSpinner);
			
			cancelledTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			cancelledTimeSpinner.setToolTipText(bundle.getString("OrderFailureText"));
			setSpinnerColumnsAndSize(cancelledTimeSpinner);
			
			queuedTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			queuedTimeSpinner.setToolTipText(bundle.getString("OrderQueuedFailureText"));
			setSpinnerColumnsAndSize(queuedTimeSpinner);
			
			sentTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			sentTimeSpinner.setToolTipText(bundle.getString("OrderSentFailureText"));
			setSpinnerColumnsAndSize(sentTimeSpinner);
		}

		/**
		 * The maximum size is taken from the preferred size only after the 3-column width is set.
		 * Reordering these lines would cap the spinner at its default width instead.
		 */
		private void setSpinnerColumnsAndSize(JSpinner spinner) {
			JFormattedTextField tf = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
			tf.setColumns(3);
			tf.setHorizontalAlignment(JTextField.LEFT);
			spinner.setMaximumSize(spinner.getPreferredSize());
		}

		/**
		 * When the value changes, setting the checkbox here fires its listener. That shows or
		 * hides the extra spinners and writes the same value back to the settings.
		 */
		public void load() {
			chkBox.setSelected(tradingSettings.isOrderCancellationSelected());
			timeSpinner.setValue(Utils.internInt(tradingSettings.getOrderCancellationTimeout()));
			cancelledTimeSpinner.setValue(Utils.internInt(tradingSettings.getOrderCancelPendingTimeout()));
			queuedTimeSpinner.setValue(Utils.internInt(tradingSettings.getOrderQueuedTimeout()));
			sentTimeSpinner.setValue(Utils.internInt(tradingSettings.getOrderSentTimeout()));
		}

		/**
		 * timeSpinner is always stored. The three pending timeouts are stored only while the
		 * checkbox is ticked, so their edits are dropped when it is clear.
		 */
		public void commit() {
			Integer  value = (Integer) timeSpinner.getValue();
			tradingSettings.setOrderCancellationTimeout(value);
			if (chkBox.isSelected()) {
				value = (Integer) cancelledTimeSpinner.getValue();
				tradingSettings.setOrderCancelPendingTimeout(value);
				value = (Integer) queuedTimeSpinner.getValue();
				tradingSettings.setOrderQueuedTimeout(value);
				value = (Integer) sentTimeSpinner.getValue();
				tradingSettings.setOrderSentTimeout(value);				
			}
		}

		public void abort() {
		}

		/**
		 * Runs the same sequence as load but uses the default getters; the globalReset flag is not
		 * consulted.
		 */
		public void resetToDefaults(boolean globalReset) {
			chkBox.setSelected(tradingSettings.getDefaultOrderCancellationSelected());
			timeSpinner.setValue(Utils.internInt(tradingSettings.getDefaultOrderCancellationTimeout()));
			cancelledTimeSpinner.setValue(Utils.internInt(tradingSettings.getDefaultOrderCancelPendingTimeout()));
			queuedTimeSpinner.setValue(Utils.internInt(tradingSettings.getDefaultOrderQueuedTimeout()));
			sentTimeSpinner.setValue(Utils.internInt(tradingSettings.getDefaultOrderSentTimeout()));
		}
	}

	class PATShadedPanel extends JPanel {
		private Color startCol = Color.white;
		private Color endCol = new Color(200, 200, 255);

		public PATShadedPanel() {
		}

		public PATShadedPanel(LayoutManager lm) {
			super(lm);
		}

		/**
		 * Fills the whole bounds with a gradient from white at the top-left to light blue at the
		 * bottom-right, then paints only the children. The panel's own background and border
		 * painting are skipped.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			GradientPaint gp = new GradientPaint(0f, 0f, startCol, getWidth(), getHeight(), endCol, false);
			g2.setPaint(gp);
			g2.fillRect(0, 0, getWidth(), getHeight());
			super.paintChildren(g);

		}
	}

}

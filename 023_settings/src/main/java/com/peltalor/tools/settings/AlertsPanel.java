/*
 * Builds the alerts settings screen out of bordered sub-panels, each a SettingsPanel handed to the
 * screen through registerPanel, whose load, commit, abort and resetToDefaults move values between
 * controls and stored settings. The check-box and spinner panels read and write generalSettings.
 * SoundsPanel reads and writes the shared static tradingSettings by sound index and primes
 * PlaySoundsManager's cache under the same index. Each sound row keeps its own URL, which the user
 * changes by typing a URL, picking a file in a chooser, or clearing the text, and can preview with
 * a play button.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.MarketStatusAlarm;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.EditorHelper;
import com.peltalor.swingext.FormTextField;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class AlertsPanel extends SettingsScreen {
	/**
	 * Fetched once when the class is initialised and shared by every instance; only SoundsPanel
	 * uses it.
	 */
	private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

	/**
	 * The north area puts the alert check boxes on the west beside a column of four small panels,
	 * and the sounds panel fills the remaining centre space. Registration order differs from
	 * layout order.
	 */
	public void init () {
		setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new BorderLayout());
		AlertChecks alertsPanel = new AlertChecks();
		MessagesPanel messagesPanel = new MessagesPanel();
		OrderCheckPanel orderCheckPanel = new OrderCheckPanel();
		HungPrismPanel prismOrderHungPanel = new HungPrismPanel();
		SaveAlertsPanel saveAlertPanel = new SaveAlertsPanel();
		SoundsPanel soundPanel = new SoundsPanel();

		JPanel centerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// One constraints object is reused and only gridy advances, so the panels stack in a
		// single column, each stretched to full width by fill and weightx.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		centerPanel.add(messagesPanel, gbc);
		
		gbc.gridy++;
		centerPanel.add(orderCheckPanel, gbc);

		gbc.gridy++;
		centerPanel.add(prismOrderHungPanel, gbc);

		gbc.gridy++;
		centerPanel.add(saveAlertPanel, gbc);
		
		
		northPanel.add(alertsPanel, BorderLayout.WEST);
		northPanel.add(centerPanel, BorderLayout.CENTER);
		
		add(northPanel, BorderLayout.NORTH);
		add(soundPanel, BorderLayout.CENTER);

		registerPanel(alertsPanel);
		registerPanel(saveAlertPanel);
		registerPanel(messagesPanel);
		registerPanel(soundPanel);
		registerPanel(prismOrderHungPanel);    	
		registerPanel(orderCheckPanel);    	
	}

	/**
	 * Eight check boxes in one column; GridLayout(0, 1) allows any number of rows. Each filter box
	 * is indented under its display box and is enabled only while that box is selected.
	 */
	class AlertChecks extends SettingsPanel {
		private JCheckBox alerts;
		private JCheckBox fillAlerts;
		private JCheckBox filterFillAlerts;
    	private JCheckBox orderFilledAlerts;
		private JCheckBox filterOrderFilledAlerts;
		private JCheckBox rfqAlerts;
		private JCheckBox audibleAlerts;
		private JCheckBox windowAlerts;

		AlertChecks () {
			setLayout(new GridLayout(0, 1));
			setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder(
									BorderFactory.createEtchedBorder(), bundle.getString("AlertsBorderTitle")),
								BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			alerts = new JCheckBox(bundle.getString("DisplayAlerts"));

			fillAlerts = new JCheckBox(bundle.getString("DisplayFillAlerts"));
			filterFillAlerts = new JCheckBox(bundle.getString("FilterFillAlerts"));
			// Starts disabled; the listener below enables it once fillAlerts becomes selected.
			filterFillAlerts.setEnabled(false);
			fillAlerts.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						filterFillAlerts.setEnabled(true);
					} else {
						// Unchecking the parent also clears the filter, so commit never stores a
						// selected filter under an unselected parent. Example: uncheck fillAlerts,
						// and filterFillAlerts becomes false and disabled, so commit writes false
						// for both.
						filterFillAlerts.setSelected(false);
						filterFillAlerts.setEnabled(false);
					}
				}
			});

			orderFilledAlerts = new JCheckBox(bundle.getString("DisplayOrderFilledAlerts"));
			filterOrderFilledAlerts = new JCheckBox(bundle.getString("FilterOrderFilledAlerts"));
			filterOrderFilledAlerts.setEnabled(false);
			orderFilledAlerts.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						filterOrderFilledAlerts.setEnabled(true);
					} else {
						filterOrderFilledAlerts.setSelected(false);
						filterOrderFilledAlerts.setEnabled(false);
					}
				}
			});

			rfqAlerts = new JCheckBox(bundle.getString("DisplayRFQFillAlerts"));
			audibleAlerts = new JCheckBox(bundle.getString("AudibleAlerts"));
			windowAlerts = new JCheckBox(bundle.getString("WindowAlerts"));

			JPanel fillFilterPanel = new JPanel();
			fillFilterPanel.setLayout(new BoxLayout(fillFilterPanel, BoxLayout.X_AXIS));
			// A 16-pixel strut indents the filter box under its parent.
			fillFilterPanel.add(Box.createHorizontalStrut(16));
			fillFilterPanel.add(filterFillAlerts);
			
			JPanel orderFilterPanel = new JPanel();
			orderFilterPanel.setLayout(new BoxLayout(orderFilterPanel, BoxLayout.X_AXIS));
			orderFilterPanel.add(Box.createHorizontalStrut(16));
			orderFilterPanel.add(filterOrderFilledAlerts);

			add(alerts);
			add(fillAlerts);
			add(fillFilterPanel);
			add(orderFilledAlerts);
			add(orderFilterPanel);
			add(rfqAlerts);
			add(audibleAlerts);
			add(windowAlerts);
			
		}
		
		/**
		 * Parent boxes are set before their filters, so any clearing done by a parent's listener
		 * happens before the filter receives its stored value, not after.
		 */
		public void load () {
			alerts.setSelected(generalSettings.getDisplayAlerts());
			fillAlerts.setSelected(generalSettings.getDisplayFillAlerts());
			orderFilledAlerts.setSelected(generalSettings.getDisplayOrderFilledAlerts());
			filterFillAlerts.setSelected(generalSettings.getFilterFillAlerts());
			filterOrderFilledAlerts.setSelected(generalSettings.getFilterOrderFilledAlerts());
			rfqAlerts.setSelected(generalSettings.getDisplayRFQAlerts());
			audibleAlerts.setSelected(generalSettings.getAudibleAlerts());
			windowAlerts.setSelected(generalSettings.getWindowAlerts());
		}

		public void commit () {
			generalSettings.setDisplayAlerts(alerts.isSelected());
			generalSettings.setDisplayFillAlerts(fillAlerts.isSelected());
			generalSettings.setFilterFillAlerts(filterFillAlerts.isSelected());
			generalSettings.setDisplayRFQAlerts(rfqAlerts.isSelected());
			generalSettings.setAudibleAlerts(audibleAlerts.isSelected());
			generalSettings.setWindowAlerts(windowAlerts.isSelected());
			generalSettings.setDisplayOrderFilledAlerts(orderFilledAlerts.isSelected());
			generalSettings.setFilterOrderFilledAlerts(filterOrderFilledAlerts.isSelected());

			// After saving, pushes the window-alerts flag to AbstractManagedWindow, which takes it
			// as the query-on-close setting.
			AbstractManagedWindow.setQueryOnCloseRequired(generalSettings.getWindowAlerts());
		}

		public void abort () {
		}

		/**
		 * As in load, each display box is set before its filter so the listener cannot wipe the
		 * filter's default afterwards.
		 */
		public void resetToDefaults (boolean globalReset) {
			alerts.setSelected(generalSettings.getDefaultDisplayAlerts());
			fillAlerts.setSelected(generalSettings.getDefaultDisplayFillAlerts());
			filterFillAlerts.setSelected(generalSettings.getDefaultFilterFillAlerts());
			rfqAlerts.setSelected(generalSettings.getDefaultDisplayRFQAlerts());
			audibleAlerts.setSelected(generalSettings.getDefaultAudibleAlerts());
			windowAlerts.setSelected(generalSettings.getDefaultWindowAlerts());
			orderFilledAlerts.setSelected(generalSettings.getDefaultDisplayOrderFilledAlerts());
			filterOrderFilledAlerts.setSelected(generalSettings.getDefaultFilterOrderFilledAlerts());
		}
	}

	/**
	 * One check box mapped to the messages-to-front setting, with 3 pixels of inner padding.
	 */
	class MessagesPanel extends SettingsPanel {
		private JCheckBox messagesToFront;

		MessagesPanel () {
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), bundle.getString("MessagesBorderTitle")),
						BorderFactory.createEmptyBorder(3, 3, 3, 3)));
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

			messagesToFront = new JCheckBox(bundle.getString("MessagesToFront"));

			add(messagesToFront);
		}

		public void load () {
			messagesToFront.setSelected(generalSettings.getMessagesToFront());
		}

		public void commit () {
			generalSettings.setMessagesToFront(messagesToFront.isSelected());
		}

		public void abort () {
		}

		public void resetToDefaults (boolean globalReset) {
			messagesToFront.setSelected(generalSettings.getDefaultMessagesToFront());
		}
	}

	/**
	 * One check box mapped to the immediate-election check setting.
	 */
	class OrderCheckPanel extends SettingsPanel {
		private JCheckBox checkImmediateOrderElection;

		OrderCheckPanel () {
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), bundle.getString("OrderCheckBorderTitle")),
						BorderFactory.createEmptyBorder(0, 0, 0, 0)));
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

			checkImmediateOrderElection = new JCheckBox(bundle.getString("CheckOrdersForImmediateElection"));

			add(checkImmediateOrderElection);
		}

		public void load () {
			checkImmediateOrderElection.setSelected(generalSettings.getCheckForImmediateElection());
		}

		public void commit () {
			generalSettings.setCheckForImmediateElection(checkImmediateOrderElection.isSelected());
		}

		public void abort () {
		}

		public void resetToDefaults (boolean globalReset) {
			checkImmediateOrderElection.setSelected(generalSettings.getCheckForImmediateElection());
		}
	}

	/**
	 * One check box mapped to the save-alerts setting.
	 */
	class SaveAlertsPanel extends SettingsPanel {
		private JCheckBox saveAlerts;

		SaveAlertsPanel () {

			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), bundle.getString("SaveAlertsBorderTitle")),
						BorderFactory.createEmptyBorder(0, 0, 0, 0)));
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

			saveAlerts = new JCheckBox(bundle.getString("SaveAlerts"));

			add(saveAlerts);
		}

		public void load () {
			saveAlerts.setSelected(generalSettings.getSaveAlerts());
		}

		public void commit () {
			generalSettings.setSaveAlerts(saveAlerts.isSelected());
		}

		public void abort () {
		}

		public void resetToDefaults (boolean globalReset) {
			saveAlerts.setSelected(generalSettings.getSaveAlerts());
		}
	}

	/**
	 * A single spinner holding the hung-prism alert time as whole seconds, framed by a leading
	 * label and a seconds label.
	 */
	class HungPrismPanel extends SettingsPanel {
		private JSpinner timeSpinner;

		HungPrismPanel () {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), bundle.getString("HungPrismBorderTitle")),
						BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			// Range is 0 to Integer.MAX_VALUE in steps of 1, starting at 0, so negative times
			// cannot be entered through the spinner.
			timeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
			timeSpinner.setToolTipText(bundle.getString("HungPrismText"));
			JFormattedTextField tf = ((JSpinner.NumberEditor)timeSpinner.getEditor()).getTextField();
			// Three columns keeps the field narrow, and pinning the maximum size to the preferred
			// size stops layouts from stretching it.
			tf.setColumns(3);
			tf.setHorizontalAlignment(SwingConstants.LEFT);
			timeSpinner.setMaximumSize(timeSpinner.getPreferredSize());

			JPanel hungPrismAlertPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			hungPrismAlertPanel.add(new JLabel(bundle.getString("HungPrismAlert"), SwingConstants.RIGHT));
			hungPrismAlertPanel.add(timeSpinner);
			hungPrismAlertPanel.add(new JLabel(bundle.getString("HungPrismSecondsText"), SwingConstants.LEFT));

			add(hungPrismAlertPanel, BorderLayout.NORTH);
		}

		public void load () {
			timeSpinner.setValue(Utils.internInt(generalSettings.getHungPrismAlertTime()));
		}

		public void commit () {
			// The cast expects each value in the spinner to be an Integer, as the values of this
			// int-built model are.
			generalSettings.setHungPrismAlertTime(((Integer)timeSpinner.getValue()).intValue());
		}

		public void abort () {
		}

		public void resetToDefaults (boolean globalReset) {
			timeSpinner.setValue(Utils.internInt(generalSettings.getDefaultHungPrismAlertTime()));
		}
	}

	/**
	 * One SoundEditingPanel per sound index. The array index is the same index passed to
	 * tradingSettings and PlaySoundsManager, while the on-screen order comes from
	 * SOUND_DISPLAY_POSITIONS.
	 */
	class SoundsPanel extends SettingsPanel {
		private JFileChooser fileChooser;
		private Icon PLAY_IMAGE = ImageManager.getLocalizedImageIcon(bundle, "TradingPlay_image");
		private Icon DISABLED_PLAY_IMAGE = 	ImageManager.createDisabledIcon(PLAY_IMAGE);
		/**
		 * Bundle keys for the row labels. Position i labels sound index i, so the array length
		 * sets how many rows exist and how many indexes load, commit and reset walk.
		 */
		private final String[] TEXT_KEYS = {
			"AcBreachedSound",
			"UserFillReceivedSound",
			"OACReceivedSound",
			"OACRejectedSound",
			"FFLowerSound",
			"FFUpperSound",
			"OtherSound",
			"TAGFillReceivedSound",
			"PriceAlertSound",
			"VolumeAlertSound",
			"HungPrismOrderSound",
			"MarketStatusAlertSound",
		};
		/**
		 * Screen order of the rows: entry i is the sound index shown in place i. Example: the
		 * third row shows index 7, "TAGFillReceivedSound", and index 6, "OtherSound", is shown
		 * last. It must hold each index 0 to 11 exactly once, or a row is left out, added twice,
		 * or indexed out of bounds.
		 */
		private final int[] SOUND_DISPLAY_POSITIONS = {
			0, 1, 7, 2, 3, 4, 5, 8, 9, 10, 11, 6
		};

		private SoundEditingPanel[] editingPanels;

		SoundsPanel () {
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(),
							bundle.getString("SoundsBorderTitle")),
						BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			setLayout(new LabelEditLayout(2));

            // editingPanels stays in sound-index order; the list only repeats it, and its size
            // bounds the display loop.
            editingPanels = new SoundEditingPanel[TEXT_KEYS.length];
            List<SoundEditingPanel> panels = new ArrayList<SoundEditingPanel>();
			for (int i = 0; i < TEXT_KEYS.length; i++) {
                editingPanels[i] = new SoundEditingPanel();
                panels.add(editingPanels[i]);
			}
            for (int i = 0; i < panels.size(); i++) {
				// Rows are added in display order, each with the label of the same sound index, so
				// a label and its editor stay paired while storage indexes do not change.
				add(editingPanels[SOUND_DISPLAY_POSITIONS[i]], bundle.getString(TEXT_KEYS[SOUND_DISPLAY_POSITIONS[i]]));
			}
		}

		/**
		 * For each index, copies the stored URL and enabled flag into the row and caches that
		 * sound in PlaySoundsManager under the same index.
		 */
		public void load () {
			for (int i = 0; i < TEXT_KEYS.length; i++) {
                editingPanels[i].setURL(tradingSettings.getSoundFile(i));
                editingPanels[i].setSoundEnabled(tradingSettings.isSoundEnabled(i));
				PlaySoundsManager.getInstance().cacheSoundForIndex(i, tradingSettings.getSoundFile(i));
			}
		}

		public void commit () {
			for (int i = 0; i < TEXT_KEYS.length; i++) {
				// Writes the row's URL and flag, then reads them back into the row, so after
				// commit the row shows what the settings now hold.
				tradingSettings.setSoundFile(i, editingPanels[i].getURL());
				editingPanels[i].setURL(tradingSettings.getSoundFile(i));
                tradingSettings.setSoundEnabled(i, editingPanels[i].isSoundEnabled());
                editingPanels[i].setSoundEnabled(tradingSettings.isSoundEnabled(i));
			}

			// Runs once, after every sound index has been saved.
			reloadMarketStatusAlarmSetting();
		}

		public void abort () {
		}

		/**
		 * Defaults go into the rows and the sound cache at once, but tradingSettings itself is
		 * only changed if commit runs later.
		 */
		public void resetToDefaults (boolean globalReset) {
			for (int i = 0; i < TEXT_KEYS.length; i++) {
				URL soundFile = tradingSettings.getDefaultSoundFile(i);
				editingPanels[i].setURL(soundFile);
                editingPanels[i].setSoundEnabled(tradingSettings.isDefaultSoundEnabled(i));
                PlaySoundsManager.getInstance().cacheSoundForIndex(i, soundFile);
			}
		}

		private void reloadMarketStatusAlarmSetting() {
			MarketStatusAlarm.loadMarketStatusAlarmSetting();
		}

        /**
         * One sound row: enabled check box on the west, text field with chooser button in the
         * centre, play button on the east. The url field is the row's value; the text field is
         * redrawn from it and shows the full URL while focused and only the file name otherwise.
         */
        private class SoundEditingPanel extends JPanel implements ActionListener, FocusListener {
			private JCheckBox soundEnabled = new JCheckBox();
			private JButton playButton;
			private URL url;
			private FormTextField textField;
			private EditorHelper helper;

			SoundEditingPanel () {
				super(new BorderLayout());

				add(soundEnabled, BorderLayout.WEST);

				textField = new FormTextField();
				// On a chooser button press, the picked file becomes the row's URL only if
				// Utils.canPlaySound accepts it. Otherwise an error dialog appears and the URL is
				// left unchanged; a malformed URL also leaves it unchanged.
				helper = new EditorHelper(textField) {
					protected void showHelper (Object value) {
						// fileChooser belongs to the enclosing SoundsPanel, so it is created on
						// first use and then reused by every row.
						if (fileChooser == null) {
							createFileChooser();
						}

						if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							if (file != null) {
								try {
									URL newUrl = file.toURL();
									if (Utils.canPlaySound(newUrl)) {
										setURL(newUrl);
									} else {
										DialogPane.showMessageDialog(this,
												bundle.getString("InvalidSoundFileFormat"),
												bundle.getString("InvalidSoundTitle"),
												JOptionPane.ERROR_MESSAGE);
									}
								} catch (MalformedURLException e) {
								}
							}
						}

						// The text is redrawn from url whether or not a new file was chosen, so a
						// cancelled dialog restores the current value.
						helperComplete(value);
						updateTextField();
					}
				};
				helper.setHelperButtonToolTipText(bundle.getString("SelectSoundToolTip"));
				// Pins the preferred size measured now, before the chooser button is hidden, so
				// later visibility changes on focus do not change what the row asks for.
				helper.setPreferredSize(helper.getPreferredSize());
				helper.setHelperVisible(false);
				add(helper, BorderLayout.CENTER);

				playButton = new JButton(PLAY_IMAGE);
				playButton.setDisabledIcon(DISABLED_PLAY_IMAGE);
				playButton.setBorder(null);
				playButton.setToolTipText(bundle.getString("PlaySoundToolTip"));
				add(playButton, BorderLayout.EAST);

				// This row listens to both the text field and the play button; actionPerformed
				// tells them apart by event source.
				textField.addFocusListener(this);
				textField.addActionListener(this);
				playButton.addActionListener(this);
			}

			public void setURL (URL url) {
				updateURL(url);
				updateTextField();
			}

			public URL getURL () {
				return url;
			}

			/**
			 * The play button is enabled exactly when a URL is set.
			 */
			private void updateURL (URL url) {
				this.url = url;
				playButton.setEnabled(url != null);
			}

			public boolean isSoundEnabled() {
				return soundEnabled.isSelected();
			}

			public void setSoundEnabled(boolean enabled) {
				soundEnabled.setSelected(enabled);
			}

			/**
			 * Empty when url is null. Example: for file:/sounds/fill.wav, getFile gives
			 * /sounds/fill.wav, so the unfocused field shows "fill.wav" and the focused field
			 * shows the whole URL for editing. Any exception leaves the text empty.
			 */
			private void updateTextField () {
				String text = "";

				if (url != null) {
					String fileName = url.getFile();
					try {
						File file = new File(fileName);
						text = textField.hasFocus() ? url.toString() : file.getName();
					} catch (Throwable e) {
					}
				}

				textField.setText(text);
			}

			/**
			 * Empty text clears the URL and unchecks the enabled box. Otherwise the text must
			 * parse as a full URL. A bare file name throws MalformedURLException and is ignored,
			 * leaving url unchanged. A URL that cannot be played restores the text from the
			 * current url and shows an error.
			 */
			private void updateFromTextField () {
				String fileName = textField.getText();

                System.out.println("Alerts Panel updateFromTextField: " + url);

				if (fileName == null || fileName.equals("")) {
					setURL(null);
                    soundEnabled.setSelected(false);
					return;
				}

				URL newURL = null;

				try {
					newURL = new URL(fileName);

					if (Utils.canPlaySound(newURL))
						setURL(newURL);
					else {
						updateTextField();
						DialogPane.showMessageDialog(this,
								bundle.getString("InvalidSoundFileFormat"),
								bundle.getString("InvalidSoundTitle"),
								JOptionPane.ERROR_MESSAGE);
					}
				} catch (MalformedURLException e) {
				}
			}

			private void createFileChooser () {
				fileChooser = new JFileChooser();
				fileChooser.setDialogTitle(bundle.getString("SoundTitle"));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Directories are accepted so the user can browse into them. Files pass only if
				// their lower-cased name ends in .wav or .au, so the check ignores case.
				FileFilter filter = new FileFilter() {
					public String getDescription () {
						return bundle.getString("SoundFilter");
					}

					public boolean accept (File file) {
						String name = file.getName().toLowerCase();
						return file.isDirectory() || name.endsWith(".wav")  || name.endsWith(".au");
					}
				};
				fileChooser.addChoosableFileFilter(filter);
				// Removes the accept-all choice, leaving the sound filter as the only one offered.
				fileChooser.setAcceptAllFileFilterUsed(false);
			}

			/**
			 * Shows the chooser button and switches the text to the full URL for editing.
			 */
			public void focusGained (FocusEvent evt) {
				helper.setHelperVisible(true);
				updateTextField();
			}

			/**
			 * Typed text is parsed on every focus loss. Only a permanent loss hides the chooser
			 * button and shortens the text back to the file name.
			 */
			public void focusLost (FocusEvent evt) {
				updateFromTextField();
				if (!evt.isTemporary()) {
					helper.setHelperVisible(false);
					updateTextField();
				}
			}

			/**
			 * The play button plays the current URL even when the row's enabled box is unchecked.
			 * Enter in the text field parses the typed text, just as a focus loss does.
			 */
			public void actionPerformed (ActionEvent evt) {
				Object source = evt.getSource();
				if (source == playButton) {
					if (url != null) {
						Utils.playSound(url);
					}
				} else if (source == textField) {
					updateFromTextField();
				}
			}
		}
	}
}

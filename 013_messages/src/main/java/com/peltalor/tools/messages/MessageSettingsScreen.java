/*
 * Provides the "General" settings page for the messages tool. The page holds one titled panel of
 * four check boxes, which decide whether orders, fills, RFQs and tag user alerts appear in the
 * message bar. The panel is registered with the screen so the settings framework can drive it:
 * load copies the current MessagePoster flags into the boxes, and commit writes the boxes back.
 * The flags are static state in MessagePoster, which MessageTool also saves and restores.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

import org.apache.log4j.Logger;

public class MessageSettingsScreen extends SettingsScreen
{
	private final static Logger logger = Logger.getLogger(MessageSettingsScreen.class);
	
	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEADING));
		MessageBarSettings messageBar = new MessageBarSettings();
		registerPanel(messageBar);
		add(messageBar);
	}

	public String getName() {
		return "General";
	}

	/**
	 * Label texts come from the inherited bundle. The four boxes map one-to-one to the four
	 * MessagePoster flags, in the same order in load, commit and resetToDefaults.
	 */
	private class MessageBarSettings extends SettingsPanel {
		private JCheckBox ordersInMessageBar;
		private JCheckBox fillsInMessageBar;
		private JCheckBox rfqsInMessageBar;
		private JCheckBox tagAlertsInMessageBar;
		
		MessageBarSettings() {
			ordersInMessageBar = new JCheckBox(bundle.getString("ShowOrdersSetting"));
			fillsInMessageBar = new JCheckBox(bundle.getString("ShowFillsSetting"));
			rfqsInMessageBar = new JCheckBox(bundle.getString("ShowRfqSetting"));
			tagAlertsInMessageBar = new JCheckBox(bundle.getString("ShowTagUserAlerts"));
			BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
			setLayout(layout);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("MessageSettingTitle")));
			add(ordersInMessageBar);
			add(fillsInMessageBar);
			add(rfqsInMessageBar);
			add(tagAlertsInMessageBar);
		}
		
		public void load() {
			ordersInMessageBar.setSelected(MessagePoster.isOrdersShownInMessageBar());
			fillsInMessageBar.setSelected(MessagePoster.isFillsShownInMessageBar());
			rfqsInMessageBar.setSelected(MessagePoster.isRFQsShownInMessageBar());
			tagAlertsInMessageBar.setSelected(MessagePoster.isTagAlertsShownInMessageBar());
		}
		
		public void commit() {
			MessagePoster.setOrdersShownInMessageBar(ordersInMessageBar.isSelected());
			MessagePoster.setFillsShownInMessageBar(fillsInMessageBar.isSelected());
			MessagePoster.setRFQsShownInMessageBar(rfqsInMessageBar.isSelected());
			MessagePoster.setTagAlertsShownInMessageBar(tagAlertsInMessageBar.isSelected());
		}
		
		/**
		 * Boxes reach MessagePoster only in commit, so throwing away edits needs no undo.
		 */
		public void abort() {
			// nothing;
		}
		
		/**
		 * Every box is cleared whatever the global argument says. MessagePoster is not changed
		 * until commit runs.
		 */
		public void resetToDefaults(boolean global) {
			ordersInMessageBar.setSelected(false);
			fillsInMessageBar.setSelected(false);
			rfqsInMessageBar.setSelected(false);
			tagAlertsInMessageBar.setSelected(false);
		}
	}
}

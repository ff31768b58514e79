/*
 * Settings screen that holds one bordered panel with a checkbox. The checkbox loads from, and
 * commits to, the confirmation flag of the StrategyManager tool. Resetting to defaults ticks it,
 * and abort leaves the checkbox as it is until the next load.
 */
package com.peltalor.tools.strategy;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class StrategySettingsScreen extends SettingsScreen {

	public StrategySettingsScreen() {
		super(new BorderLayout());
		setName("General");
	}

	@Override
	public void init() {
		// Add all panels.

		final JPanel panel = new JPanel();
		ConfirmStrategyCreatePanel confirmationPanel = new ConfirmStrategyCreatePanel();
		registerPanel(confirmationPanel);
		panel.add(confirmationPanel);
		add(panel, BorderLayout.WEST);
	}

	class ConfirmStrategyCreatePanel extends SettingsPanel {
		private static final long serialVersionUID = -4875056748105458772L;

		private StrategyTool strategyTool;
		private JCheckBox confirmStrategyCheckBox;

		public ConfirmStrategyCreatePanel() {
			setPreferredSize(new Dimension(250, 80));
			setLayout(new BorderLayout());
			
			// The tool is looked up when the panel is built, so the StrategyManager tool must
			// already be registered with the toolbar model at that point.
			strategyTool = (StrategyTool) ToolBarModel.getInstance().getTool("StrategyManager");

			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("StrategyCreation")));

			confirmStrategyCheckBox = new JCheckBox(bundle.getString("StrategyCreationConfirm"));
			add(confirmStrategyCheckBox, BorderLayout.WEST);
		}

		public void load() {
			confirmStrategyCheckBox.setSelected(strategyTool.isConfirmationOn());
		}

		public void commit() {
			strategyTool.setConfirmationOn(confirmStrategyCheckBox.isSelected());
		}

		public void abort() {
		}

		public void resetToDefaults(boolean globalReset) {
			confirmStrategyCheckBox.setSelected(true);
		}
	}
}

/*
 * Settings screen for a strategies tool with two side-by-side panels, one for depth of market and
 * one for price-ticker display. Each inner panel reads the outer screen's tool in load and writes
 * to it in commit. Abort does nothing, so edits reach the tool only through commit.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class StrategiesSettings extends SettingsScreen {

	private ContractTableTool tool;

	public StrategiesSettings(ContractTableTool tool) {
		super(new BorderLayout());
		setName("General");
		this.tool = tool;
	}

	public void init() {
		EmbeddedDomPanel domPanel = new EmbeddedDomPanel();
		PriceTickersShownPanel pts = new PriceTickersShownPanel();
		// Both panels are registered with the base screen as well as added to the layout below.
		registerPanel(domPanel);
		registerPanel(pts);

		// Zero rows with two columns places the two panels side by side in one row.
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(domPanel);
		p.add(pts);
		add(p, BorderLayout.NORTH);

	}

	class EmbeddedDomPanel extends SettingsPanel {
		private JSpinner domDepth = null;

		public EmbeddedDomPanel() {
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Strategies")));
			initialiseComponents();
			buildGUI();
		}

		private void initialiseComponents() {
			// The spinner allows depths from 1 to 10 in steps of 1; its Integer values are what
			// commit casts.
			domDepth = new JSpinner(new SpinnerNumberModel(1, // initial value
														   1, // min
														   10, // max
														   1));
		}

		private void buildGUI() {
			final JLabel domLabel = new JLabel(bundle.getString("DOMDepth"));
			final JPanel panel = new JPanel(new GridLayout(2, 1));
			final JPanel domPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			domPanel.add(domLabel);
			domPanel.add(domDepth);
			panel.add(domPanel);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

		public void load() {
			domDepth.setValue(tool.getDomDepth());
		}

		public void commit() {
			tool.setDomDepth((Integer) domDepth.getValue());
		}

		public void abort() {
		}

		public void resetToDefaults(boolean globalReset) {
			// The reset value 5 differs from the spinner's initial 1 and lies within its 1 to 10
			// range.
			domDepth.setValue(5);
		}

	}

	class PriceTickersShownPanel extends SettingsPanel {

		private JCheckBox showPrice;
		private JCheckBox showVolume;
		private JCheckBox selectedItem;

		PriceTickersShownPanel() {
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("TICKER_TITLE")));
			showPrice = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
			showVolume = new JCheckBox(bundle.getString("USE_VOLUME_TICKERS"));
			selectedItem = new JCheckBox(bundle.getString("SettingsDisplaySelectedItem"));
			add(showPrice);
			add(showVolume);
			add(selectedItem);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}

		public void abort() {
		}

		public void commit() {
			tool.setPriceTickersShown(showPrice.isSelected());
			tool.setVolumeTickersShown(showVolume.isSelected());
			tool.setSelectedItemOnly(selectedItem.isSelected());
		}

		public void load() {
			showPrice.setSelected(tool.isPriceTickersShow());
			showVolume.setSelected(tool.isVolumeTickersShow());
			selectedItem.setSelected(tool.isSelectedItemOnly());
		}

		public void resetToDefaults(boolean globalReset) {
			// Price tickers default to off in a JTrader session and on otherwise. Volume tickers
			// and selected-item-only always default to off, and globalReset is not consulted.
			if (SessionContext.getSessionContext().isJTrader()) {
				showPrice.setSelected(false);
			} else {
				showPrice.setSelected(true);
			}
			showVolume.setSelected(false);
			selectedItem.setSelected(false);
		}

	}

}

/*
 * Builds the ticket tool's "General" settings screen. The constructor creates one SettingsPanel
 * per setting group, and addPanels lays them out in a two-column grid and registers them with the
 * SettingsScreen base. Most panels follow the same cycle. load copies values from the
 * StaticTicketModel singleton (and, for InactivePanel, from GUISettings) into the widgets. commit
 * writes the widget state back. abort calls load to drop unsaved edits, and resetToDefaults sets
 * default widget values. Several panels also copy their values into GUIDisplaySettings or
 * GUITradingSettings. Which panels appear, and in which cells, depends on a session feature flag
 * and on isJTrader().
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * A settings screen for the ticket tool to allow customisation of ticket
 * "other settings"...
 *
 */
class TicketSettingsScreen extends SettingsScreen {
	
	private TicketTool tool;

	/**
	 * Static, so the bundle is loaded once and shared by every instance and inner panel.
	 * ResourceBundle.getBundle throws MissingResourceException if the base name cannot be found,
	 * which makes class initialisation fail.
	 */
	private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");
	
	public TicketSettingsScreen(TicketTool tool) {
		super(new BorderLayout());
		this.tool = tool;

		// TicketUtil.TAB_ORDER becomes the titled border text of the tab order panel.
		TabOrderPanel tabp = new TabOrderPanel(TicketUtil.TAB_ORDER);
		
		// panels for the 2x2 grid
		TradeConfirmationSettings tradeConfirm = new TradeConfirmationSettings();
		AmendConfirmationSettings amendConfirm = new AmendConfirmationSettings();
		SharedTicketSettingsPanel stsp = new SharedTicketSettingsPanel();
		TradeOnEnterTicketSettingsPanel toesp = new TradeOnEnterTicketSettingsPanel();
		EmbedPosition position = new EmbedPosition();
		
		// panels for the extra, varying position
		SettingsPanel inactivePanel = new InactivePanel();
		CloseYesterdayPanel closeYesterday = new CloseYesterdayPanel();
		
		// figure out the group box position (session feature 16)
		boolean showInactivePanel = SessionContext.getSessionContext().getSession()
			.isFeatureSupported(16);
		
		// The flag decides two things: whether InactivePanel is placed and registered, and where
		// every panel after the first three rows lands.
		addPanels(tabp, tradeConfirm, amendConfirm, stsp, toesp, position, inactivePanel, showInactivePanel, closeYesterday);
		
		// Component.setName sets the name Swing reports for this screen.
		setName("General");
	}
	
	/**
	 * Fills a two-column grid row by row. Rows 0 to 2 are fixed. From row 3 on, each placement
	 * depends on showInactivePanel and isJTrader(). With both true the order is: inactive (3,0),
	 * clear (3,1), price (4,0), multiple accounts (4,1), protect tick (5,0), close yesterday
	 * (5,1). With both false it is: clear (3,0), multiple accounts (4,0), protect tick (4,1),
	 * close yesterday (5,0).
	 */
	private void addPanels(TabOrderPanel tabp, TradeConfirmationSettings tradeConfirm, 
			AmendConfirmationSettings amendConfirm, 
			SharedTicketSettingsPanel stsp, 
			TradeOnEnterTicketSettingsPanel toesp,
			EmbedPosition position,
			SettingsPanel inactivePanel,
			boolean showInactivePanel,
			CloseYesterdayPanel closeYesterday) {
		
		JPanel p = new JPanel(new GridBagLayout());
		
		// GridBagLayout copies the constraints on every add. That is why one gbc object is reused
		// and only gridx and gridy are moved between adds.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.BOTH;
		// weightx 1.0 on every cell splits any extra width evenly between the two columns.
		gbc.weightx = 1.0;
		gbc.gridx = 0; gbc.gridy = 0;
		p.add(tabp, gbc);
		gbc.gridx++;
		p.add(tradeConfirm,gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		p.add(stsp,gbc);
		gbc.gridx = 1;
		p.add(amendConfirm, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		p.add(position, gbc);
		gbc.gridx = 1;
		p.add(toesp, gbc);
		
		// InactivePanel is placed and registered only here. When the flag is false it is neither
		// added nor registered.
		if (showInactivePanel) {
			gbc.gridx = 0;
			gbc.gridy++;
			p.add(inactivePanel, gbc);
			registerPanel(inactivePanel);
		}

		// This panel is always shown. With the inactive panel it sits beside it at row 3, column
		// 1; without it, it opens row 3 in column 0.
		SettingsPanel clearInactivePanel = new ClearInactivePanel();
		if (showInactivePanel) {
			gbc.gridx = 1;
		}
		else {
			gbc.gridx = 0;
			gbc.gridy++;
		}
		p.add(clearInactivePanel, gbc);
		
		// Price defaults exist only for JTrader. When they are left out, the cell they would have
		// filled stays empty, and the next panel still takes the cell after it.
		if (SessionContext.getSessionContext().isJTrader()) {
			SettingsPanel priceDefaultsPanel = new PriceDefaultsPanel();
			// With the inactive panel, price defaults start row 4 in column 0. Without it, they
			// share row 3 with the clear panel, in column 1.
			if (showInactivePanel) { 
				gbc.gridx = 0;
				gbc.gridy++;
			}
			else {
				gbc.gridx = 1;
			}
			p.add(priceDefaultsPanel, gbc);
			registerPanel(priceDefaultsPanel);
		}
		
		// The placement mirrors the previous conditional panel. With showInactivePanel it sits in
		// column 1, on a new row when price defaults were left out; without it, a new row starts
		// in column 0.
		SettingsPanel multipleAccountPanel = new MultipleAccountPanel();
		if (showInactivePanel) {
			if (!SessionContext.getSessionContext().isJTrader()) {
				gbc.gridy++;
			}
			gbc.gridx = 1;
		}
		else {
			gbc.gridx = 0;
			gbc.gridy++;
		}
		// Worked cases: inactive shown, price shown gives row 4, column 1. Inactive shown, price
		// left out gives row 4, column 1 with column 0 empty. No inactive panel gives row 4,
		// column 0 in both cases.
		p.add(multipleAccountPanel, gbc);
		
		// Placement is the opposite of the multiple-account panel. With the inactive panel it
		// opens a new row in column 0; without it, it fills column 1 beside the multiple-account
		// panel.
		SettingsPanel protectTickModePanel = new ProtectTickModePanel();
		if (showInactivePanel) {
			gbc.gridx = 0;
			gbc.gridy++;
		}
		else {
			gbc.gridx = 1;
		}
		p.add(protectTickModePanel, gbc);
		
		// The last cell: row 5, column 1 with the inactive panel, or row 5, column 0 on its own
		// without it.
		if (showInactivePanel) {
			gbc.gridx = 1;
		}
		else {
			gbc.gridx = 0;
			gbc.gridy++;
		}
		p.add(closeYesterday, gbc);
		
		// These panels and the fixed ones below are registered whatever the flags. Price defaults
		// and inactive panels were registered above, and only when placed.
		registerPanel(multipleAccountPanel);
		registerPanel(clearInactivePanel);
		registerPanel(protectTickModePanel);
				
		registerPanel(tabp);
		registerPanel(tradeConfirm);
		registerPanel(stsp);
		registerPanel(amendConfirm);
		registerPanel(position);
		registerPanel(toesp);
		registerPanel(closeYesterday);
		// In BorderLayout.NORTH the grid keeps its preferred height at the top of the screen, and
		// only its width is stretched.
		add(p, BorderLayout.NORTH);
	}

	public void init() {
	}

	/**
	 * Shows the three tab items as an ordered list. A list position, counted from 1, is the tab
	 * order written to StaticTicketModel.
	 */
	private class TabOrderPanel extends SettingsPanel {
		private final DefaultListModel tabOrderModel = new DefaultListModel();
		private final JList tabOrderList = new JList(tabOrderModel);
		/**
		 * These three objects are the only items ever put in the list model, so load and
		 * resetToDefaults add the same instances again.
		 */
		private TicketTool.TabValues priceTabItem = TicketTool.TabValues.PRICE_TAB_VALUE;
		private TicketTool.TabValues lotsTabItem = TicketTool.TabValues.LOTS_TAB_VALUE;
		private TicketTool.TabValues accountTabItem = TicketTool.TabValues.ACCOUNT_TAB_VALUE;

		public TabOrderPanel(String title) {
			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), title));
			buildGUI();
		}

		private void buildGUI() {
			this.setLayout(new BorderLayout());
			// The starting order is price, lots, account, the same order resetToDefaults restores.
			tabOrderModel.addElement(priceTabItem);
			tabOrderModel.addElement(lotsTabItem);
			tabOrderModel.addElement(accountTabItem);

			JScrollPane scrollAvailable = new JScrollPane();
			scrollAvailable.setViewportView(tabOrderList);
			// Three visible rows let all three items show without scrolling.
			tabOrderList.setVisibleRowCount(3);

			JButton up = new JButton("");
			JButton down = new JButton("");
			// One listener serves both buttons and tells them apart by event source. If nothing is
			// selected, sel is -1 and both branches do nothing. Example: in [Price, Lots, Account]
			// with Lots selected (1), up removes index 1 and inserts it at 0, giving [Lots, Price,
			// Account] with index 0 selected.
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int sel = tabOrderList.getSelectedIndex();
					if (e.getSource() == up) {
						if (sel >= 1) {
							TicketTool.TabValues s = (TicketTool.TabValues) tabOrderModel.getElementAt(sel);
							tabOrderModel.removeElementAt(sel);
							tabOrderModel.add(sel - 1, s);
							// Selecting the moved item again lets repeated clicks keep moving the
							// same entry.
							tabOrderList.setSelectedIndex(sel - 1);
						}
					}
					else if (sel >= 0 && sel < tabOrderModel.getSize() - 1) {
						TicketTool.TabValues s = (TicketTool.TabValues) tabOrderModel.getElementAt(sel);
						tabOrderModel.removeElementAt(sel);
						tabOrderModel.add(sel + 1, s);
						tabOrderList.setSelectedIndex(sel + 1);
					}
				}
			};
			// Both buttons have empty text and show only an icon, looked up by key through
			// ImageManager. The 1-pixel margins keep them close to the icon size.
			up.setMargin(new Insets(1, 1, 1, 1));
			up.setIcon(ImageManager.getLocalizedImageIcon(
					TicketSettingsScreen.bundle,"DOMEUp_image"));
			up.addActionListener(al);
			down.setMargin(new Insets(1, 1, 1, 1));
			down.setIcon(ImageManager.getLocalizedImageIcon(
					TicketSettingsScreen.bundle,"DOMEDown_image"));
			down.addActionListener(al);
			JPanel upDownPanel = new JPanel(new GridLayout(2, 1));
			upDownPanel.add(up);
			upDownPanel.add(down);

			add(scrollAvailable, BorderLayout.CENTER);
			add(upDownPanel, BorderLayout.EAST);
		}

		/**
		 * Edits to the list are not undone here; they stay until load or resetToDefaults rebuilds
		 * it.
		 */
		public void abort() {
		}

		/**
		 * Writes the list index plus one for each item. For [Lots, Price, Account] this sets lots
		 * 1, price 2 and account 3.
		 */
		public void commit() {
			for (int i = 0; i < tabOrderList.getModel().getSize(); i++) {
				TicketTool.TabValues item = (TicketTool.TabValues) tabOrderList.getModel()
						.getElementAt(i);
				if (item == TicketTool.TabValues.PRICE_TAB_VALUE) {
					StaticTicketModel.getInstance().setPriceTabOrder(i + 1);
				} else if (item == TicketTool.TabValues.ACCOUNT_TAB_VALUE) {
					StaticTicketModel.getInstance().setAccountTabOrder(i + 1);
				} else if (item == TicketTool.TabValues.LOTS_TAB_VALUE) {
					StaticTicketModel.getInstance().setLotsTabOrder(i + 1);
				}
			}
		}

		/**
		 * For positions 1 to 3 it adds the item whose stored order matches, checking account, then
		 * lots, then price. If no stored order matches a position, nothing is added for it. If two
		 * share a position, only the first in that check order is added, so the list can hold
		 * fewer than three entries.
		 */
		public void load() {
			tabOrderModel.clear();
			for (int i = 0; i < 3; i++) {
				if (StaticTicketModel.getInstance().getAccountTabOrder() == i + 1) {
					tabOrderModel.addElement(accountTabItem);
				} else if (StaticTicketModel.getInstance().getLotsTabOrder() == i + 1) {
					tabOrderModel.addElement(lotsTabItem);
				} else if (StaticTicketModel.getInstance().getPriceTabOrder() == i + 1) {
					tabOrderModel.addElement(priceTabItem);
				}
			}
		}

		/**
		 * Only the list is reset; StaticTicketModel keeps its order until commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			tabOrderModel.clear();
			tabOrderModel.addElement(priceTabItem);
			tabOrderModel.addElement(lotsTabItem);
			tabOrderModel.addElement(accountTabItem);			
		}
		
	}
	
	/**
	 * A combo box with every ConfirmationMode value and a strategy-detail checkbox. The checkbox
	 * state is also copied into GUIDisplaySettings.
	 */
	private class TradeConfirmationSettings extends SettingsPanel {
		
		JComboBox confirmationSettings;
		JCheckBox showStrategyDetailSettings;
		GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
		
		public TradeConfirmationSettings() {
			confirmationSettings = new JComboBox();
			confirmationSettings.setModel(new DefaultComboBoxModel(
					TicketTool.ConfirmationMode.values()));
			showStrategyDetailSettings = new JCheckBox(
					TicketUtil.SHOW_STRATEGY_DETAIL);
			
			// Copies the stored flag into the display settings at construction, so they agree
			// before the first load.
			displaySettings.setShowStrategyDetailInTradeConfirm(
					StaticTicketModel.getInstance()
					.isShowDetailsForTradeConfirm());
			
			buildGUI();
		}		
		
		private void buildGUI() {
			setLayout(new BorderLayout());
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 0, 5, 5);
			gbc.gridx = 0;
			gbc.gridy = 0;
			
			p.add(confirmationSettings, gbc);
			gbc.gridy++;
			p.add(showStrategyDetailSettings, gbc);			
			
			String title = TicketUtil.CONFIRM_TRADES;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			// BEFORE_LINE_BEGINS is the leading edge (LINE_START), so the controls keep their
			// preferred width instead of stretching.
			add(p, BorderLayout.BEFORE_LINE_BEGINS);
		}
		
		/**
		 * The display settings take the stored value through the checkbox, so widget and display
		 * settings always match after a load.
		 */
		public void load() {
			confirmationSettings.setSelectedItem(StaticTicketModel
					.getInstance().getTradeConfirmationMode());
			showStrategyDetailSettings.setSelected(
					StaticTicketModel.getInstance()
					.isShowDetailsForTradeConfirm());
			displaySettings.setShowStrategyDetailInTradeConfirm(
					showStrategyDetailSettings.isSelected());
		}
		
		/**
		 * The cast holds because the combo model was built from ConfirmationMode.values() alone.
		 */
		public void commit() {
			StaticTicketModel.getInstance().setTradeConfirmationMode(
					(TicketTool.ConfirmationMode) confirmationSettings
					.getSelectedItem());
			StaticTicketModel.getInstance().setShowDetailsForTradeConfirm(
					showStrategyDetailSettings.isSelected());
			displaySettings.setShowStrategyDetailInTradeConfirm(
					showStrategyDetailSettings.isSelected());
		}

		/**
		 * Reloading drops unsaved widget changes and puts the display settings back to the stored
		 * value.
		 */
		public void abort() {
			load();
		}

		/**
		 * The display settings change at once, but the model keeps its values until commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			confirmationSettings.setSelectedItem(
					TicketTool.ConfirmationMode.CONFIRM_TRADES_YES);
			showStrategyDetailSettings.setSelected(false);
			displaySettings.setShowStrategyDetailInTradeConfirm(
					showStrategyDetailSettings.isSelected());
		}
		
	}
	
	/**
	 * The same pattern as TradeConfirmationSettings, using the amend getters and setters of
	 * StaticTicketModel and GUIDisplaySettings.
	 */
	private class AmendConfirmationSettings extends SettingsPanel {
		
		JComboBox confirmationSettings;
		JCheckBox showStrategyDetailSettings;
		GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
		
		public AmendConfirmationSettings() {
			confirmationSettings = new JComboBox();
			confirmationSettings.setModel(new DefaultComboBoxModel(
					TicketTool.ConfirmationMode.values()));
			showStrategyDetailSettings = new JCheckBox(
					TicketUtil.SHOW_STRATEGY_DETAIL);
			
			displaySettings.setShowStrategyDetailInAmendConfirm(
					StaticTicketModel.getInstance()
					.isShowDetailsForAmendConfirm());
			
			buildGUI();
		}
		
		private void buildGUI() {
			setLayout(new BorderLayout());
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 0, 5, 5);
			gbc.gridx = 0;
			gbc.gridy = 0;
			
			p.add(confirmationSettings, gbc);
			gbc.gridy++;
			p.add(showStrategyDetailSettings, gbc);			
			
			String title = TicketUtil.CONFIRM_AMENDS;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			add(p, BorderLayout.BEFORE_LINE_BEGINS);			
		}
		
		public void load() {
			confirmationSettings.setSelectedItem(StaticTicketModel
					.getInstance().getAmendConfirmationMode());
			showStrategyDetailSettings.setSelected(
					StaticTicketModel.getInstance()
					.isShowDetailsForAmendConfirm());
			displaySettings.setShowStrategyDetailInAmendConfirm(
					showStrategyDetailSettings.isSelected());
		}

		public void commit() {
			StaticTicketModel.getInstance().setAmendConfirmationMode(
					(TicketTool.ConfirmationMode) confirmationSettings
					.getSelectedItem());
			StaticTicketModel.getInstance().setShowDetailsForAmendConfirm(
					showStrategyDetailSettings.isSelected());
			displaySettings.setShowStrategyDetailInAmendConfirm(
					showStrategyDetailSettings.isSelected());
		}

		public void abort() {
			load();
		}

		public void resetToDefaults(boolean globalReset) {
			confirmationSettings.setSelectedItem(
					TicketTool.ConfirmationMode.CONFIRM_TRADES_YES);
			showStrategyDetailSettings.setSelected(false);
			displaySettings.setShowStrategyDetailInAmendConfirm(
					showStrategyDetailSettings.isSelected());
		}
		
	}

	/**
	 * A single checkbox. commit stores it both in StaticTicketModel and in GUITradingSettings,
	 * while load reads only from StaticTicketModel.
	 */
	private class SharedTicketSettingsPanel extends SettingsPanel {
		
	    GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
	    
	    JCheckBox sharedTicketCheckBox = new JCheckBox(
	    		TicketUtil.USE_SINGLE_TICKET);
	    
		public SharedTicketSettingsPanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.TICKET_SHARING;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			add(sharedTicketCheckBox);
		}

		public void load() {
			sharedTicketCheckBox.setSelected(
					StaticTicketModel.getInstance().isSingleTicket());
		}

		public void commit() {
			StaticTicketModel.getInstance().setSingleTicket(
					sharedTicketCheckBox.isSelected());
			tradingSettings.setSharedTicket(
					sharedTicketCheckBox.isSelected());
		}

		public void abort() {
			load();
		}

		/**
		 * Unlike most panels here, reset writes the model and the trading settings immediately,
		 * without waiting for commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			StaticTicketModel.getInstance().setSingleTicket(false);
			tradingSettings.setSharedTicket(false);
			sharedTicketCheckBox.setSelected(false);
		}
		
	}
	
	/**
	 * The enter-key flag is kept only in StaticTicketModel; no GUISettings object is updated.
	 */
	private class TradeOnEnterTicketSettingsPanel extends SettingsPanel {
		
		private JCheckBox enterKeyCheckBox = new JCheckBox(
				TicketUtil.ENTER_KEY_PLACES_ORDER);
		
		public TradeOnEnterTicketSettingsPanel () {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.TRADING_SHORTCUTS;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			add(enterKeyCheckBox);
		}
		
		public void load() {
			enterKeyCheckBox.setSelected(StaticTicketModel.getInstance()
					.isTradeOnEnterKey());
		}
		
		public void commit() {
			StaticTicketModel.getInstance().setTradeOnEnterKey(
					enterKeyCheckBox.isSelected());
		}
		
		public void abort() {
			load();
		}
		
		public void resetToDefaults(boolean globalReset) {
			enterKeyCheckBox.setSelected(false);
		}
		
	}
	
	/**
	 * Two radio buttons in one ButtonGroup, so exactly one of remote and local is chosen; remote
	 * starts selected.
	 */
	private class InactivePanel extends SettingsPanel {
		
		JRadioButton remoteRadioButton = new JRadioButton(
				TicketUtil.INACTIVE_ORDER_REMOTE, true);
		JRadioButton localRadioButton = new JRadioButton(
				TicketUtil.INACTIVE_ORDER_LOCAL );
		
		public InactivePanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.INACTIVE_ORDER_TITLE;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));

			ButtonGroup group = new ButtonGroup();
			group.add(remoteRadioButton);
			group.add(localRadioButton);
			add(remoteRadioButton);
			add(localRadioButton);
		}
		
		/**
		 * The value is read from the trading settings and copied into StaticTicketModel, so load
		 * itself changes the model.
		 */
		public void load() {
			boolean isRemoteInactive = GUISettings.getTradingSettings().
					getRemoteInactive();
			StaticTicketModel.getInstance().setRemoteInactive(isRemoteInactive);

			remoteRadioButton.setSelected(isRemoteInactive);
			// Within a ButtonGroup only the setSelected(true) call takes effect; the call with
			// false leaves the group's choice unchanged.
			localRadioButton.setSelected(!isRemoteInactive);
		}

		public void commit() {
			GUISettings.getTradingSettings().setRemoteInactive(
				remoteRadioButton.isSelected());	
			StaticTicketModel.getInstance().setRemoteInactive(
				remoteRadioButton.isSelected());
		}

		public void abort() {
			load();
		}

		/**
		 * Only the buttons change; neither settings object is written until commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			remoteRadioButton.setSelected(true);
			localRadioButton.setSelected(false);
		}
	}
	
	private class ClearInactivePanel extends SettingsPanel {
		
		/**
		 * The initial checked state is replaced by the stored value as soon as load runs.
		 */
		JCheckBox clearInactiveBox = new JCheckBox(
				TicketUtil.CLEAR_REMOTE_INACTIVE_CHECKBOX, true);
		
		public ClearInactivePanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.CLEAR_REMOTE_INACTIVE_TITLE;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			add(clearInactiveBox);
		}
		
		public void load() {
			StaticTicketModel stm = StaticTicketModel.getInstance();
			
			clearInactiveBox.setSelected(stm.isClearInactiveAfterTrade());
		}

		public void commit() {
			StaticTicketModel.getInstance().setClearInactiveAfterTrade(
					clearInactiveBox.isSelected());			
		}

		public void abort() {
			load();
		}

		public void resetToDefaults(boolean globalReset) {
			clearInactiveBox.setSelected(false);
		}
	}

	/**
	 * The stored value is the combo index: 0 for STEPS, 1 for PRICES. The list is filled by an
	 * anonymous Vector subclass with an instance initialiser.
	 */
	private class ProtectTickModePanel extends SettingsPanel {
		JComboBox tickModeComboBox = new JComboBox(
			new Vector<String> () { 
				{
					add(TicketUtil.STEPS);
					add(TicketUtil.PRICES);
				} } );
		
		public ProtectTickModePanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.PROTECT_ORDER_SETTINGS;
			setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), title));
			add(tickModeComboBox);
		}
		
		public void load() {
			StaticTicketModel stm = StaticTicketModel.getInstance();
			
			// JComboBox.setSelectedIndex throws IllegalArgumentException for a stored value below
			// -1 or above 1.
			tickModeComboBox.setSelectedIndex(stm.getProtectTickMode());
		}

		public void commit() {
			StaticTicketModel.getInstance().
				setProtectTickType(tickModeComboBox.getSelectedIndex());			
		}

		public void abort() {
			load();
		}

		public void resetToDefaults(boolean globalReset) {
			// Index 0 is the STEPS entry.
			tickModeComboBox.setSelectedIndex(0);
		}
	}
	
	private class MultipleAccountPanel extends SettingsPanel {
		
		/**
		 * The same TicketUtil text is used for the checkbox label and the panel title.
		 */
		JCheckBox chkBoxMultiAcct = new JCheckBox(
			TicketUtil.MULTIPLE_ACCOUNT_CHECKBOX, true);

		public MultipleAccountPanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String title = TicketUtil.MULTIPLE_ACCOUNT_CHECKBOX;
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), title));
			add(chkBoxMultiAcct);
		}
		
		public void load() {
			chkBoxMultiAcct.setSelected(StaticTicketModel.getInstance().
					isMultipleAccounts());			
		}

		public void commit() {
			StaticTicketModel.getInstance().
					setMultipleAccounts(chkBoxMultiAcct.isSelected());			
		}

		public void abort() {
			load();			
		}

		public void resetToDefaults(boolean globalReset) {
			chkBoxMultiAcct.setSelected(false);
		}		
	}
	
	/**
	 * Buy and sell each get an offer, bid and last radio button. The stored defaults are
	 * TicketPriceDefaults values.
	 */
	private class PriceDefaultsPanel extends SettingsPanel {
	
		JRadioButton buyDefaultToOffer = new JRadioButton(
				TicketUtil.DEFAULT_OFFER, true);
		JRadioButton buyDefaultToBid = new JRadioButton(
				TicketUtil.DEFAULT_BID, true);
		JRadioButton buyDefaultToLast = new JRadioButton(
				TicketUtil.DEFAULT_LAST, true);
		JRadioButton sellDefaultToOffer = new JRadioButton(
				TicketUtil.DEFAULT_OFFER, true);
		JRadioButton sellDefaultToBid = new JRadioButton(
				TicketUtil.DEFAULT_BID, true);
		JRadioButton sellDefaultToLast = new JRadioButton(
				TicketUtil.DEFAULT_LAST, true);
		
		JPanel pnlBuyDefaults = new JPanel();
		JPanel pnlSellDefaults = new JPanel(	
				new BoxLayout(this, BoxLayout.Y_AXIS));						
		
		/**
		 * One ButtonGroup per side allows a single buy choice and a single sell choice at the same
		 * time.
		 */
		ButtonGroup buyDefaultsGroup = new ButtonGroup();
		ButtonGroup sellDefaultsGroup = new ButtonGroup();
		
		public PriceDefaultsPanel() {
			// Zero rows with two columns and 5-pixel gaps puts the buy panel on the left and the
			// sell panel on the right, in add order.
			setLayout(new GridLayout(0,2,5,5));			
			// Each sub-panel gets a vertical BoxLayout bound to itself, so its three buttons stack
			// top to bottom.
			pnlBuyDefaults.setLayout(	
					new BoxLayout(pnlBuyDefaults, BoxLayout.Y_AXIS));
			pnlSellDefaults.setLayout(
					new BoxLayout(pnlSellDefaults, BoxLayout.Y_AXIS));

            String title = TicketUtil.JT_TICKET_DEFAULTS;
            TitledBorder border = BorderFactory.createTitledBorder(
            		BorderFactory.createEtchedBorder(), title);
            setBorder(border);
            
            title = TicketUtil.BUY_TICKET_DEFAULTS;
            pnlBuyDefaults.setBorder(
            		BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), title));
            title = TicketUtil.SELL_TICKET_DEFAULTS;						
            pnlSellDefaults.setBorder(
            		BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(), title));
			addButtonsToGroup();
            addButtons();
			add(pnlBuyDefaults);
			add(pnlSellDefaults);
		}
		
		private void addButtons() {
			pnlBuyDefaults.add(buyDefaultToOffer);
			pnlBuyDefaults.add(buyDefaultToBid);
			pnlBuyDefaults.add(buyDefaultToLast);
			pnlSellDefaults.add(sellDefaultToOffer);
			pnlSellDefaults.add(sellDefaultToBid);
			pnlSellDefaults.add(sellDefaultToLast);
		}
		
		private void addButtonsToGroup() {
			buyDefaultsGroup.add(buyDefaultToOffer);
			buyDefaultsGroup.add(buyDefaultToBid);
			buyDefaultsGroup.add(buyDefaultToLast);
			sellDefaultsGroup.add(sellDefaultToOffer);
			sellDefaultsGroup.add(sellDefaultToBid);
			sellDefaultsGroup.add(sellDefaultToLast);
			
		}
        
		public void load() {
			StaticTicketModel stm = StaticTicketModel.getInstance();
			StaticTicketModel.TicketPriceDefaults buyTicketPriceDef = 
				stm.getBuyTicketDefaultPrice();
			StaticTicketModel.TicketPriceDefaults sellTicketPriceDef = 
				stm.getSellTicketDefaultPrice();
			
			// DEFAULT_TO_LAST and any other value select Last. A null value makes the enum switch
			// throw NullPointerException.
			switch (buyTicketPriceDef) {
			case DEFAULT_TO_OFFER:
				buyDefaultToOffer.setSelected(true); break;
			case DEFAULT_TO_BID:
				buyDefaultToBid.setSelected(true); break;
			case DEFAULT_TO_LAST:
			default:
				buyDefaultToLast.setSelected(true); break;
			}
			
			switch(sellTicketPriceDef) {
			case DEFAULT_TO_OFFER:
				sellDefaultToOffer.setSelected(true); break;
			case DEFAULT_TO_BID:
				sellDefaultToBid.setSelected(true); break;
			case DEFAULT_TO_LAST:
			default:
				sellDefaultToLast.setSelected(true); break;				
			}			
		}

		/**
		 * For each side, offer wins over bid, and anything else is stored as DEFAULT_TO_LAST. For
		 * example, buy on Bid and sell on Last store DEFAULT_TO_BID and DEFAULT_TO_LAST.
		 */
		public void commit() {
			StaticTicketModel stm = StaticTicketModel.getInstance();
			StaticTicketModel.TicketPriceDefaults selectedDefault = 
				StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_LAST;
			
			if (buyDefaultToOffer.isSelected()) {
				selectedDefault = 
					StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_OFFER;
			}
			else if (buyDefaultToBid.isSelected()) {
				selectedDefault = 
					StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_BID;
			}
			stm.setBuyTicketDefaultPrice(selectedDefault);
			
			// Reset to Last before checking the sell side, so the buy result does not carry over.
			selectedDefault = 
				StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_LAST;
			
			if (sellDefaultToOffer.isSelected()) {
				selectedDefault = 
					StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_OFFER;
			}
			else if (sellDefaultToBid.isSelected()) {
				selectedDefault = 
					StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_BID;
			}			
			stm.setSellTicketDefaultPrice(selectedDefault);
		}

		public void abort() {
			load();
		}

		/**
		 * Only the buttons change; the model keeps its defaults until commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			buyDefaultToLast.setSelected(true);
			sellDefaultToLast.setSelected(true);
		}
	}
	
	/**
	 * Two grouped radio buttons whose labels are the toString of the top and bottom
	 * EmbeddedTicketPosition values.
	 */
	private class EmbedPosition extends SettingsPanel {

		protected JRadioButton below;
		protected JRadioButton above;
		protected ButtonGroup buttonGroup;

		public EmbedPosition() {		
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), 
					TicketUtil.EMBED_POSITION));
			buildGUI();
		}

		private void buildGUI() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			buttonGroup = new ButtonGroup();

			above = new JRadioButton(TicketTool.EmbeddedTicketPosition.EMBED_TOP.toString());
			add(above);
			buttonGroup.add(above);

			below = new JRadioButton(TicketTool.EmbeddedTicketPosition.EMBED_BOTTOM.toString());
			add(below);
			buttonGroup.add(below);
		}

		public void load() {
			// Any stored value other than EMBED_TOP, null included, selects the bottom button.
			if (StaticTicketModel.getInstance().getEmbeddedTicketPosition() == TicketTool.EmbeddedTicketPosition.EMBED_TOP)
				above.setSelected(true);
			else
				below.setSelected(true);
		}

		public void commit() {
			// Anything other than the top button, including neither button selected, is stored as
			// EMBED_BOTTOM.
			if (above.isSelected())
				StaticTicketModel.getInstance().setEmbeddedTicketPosition(TicketTool.EmbeddedTicketPosition.EMBED_TOP);
			else
				StaticTicketModel.getInstance().setEmbeddedTicketPosition(TicketTool.EmbeddedTicketPosition.EMBED_BOTTOM);
		}

		public void abort() {
			load();
		}

		/**
		 * Reset writes EMBED_BOTTOM to the model immediately, not only to the buttons.
		 */
		@Override public void resetToDefaults(boolean globalReset) {
			StaticTicketModel.getInstance().setEmbeddedTicketPosition(TicketTool.EmbeddedTicketPosition.EMBED_BOTTOM);
			below.setSelected(true);
		}
	}
	
	/**
	 * The label and title come from ticketBundle keys. getString throws MissingResourceException
	 * if a key is absent.
	 */
	private class CloseYesterdayPanel extends SettingsPanel {
		
		private static final long serialVersionUID = 7897320751785499210L;
		JCheckBox closeYesterday = new JCheckBox(
				TicketSettingsScreen.ticketBundle.getString("CLOSE_YESTERDAY_PROP_NAME"));
		
		public CloseYesterdayPanel() {
			// The stored flag is copied into displaySettings at construction, before any load.
			displaySettings.setEnableCloseYest(
					StaticTicketModel.getInstance()
					.isEnableCloseYest());
			buildGUI();
		}
		
		private void buildGUI() {
			setLayout(new BorderLayout());
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 0, 5, 5);
			gbc.gridx = 0;
			gbc.gridy = 0;
			
			p.add(closeYesterday, gbc);
			
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), 
					TicketSettingsScreen.ticketBundle.getString("CLOSE_YESTERDAY_TITLE")));
			add(p, BorderLayout.BEFORE_LINE_BEGINS);
		}
		
		public void load() {
			closeYesterday.setSelected(StaticTicketModel
					.getInstance().isEnableCloseYest());
			displaySettings.setEnableCloseYest(
					StaticTicketModel.getInstance()
					.isEnableCloseYest());
		}
		
		/**
		 * The model and displaySettings are written only when the checkbox differs from the stored
		 * value, so an unchanged setting calls neither setter.
		 */
		public void commit() {
			boolean oldValue = StaticTicketModel
					.getInstance().isEnableCloseYest();
			boolean newValue = closeYesterday.isSelected();
			if (oldValue != newValue) {
				StaticTicketModel
						.getInstance().setEnableCloseYest(newValue);
				displaySettings.setEnableCloseYest(newValue);
			}
		}

		public void abort() {
			load();
		}

		/**
		 * The checkbox and displaySettings change immediately; the model is updated only by a
		 * later commit.
		 */
		public void resetToDefaults(boolean globalReset) {
			closeYesterday.setSelected(false);
			displaySettings.setEnableCloseYest(false);
		}
	}
}

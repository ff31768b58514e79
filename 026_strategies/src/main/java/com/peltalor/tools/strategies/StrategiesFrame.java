/*
 * Builds the strategies window: a contract-table frame fixed to strategy tradables that hosts a
 * tabbed pane whose tabs are StrategiesPanel instances. createGUI installs one order handler first
 * and then the pane, and every tab created through the creator's createTab receives that handler,
 * so the handler must be set before any tab is built. A new tab copies its settings from whichever
 * strategies tab is current.
 */
package com.peltalor.tools.strategies;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class StrategiesFrame extends ContractTableFrame {
	public static final String HELP_ID = "Strategies";
	private static final Logger logger = Logger.getLogger(StrategiesFrame.class);
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	/**
	 * Doubles both dimensions on a 4K display: 1500 by 1200 instead of 750 by 550.
	 */
	private static final Dimension DEFAULT_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 1200) : new Dimension(750, 550);

	public StrategiesFrame() {
		this(null);
	}

	/**
	 * A null list opens the frame with no strategies; otherwise they are added after the
	 * superclass has set the strategy type.
	 */
	public StrategiesFrame(ArrayList<Tradable> tradables) {
		super(Tradable.Type.STRATEGY);

		if (tradables != null) {
			addTradables(tradables);
		}
	}

	public String getHelpId() {
		return HELP_ID;
	}

	/**
	 * Any exception during construction is logged and reported as false instead of propagating to
	 * the caller.
	 */
	protected boolean createGUI() {
		try {
			setOrderHandler(new DefaultOrderHandler());
			List<TabbableComponent.TabCreator> creators = new ArrayList<>();
			creators.add(newCreator("Default"));
			onOffTabbedPane = new TabbableComponent(creators, "Default", this);

			onOffTabbedPane.installShortCuts();
			add(onOffTabbedPane);

			setWindowSize(DEFAULT_WINDOW_SIZE);

			setRestorable(true);
			setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("strategiesOnTop"));

			// Window icon and title both come from the tool registered under "Strategies" in the
			// toolbar model.
			ContractTableTool tool = (StrategiesTool) ToolBarModel.getInstance().getTool("Strategies");
			OverLayedIcon ic = tool.getIcon();
			setWindowIcon(ic.getIcon());
			setWindowName(tool.toString());

			return true;
		} catch (Exception e) {
			logger.error("Failed to build GUI", e);
			return false;
		}
	}

	public void postInit() {
		showFilter();
	}

	private TabbableComponent.TabCreator newCreator(final String name) {
		return new TabbableComponent.TabCreator() {
			String n = name;

			public String getName() {
				return n;
			}

			public TabComponentHolder createTab(String n2) {
				StrategiesPanel strategiesPanel = new StrategiesPanel(getOrderHandler(),
																	  (StrategiesTool) ToolBarModel.getInstance().getTool(
																			  StrategiesTool.NAME));
				strategiesPanel.setName(n2);

				// The pane may not yet be assigned while its first tab is being created, so only
				// later tabs inherit the current tab's properties.
				if (onOffTabbedPane != null) {
					TabComponentHolder currentTab = onOffTabbedPane.getCurrentTab();
					if (currentTab != null && currentTab instanceof StrategiesPanel) {
						strategiesPanel.setPropertiesFromPanel((StrategiesPanel) currentTab);
					}
				}

				setFontForAllSubCompWithComparison(strategiesPanel, GUISettings.getGeneralSettings().getFontFromSettings(),
												   GUISettings.getGeneralSettings().getFontFromSettings());

				return strategiesPanel;
			}
		};
	}

	protected String getToolName() {
		return "Strategies";
	}
}

/*
 * Hosts GrdPanel tabs in a tabbed window bound to a GrdTool and routes tradables, docking and
 * trading context to whichever tab is current. The constructor sets an order handler and builds
 * the TabbableComponent with a GridTabCreator, which makes each GrdPanel from this window, the
 * tool and that handler. It then wires the tab actions and shortcuts and adds the given tradables.
 * Adding tradables, the on-screen check and the trading context use only the current tab, while
 * closed disposes every tab before the base class closes the window.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

public class GrdWindow extends JWTWindowPane implements DockAreaOwner,ComponentWhichCanHaveItsTradablesUpdated {
	public static final String HELP_ID = "Grid";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private TabbableComponent tabbable;

	private GrdTool tool;

	public GrdWindow() {
		// Looks the tool up by the current GrdTool.TOOL_NAME, which already carries the "JT"
		// suffix once a GrdTool has been built in a JTrader session.
		this((GrdTool) ToolBarModel.getInstance().getTool(GrdTool.TOOL_NAME));

	}

	/**
	 * Only the current tab is checked, so a tradable shown only in another tab yields false.
	 */
	protected boolean isTradableShownOnScreen(Tradable tradable) {
		GrdPanel p = null;
		if (tabbable != null) {
			p = (GrdPanel) tabbable.getCurrentTab();
		}
		return p != null && p.isTradableShownOnScreen(tradable);
	}

	public GrdWindow(GrdTool tool) {
		this(tool, Collections.EMPTY_LIST);
	}

	public GrdWindow(GrdTool tool, List<Tradable> tradables) {
		// Set before the tab component is built because GridTabCreator hands getOrderHandler to
		// every new panel.
		setOrderHandler(new DefaultOrderHandler());
		this.tool = tool;
		// The icon key is the tool name plus "_image", for example "Grid_image" for the plain tool
		// name.
		String imagePath = bundle.getString(tool.getToolName()
				+ "_image");
		Icon ic = ImageManager.getImageIcon(GrdWindow.class, imagePath);
		setWindowIcon(ic);
		setWindowName(tool.toString());
		List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();
		GridTabCreator tabCreator = new GridTabCreator();
		tabCreators.add(tabCreator);
		tabbable = new TabbableComponent(tabCreators, bundle
				.getString("GridTabTitle"), this);
		// The cast expects a GrdPanel to be the current tab right after construction. The tab
		// actions are also added here, because if createTab runs inside the TabbableComponent
		// constructor, the tabbable field is still null there and those actions are skipped.
		GrdPanel statusPanel = (GrdPanel) tabbable.getCurrentTab();
		tabbable.addTabEventListener(statusPanel);
		for (Action action : tabbable.getTabActions()) {
			statusPanel.addAction((BasicAction) action);
		}
		add(tabbable);
		tabbable.installShortCuts();
		// Copied into an ArrayList because addTradables takes that type; the constructors without
		// tradables pass an empty list, which adds nothing.
		ArrayList<Tradable> tradableList = new ArrayList<Tradable>(tradables);
		addTradables(tradableList);
	}

	public void closed() {
		// Every tab is disposed, not only the current one, and this happens before the base class
		// closes the window.
		for (TabComponentHolder tab : tabbable.getTabComponents()) {
			tab.dispose();
		}
		super.closed();
	}

	protected void init() {
	}

	public GrdPanel getActivePanel() {
		if (tabbable != null && tabbable.getCurrentTab() instanceof GrdPanel) {
			return (GrdPanel) tabbable.getCurrentTab();
		}
		return null;
	}

	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
		// The tab name is not passed on; TabbableComponent receives null instead, and revalidate
		// lays the window out again after docking.
		boolean result = tabbable.dock(null, type, mw);
		revalidate();
		return result;
	}

	public void undock(String tabName, DockableManagedWindow mw,boolean removeInteraction) {
		tabbable.undock(null, mw,removeInteraction);
	}

	public TradingContext getTradingContext(String tabName, boolean floating) {
		GrdPanel current = (GrdPanel) tabbable.getCurrentTab();
		return new TradingContext(TabbableComponent
				.getTabbableParent(this), current.getOrderHandler(),
				current.getOrderHandler().getSelectedTradable(), floating);
	}

	public void addTradable(Tradable tradable) {
		ArrayList<Tradable> list = new ArrayList<Tradable>();
		list.add(tradable);
		addTradables(list);
	}

	/**
	 * insertIndex is not used; the tradable is appended exactly as with addTradable(Tradable).
	 */
	public void addTradable(Tradable tradable, int insertIndex) {
		addTradable(tradable);
	}

	public void addTradables(ArrayList<Tradable> tradableList) {
		// All the tradables go into the current tab's table; the other tabs stay unchanged.
		GrdPanel panel = (GrdPanel) tabbable.getCurrentTab();
		for (Tradable tradable : tradableList) {
			panel.getTable().addTradable(tradable);
		}
	}

	public String getHelpId() {
		return (HELP_ID);
	}

	/**
	 * Returns HELP_ID rather than the tool's name, so it stays "Grid" even when the tool name has
	 * a suffix.
	 */
	protected String getToolName() {
		return (HELP_ID);
	}
	
	private class GridTabCreator implements TabbableComponent.TabCreator {
		public String getName() {
			return "Add Tab";
		}

		public TabComponentHolder createTab(String name) {
			// Restores a handler if none is set, so each panel created here gets a non-null order
			// handler.
			if (getOrderHandler() == null) {
				setOrderHandler(new DefaultOrderHandler());
			}
			GrdPanel gridPanel = new GrdPanel(GrdWindow.this, tool,
					getOrderHandler());
			gridPanel.setName(name);
			if (tabbable != null) {
				for (Action action : tabbable.getTabActions()) {
					gridPanel.addAction((BasicAction) action);
				}
			}
			setFontForAllSubCompWithComparison(gridPanel,GUISettings.getGeneralSettings().getFontFromSettings(),GUISettings.getGeneralSettings().getFontFromSettings());
			return gridPanel;
		}
	}

}

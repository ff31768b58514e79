/*
 * Shows option chains in a dockable window, with one tab per commodity. Each tab holds an
 * OptionsPanel managed by a TabbableComponent. Tradables come in through the constructor, drag and
 * drop, addTradable(s) and addCommodities. setCommodity picks or makes the tab for a commodity,
 * and setSelectedMonths then passes the tradables to whichever tab is current. One OrderHandler is
 * shared by the frame and every tab, and its selectedTradable changes drive the window title. An
 * expiry listener is registered on the Bus in the constructor and removed in closed(); it drops
 * loadTradable once that tradable is purged.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.util.Message;
import com.peltalor.util.interconnect.Bus;

import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class OptionsFrame extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated,
		PropertyChangeListener, DropTargetListener, ComponentWhichCanHaveItsCommodityUpdated,
		DockAreaOwner {

	private static final Logger logger = Logger.getLogger(OptionsFrame.class);

	public final static String HELP_ID = "Options";
	
	/**
	 * IS_4K_DISPLAY is inherited, and on such displays the window opens at 1500x1100 instead of
	 * 800x600.
	 */
	public final static Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 1100) : new Dimension(800, 600);

	private static final ResourceBundle bundle;

	static {
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}

	// number of delivery months selected when a commodity is added
	private static final int DEFAULT_DELIVERY_MONTH_SELECTION_LENGTH = 4;

	// tradable the frame was opened with, if any
	private Tradable loadTradable = null;

	private OrderHandler orderHandler;

	private TabbableComponent tabbable;

	// listen for expiry list purging
	private final ExpirationListener listener = new ExpirationListener();

	public OptionsFrame() throws ManagedWindowException {
		this(null);
	}

	public OptionsFrame(Tradable tradable) throws ManagedWindowException {
		// When the Options tool is disabled, construction fails here, before any GUI or Bus
		// listener is set up.
		OptionsTool tool = (OptionsTool) ToolBarModel.getInstance().getTool("Options");
		if (!tool.isEnabled())
			throw new ManagedWindowException("Options is disabled.");

		// This must be set before createGUI, which reads it to load the initial tradable.
		loadTradable = tradable;

		setWindowName(bundle.getString("Options.title"));
		orderHandler = new DefaultOrderHandler();
		createGUI();
		OverLayedIcon ic = ToolBarModel.getInstance().getTool("Options").getIcon();
		if (ic != null)
			this.setWindowIcon(ic.getIcon());
		this.setWindowSize(WINDOW_SIZE);

    // This Bus registration is undone in closed(), not in dispose().
    Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);

	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		// Returns false when there is no current tab; otherwise the current panel decides.
		OptionsPanel optionsPanel = (OptionsPanel) tabbable.getCurrentTab();
		if (optionsPanel == null)
			return false;

		return optionsPanel.isTradableShownOnScreen(tradable);
	}

	protected void init() {

	}

	protected boolean createGUI() {

		List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();
		tabCreators.add(new OptionsFrame.OptionTabCreator());
		// There is only one creator, and it has no commodity, so the first tab is named "Add Tab"
		// and stays empty until setCommodity fills it.
		tabbable = new TabbableComponent(tabCreators, bundle.getString("Options.title"), this);

		OptionsPanel optionsPanel = (OptionsPanel) tabbable.getCurrentTab();
		tabbable.addTabEventListener(optionsPanel);
		add(tabbable);
		tabbable.setTabbingMode(true);

		super.setWindowIcon(Branding.getFrameIcon());

		// The list is only applied when a tradable was given, so a frame built with the
		// no-argument constructor opens empty.
		List<Tradable> l = new ArrayList<Tradable>();
		l.add(loadTradable);
		if (loadTradable != null)
			setTradables(l);

		installShortCuts();

		// The frame hears selectedTradable changes, which update the title, and IMPLIEDS events,
		// which trigger a repaint.
		orderHandler.addPropertyChangeListener(this);
		// Building the DropTarget attaches it to this component with the frame as listener, so
		// drop() below receives tradable lists.
		DropTarget dropTarget = new DropTarget(this, this);

		return true;
	}

	private void installShortCuts() {
		tabbable.installShortCuts();
	}

	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
	}

	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
	}

	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
	}

	public void dragExit(DropTargetEvent dropTargetEvent) {
	}

	public void drop(DropTargetDropEvent event) {
		// Accept copies dragged onto this drop target
		event.acceptDrop(DnDConstants.ACTION_COPY);

		// Get the transfer which can provide the dropped item data
		Transferable transferable = event.getTransferable();
		try {
			// Data is read under the tradable-list flavour, and a null or empty list is ignored.
			ArrayList al = (ArrayList) transferable
					.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
			if (al == null || al.isEmpty())
				return;
			setTradables(al);
		} catch (Exception e) {
			// Any failure in reading or applying the dropped data is logged, not thrown.
			logger.error("Drop failed:", e);

		}

		// Signal the status of the transfer
		event.dropComplete(true);

	}

	/**
	 * The first tradable decides the commodity; if it has options, the whole list then becomes the
	 * month selection on whichever tab is current.
	 */
	private void setTradables(List tradables) {
		// An empty list does nothing; only the first element decides the commodity.
		if (tradables.size() > 0) {
			Tradable t = (Tradable) tradables.get(0);
			setCommodity(t.getCommodity());
			// setCommodity has already warned when there are no options, and this check leaves the
			// month selection unchanged in that case.
			if (t.getCommodity().getTradables(Tradable.Type.OPTION).getSize() > 0)
				setSelectedMonths(tradables);
		}
	}

	private void reportError(String localizedMessage) {
		MessagePoster.userMessage(localizedMessage, Message.MessageSeverity.WARN, this);
	}

	private void setCommodity(Commodity c) {
		// A commodity without options only raises a warning; no tab is created or changed.
		if (c.getTradables(Tradable.Type.OPTION).getSize() == 0) {
			reportError(OptionsFrame.bundle.getString("NoOptions") + " " + c.getName());
			return;
		}
		// When the current tab has no commodity yet, it is reused in place: renamed, retitled and
		// given the commodity.
		OptionsPanel currentTab = (OptionsPanel) tabbable.getCurrentTab().getComponent();
		if (currentTab.getCommodity() == null) {
			currentTab.setName(c.getName());
			tabbable.setTabTitle(currentTab, c.getName());
			tabbable.setCurrentTab(currentTab);
			currentTab.setCommodity(c);
			return;
		}

		// Tabs are scanned in order, and the first empty tab or the first tab whose commodity has
		// the same name wins. Names are compared with equals, not by identity.
		List<TabComponentHolder> components = tabbable.getTabComponents();
		for (TabComponentHolder component : components) {
			OptionsPanel optionsPanel = (OptionsPanel) component;
			Commodity tabCommodity = optionsPanel.getCommodity();
			if (tabCommodity == null) {
				optionsPanel.setName(c.getName());
				tabbable.setTabTitle(optionsPanel, c.getName());
				tabbable.setCurrentTab(optionsPanel);
				optionsPanel.setCommodity(c);
				return;
			}
			if (tabCommodity.getName().equals(c.getName())) {
				tabbable.setCurrentTab(optionsPanel);
				optionsPanel.setCommodity(c);
				return;
			}
		}

		// When no tab matches, a new creator makes the tab, and the tab is then found by name. For
		// example, with tabs "A" and "B", adding "C" creates a tab named "C" and makes it current.
		tabbable.addTabCreator(new OptionTabCreator(c));
		tabbable.setCurrentTab(tabbable.getTabComponent(c.getName()).getComponent());
	}

	private void setSelectedMonths(List tradables) {
		// This targets the current tab, which setCommodity has just chosen, so it must run after
		// setCommodity.
		TabComponentHolder tabComponentHolder = tabbable.getCurrentTab();
		OptionsPanel currentTab = (OptionsPanel) tabComponentHolder.getComponent();
		currentTab.setTradables(tradables);
	}

	public void dispose() {
		if (logger.isDebugEnabled()) {
			logger.debug("Disposing OptionsFrame");
		}
		// The frame detaches itself from each panel before disposing it.
		for (TabComponentHolder tc : tabbable.getTabComponents()) {
			OptionsPanel optionsPanel = (OptionsPanel) tc;
			if (optionsPanel != null) {
				optionsPanel.removePropertyChangeListener(this);
				optionsPanel.dispose();
			}
		}
	}

	public void addTradable(Tradable tradable) {
		List<Tradable> tradables = new ArrayList<Tradable>();
		tradables.add(tradable);
		setTradables(tradables);
	}

	public void addTradable(Tradable tradable, int insertIndex) {
		addTradable(tradable);
	}

	public void addTradables(ArrayList<Tradable> tradables) {
		setTradables(tradables);
	}

	public void addCommodities(List<Commodity> commodities) {
		// Commodities are handled in order, so the last one with options ends up as the current
		// tab.
		for (Commodity commodity : commodities) {
			setCommodity(commodity);
			if (commodity.getTradables(Tradable.Type.OPTION).getSize() == 0)
				continue;
			List<Tradable> tradables = new ArrayList<Tradable>();
			// The month list is built from all of the commodity's tradables, not only its options.
			ListModel listModel = commodity.getTradables();
			for (int i = 0; i < listModel.getSize(); i++) {
				Tradable tradable = (Tradable) listModel.getElementAt(i);
				tradables.add(tradable);
			}
			// At most four months are selected. With 6 tradables the first 4 are taken; with 3,
			// all 3 are.
			if (tradables.size() >= DEFAULT_DELIVERY_MONTH_SELECTION_LENGTH) {
				List<Tradable> selectedList = tradables.subList(0, DEFAULT_DELIVERY_MONTH_SELECTION_LENGTH);
				setSelectedMonths(selectedList);
			} else {
				setSelectedMonths(tradables);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals("selectedTradable")) {
			Tradable tradable = orderHandler.getSelectedTradable();
			// The title becomes the bundle title plus ": " and the commodity's full display name,
			// or just the title when nothing is selected.
			String commodityName = tradable != null ? ": "
					+ tradable.getCommodity().getFullDisplayName() : "";
			setWindowName(bundle.getString("Options.title") + commodityName);
		}
		if (pce.getPropertyName().equals("IMPLIEDS")) {
			repaint();
		}
	}

	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {

		// The tab name is not passed on; docking is handled by the tab component with a null name.
		return tabbable.dock(null, type, mw);
	}

	public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
		tabbable.undock(null, mw, true);
	}

	public TradingContext getTradingContext(String tabName, boolean floating) {
		// A new context is built on each call from the shared handler's current selection.
		return new TradingContext(orderHandler, orderHandler.getSelectedTradable(), floating);
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}


	public String getHelpId() {
		return HELP_ID;
	}

	/**
	 * Makes OptionsPanel tabs. With a null commodity the tab is called "Add Tab" and opens empty.
	 */
	private class OptionTabCreator implements TabbableComponent.TabCreator {
		private Commodity commodity;

		public OptionTabCreator() {
			this(null);
		}

		public OptionTabCreator(Commodity commodity) {
			this.commodity = commodity;
		}

		public String getName() {
			return commodity == null ? "Add Tab" : commodity.getName();
		}

		public TabComponentHolder createTab(String name) {
			// Every tab shares the frame's OrderHandler and reports property changes to the frame.
			OptionsPanel optionsPanel = new OptionsPanel(OptionsFrame.this, orderHandler);
			optionsPanel.setName(name);
			optionsPanel.addPropertyChangeListener(OptionsFrame.this);

			if (commodity != null)
				optionsPanel.setCommodity(commodity);

			setFontForAllSubCompWithComparison(optionsPanel, GUISettings.getGeneralSettings()
					.getFontFromSettings(), GUISettings.getGeneralSettings().getFontFromSettings());

			return optionsPanel;
		}

	}

	protected String getToolName() {
		return "Options";
	}

	@Override
	public void closed() {
		// The Bus listener is removed before the superclass handles the close.
		Bus.getTypedAccessor().removeListener(this.listener);
		super.closed();
	}

  /**
   * Listen for the loaded tradable expiring and set it to null so that we don't keep it alive. 
   */
  private class ExpirationListener implements Bus.Listener {

    /**
     * The match is by identity. Only the exact tradable the frame was opened with is released.
     */
    public void grab(Object key, Object value) {
      if (value == OptionsFrame.this.loadTradable) {
        OptionsFrame.this.loadTradable = null;
  			logger.debug("Purged tradable from OptionsFrame" + value);
      }
    }
  }
}

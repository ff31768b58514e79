/*
 * Hosts several trading tool panels as tabs of one TabbableComponent, with the set of tabs chosen
 * from session feature checks when the window is built. Each tab creator builds its panel the
 * first time createTab is called and returns that same instance afterwards. Incoming tradables,
 * commodities and drops are routed according to the type of the currently selected tab. Options
 * drops go through setTradables, setCommodity and setSelectedMonths, which all require the options
 * panel to be the current tab. Docking, trading contexts and order handlers are looked up by tab
 * name and fall back to the current tab.
 */
package com.peltalor.tools.newwindow;

import com.peltalor.api.Commodity;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionExtension;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.AbstractTabCreator;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.NewWindowShortCutHandler;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.tools.accounts.AccountGroup;
import com.peltalor.tools.hotquotes.HotQuotesPanel;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.options.OptionsPanel;
import com.peltalor.tools.position.PositionPanel;
import com.peltalor.tools.reports.ReportPanel;
import com.peltalor.tools.spreadgrid.GrdPanel;
import com.peltalor.tools.spreadgrid.GrdTool;
import com.peltalor.tools.status.StatusPanel;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.strategies.StrategiesPanel;
import com.peltalor.tools.strategies.StrategiesTool;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.help.HelpProvider;

import java.awt.Component;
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
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Allows the user to select between the other tools in a tabbed pane.
 *
 */
public class ProMarkTabbedWindow extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated,
                                                                 ComponentWhichCanHaveItsCommodityUpdated, PropertyChangeListener, Disposable, DockAreaOwner, DropTargetListener {
  /**
   * Used only to log failures while reading dropped data.
   */
  private static final Logger logger = Logger.getLogger(ProMarkTabbedWindow.class);
  /**
   * The larger size is used when IS_4K_DISPLAY is true; createGUI applies it before any tab is
   * added.
   */
  public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY? new Dimension(1600,1100): new Dimension(750, 550);
  /**
   * Created in createGUI, which the constructor runs, and read by almost every other method here,
   * so none of them may run before construction finishes.
   */
  private TabbableComponent tabbaleComponent;
  /**
   * Supplies the localized tab titles and warning texts; drop compares the current tab's name
   * against the options title taken from here.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  /**
   * Created as the last step of createGUI and released in dispose.
   */
  private NewWindowShortCutHandler newWindowShortCutHandler;

  /**
   * Creates new form TabbedWindow.
   */
  public ProMarkTabbedWindow() {
    createGUI();
  }

  /**
   * Builds the creator list, hands it to the TabbableComponent, wires help, drop support and the
   * window icon and name, then registers existing panels as account listeners. Hot quotes is added
   * first and unconditionally, so it is always element 0 of the creator list.
   */
  protected boolean createGUI() {
    setWindowSize(WINDOW_SIZE);
    List<TabbableComponent.TabCreator> creators = new LinkedList<TabbableComponent.TabCreator>();
    Session session = SessionContext.getSessionContext().getSession();
    HotQuotesTabCreator hqc = new HotQuotesTabCreator();
    creators.add(hqc);
    // the numbers passed to isFeatureSupported are session feature ids
    if (session.isFeatureSupported(37)) {
    	  // Grid tab is included only when the session reports this feature.
    	  GridTabCreator gc = new GridTabCreator();
    	  creators.add(gc);
    }
    // The position creator is built before the status creator, but status is added to the list
    // first.
    PositionTabCreator pc = new PositionTabCreator();
    StatusTabCreator sc = new StatusTabCreator();
    creators.add(sc);
    creators.add(pc);
    if (session.isFeatureSupported(38)) {
    	  // Reports tab is included only when the session supports this feature.
    	  creators.add(new ReportsTabCreator());
    }
    creators.add(new AccountsGroupTabCreator());
    if (session.isFeatureSupported(30)) {
    	  // Options tab is included only with this feature; without it, addTradables never reaches
    	  // the options path because no tab is an OptionsPanel.
    	  OptionTabCreator oc = new OptionTabCreator();
    	  creators.add(oc);
    }
    StrategiesTabCreator stc = new StrategiesTabCreator();
    creators.add(stc);
    tabbaleComponent = new TabbableComponent(creators, null, this, false);
    tabbaleComponent.setTabbingMode(true);
    tabbaleComponent.setSelectedIndex(0);
    // Only activation of a HelpProvider tab changes help; deactivation is ignored, so the last
    // registered help id stays until another HelpProvider tab is activated.
    tabbaleComponent.addTabEventListener(new TabbableComponent.TabEventListener() {
      public void componentActivated(JComponent c, boolean active) {
        if (active && c instanceof HelpProvider) {
          getStatusBar().registerHelpButton(((HelpProvider) c).getHelpId());
          HelpManager manager = SessionContext.getSessionContext().getHelpManager();
          // Help is bound to the whole window, not just the tab, and only when the session has a
          // help manager.
          if (manager != null) {
            manager.enableHelpForComponent(ProMarkTabbedWindow.this, ((HelpProvider) c).getHelpId());
          }
        }
      }
    });
    add(tabbaleComponent);
    // Registers this window as its own drop listener; drop acts only while the options tab is
    // current.
    new DropTarget(this, this);
    // Requires NewWindowTool to be registered in the toolbar model under TOOL_NAME; otherwise tool
    // is null and the next line throws NullPointerException.
    NewWindowTool tool = (NewWindowTool) ToolBarModel.getInstance().getTool(NewWindowTool.TOOL_NAME);
    OverLayedIcon ic = tool.getIcon();
    setWindowIcon(ic.getIcon());
    setWindowName(tool.toString());
    // Only panels that already exist at this point are registered; a creator whose panel is still
    // null is skipped. The cast requires every non-null panel to implement
    // TabbableComponentAccountListener.
    for (int i = 0; i < creators.size(); i++) {
      AbstractTabCreator tabCreator = (AbstractTabCreator) creators.get(i);
      JPanel panel = tabCreator.getPanel();
      if (panel != null) {
        TabbableComponent.getTabbableParent(panel).addDefaultAccountListener((TabbableComponentAccountListener) panel);
      }
    }
    // Built after the tab component is fully configured, because it is handed the finished
    // component.
    newWindowShortCutHandler = new NewWindowShortCutHandler(tabbaleComponent);
    
    return true;
  }
  
  /**
   * Calls addTradables once per commodity, not once for all of them. With the options tab current
   * and commodities A then B that both have options, A is set on an empty panel, then B differs
   * from A and produces the MultipleCommodities warning.
   */
  public void addCommodities(final List<Commodity> commodities) {
    for (int i = 0; i < commodities.size(); i++) {
      Commodity commodity = commodities.get(i);
      ListModel tradables = commodity.getTradables();
      ArrayList<Tradable> tradableList = new ArrayList<Tradable>();
      for (int j = 0; j < tradables.getSize(); j++) {
        Tradable tradable = (Tradable) tradables.getElementAt(j);
        tradableList.add(tradable);
      }
      addTradables(tradableList);
    }
  }
  
  /**
   * Wraps the single tradable in a one-element list so every add goes through addTradables.
   */
  public void addTradable(final Tradable tradable) {
    ArrayList<Tradable> list = new ArrayList<Tradable>(1);
    list.add(tradable);
    addTradables(list);
  }
  
  public void addTradable(Tradable tradable, int insertIndex) {
    addTradable(tradable);
  }
  
  /**
   * Returns the trading context of the current tab, looked up by that tab's name.
   */
  public Object getSelectedObject(boolean floating) {
    return getTradingContext(tabbaleComponent.getCurrentTab().getName(), floating);
  }
  
  /**
   * The specific panel types are tested before the generic interface, so grid, options and
   * strategies tabs get their own handling even if they also implement it. A tab matching none of
   * the four cases ignores the tradables.
   */
  public void addTradables(final ArrayList<Tradable> tradableList) {
    TabComponentHolder tab = tabbaleComponent.getCurrentTab();
    if (tab instanceof GrdPanel) {
      GrdPanel panel = (GrdPanel) tab;
      for (Tradable tradable : tradableList) {
        panel.getTable().addTradable(tradable);
      }
    } else if (tab instanceof OptionsPanel) {
      setTradables(tradableList);
    } else if (tab instanceof StrategiesPanel) {
        setStrategyTradables((StrategiesPanel) tab, tradableList);
    } else if (tab instanceof ComponentWhichCanHaveItsTradablesUpdated) {
      ComponentWhichCanHaveItsTradablesUpdated hqPanel = (ComponentWhichCanHaveItsTradablesUpdated) tab;
      hqPanel.addTradables(tradableList);
    }
  }

  /**
   * Disposes the window first and then the shortcut handler created at the end of createGUI.
   */
  public void dispose() {
    super.disposeWindow();
    newWindowShortCutHandler.dispose();
  }

  /**
   * The tab's own handler wins; orderHandler is used only when the tab returns null.
   */
  public OrderHandler getOrderHandler(int currentTab) {
    OrderHandler defOrderHandler = tabbaleComponent.getOrderHandler(currentTab);
    return defOrderHandler == null? orderHandler: defOrderHandler;
  }

  public int getSelectedIndex() {
    return tabbaleComponent.getSelectedIndex();
  }
  
  /**
   * A trading dockable must be accepted by setTradeAction and an order-handling dockable by
   * setOrderDock. Either refusal returns false. Docking itself happens only for TimerPanel tabs,
   * which the cast also requires to be DockAreaOwners. For any other tab the method still returns
   * true without docking.
   */
  public boolean dock(final String tabName, final DockType type, final DockableManagedWindow mw) {
    TabComponentHolder tabComponentHolder = getTabComponentHolder(tabName);
    if (mw instanceof TradingDockable) {
      if (!tabbaleComponent.setTradeAction(tabComponentHolder, (TradingDockable) mw)) {
        return false;
      }
    }
    if (mw instanceof OrderHandlingDockable) {
      if (!tabbaleComponent.setOrderDock(tabComponentHolder, (OrderHandlingDockable) mw)) {
        return false;
      }
    }
    if (tabComponentHolder instanceof TimerPanel) {
      mw.dock((TimerPanel) tabComponentHolder);
      ((DockAreaOwner) tabComponentHolder).dock(null, type, mw);
    }
    if (mw instanceof TradeActionExtension && tabComponentHolder instanceof TimerPanel) {
      ((TradeActionExtension) mw).addComponentDeactivatePropertyListeners((TimerPanel) tabComponentHolder);
    }
    return true;
  }
  
  /**
   * Mirrors dock: undocks from DockAreaOwner tabs and removes the deactivate listeners that dock
   * added for TimerPanel tabs.
   */
  public void undock(final String tabName, final DockableManagedWindow mw, boolean removeInteraction) {
    TabComponentHolder tabComponentHolder = getTabComponentHolder(tabName);
    if (tabComponentHolder instanceof DockAreaOwner) {
      ((DockAreaOwner) tabComponentHolder).undock(null, mw, removeInteraction);
    }
    if (mw instanceof TradeActionExtension && tabComponentHolder instanceof TimerPanel) {
      ((TradeActionExtension) mw).removeComponentDeactivatePropertyListeners((TimerPanel) tabComponentHolder);
    }
  }
  
  /**
   * Returns null when the resolved tab is not a DockAreaOwner.
   */
  public TradingContext getTradingContext(final String tabName, final boolean floating) {
    TabComponentHolder tab = getTabComponentHolder(tabName);
    if (tab instanceof DockAreaOwner) {
      return ((DockAreaOwner) tab).getTradingContext(tabName, floating);
    }
    return null;
  }
  
  /**
   * An unknown or null name falls back to the current tab, so callers always get some tab while
   * one is selected.
   */
  private TabComponentHolder getTabComponentHolder(final String tabName) {
    TabComponentHolder tab = tabbaleComponent.getTabComponent(tabName);
    if (tab == null) {
      tab = tabbaleComponent.getCurrentTab();    
    }
    return tab;
  }
  
  /**
   * Tabs that are not TradingTabComponentHolders report every tradable as not shown.
   */
  protected boolean isTradableShownOnScreen(final Tradable tradable) {
    TabComponentHolder tab = tabbaleComponent.getCurrentTab();
    if (tab instanceof TradingTabComponentHolder) {
      return ((TradingTabComponentHolder) tab).isTradableShownOnScreen(tradable);
    }
    return false;
  }

  /**
   * Registered on the options panel at creation, but property changes trigger nothing here.
   */
  public void propertyChange(PropertyChangeEvent evt) {
  }

  /**
   * Drag feedback is left as is; all decisions are made in drop.
   */
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  public void dragExit(DropTargetEvent dte) {
  }
  
  /**
   * Drops are ignored unless the current tab's name matches the localized options title, compared
   * case-insensitively. In that case the method returns before accepting the drop.
   */
  public void drop(DropTargetDropEvent event) {
    // only support drag and drops for options.
    TabComponentHolder currentTab = tabbaleComponent.getCurrentTab();
    String optionsTabName = bundle.getString("OptionsTabTitle");
    if (!optionsTabName.equalsIgnoreCase(currentTab.getName())) {
      return;
    }
    // The drop must be accepted before its transfer data is read.
    event.acceptDrop(DnDConstants.ACTION_COPY);
    Transferable transferable = event.getTransferable();
    try {
      // The transfer data is cast unchecked to a list of tradables.
      ArrayList<Tradable> tradables = (ArrayList<Tradable>) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
      // A null or empty list returns before dropComplete is called.
      if (tradables == null || tradables.isEmpty()) {
        return;
      }
      setTradables(tradables);
    } catch (Exception e) {
      // After a logged exception, control continues and the drop is still reported complete.
      logger.error("Drop failed:", e);
    }
    event.dropComplete(true);
  }

  /**
   * Only the first tradable decides the commodity. For a list holding an option of X followed by a
   * future of Y, X is used and the whole list is passed on as X's selection.
   */
  private void setTradables(List<Tradable> tradables) {
    if (tradables.size() > 0) {
      Tradable t = tradables.get(0);
      setCommodity(tradables, t.getCommodity());
    }
  }
  
  /**
   * Works on a copy so entries can be removed while the original is iterated. Each non-strategy
   * tradable is dropped with one warning that carries its display name and the panel name. Null
   * entries fail the first check, so they stay in the list.
   */
  private void setStrategyTradables(final StrategiesPanel strategiesPanel, final List<Tradable> tradables) {
      ArrayList<Tradable> strategyTradables = new ArrayList<Tradable>(tradables);
      for (Tradable trb : tradables) {
          if (trb != null && trb.getType() != Tradable.Type.STRATEGY) {
              strategyTradables.remove(trb);
              reportError(trb.getFullDisplayName() + "(" + strategiesPanel.getName() +"): " + bundle.getString("NotStrategy"));
          }
      }
      strategiesPanel.addTradables(strategyTradables);
  }
  
  private void reportError(final String localizedMessage) {
    MessagePoster.userMessage(localizedMessage, Message.MessageSeverity.WARN, this);
  }

  /**
   * A commodity without options only triggers a warning. Otherwise the current tab's component is
   * cast to OptionsPanel, so the options tab must be current. An empty panel takes the new
   * commodity, the same commodity only updates the selected months, and a different one is refused
   * with a warning.
   */
  private void setCommodity(List tradables, Commodity c) {
    if (c.getTradables(Tradable.Type.OPTION).getSize() == 0) {
      reportError(bundle.getString("NoOptions") + " " + c.getName());
    } else {
      OptionsPanel currentTab = (OptionsPanel) tabbaleComponent.getCurrentTab().getComponent();
      Commodity currentCommodity = currentTab.getCommodity();
      if (isEmptyCommodity(currentCommodity)) {
        tabbaleComponent.setCurrentTab(currentTab);
        currentTab.setCommodity(c);
        setSelectedMonths(tradables);
      } else {
        // This is a reference comparison, so a different Commodity object is treated as a
        // different commodity.
        if (currentCommodity == c) {
          setSelectedMonths(tradables);
        } else {
          reportError(bundle.getString("MultipleCommodities"));
        }
      }
    }
  }
  
  /**
   * Null, or a commodity whose delivery months are null or empty, counts as empty, so the panel
   * accepts a new commodity in that state.
   */
  private boolean isEmptyCommodity(Commodity commodity) {
    if (commodity != null) {
      ListModel deliveryMonths = commodity.getDeliveryMonths();
      return deliveryMonths == null || deliveryMonths.getSize() == 0;
    }
    return true;
  }

  /**
   * Looks up the current tab again and casts its component, so the options tab must still be
   * current.
   */
  private void setSelectedMonths(List tradables) {
    TabComponentHolder tabComponentHolder = tabbaleComponent.getCurrentTab();
    OptionsPanel currentTab = (OptionsPanel) tabComponentHolder.getComponent();
    currentTab.setTradables(tradables);
  }

  /**
   * Implementation of a TabCreator used to create the component for the grid tab on demand.
   */
  private class GridTabCreator extends AbstractTabCreator {
    /**
     * Stays null until createTab first runs, so getPanel returns null before that.
     */
    private GrdPanel gridPanel;

    public String getName() {
      return bundle.getString(GrdTool.TOOL_NAME + "TabTitle");
    }

    /**
     * Builds the panel once, names it after the requested tab and returns the same instance on
     * every later call.
     */
    public TabComponentHolder createTab(String name) {
      if (gridPanel == null) {
        // The grid gets its own DefaultOrderHandler bound to this window, and its tool is taken
        // from the toolbar model.
        gridPanel = new GrdPanel(ProMarkTabbedWindow.this, (GrdTool) ToolBarModel.getInstance().getTool(
            GrdTool.TOOL_NAME), new DefaultOrderHandler(ProMarkTabbedWindow.this));
        gridPanel.setName(name);
      }
      return gridPanel;
    }

    @Override public JPanel getPanel() {
      return gridPanel;
    }
  }

  /**
   * Implementation of a TabCreator used to create the component for the status and allocation tab on demand.
   */
  private class StatusTabCreator extends AbstractTabCreator {
    /**
     * Null until the status tab is first created.
     */
    private StatusPanel statusPanel;

    public String getName() {
      return bundle.getString(StatusTool.TOOL_NAME + "TabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (statusPanel == null) {
        // The status panel is given this window as its owner.
        statusPanel = new StatusPanel(ProMarkTabbedWindow.this);
        statusPanel.setName(name);
      }
      return statusPanel;
    }

    @Override public JPanel getPanel() {
      return statusPanel;
    }
  }

  /**
   * Implementation of a TabCreator used to create the component for the positions tab on demand.
   */
  private class PositionTabCreator extends AbstractTabCreator {
    /**
     * Null until the position tab is first created.
     */
    PositionPanel positionPanel;

    public String getName() {
      return bundle.getString("PositionTabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (positionPanel == null) {
        positionPanel = new PositionPanel(ProMarkTabbedWindow.this);
        positionPanel.setName(name);
      }
      return positionPanel;
    }

    @Override public JPanel getPanel() {
      return positionPanel;
    }
  }

  /**
   * Creates the reports tab on demand. There is no getPanel override here, so the account-listener
   * loop in createGUI sees whatever AbstractTabCreator returns for this tab.
   */
  private class ReportsTabCreator extends AbstractTabCreator {
    ReportPanel reportPanel;

    public String getName() {
      return bundle.getString("ReportsTabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (reportPanel == null) {
        // Unlike the other panels, the report panel is built without a reference to this window.
        reportPanel = new ReportPanel();
        reportPanel.setName(name);
      }
      return reportPanel;
    }
  }

  /**
   * Creates the accounts tab on demand. It also has no getPanel override, so the account-listener
   * loop relies on the AbstractTabCreator default.
   */
  private class AccountsGroupTabCreator extends AbstractTabCreator {
    AccountGroup accountGroup;

    public String getName() {
      return bundle.getString("AccountsTabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (accountGroup == null) {
        // The tab name is passed both to the constructor and to setName.
        accountGroup = new AccountGroup(ProMarkTabbedWindow.this, name, true);
        accountGroup.setName(name);
      }
      return accountGroup;
    }
  }

  /**
   * Implementation of a TabCreator used to create the component for the options tab on demand.
   */
  private class OptionTabCreator extends AbstractTabCreator {
    /**
     * Null until the options tab is first created.
     */
    OptionsPanel optionsPanel;

    public String getName() {
      return bundle.getString("OptionsTabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (optionsPanel == null) {
        optionsPanel = new OptionsPanel(ProMarkTabbedWindow.this, new DefaultOrderHandler(ProMarkTabbedWindow.this));
        // setName gives the panel the requested tab name, which drop compares against the options
        // title.
        optionsPanel.setName(name);
        // Registers this window for the panel's property changes; propertyChange here does
        // nothing.
        optionsPanel.addPropertyChangeListener(ProMarkTabbedWindow.this);
      }
      return optionsPanel;
    }

    @Override public JPanel getPanel() {
      return optionsPanel;
    }
  }

  /**
   * Implementation of a TabCreator used to create the component for the hot quotes tab on demand.
   */
  private class HotQuotesTabCreator extends AbstractTabCreator {
    /**
     * Null until the hot quotes tab is first created.
     */
    private HotQuotesPanel hotQuotesPanel;

    public String getName() {
      return bundle.getString(HotQuotesTool.NAME + "TabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (hotQuotesPanel == null) {
        // Hot quotes gets its own DefaultOrderHandler bound to this window, and its tool is taken
        // from the toolbar model.
        hotQuotesPanel = new HotQuotesPanel(new DefaultOrderHandler(ProMarkTabbedWindow.this), (HotQuotesTool) ToolBarModel.getInstance().getTool(
            HotQuotesTool.NAME));
        hotQuotesPanel.setName(name);
      }
      return hotQuotesPanel;
    }

    @Override public JPanel getPanel() {
      return hotQuotesPanel;
    }
  }

  /**
   * Implementation of a TabCreator used to create the component for the strategies tab on demand.
   */
  private class StrategiesTabCreator extends AbstractTabCreator {
    /**
     * Declared as ContractTablePanel but always holds a StrategiesPanel, which addTradables
     * detects with instanceof.
     */
    private ContractTablePanel strategiesPanel;

    public String getName() {
      return bundle.getString(StrategiesTool.NAME + "TabTitle");
    }

    public TabComponentHolder createTab(String name) {
      if (strategiesPanel == null) {
        // The strategies panel gets its own DefaultOrderHandler bound to this window.
        strategiesPanel= new StrategiesPanel(new DefaultOrderHandler(ProMarkTabbedWindow.this), (StrategiesTool) ToolBarModel.getInstance().getTool(
            StrategiesTool.NAME));
        strategiesPanel.setName(name);
      }
      return strategiesPanel;
    }

    @Override public JPanel getPanel() {
      return strategiesPanel;
    }
  }
  
  /**
   * Only the status tab yields a component, its embedded ticket amend button; every other tab
   * yields null.
   */
  public Component getSelectedComponent() {
    TabComponentHolder currentTabl = tabbaleComponent.getCurrentTab();
    if (currentTabl instanceof StatusPanel) {
      return ((StatusPanel) currentTabl).getEmbeddedTicketAmendButton();
    }
    return null;
  }
  /**
   * Ties this window to the name under which NewWindowTool is registered.
   */
  protected String getToolName() { return NewWindowTool.TOOL_NAME; }
}

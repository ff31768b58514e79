/*
 * Hosts a window of one or more tabbed StatusPanels and routes filtering, docking and order
 * selection to whichever tab is current. jbInit builds a TabbableComponent whose tabs come from
 * StatusTabCreator, and getActivePanel returns that current tab only when it is a StatusPanel.
 * Every filter method does nothing while no panel exists. When built from another OrderHandler, a
 * FloatingOrderHandler links the two: a tradable chosen in the linked handler becomes the filter,
 * and the selected account is copied both ways until disposeWindow detaches it.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.log4j.Logger;

public class StatusFrame extends JWTWindowPane implements Filterable, DockAreaOwner {
  private static final long serialVersionUID = -2166616788482771286L;
  public static final String HELP_ID = "OrderBook";

  private static Logger logger = Logger.getLogger(StatusFrame.class);
  /**
   * createGUI uses the first pair when the session supports feature 26 and the second otherwise;
   * each pair has a larger variant when IS_4K_DISPLAY holds.
   */
  public final static Dimension WINDOW_SIZE_1 = IS_4K_DISPLAY ? new Dimension(2000,1200): new Dimension(800, 600);
  public final static Dimension WINDOW_SIZE_2 = IS_4K_DISPLAY ? new Dimension(2000,800): new Dimension(630, 400);
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

  /**
   * Set only by the OrderHandler constructor; null means the frame is not linked to another
   * handler, which disposeWindow checks before detaching.
   */
  private FloatingOrderHandler floatingOrderHandler;
  /**
   * Null until jbInit succeeds; while it is null getActivePanel returns null, so filtering, help
   * and selection fall back to doing nothing.
   */
  private TabbableComponent tabbable;

  /**
   * If createGUI fails, it logs the error and the frame is left without tabs.
   */
  public StatusFrame() {
    super();
    createGUI();
  }

  /**
   * Always reports false, whatever tradable is passed.
   */
  protected boolean isTradableShownOnScreen(Tradable tradable) {
    return false;
  }

  /** The below constructor is used to create a floating order book - i.e
   * the order book's own order handler is linked to the given order
   * handler and keeps the selected tradable and account in sync.
   * @param orderHandler
   */
  public StatusFrame(OrderHandler orderHandler) {
    super();
    if (getActivePanel() == null) {
      createGUI();
    }
    // Built after createGUI because the FloatingOrderHandler constructor reads getActivePanel()
    // and its order handler straight away.
    floatingOrderHandler = new FloatingOrderHandler(orderHandler);
  }

  public StatusFrame(ArrayList<Tradable> tradables) {
    super();
    if (getActivePanel() == null) {
      createGUI();
    }
    // Takes effect only if createGUI produced a panel; otherwise filterOnTradables has nothing to
    // pass the list to.
    filterOnTradables(tradables);
  }

  /** Creates an order book filtered on the given tradable.
   * @param tradable
   */
  public StatusFrame(Tradable tradable) {
    super();
    ArrayList al = new ArrayList();
    al.add(tradable);
    if (getActivePanel() == null) {
      createGUI();
    }
    filterOnTradable(tradable);
  }

  /**
   * Gives jbInit another try when no panel exists yet, logging any error, and then hands the
   * desktop to the panel, so a panel must exist by this point.
   */
  public void postRealisation() {
    if (getActivePanel() == null) {
      try {
        jbInit();
      } catch (Exception ex) {
        logger.error("post realisation error", ex);
      }
    }
    getActivePanel().setDesktop(getDesktop());
  }



  /**
   * One creator is registered, so every tab is a StatusPanel; createTab copies the tab actions
   * only when tabbable is already set, which is why the first panel gets them in the loop below.
   */
  private void jbInit() throws Exception {

    List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();

    tabCreators.add(new StatusTabCreator());

    this.tabbable = new TabbableComponent(tabCreators, bundle.getString("Status.title"), this);

    // The cast relies on StatusTabCreator being the only source of tabs here.
    StatusPanel statusPanel = (StatusPanel) tabbable.getCurrentTab();
    tabbable.addTabEventListener(statusPanel);

    for (Action action : tabbable.getTabActions()) {
      statusPanel.addAction((BasicAction) action);
    }

    this.add(tabbable);

    // Runs after the container is added to the frame, so its shortcuts are installed on a
    // component that is already part of the window.
    this.tabbable.installShortCuts();
  }

  /**
   * Returns false and logs on any exception, such as a missing bundle key or tool. The icon key is
   * the tool name plus "_image", and the window name is the tool's string form.
   */
  protected boolean createGUI() {
    try {
      jbInit();
      final com.peltalor.eetrader.ui.toolbar.Tool tool = com.peltalor.eetrader.ui.toolbar.ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
      String imagePath = bundle.getString(tool.getToolName() + "_image");

      final Icon ic = ImageManager.getImageIcon(this.getClass(), imagePath);
      this.setWindowIcon(ic);
      setWindowName(tool.toString());
      if (SessionContext.getSessionContext().getSession().isFeatureSupported(26))
        setWindowSize(WINDOW_SIZE_1);
      else
        setWindowSize(WINDOW_SIZE_2);
      // Reads the always-on-top flag stored under the key "statusOnTop" in the general settings.
      setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("statusOnTop"));
    } catch (Exception e) {
      logger.error("error", e);
      return false;
    }
    return true;

  }

  /** Return OrderHandler from panel */
  public OrderHandler getOrderHandler() {
    OrderHandler orderHandler = null;
    if (getActivePanel() != null)
      orderHandler = getActivePanel().getOrderHandler();
    return orderHandler;
  }


  /** filter on tradable */
  public void filterOnTradable(final Tradable tradable) {
    final List list = new ArrayList();
    list.add(tradable);
    filterOnTradables(list);
  }

  public void filterOnTradables(List<Tradable> tradables) {
    final StatusPanel sp = getActivePanel();
    if (sp != null) {
      sp.filterOnTradables(tradables);
    }
  }

  /**
   * The one-element list is built only when a panel exists; filterOnCommodities repeats the same
   * guard.
   */
  public void filterOnCommodity(final Commodity commodity) {
    if (getActivePanel() != null) {
      final List commodities = new ArrayList(1);
      commodities.add(commodity);
      filterOnCommodities(commodities);
    }
  }

  /** filter on commodities */
  public void filterOnCommodities(final List commodities) {
    if (getActivePanel() != null) {
      getActivePanel().setCommodityFilters(commodities);
    }
  }

  public void filterOnExchange(final Exchange exchange) {
    if (getActivePanel() != null) {
      final List exchanges = new ArrayList(1);
      exchanges.add(exchange);
      filterOnExchanges(exchanges);
    }
  }

  /** filter on exchanges */
  public void filterOnExchanges(final List exchanges) {
    if (getActivePanel() != null) {
      getActivePanel().setExchangeFilters(exchanges);
    }
  }

  /**
   * The superclass is disposed first, and the link to the other handler is removed only for a
   * frame created as floating.
   */
  public void disposeWindow() {
    super.disposeWindow();
    if (floatingOrderHandler != null) {
      this.floatingOrderHandler.dispose();
    }
  }

  protected void init() {
  }

  /** Keeps the floating order book in sync with a linked OrderHandler */
  private class FloatingOrderHandler implements PropertyChangeListener {
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";
    OrderHandler orderHandler;

    FloatingOrderHandler(final OrderHandler orderHandler) {
      this.orderHandler = orderHandler;

      // Listens to both the linked handler and this panel's handler; propertyChange tells them
      // apart by event source.
      this.orderHandler.addPropertyChangeListener(this);
      StatusFrame.this.getActivePanel().getOrderHandler().addPropertyChangeListener(this);

      //filter on initial tradable
      StatusFrame.this.filterOnTradable(this.orderHandler.getSelectedTradable());

      // Starts the panel on the linked handler's account; later account changes arrive through
      // propertyChange.
      StatusFrame.this.getActivePanel().getOrderHandler().setSelectedAccount(this.orderHandler.getSelectedAccount());
    }

    public void propertyChange(PropertyChangeEvent evt) {
      // Looked up on every event, so the tab that is current at that moment receives the change.
      StatusPanel sPanel = (StatusPanel) StatusFrame.this.tabbable.getCurrentTab();
      if (evt.getSource() == this.orderHandler) {
        // From the linked handler, a tradable change replaces the filter and an account change is
        // copied to the panel.
        if (evt.getPropertyName().equals("selectedTradable")) {
          StatusFrame.this.filterOnTradable(this.orderHandler.getSelectedTradable());
        } else if (evt.getPropertyName().equals("selectedAccount")) {
          if (sPanel != null) {
            TraderAccount ta = sPanel.getOrderHandler().getSelectedAccount();
            // Only pushes the account when the two differ, which stops the panel's own change
            // event from bouncing straight back.
            if (this.orderHandler.getSelectedAccount() != ta) {
              sPanel.getOrderHandler().setSelectedAccount(this.orderHandler.getSelectedAccount());
            }
          }
        }
      } else {
        // From the panel's handler only account changes go back, and a null account is never
        // pushed, so clearing the panel's account leaves the linked handler unchanged.
        if (sPanel != null && evt.getSource() == sPanel.getOrderHandler()) {
          if (evt.getPropertyName().equals("selectedAccount")) {
            TraderAccount ta = sPanel.getOrderHandler().getSelectedAccount();
            if (ta != null)
              this.orderHandler.setSelectedAccount(ta);
          }
        }
      }
    }

    public void dispose() {
      this.orderHandler.removePropertyChangeListener(this);
      // Releases the reference that floatTool added to the linked handler as well as detaching
      // from it, and disposes every tab; the owner's own reference keeps the handler usable.
      this.orderHandler.dispose();
      for (TabComponentHolder tab : tabbable.getTabComponents()) {
        tab.dispose();
      }
    }
  }

  /**
   * Any other tab type, or no container yet, gives null, which the callers treat as "no GUI yet".
   */
  public StatusPanel getActivePanel() {
    if (tabbable != null && tabbable.getCurrentTab() instanceof StatusPanel) {
      return (StatusPanel) tabbable.getCurrentTab();
    }
    return null;
  }

  /**
   * The tab name is not passed on; the container gets null, and the frame is revalidated so the
   * layout shows the docked window.
   */
  public boolean dock(String tabName, final DockType type, final DockableManagedWindow mw) {
    final boolean result = this.tabbable.dock(null, type, mw);
    this.revalidate();
    return result;
  }

  public void undock(String tabName, final DockableManagedWindow mw, final boolean removeInteraction) {
    this.tabbable.undock(null, mw, removeInteraction);
  }

  /**
   * Each call returns a new AMEND context with a fresh DefaultOrderHandler bound to this frame and
   * a null second argument.
   */
  public TradingContext getTradingContext(String tabName, boolean floating) {
    return new TradingContext(new DefaultOrderHandler(this), null, floating, TradingContext.Purpose.AMEND);
  }

  /**
   * With an order selected, the context holds a new handler whose selected tradable is that
   * order's tradable, for example the first of three selected orders; with none selected, the
   * superclass decides.
   */
  public Object getSelectedObject(boolean floating) {
    com.peltalor.api.Order order = getSelectedOrder();
    if (order != null) {
      OrderHandler newOrderHandler = new DefaultOrderHandler();
      newOrderHandler.setSelectedTradable(order.getTradable());
      return new TradingContext(this.tabbable, newOrderHandler, newOrderHandler.getSelectedTradable(), floating);
    } else {
      return super.getSelectedObject(floating);
    }
  }
  
  public Component getSelectedComponent() {
	// Needs an active panel, because it reads the amend button straight from it.
	return getActivePanel().getEmbeddedTicketAmendButton();
  }

  /**
   * Returns the first selected order, or null when there is no panel, no handler, or a null or
   * empty selection.
   */
  private com.peltalor.api.Order getSelectedOrder() {
    StatusPanel statusPanel = getActivePanel();
    if (statusPanel != null) {
      OrderHandler selectedOrderHandler = statusPanel.getOrderHandler();
      if (selectedOrderHandler != null) {
        com.peltalor.api.Order[] orders = selectedOrderHandler.getSelectedOrders();
        if (orders != null && orders.length > 0) {
          return orders[0];
        }
      }
    }
    return null;
  }

  public String getHelpId() {
    return HELP_ID;
  }

  /**
   * Creates each new tab under the label "Add Tab". Once the container exists, a new panel gets
   * the tab actions, the settings of the current panel and the configured font.
   */
  private class StatusTabCreator implements TabbableComponent.TabCreator {

    public String getName() {
      return "Add Tab";
    }

    public TabComponentHolder createTab(String name) {
      SessionContext.getSessionContext();
      StatusPanel statusPanel = new StatusPanel(StatusFrame.this);
      statusPanel.setName(name);
      if (tabbable != null) {
        for (Action action : tabbable.getTabActions()) {
          statusPanel.addAction((BasicAction) action);
        }
        TabComponentHolder currentTab = tabbable.getCurrentTab();
        // The new panel copies its properties from the tab that was current when it was added.
        if (currentTab != null && currentTab instanceof StatusPanel) {
            statusPanel.setPropertiesFromPanel((StatusPanel) currentTab);
        }
        StatusFrame.this.setFontForAllSubCompWithComparison(statusPanel, GUISettings.getGeneralSettings().getFontFromSettings(), GUISettings.getGeneralSettings().getFontFromSettings());
      }
      return statusPanel;
    }
  }

/**
 * Returns "Status" as the tool name.
 */
protected String getToolName() {
	return "Status";
}
}

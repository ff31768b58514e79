/*
 * Shows a Swing order ticket that reads and edits a TradeTicketModel. It rebuilds its middle area
 * (lots, order-type fields, broker desk and static panels) whenever the model reports a new order
 * type, tradable or ticket mode, or a new order selection while amending. Model property events
 * also drive focus, button enablement, closing and error dialogs. A listener on the shared
 * StaticTicketModel re-docks the ticket and pushes inactive-type and protect-tick settings into
 * the model. Enter trades according to the ticket mode, Escape fires "terminate", a custom focus
 * policy orders Tab traversal, and dragging the side edges resizes the window. dispose must be
 * called to detach the ticket from the shared model and its parent tab component.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.FontUnchangeableComponent;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.PanelMouseListener;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeActionExtension;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.layoutmanagers.CollapsingTicketLayout;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The ticket listens to its own model through propertyChange, and the same method also receives
 * events from each order-type component that buildPanels installs.
 */
public class TradeTicket extends HelpEnabledWindowPane implements PropertyChangeListener, TradeActionExtension,
        TradingDockable,
        OrderHandlingDockable, Disposable, FontUnchangeableComponent {

   private static final Logger logger = Logger.getLogger(TradeTicket.class);

   /**
    * Read once per class load; used for the post-dialog mouse position and whether that mouse move
    * acts on press.
    */
   private static final GUITradingSettings tradeSettings = GUISettings.getTradingSettings();
   private static final ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   /**
    * Registered on the StaticTicketModel singleton in the constructor and removed only in dispose,
    * so until dispose runs the singleton keeps this ticket reachable.
    */
   private PropertyChangeListener settingsListener;
   /**
    * Forwards lots panel changes into the model. It is created in createGUI after the first
    * buildPanels, and each later rebuild attaches it to the newly built lots panel through
    * updateLotsPanel.
    */
   private LotsPanel.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener;
   private DropTargetListener dropTargetListener;
   private TradeTicketModel model;
   private TabbableComponent parentComponent;
   private TabbableComponent.TabEventListener tabEventListener;
   private TradeTicketHeader header;
   private OrderTypeSpecificComponentlProvider orderTypeSpecificsProvider;
   private StaticPanel staticPanel;
   private TicketActionPanel actionPanel;
   private BrokerDeskPanel brokerDeskPanel;
   private BrokerInterventionHeaderPanel brokerInterventionPanel;
   private LotsPanel lotsPanel;
   private TicketFocusPolicy focusPolicy;
   private JPanel midPanel;
   private JPanel westPanel;
   /**
    * Shown in place of the order-type fields when the ticket is amending but the model has no
    * single order.
    */
   private JPanel multiSelectionWarningPanel = new JPanel();
   private ResizeListener resizeListener = new ResizeListener();
   private PanelMouseListener panelMouseListener;
   /**
    * The component the provider returned for the current order type. It is replaced on every
    * buildPanels, and invalidateUI enables or disables its whole subtree.
    */
   private JComponent orderTypeSpecifics;

   public TradeTicketHeader getHeader() {
      return header;
   }

   /**
    * The order of steps matters: createGUI builds every panel and the focus policy before the
    * model listener is added, because propertyChange reads the header and panels. The tab listener
    * must exist before setParent registers it.
    */
   public TradeTicket(TabbableComponent parentComponent, TradeTicketModel model) {
      this.parentComponent = parentComponent;
      this.model = model;
      TradeTicketModel ticketModel = model;

      settingsListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
            // When the shared embedded-position setting changes, the owning dock window is found
            // in the way that suits the session type, and the ticket is docked again there.
            case "embeddedTicketPosition": {
               if (SessionContext.getSessionContext().isJTrader()) {
                  TimerPanel parent = DesktopUtils.getJTUserParentManagedWindow(TradeTicket.this);
                  if (parent instanceof DockAreaOwner) {
                     handlePropertyChange((DockAreaOwner)parent);
                  }
                  break;
               }
               ManagedWindow parent = DesktopUtils.getParentManagedWindow(TradeTicket.this);
               if (parent instanceof DockAreaOwner) {
                  handlePropertyChange((DockAreaOwner)parent);
               }
               break;
            }
            case "remoteinactive":
               // The new value must be a Boolean: true selects remote inactive and false selects
               // local inactive.
               ticketModel.setInactiveType(((Boolean)evt.getNewValue()).booleanValue()
                                            ? InactiveType.REMOTE_INACTIVE
                                            : InactiveType.LOCAL_INACTIVE);
               break;
            case "protectOrderTickType":
               // The new value must be an Integer, which is mapped to the enum.
               ticketModel.setProtectOrderTickType(OrderHandler.ProtectOrderTickType.fromInteger((Integer)evt.getNewValue()));
               break;
            }
         }
      };
      dropTargetListener = new TicketDropListener();
      // The drop listener is created before createGUI, but it is only attached to a DropTarget
      // further down, once the panels exist.
      createGUI();
      StaticTicketModel.getInstance().addPropertyChangeListener(settingsListener);
      model.addPropertyChangeListener(this);
      setWindowAlwaysOnTop(true);
      setUndecordated(true);
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                   BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      // Tradables dropped onto the ticket go to TicketDropListener, which switches the selected
      // tradable.
      new DropTarget(this, dropTargetListener);
      Action enterAction = new EnterKeyListener();
      getActionMap().put("enter", enterAction);
      // Bound on key release and for the whole focused window, so Enter trades from any child
      // field without each field handling it.
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                              "enter");
      Action escapeAction = new EscapeKeyListener();
      getActionMap().put("escape", escapeAction);
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                              "escape");
      // capable of resizing
      panelMouseListener = new PanelMouseListener(resizeListener, resizeListener);
      panelMouseListener.startListening(this);
      // Focus is requested later on the event queue, after the constructor and any pending model
      // updates have run.
      setFocus();
      tabEventListener = new TabEventHandler(model);
      // parentComponent already holds the same value, so this call removes the listener from it
      // and then adds the listener again.
      setParent(parentComponent);
   }

   /**
    * A null parent is ignored and the current parent keeps the listener. Otherwise the tab
    * listener moves from the old parent to the new one.
    */
   public void setParent(TabbableComponent parent) {
      TabbableComponent old = parentComponent;
      if (parent != null) {
         removeTabEventListener(old);
         parentComponent = parent;
         parentComponent.addTabEventListener(tabEventListener);
      }

   }

   private void removeTabEventListener(TabbableComponent component) {
      if (component != null) {
         component.removeTabEventListener(tabEventListener);
      }
   }

   /**
    * Undocks and then docks again using the tool's dock type, so a changed position setting takes
    * effect. If the model's tool is not a TicketTool, the ticket stays undocked.
    */
   private void handlePropertyChange(DockAreaOwner parent) {
      DockAreaOwner docker = parent;
      docker.undock(null, this, true);
      AbstractTradingTool tool = model.getTool();
      if (tool instanceof TicketTool) {
         docker.dock(null, ((TicketTool)tool).getDockType(), this);
      }
   }

   /**
    * Looks up the toolbar tool registered as "TradeTicket" and returns what its createTicket gives
    * for a null argument and false. A missing tool makes this call throw, and so does a tool that
    * is not a TicketTool.
    */
   public static TradeTicket getInstance() {
      return ((TicketTool)ToolBarModel.getInstance().getTool("TradeTicket")).createTicket(null, false);
   }


   /**
    * Builds a fresh model from the context and the registered TicketTool, then goes through the
    * main constructor with the context's parent component.
    */
   public TradeTicket(TradingContext ctx) {
      this(ctx.getParentComponent(),
           new TradeTicketModel(ctx, (TicketTool)ToolBarModel.getInstance().getTool("TradeTicket")));
   }

   /**
    * Repaints the header after the window loses activation, so anything it draws from that state
    * is refreshed.
    */
   public void windowDeactivated(WindowEvent evt) {
      super.windowDeactivated(evt);
      header.repaint();
   }


   /**
    * Same repaint as on deactivation, this time for gaining activation.
    */
   public void windowActivated(WindowEvent evt) {
      super.windowActivated(evt);
      header.repaint();
   }

   /**
    * Modal error dialog used when the model fires an "error" event.
    */
   private void reportErrorInDialog(String error) {
      DialogPane.showMessageDialog(this, error, bundle.getString("OrderErrorTitle"),
                                   JOptionPane.ERROR_MESSAGE);
   }

   private void reportErrorInParentWindow(String error) {
      MessagePoster.alert(error, ProMarkMessageSubTypes.USER_INPUT, 3);
   }

   /**
    * The header and broker intervention panel go north, the action panel south and midPanel in the
    * centre. The provider, action panel, broker desk panel and header must exist before
    * buildPanels. The focus policy comes last because its constructor reads the header, broker
    * desk, static and action panels.
    */
   private void createGUI() {
      // Being a focus cycle root keeps Tab traversal inside the ticket, where TicketFocusPolicy
      // decides the order.
      this.setFocusCycleRoot(true);

      midPanel = new JPanel();
      setLayout(new BorderLayout(2, 2));
      header = new TradeTicketHeader(model);
      actionPanel = new TicketActionPanel(model);
      brokerDeskPanel = new BrokerDeskPanel(model);
      add(actionPanel, BorderLayout.SOUTH);
      JPanel headerPanel = new JPanel(new BorderLayout());
      brokerInterventionPanel = new BrokerInterventionHeaderPanel(model);
      headerPanel.add(header, BorderLayout.SOUTH);
      headerPanel.add(brokerInterventionPanel, BorderLayout.NORTH);
      add(headerPanel, BorderLayout.NORTH);
      orderTypeSpecificsProvider = new OrderTypeSpecificComponentlProvider(model);
      buildPanels();
      add(midPanel, BorderLayout.CENTER);
      setBorder(BorderFactory.createLineBorder(Color.BLACK));
      // During the first buildPanels this field was still null, and Component ignores a null
      // listener, so the explicit add on the next statement is what attaches it to the first lots
      // panel.
      lotsPanelPropertyChangeListener = new LotsPanel.OrderHandlerLotsPropertyListener(model);

      lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
      multiSelectionWarningPanel.add(new JLabel("Please select one order"));
      focusPolicy = new TicketFocusPolicy();
      setFocusTraversalPolicy(focusPolicy);
   }

   protected void init() {
   }

   /**
    * Resets the lot buttons for the selected tradable and attaches the forwarding listener. The
    * panel is enabled only if the volume parameter can be altered and the selected order is not
    * completed. With no volume parameter, the enabled state is left as it was.
    */
   private void updateLotsPanel() {
      lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(model.getSelectedTradable()));
      lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
      if (model.getVolumeParameter() != null) {
         lotsPanel.setEnabled(model.getVolumeParameter().canBeAltered() &&
               !isSelectedOrderCompleted());
      }
   }

   /**
    * Looks only at the first selected order. It returns false when there is no model or no
    * selection.
    */
   private boolean isSelectedOrderCompleted() {
      boolean isCompleted = false;
      if (model != null && model.getSelectedOrders() != null && model.getSelectedOrders().length > 0) {
         Order order = model.getSelectedOrders()[0];
         OrderInfo orderInfo = order.getOrderInfo();
         isCompleted = orderInfo.isCompleted();
      }
      return isCompleted;
   }

   /**
    * Calls itself on the event thread when invoked from another thread. It changes only the
    * descendants of the container, not the container itself, and recurses into every JComponent
    * child.
    */
   private void enableComponentTree(final JComponent container, final boolean enabled) {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               enableComponentTree(container, enabled);
            }
         });
      } else {
         Component[] components = container.getComponents();
         for (Component component : components) {
            component.setEnabled(enabled);
            if (component instanceof JComponent) {
               enableComponentTree((JComponent)component, enabled);
            }
         }
      }
   }

   /**
    * The buy and sell buttons follow the model's canBuy and canSell. In AMEND mode, one selected
    * order that is filled, cancelled, balance cancelled or rejected is enough to disable all
    * order-type fields. For example, with two orders selected and the second rejected, the fields
    * are disabled.
    */
   private void invalidateUI() {
      actionPanel.getBuy().setEnabled(model.canBuy());
      actionPanel.getSell().setEnabled(model.canSell());
      boolean typeSpecEnabled = true;
      if (model.getTicketMode().equals(TicketMode.AMEND)) {
         Order[] orders = model.getSelectedOrders();
         if (orders != null) {
            for (Order order: orders) {
               if (order.getOrderInfo().isFilled()
                  || order.getOrderInfo().isCancelled()
                  || order.getOrderInfo().isBalanceCancelled()
                  || order.getOrderInfo().isRejected()) {
                  typeSpecEnabled = false;
                  break;
               }
            }
         }
      }
      enableComponentTree(orderTypeSpecifics, typeSpecEnabled);
   }

   /**
    * Focus-change and clear-tracking events return early. CHECK_ENABLED falls through, but no
    * later branch matches it. The rebuild branches call buildPanels, which creates new panels, so
    * keep them on the event thread.
    */
   public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
      if (propertyChangeEvent.getPropertyName().equals("FOCUSSABLE_COMPONENT_CHANGE")) {
         setFocus();
         invalidateUI();
         return;
      }

      if (propertyChangeEvent.getPropertyName().equals("CLEAR_TRACKING")) {
         if (staticPanel != null) {
            staticPanel.clearTrackingSelection();
         }
         return;
      }

      if (propertyChangeEvent.getPropertyName().equals("CHECK_ENABLED")) {
         invalidateUI();
      }

      // Escape and other sources of "terminate" close only a floating ticket; a docked ticket
      // ignores it.
      if (propertyChangeEvent.getPropertyName().equals("terminate")) {
         if (!header.isDocked()) {
            close(false);
         }
      } else {
         if (propertyChangeEvent.getPropertyName().equals("orderType")) {
            // asked to change to another ordertype
            buildPanels();
            setFocus();
            this.invalidate();
         } else if (propertyChangeEvent.getPropertyName().equals("selectedTradable") ||
               propertyChangeEvent.getPropertyName().equals("ticketMode") ||
               ( propertyChangeEvent.getPropertyName().equals("selectedOrders") && model.getTicketMode() == TicketMode.AMEND) ) {
            updateLotsPanel();
            buildPanels();
            setFocus();
            this.invalidate();
         }
         final String propertyName = propertyChangeEvent.getPropertyName();
         if (propertyName.equals("error")) {
            // The event's new value is used directly as the dialog message, so it must be a
            // String.
            reportErrorInDialog((String)propertyChangeEvent.getNewValue());
         }
      }
   }

   protected String getToolName() {
      return "TradeTicket";
   }

   /**
    * An embedded ticket already lives inside its dock, so only a floating ticket is added to the
    * desktop's windows.
    */
   public void activate(Desktop desktop) throws OrderException {
      if (model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED) {
         desktop.addWindow(this);
      }
      setVisible(true);
   }


   /**
    * Copies the handler's state unless the handler is this model. It then applies lots, account,
    * both prices (index 0 and index 1) and, last, the order type from the specification.
    */
   public void populate(OrderHandler orderHandler, OrderSpecification orderSpecification) {
      if (model != orderHandler) {
         model.copy(orderHandler);
      }
      model.setLots(orderSpecification.getLots());
      model.setSelectedAccount(orderSpecification.getTraderAccount());
      model.setPrice(0, orderSpecification.getPrice());
      model.setPrice(1, orderSpecification.getPrice2());
      model.setOrderType(orderSpecification.getOrderType());
   }

   public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
      populate(orderHandler, initiator, price, null);
   }

   /**
    * Works out how many prices were given: price2 alone counts as 2, even when price is null,
    * price alone counts as 1, and neither counts as 0. An embedded ticket takes its lots from the
    * contract default and lets the model pick the order type. A floating ticket asks the initiator
    * for the lots and for an order type based on the exchange and the price count. With no
    * tradable, the order type is cleared.
    */
   public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
      boolean isEmbedded = model.getTicketContext() == TradeTicketModel.TicketContextMode.EMBEDDED;
      model.resetCurrentAction();
      model.setTicketMode(OrderHandler.TicketMode.BUY_OR_SELL);
      if (model != orderHandler) {
         model.copy(orderHandler);
      }
      // Clears any amended order before the new values are applied.
      setOrder(null);
      if (!isEmbedded) {
         model.setLots(initiator.getLots(orderHandler, price));
      }
      model.setPrice(0, price);
      model.setPrice(1, price2);
      int priceCount = 0;
      if (price2 != null) {
         priceCount = 2;
      } else if (price != null) {
         priceCount = 1;
      }
      Tradable t = orderHandler.getSelectedTradable();
      if (t != null) {
         if (isEmbedded) {
            model.findOrderType(t);
            model.setLots(GUISettings.getContractSettings().getContractDefaultQuantity(t));
         } else {
            model.setOrderType(initiator.getOrderType(t.getExchange(), priceCount,
                  orderHandler));
         }
      } else {
         model.setOrderType(null);
      }
   }

   /**
    * Only the cancel-orders action may be replaced by this ticket.
    */
   public boolean canReplaceTradeActionType(TradeActionCreator type) {
      return type == TradeActionCreator.CANCEL_ORDERS_ACTION;
   }

   public void setFloatingParent(ManagedWindow parent) {
      super.setFloatingParent(parent);
   }

   /**
    * Removes the ticket from the desktop, rebuilds its panels and attaches the header to the dock
    * before marking the model as embedded.
    */
   public void dock(ManagedWindow parent) {
      // embedded component must be removed from desktop
      Desktop desktop = getDesktop();
      if (desktop != null) {
         desktop.removeWindow(this);
      }
      buildPanels();
      if (parent instanceof DockAreaOwner) {
         header.setDock((DockAreaOwner)parent);
      }
      model.setTicketContext(TradeTicketModel.TicketContextMode.EMBEDDED);
   }

   /**
    * Rebuilds the middle area from scratch for the current model state. It clears the model's
    * focus map so the new components can register their tab orders, and lays nothing out while
    * there is no provider.
    */
   private void buildPanels() {
      midPanel.removeAll();
      model.clearFocusComponents();
      if (orderTypeSpecificsProvider == null) {
         return;
      }
      midPanel.setLayout(new CollapsingTicketLayout());
      orderTypeSpecifics = orderTypeSpecificsProvider.getOrderTypeSpecificComponent(model.getOrderType());
      // Each new order-type component reports to propertyChange, which lets it request refocus or
      // re-enabling.
      orderTypeSpecifics.addPropertyChangeListener(this);
      // An embedded ticket shows its action panel vertically inside midPanel. Adding it there
      // takes it out of the south position, because a Swing component has only one parent.
      boolean addActionPanel = model.getTicketContext() == TradeTicketModel.TicketContextMode.EMBEDDED;
      actionPanel.setVertical(addActionPanel);
      boolean populatePanel = true;
      // brokerDeskPanel is created in createGUI, so this branch runs only if it is missing. A
      // panel created here is made visible without being populated.
      if (brokerDeskPanel == null) {
         brokerDeskPanel = new BrokerDeskPanel(model);
         populatePanel = false;
      }

      // A new lots panel is built on every rebuild. setOrder and updateLotsPanel act on whichever
      // panel is current.
      lotsPanel = new AmendableLotsPanel(GUISettings.getContractSettings().getLotsButtons(model.getSelectedTradable()));
      updateLotsPanel();
      midPanel.add(lotsPanel, new CollapsingTicketLayout.Constraints(lotsPanel, 80,
                                                                      1,
                                                                      0,
                                                                      true));
      if (addActionPanel) {
         midPanel.add(actionPanel, new CollapsingTicketLayout.Constraints(actionPanel, 85,
                                                                          3,
                                                                          0,
                                                                          false));
      }

      // Amending with no single order shows the warning instead of the order-type fields.
      if (model.getTicketMode() == TicketMode.AMEND && model.getOrder() == null) {
         midPanel.add(multiSelectionWarningPanel,
                      new CollapsingTicketLayout.Constraints(multiSelectionWarningPanel, 230,
                                                             4,
                                                             1,
                                                             false));
      } else {
         midPanel.add(orderTypeSpecifics,
                      new CollapsingTicketLayout.Constraints(orderTypeSpecifics, 240,
                                                             4,
                                                             1,
                                                             false));
      }
      brokerDeskPanel.setVisibility(model.isBrokerDeskSupported(), populatePanel);
      midPanel.add(brokerDeskPanel, new CollapsingTicketLayout.Constraints(brokerDeskPanel, 275,
                                                                           0,
                                                                           1,
                                                                           true));
      // The previous static panel is disposed before being replaced, so it stops listening to the
      // model.
      if (staticPanel != null) {
         staticPanel.dispose();
      }
      staticPanel = new StaticPanel(model);
      // The static panel is 230 pixels wide on 4K displays and 130 otherwise, and keeps its
      // preferred height.
      final int width = IS_4K_DISPLAY ?  230 : 130;
      staticPanel.setPreferredSize(new Dimension(width, (int)staticPanel.getPreferredSize().getHeight()));

      midPanel.add(staticPanel, new CollapsingTicketLayout.Constraints(staticPanel, width,
                                                                       2,
                                                                       0,
                                                                       true));
      // Enablement, account tab order and account focus are set only after every new component is
      // in place.
      model.checkEnabled();
      header.getAccountSelectionWidget().setTabOrder(TicketUtil.getAccountsTab(model));
      model.setAccountForFocus((JComponent)header.getAccountSelectionWidget().getFocusComponent());
      // A floating ticket gets a title and icon. An embedded ticket clears both, because its dock
      // shows it.
      if (model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED) {
         setNameAndIcon();
      } else {
         setWindowName(null);
         setWindowIcon(null);
      }
      revalidate();
      repaint();
   }

   public void undock(final Point location) {
   }

   /**
    * True only when the header is pinned and the ticket is embedded.
    */
   public boolean isPinned() {
      return header.isPinned() && model.getTicketContext() == TradeTicketModel.TicketContextMode.EMBEDDED;
   }

   /**
    * The same steps as dock for a ManagedWindow, for a TimerPanel parent.
    */
   public void dock(TimerPanel parent) {
      // embedded component must be removed from desktop
      Desktop desktop = getDesktop();
      if (desktop != null) {
         desktop.removeWindow(this);
      }
      buildPanels();
      if (parent instanceof DockAreaOwner) {
         header.setDock((DockAreaOwner)parent);
      }
      model.setTicketContext(TradeTicketModel.TicketContextMode.EMBEDDED);
   }

   public void setOrder(Order order) {
      setOrder(order, false);
   }

   /**
    * The model is told about the order only when it is a different object or when force is set.
    * The lot buttons are refreshed for the current tradable either way.
    */
   public void setOrder(Order order, boolean force) {
      if (order != model.getOrder() || force) {
         model.setOrder(order);
      }
      lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(model.getSelectedTradable()));
   }

   public void resubmitBalance(Order order, OrderSpecification orderSpecification) {
      // Resubmits only the unfilled part. For example, an order of 10 lots with 4 filled is
      // resubmitted for 6.
      resubmit(order, orderSpecification, order.getOrderInfo().getLots() -
            order.getOrderInfo().getFilledLots());
   }

   public void resubmitTotal(Order order, OrderSpecification orderSpecification) {
      resubmit(order, orderSpecification, order.getOrderInfo().getLots());
   }

   /**
    * The ticket mode follows the order's side. The order is set before the mode and the inactive
    * flag so that they apply to it. The after-action mode is set only for a floating ticket, and
    * the lots are set last so they override anything the order brought in.
    */
   private void resubmit(Order order, OrderSpecification orderSpecification, int lots) {
      TicketMode mode;
      if (order.getBuySell() == BuySell.BUY) {
         mode = TicketMode.BUY;
      } else {
         mode = TicketMode.SELL;
      }
      model.setOrder(order);
      model.setTicketMode(mode);
      model.setInactive(orderSpecification.isInactive()); // ok here model is filled
      if (model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED) {
         model.setAfterActionMode(mode);
      }
      model.setLots(lots);
      invalidateUI();
   }

   public void setOrderHandler(OrderHandler orderHandler) {
      model.setMaster(orderHandler);
   }

   public TradeTicketModel getModel() {
      return model;
   }

   /**
    * The settings value, which defaults to 5, picks the target. 0 is the ticket centre, 1 is the
    * centre of the buy or sell button for the given side, and 2 is the centre of the header close
    * button; any other value leaves the mouse where it is. For example, a button at (100,200) that
    * is 60 by 20 gives (130,210).
    */
   protected void setMouseLocation(BuySell buySell) {
      int location = tradeSettings.getDialogMouseLocation(5);
      Point targetPosition;
      switch (location) {
      case 0:
         targetPosition = new Point((int)getLocationOnScreen().getX() + getWidth() / 2, (int)getLocationOnScreen().getY() +
                                                                                 getHeight() / 2);
         break;
      case 1: {
         AbstractButton tradeButton = actionPanel.getSell();
         if (buySell.equals(BuySell.BUY)) {
            tradeButton = actionPanel.getBuy();
         }
         Dimension d = tradeButton.getSize();
         Point pt = tradeButton.getLocationOnScreen();
         targetPosition = new Point(pt.x + d.width / 2, pt.y + d.height / 2);
         break;
      }
      case 2: {
         Dimension d = header.close.getSize();
         Point pt = header.close.getLocationOnScreen();
         targetPosition = new Point(pt.x + d.width / 2, pt.y + d.height / 2);
         break;
      }
      default:
         // return immediately if the move should not take place.
         return;
      }
      GuiUtils.moveMouseTo(targetPosition, tradeSettings.isActionOnPress());
   }


   /**
    * Detaches the ticket from the shared settings model and the parent tab component, disposes the
    * model, header and intervention panel, and stops the resize mouse listening.
    */
   public void dispose() {
      StaticTicketModel.getInstance().removePropertyChangeListener(settingsListener);
      removeTabEventListener(parentComponent);
      model.dispose();
      header.dispose();
      if (brokerInterventionPanel != null) {
         brokerInterventionPanel.dispose();
         brokerInterventionPanel = null;
      }

      removeMouseMotionListener(resizeListener);
      removeMouseListener(resizeListener);
      panelMouseListener.stopListening(this);

   }

   /**
    * Only the first dropped tradable is used, and a null or empty list changes nothing. The order
    * is cleared before the tradable is selected, so the ticket stops amending that order. Flavor
    * and I/O failures are logged and the drop is otherwise ignored.
    */
   private class TicketDropListener extends DropTargetAdapter {

      @SuppressWarnings("unchecked")
      public void drop(DropTargetDropEvent dtde) {
         Transferable transfer = dtde.getTransferable();
         if (transfer.isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR)) {
            try {
               List tradables = (List)transfer.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
               if (tradables != null && tradables.size() > 0) {
                  model.setTicketMode(model.getTicketMode());
                  Tradable t = (Tradable)tradables.get(0);
                  model.setOrder(null);
                  model.setSelectedTradable(t);

               }
            } catch (UnsupportedFlavorException e) {
               logger.error("Flavor not supported for drop", e);
            } catch (IOException e) {
               logger.error("exception when dropping on ticket", e);
            }
         }
      }
   }

   /**
    * The model and header each save into their own child node, and loadContent reads the same
    * "model" and "header" nodes.
    */
   protected void saveContent(Preferences node) throws BackingStoreException {
      model.saveState(node.node("model"));
      header.saveState(node.node("header"));
   }

   protected void loadContent(Preferences node) throws BackingStoreException {
      model.loadState(node.node("model"));
      header.loadState(node.node("header"));
   }

   /**
    * The tool name follows the ticket mode. When amending with a known order it follows that
    * order's side instead. The title is the tool name, " - " and the tradable's full name; with no
    * tradable it ends with " - ".
    */
   private void setNameAndIcon() {
      TicketMode ticketMode = model.getTicketMode();
      Order od = model.getOrder();
      String toolname = null;
      if (ticketMode == TicketMode.AMEND && od != null) {
         if (od.getBuySell() == BuySell.BUY) {
            toolname = "BuyTrade";
         } else {
            toolname = "SellTrade";
         }
      } else if (ticketMode == TicketMode.BUY) {
         toolname = "BuyTrade";
      } else if (ticketMode == TicketMode.SELL) {
         toolname = "SellTrade";
      } else {
         toolname = "TradeTicket";
      }
      // No buy ticket tool is registered ("BuyTrade"): such a ticket keeps its icon.
      OverLayedIcon ic = ToolBarModel.getInstance().getTool(toolname) == null ? null : ToolBarModel.getInstance().getTool(toolname).getIcon();
      if (ic != null) {
         setWindowIcon(ic.getIcon());
      }
      String title = toolname + " - ";
      Tradable trb = model.getSelectedTradable();
      if (trb != null) {
         title += trb.getFullDisplayName();
      }
      setWindowName(title);

   }

   /**
    * Tab order runs in two tiers. First come the model's numbered focus components, keyed from 1
    * and found through their AmendableComponent ancestor. Then comes the fixed list of broker
    * desk, static panel and action panel components. The fixed list is refilled whenever the
    * account widget or the broker desk fires "focusComponents".
    */
   private class TicketFocusPolicy extends FocusTraversalPolicy {

      private List<Component> components = new ArrayList<>();

      public TicketFocusPolicy() {
         PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               populateComponents();
            }
         };
         header.getAccountSelectionWidget().addPropertyChangeListener("focusComponents", listener);
         brokerDeskPanel.addPropertyChangeListener("focusComponents", listener);
         populateComponents();
      }

      /**
       * The static panel entry is always added, so after a refill the list is never empty, even if
       * that entry is null.
       */
      private void populateComponents() {
         components.clear();

         components.addAll(brokerDeskPanel.getFocusComponents());
         components.add(staticPanel.getFocusComponent());
         components.addAll(actionPanel.getFocusComponents());
      }

      public boolean accept(Component component) {
         return component != null && component.isVisible() && component.isDisplayable() &&
         component.isEnabled() && component.isShowing() &&
         component.isFocusable();
      }

      /**
       * A numbered component moves to the next tab order, for example from 3 to 4 when the map
       * holds 5 entries. Past the last number, a component missing from the list gives index 0,
       * the first fixed component. At the end of the list, focus wraps to the default, number 1.
       * Components that cannot take focus are skipped by recursion, but only while at least one
       * component can, so the recursion can stop.
       */
      public Component getComponentAfter(Container container, Component component) {
         Component result = null;
         Map<Integer, JComponent> focusComponents = model.getFocusComponents();
         if (focusComponents.containsValue(component)) {
            int tabOrder = getTabOrder(component);
            ++tabOrder;
            if (tabOrder <= focusComponents.size()) {
               result = focusComponents.get(tabOrder);
            }
         }
         if (result == null) {
            int index = components.indexOf(component) + 1;
            if (index < 0) {
               index = 0;
            }
            if (index < components.size()) {
               result = components.get(index);
            }
            if (result == null) {
               result = getDefaultComponent(container);
            }
         }
         if (result != null && !accept(result) && hasFocusableComponent()) {
            result = getComponentAfter(container, result);
         }
         return result;
      }

      /**
       * The mirror of getComponentAfter. Tab order 1 has no predecessor, and because it is not in
       * the fixed list it wraps to the last fixed component. The first fixed component steps back
       * to the highest-numbered model component.
       */
      public Component getComponentBefore(Container container, Component component) {
         Component result = null;
         Map<Integer, JComponent> focusComponents = model.getFocusComponents();
         if (focusComponents.containsValue(component)) {
            int tabOrder = getTabOrder(component);
            if (tabOrder > 1) {
               --tabOrder;
               result = focusComponents.get(tabOrder);
            }
         }
         if (result == null) {
            int index = components.indexOf(component);
            if (index == 0) {
               result = focusComponents.get(getHighestTabOrder());
            } else if (index > 0 && index < components.size()) {
               result = components.get(--index);
            }
            if (result == null) {
               result = getLastComponent(container);
            }
         }
         if (result != null && !accept(result) && hasFocusableComponent()) {
            result = getComponentBefore(container, result);
         }
         return result;
      }

      public Component getFirstComponent(Container aContainer) {
         return getDefaultComponent(aContainer);
      }

      /**
       * This relies on the fixed list having at least one entry, which populateComponents
       * guarantees.
       */
      public Component getLastComponent(Container aContainer) {
         return components.get(components.size() - 1);
      }

      /**
       * The default is the model component numbered 1, or null if none is registered.
       */
      public Component getDefaultComponent(Container aContainer) {
         return model.getFocusComponents().get((new Integer(1)));
      }

      /**
       * Returns the largest key, or -1 when the map is empty or null.
       */
      private int getHighestTabOrder() {
         int index = -1;
         Map<Integer, JComponent> jMap = model.getFocusComponents();
         if (jMap != null) {
            for (Integer i : jMap.keySet()) {
               if (index < i.intValue()) {
                  index = i;
               }
            }
         }
         return index;
      }

      /**
       * The search starts at the parent, so the component's own type is not checked. The nearest
       * AmendableComponent ancestor gives the tab order, and -1 means there is none.
       */
      private int getTabOrder(Component component) {
         if (component != null) {
            Component parent = component.getParent();
            while (parent != null) {
               if (parent instanceof AmendableComponent) {
                  return ((AmendableComponent)parent).getTabOrder();
               }
               parent = parent.getParent();
            }
         }
         return -1;
      }

      /**
       * Guards the skipping recursion: it is true if any numbered or fixed component passes
       * accept.
       */
      private boolean hasFocusableComponent() {
         boolean value = false;
         for (Component c : model.getFocusComponents().values()) {
            if (accept(c)) {
               value = true;
               break;
            }
         }
         if (!value) {
            for (Component c : components) {
               if (accept(c)) {
                  value = true;
                  break;
               }
            }
         }
         return value;
      }
   }

   @Override
   public String getName() {
      return "TradeTicket";
   }

   private void setFocus() {
      // Preconditions: this method should only be called after the model has been updated (i.e. refreshed)
      //   The calls to 'model.getFocusComponent()' and 'focusPolicy.getDefaultComponent(TradeTicket.this)'
      //   are dependent on the values being set into the model.

      // The assumption is that you cannot guarantee that the component will be drawn on the screen. However,
      // You can ensure that the method has been called after the item has been drawn on the screen.
      EventQueue.invokeLater(new Runnable() {
            public void run() {
               // A component is specified in the model - use it.
               JComponent fComp = model.getFocusComponent();
               if (fComp != null && fComp.isEnabled()) {
                  fComp.requestFocusInWindow();
               } else {
                  // No component is specificed, or the one in the model is not enabled, try and set the default one.
                  Component component = focusPolicy.getDefaultComponent(TradeTicket.this);
                  if (isComponentFocusable(component )) {
                     component.requestFocusInWindow();
                  } else {
                     // Neither the component specified in the model or the default can receive focus, set focus on
                     // the first component in the list.
                     component = focusPolicy.getFirstComponent(TradeTicket.this);
                     if (!isComponentFocusable(component )) {
                        // The first is ot enable, so get the 2nd component...
                        component = focusPolicy.getComponentAfter(TradeTicket.this, component);
                     }
                     // Set the focus to the second component if it is enabled.
                     if (isComponentFocusable(component )) {
                        component.requestFocusInWindow();
                     }
                  }
               }
            }
            // Unlike accept, this checks only that the component exists and is enabled, not that
            // it is showing or focusable.
            private boolean isComponentFocusable(Component component) {
               return (component != null && component.isEnabled());
            }
         });
   }


   /**
    * Acts only when trading on Enter is switched on. Pending edits in the order-type fields are
    * stopped first so the model holds the typed values. Each mode trades only when its guard
    * allows it, and other modes, such as BUY_OR_SELL, do nothing.
    */
   @SuppressWarnings("serial")
   private class EnterKeyListener extends BasicAction {

      public void actionPerformed(ActionEvent e) {
         if (model != null && StaticTicketModel.getInstance().isTradeOnEnterKey()) {
            stopEditing();
            switch (model.getTicketMode()) {
            case BUY:
               if (model.canBuy()) {
                  model.buy(TradeTicket.this);
                  model.afterTrade();
               }
               break;
            case SELL:
               if (model.canSell()) {
                  model.sell(TradeTicket.this);
                  model.afterTrade();
               }
               break;
            case AMEND:
               if (model.isAmended()) {
                  model.amend(TradeTicket.this);
                  model.afterTrade();
               }
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * The event goes through the model and comes back to propertyChange, which closes the ticket
    * unless it is docked.
    */
   @SuppressWarnings("serial")
   private class EscapeKeyListener extends BasicAction {
      public void actionPerformed(ActionEvent e) {
         model.firePropertyChange("terminate", null, null);
      }
   }
   private void stopEditing() {
      orderTypeSpecificsProvider.stopEditing();
   }

   /**
    * A new context is built on each call from the model, its selected tradable and the floating
    * flag.
    */
   public Object getSelectedObject(boolean floating) {
      return new TradingContext(model, model.getSelectedTradable(), floating);
   }

   public String getHelpId() {
      return "TradeTicket";
   }

   /**
    * A 5-pixel band on each side edge switches the cursor to a resize cursor. A press starts
    * resizing only while that cursor is showing. Dragging the east edge adds the pointer's
    * movement to the width, with a floor of 350. For example, a width of 400 with a press at x 398
    * and a drag to x 420 gives 422.
    */
   private class ResizeListener extends MouseAdapter implements MouseMotionListener {
      final static int TICKET_MIN_WIDTH = 350;
      private Point point = new Point();
      private boolean resizing = false;

      public void mousePressed(MouseEvent e) {
         resizing = !(getCursor().equals(Cursor.getDefaultCursor()));
         // A press with the meta modifier leaves the drag anchor unchanged.
         if (!e.isMetaDown()) {
            point.x = e.getX();
            point.y = e.getY();
         }
      }

      public void mouseDragged(MouseEvent e) {
         if (resizing) {
            Point pt = e.getPoint();
            if (getCursor().equals(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR))) {
               // east edge
               int size = getWidth() + pt.x - point.x;
               size = Math.max(size, TICKET_MIN_WIDTH);
               setWindowSize(size, getHeight());
               point.x = pt.x;
            } else if (getCursor().equals(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR))) {
               // west edge
               Point windowPt = getWindowLocation();
               // Moving the window left by the drag distance keeps the pointer at the same spot
               // relative to the ticket, so the anchor is not updated here.
               windowPt.x -= (point.x - pt.x);
               setWindowLocation(windowPt);
               int size = getWidth() + point.x - pt.x;
               size = Math.max(size, TICKET_MIN_WIDTH);
               setWindowSize(size, getHeight());
            }
         }
      }

      public void mouseMoved(MouseEvent me) {
         // Only movement over the ticket itself sets edge cursors. Movement reported from child
         // components resets the cursor to the default.
         if (me.getComponent() == TradeTicket.this) {
            Point cursorLocation = me.getPoint();
            int xPos = cursorLocation.x;
            if (xPos < 5) {
               setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            } else if (xPos > getWidth()-5) {
               setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (!getCursor().equals(Cursor.getDefaultCursor())) {
               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   /**
    * add property listeners for when the selected orders are changed due to deactivation
    */
   public void addComponentDeactivatePropertyListeners(TimerPanel container) {
      // Calls must be paired with removeComponentDeactivatePropertyListeners on the same
      // container. The static panel registered here is the current one, and buildPanels later
      // replaces it.
      container.addPropertyChangeListener("DeactivatedSelectedOrders", staticPanel);
      container.addPropertyChangeListener("DeactivatedSelectedOrders", header.ticketModelListener);
   }

   /**
    * remove property listeners for when the selected orders are changed due to deactivation
    */
   public void removeComponentDeactivatePropertyListeners(TimerPanel container) {
      // Removes the same two listeners that were added, so the static panel and header must be the
      // ones registered earlier.
      container.removePropertyChangeListener("DeactivatedSelectedOrders", staticPanel);
      container.removePropertyChangeListener("DeactivatedSelectedOrders", header.ticketModelListener);
   }
}

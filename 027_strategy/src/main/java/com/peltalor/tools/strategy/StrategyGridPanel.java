/*
 * Builds a Swing panel where the user gathers outright contracts as strategy legs, sees the
 * existing strategies that contain all of those legs, and picks one of the strategy types the legs
 * can form to send a creation request. Tradables reach the leg list model by drag and drop,
 * addTradables, the bus listener or the selector button, and every change to that model reaches
 * StrategyLegListListener. That listener rebuilds the existing-strategy grid through
 * StrategyListUpdater and refills the strategy-type list from the StrategyManager templates,
 * auto-selecting the first template whose contract order is valid. Selecting a type puts the legs
 * into that template's leg order while legReorderingInProgress is raised, so the list listener
 * does not rebuild in the middle of the reorder. createStrategy sends the request, and
 * StrategyCreationListener watches the strategy list and session messages so it can alert the user
 * when nothing arrives within the timeout.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.DeliveryWeek;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.StrategyUtils;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.StrategyStasMessage;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.comp.ColorButton;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyManager;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.ObjectCreationFailed;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.interconnect.Bus;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * A timer panel that lays out the leg and strategy tables on the left and the possible strategy
 * types on the right. It keeps row selection in the two tables mutually exclusive and saves the
 * split divider position and the order handler state to preferences.
 */
public class StrategyGridPanel extends TimerPanel implements Disposable,
                                                                      PreferenceConfigurable, ComponentWhichCanHaveItsTradablesUpdated
{
   /**
    * Records failed drags and failures to send or drop; messages shown to the user go through
    * MessagePoster instead.
    */
   private static final Logger logger = Logger.getLogger(StrategyGridPanel.class);
   
   /**
    * Every user-visible string (titles, buttons, warnings, alerts) is looked up here by key; a
    * missing key makes getString throw MissingResourceException at the point of use.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   /**
    * Child preferences node under which the order handler keeps its own state, apart from this
    * panel's divider key.
    */
   private static final String ORDER_HANDLER_NODE = "orderHandler";
   /**
    * Stored as an int; loadState reads it with a default of -1 so that an absent key can be told
    * apart from a real position.
    */
   private static final String HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY = "horizontalSplitpaneLocation";
   /**
    * Upper bound that contractsExceedTheLimit applies both to the size of an incoming batch and to
    * the number of contracts already in the leg table.
    */
   private static final int MAX_CONTRACTS_SIZE = 20;
   private static final java.awt.Color TITLE_PANEL_COLOR = new java.awt.Color(150, 190, 150);
   private static final java.awt.Color RIGHT_PANEL_COLOR = new java.awt.Color(225, 255, 225);
   /**
    * Shared with both table models, the lots spinner and the pull actions; updateList clears its
    * selected tradable whenever no leg row is selected.
    */
   private final OrderHandler orderHandler;
   private StrategyTable strategyTable;
   private StrategyLegTable strategyLegTable;
   private JList strategyTypeList;
   private final JPanel northDockPanel = new JPanel(new java.awt.BorderLayout());
   private final JPanel southDockPanel = new JPanel(new java.awt.BorderLayout());
   private ColorButton createButton;
   private JButton clearButton;
   private JButton coverButton;
   private JLabel possibleStrategyTitleLabel;
   private JLabel strategyTitleLabel;
   private JLabel strategyLegTitleLabel;
   private JSplitPane horizontalSplitPane;
   /**
    * Fills strategyListModel, the model behind strategyTable, with the strategies that contain
    * every current leg.
    */
   private StrategyListUpdater strategyListUpdater;
   private DefaultListModel strategyListModel;
   /**
    * Backs the leg table; its StrategyLegListListener drives every derived list in the panel.
    */
   private DefaultListModel strategyLegListModel;
   private StrategyLegListListener strategyLegListListener;
   private StrategyCreationListener strategyCreationListener;
   private StrategyManager strategyManager;
   /**
    * True while this class rewrites the leg list itself (moveSelectedTradable,
    * reorderStrategyLegs). StrategyLegListListener.updateList returns early while it is set;
    * otherwise each remove and add would rebuild the type list and reset the type selection
    * partway through the move.
    */
   private boolean legReorderingInProgress;
   /**
    * A single shared instance, so removePropertyChangeListener can detach it using the same object
    * that was attached to legs and strategies.
    */
   private final ExpiryListener expiryListener = new ExpiryListener();
   private PullAllButton pullAllButton;
   private PopupButton pullMenuButton;
   /**
    * Stays null unless isJTrader() holds when buildGUI runs; setTradeAction only touches it under
    * the same check.
    */
   private JLabel lotsLabel = null;
   private MagnifyingLotsSpinner magnifyingLotsSpinner = null;
   private final ToolButton toolButton;
   /**
    * Created only in the isJTrader() branch of buildGUI, so both selection listeners test it for
    * null before they enable or disable it.
    */
   private JButton tradeButton;
   private SelectorButton selectorButton;

   /**
    * Property name fired with true then false when a leg reorder starts and with false then true
    * when it ends, so outside listeners can tell when a reorder is in progress.
    */
   public static final String ADD_REMOVE_LISTENER = "ADD_REMOVE_LISTENER";

   /**
    * Wires the order handler refresh, builds components and layout, then sets up drag sources on
    * both tables and a drop target on the leg table.
    */
   public StrategyGridPanel(DockAreaOwner dockAreaOwner, OrderHandler orderHandler)
   {
      toolButton = new ToolButton(dockAreaOwner);
      this.orderHandler = orderHandler;
      this.orderHandler.addPropertyChangeListener(new java.beans.PropertyChangeListener()
      {
         public void propertyChange(java.beans.PropertyChangeEvent evt)
         {
            String name = evt.getPropertyName();
            // Implied prices and expiry status change cell contents in both tables, so both models
            // fire a full data change and every row is redrawn.
            if ("IMPLIEDS".equals(name) || "ExpiryStatus".equals(name))
            {
               strategyTable.getModel().fireTableDataChanged();
               strategyLegTable.getModel().fireTableDataChanged();
            }
         }
      });
      // init must come first because buildGUI lays out the labels, tables and buttons that init
      // creates; setMargins comes last because it needs buttons from both steps.
      init();
      buildGUI();
      setMargins();

      // Rows dragged from either table can be dropped on the leg table. A strategy dropped there
      // is replaced by its own legs in addTradables.
      strategyTable.getDragGestureRecogniser(new DragSource(),
         DnDConstants.ACTION_COPY_OR_MOVE, new StrategyTableDragGesture());
      strategyLegTable.getDragGestureRecogniser(new DragSource(),
         DnDConstants.ACTION_COPY_OR_MOVE, new StrategyLegTableDragGesture());
      setName("StrategyGridPanel");
      // A DropTarget registers itself with the component in its constructor, so no reference to it
      // needs to be kept.
      new DropTarget(strategyLegTable,
         new TradableDropTargetListener());
   }

   /**
    * Delegates to addTradable(Tradable), so the tradable is appended to the end of the leg list
    * and insertIndex has no effect on its position.
    */
   public void addTradable(Tradable tradable, int insertIndex)
   {
      addTradable(tradable);
   }

   /**
    * Adds the given contracts as strategy legs; a single strategy is replaced by its legs.
    */
   public void addTradables(ArrayList<Tradable> tradableList)
   {
      // A null or empty list adds nothing and posts no message.
      if (tradableList == null || tradableList.isEmpty())
      {
         return;
      }

      // canAccept posts its own warning when it rejects the list.
      if (!canAccept(tradableList))
      {
         return;
      }

      // Rejected with a dialog if the batch holds more than MAX_CONTRACTS_SIZE items or the leg
      // table already holds that many contracts.
      if (contractsExceedTheLimit(tradableList))
      {
         DialogPane.showMessageDialog(null,
                                      BUNDLE.getString("StrategyLegCountValidationMsg"), "Warning",
                                      JOptionPane.WARNING_MESSAGE);
         return;
      }

      // Works on a copy so that clearing it in the strategy case leaves the caller's list
      // untouched.
      ArrayList<Tradable> tl = new ArrayList<Tradable>(tradableList);
      Tradable firstTradable = tl.get(0);
      // canAccept has ensured a strategy only arrives on its own, so checking the first element is
      // enough. For example, dropping a strategy whose legs are A and B replaces the current legs
      // with A and B.
      if (firstTradable instanceof Strategy)
      {
         tl.clear();
         AbstractList<Tradable> strategyLegs = firstTradable.getSubObjects();
         for (Tradable t : strategyLegs)
         {
            tl.add(t);
         }

         // A strategy without legs triggers a warning and returns before the current legs are
         // cleared, so they stay in place.
         if (tl.isEmpty())
         {
            MessagePoster.userMessage(BUNDLE.getString("StrategyCreationError_6"),
                                      Message.MessageSeverity.WARN,
                                      this);
            return;
         }

         // Existing legs are cleared only once the replacement legs are known to be non-empty.
         clearStrategyLegs();
      }

      // addTradable skips strategies and tradables already present; each leg it adds fires
      // intervalAdded, so updateList runs once per added leg.
      for (Tradable t : tl)
      {
         addTradable(t);
         // watch for the leg being purged
         t.addPropertyChangeListener("ExpiryStatus", expiryListener);
      }

      if (!tl.isEmpty())
      {
         // Selects the first incoming tradable in whichever table holds it.
         setSelectedTradable(tl.get(0));
      }
   }

   public void dispose()
   {
      // Detaches the selector button from its table row entry source.
      selectorButton.removeTableRowEntryListener();
   }

   /**
    * Starts price updates on the leg model and then on the strategy model; stopPriceListening
    * stops them in the same order.
    */
   public void startPriceListening()
   {

      ((AbstractTradableTableModel) strategyLegTable.getModel()).startPriceListening();
      ((AbstractTradableTableModel) strategyTable.getModel()).startPriceListening();
   }

   public void stopPriceListening()
   {
      ((AbstractTradableTableModel) strategyLegTable.getModel()).stopPriceListening();
      ((AbstractTradableTableModel) strategyTable.getModel()).stopPriceListening();

   }

   /**
    * Always reports false, whatever tradable it is given.
    */
   public boolean isTradableShownOnScreen(Tradable tradable)
   {
      return false;
   }


   public void loadState(Preferences node) throws java.util.prefs.BackingStoreException
   {
      // A negative value means nothing was saved, so the split pane keeps its default layout on
      // first use.
      int dividerLocation = node.getInt(HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY, -1);
      if (dividerLocation >= 0)
      {
         horizontalSplitPane.setDividerLocation(dividerLocation);
      }

      // The order handler restores its own state from its child node.
      orderHandler.loadState(node.node(ORDER_HANDLER_NODE));
   }

   public void saveState(Preferences node) throws java.util.prefs.BackingStoreException
   {
      // Saves the current divider position so that loadState can restore it.
      node.putInt(HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY, horizontalSplitPane.getDividerLocation());
      orderHandler.saveState(node.node(ORDER_HANDLER_NODE));
   }

   /**
    * Empties the legs through the table model; the clear button calls this, and so does
    * addTradables when a strategy replaces the legs.
    */
   public void clearStrategyLegs()
   {
      ((StrategyLegTableModel) strategyLegTable.getModel()).removeAll();
   }

   public void coverOptionStrategy()
   {

   }

   /**
    * Sends a creation request for the selected strategy type, unless a matching strategy already exists.
    */
   public void createStrategy()
   {
      // Does nothing unless a strategy type is selected in the type list.
      StrategyTemplate sst = (StrategyTemplate) strategyTypeList.getSelectedValue();
      if (sst != null)
      {
         // Duplicate check: each strategy already in the grid is turned back into a template and
         // compared with the selected one. On the first match the user is told, that row is
         // selected and no request is sent.
         for (int i = 0; i < strategyListModel.getSize(); i++)
         {
            Strategy strategy = (Strategy) strategyListModel.getElementAt(i);
            boolean uiAcceptableStrategy = true;
            if (sst.equals(StrategyUtils.createTemplateFromStrategy(com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
                     .getSession(),
                                                            strategy, uiAcceptableStrategy)))
            {

               MessagePoster.info(BUNDLE.getString("StrategyCreationError_5"),
                                  ProMarkMessageSubTypes.API, 3);

               strategyTable.setSelectedRow(i);

               return;
            }
         }

         try
         {
            // Looks up the tool registered under "StrategyManager" and casts it to StrategyTool to
            // read its confirmation setting.
            StrategyTool strategyTool = (StrategyTool) ToolBarModel.getInstance().getTool("StrategyManager");
            // With confirmation on, the dialog is shown with the selected template and the current
            // legs; a false result cancels the request.
            if (strategyTool.isConfirmationOn())
            {
               StrategyCreationConfirmationDialog dialog = new StrategyCreationConfirmationDialog(this,
                                                                                                  sst, strategyLegListModel);

               if (!dialog.sendCreationRequest())
               {
                  return;
               }
            }

            StrategyCreator sc = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().getSession().getStrategyCreator();
            // The listener is created before the request is sent, so its strategy-list and session
            // listeners are in place before any response can arrive. Its constructor throws
            // ObjectCreationFailed when no commodity matches the first leg, and then
            // sc.createStrategy is not reached.
            strategyCreationListener = new StrategyCreationListener(sc, sst);
            sc.createStrategy(sst);


            // This message reports only that the request was sent; the outcome is tracked later by
            // StrategyCreationListener.
            MessagePoster.info(BUNDLE.getString("StrategyCreationSendSuccess"),
                               ProMarkMessageSubTypes.API, 3);
         }
         catch (StrategyException e)
         {

            // Only a StrategyException from creating or sending is handled here; the user sees a
            // warning and the stack trace goes to the log.
            MessagePoster.warn(BUNDLE.getString("StrategyCreationSendFailure"),
                               ProMarkMessageSubTypes.INTERNAL_ERROR, 3);
            logger.error(BUNDLE.getString("StrategyCreationSendFailure") + e.getMessage(), e);
         }
      }
   }

   public Action getDefaultKeyAction()
   {
      // Returns the create button's action for use as the panel's default key action, or null
      // before the button exists.
      return createButton != null ? createButton.getAction() : null;
   }

   public void moveSelectedTradableDown()
   {
      moveSelectedTradable(true);
   }

   public void moveSelectedTradableUp()
   {
      moveSelectedTradable(false);
   }

   /**
    * Moves the single selected leg one row down or up in the leg list.
    */
   private void moveSelectedTradable(boolean down)
   {
      // Clears any type selection first, because a moved leg may no longer fit the order of the
      // selected template; the type selection listener then clears the template on the leg model.
      if (!strategyTypeList.isSelectionEmpty())
      {
         strategyTypeList.clearSelection();
      }

      legReorderingInProgress = true;
      // Only a single selected row is moved; with none or several selected, the flag is raised and
      // lowered without any change.
      if (strategyLegTable.getSelectedRowCount() == 1)
      {
         StrategyLegTableModel slTableModel = (StrategyLegTableModel) strategyLegTable.getModel();
         int selectedIndex = strategyLegTable.getSelectedRows()[0];
         DefaultListModel slListModel = (DefaultListModel) slTableModel.getListModel();
         if (down)
         {
            // Down is done by moving the next row above the selected one. For legs [A,B,C] with
            // row 0 selected, B is removed and inserted at 0, giving [B,A,C], and row 1 (A) is
            // then selected.
            if (selectedIndex + 1 < slListModel.size())
            {
               Object obj = slListModel.remove(selectedIndex + 1);
               slListModel.add(selectedIndex, obj);
               strategyLegTable.setSelectedRow(selectedIndex + 1);
            }
         }
         else
         {
            if (selectedIndex - 1 >= 0)
            {
               // For legs [A,B,C] with row 2 selected, C is removed and inserted at 1, giving
               // [A,C,B], and row 1 (C) stays selected.
               Object obj = slListModel.remove(selectedIndex);
               slListModel.add(selectedIndex - 1, obj);
               strategyLegTable.setSelectedRow(selectedIndex - 1);
            }
         }

         StrategyTypeListModel stListModel = (StrategyTypeListModel) strategyTypeList.getModel();
         // Because updateList was skipped during the move, the type list model is handed the new
         // contract order directly and the list is repainted.
         stListModel.setContracts(slTableModel.getContracts());
         strategyTypeList.repaint();
      }

      // The flag is lowered only after both list edits, so the move does not rebuild the existing
      // strategies or the type list.
      legReorderingInProgress = false;
   }

   public void removeSelectedTradable()
   {
      // Nothing happens without a selection. Only the tradable returned by getSelectedTradable is
      // removed, even when several rows are selected.
      if (!strategyLegTable.getSelectionModel().isSelectionEmpty())
      {
         int[] selectedRows = strategyLegTable.getSelectedRows();
         DefaultListModel slListModel = (DefaultListModel) strategyLegTable.getModel().getListModel();

         // remove expiry listener...
         strategyLegTable.getSelectedTradable().removePropertyChangeListener("ExpiryStatus", expiryListener);
         // removeElement fires intervalRemoved, so updateList rebuilds the derived lists before
         // the next selection is made.
         slListModel.removeElement(strategyLegTable.getSelectedTradable());
         if (slListModel.size() > 0)
         {
            // The next selection is the row at the old index, clamped to the last row. For legs
            // [A,B,C] with C at row 2 removed, size becomes 2, nextRow 2 is clamped to 1, and B is
            // selected.
            int nextRow = 0;
            if (selectedRows != null && selectedRows.length > 0)
            {
               nextRow = selectedRows[0];
            }
            if (nextRow >= slListModel.size())
            {
               nextRow = slListModel.size() - 1;
            }
            setSelectedTradable((Tradable) strategyLegTable.getModel().getListModel().getElementAt(nextRow));
         }

      }
   }

   /**
    * Applies the font to the panel and its child components. The null checks let it run before
    * init() has created the children, for example when a superclass constructor sets the font.
    */
   public void setFont(java.awt.Font font)
   {
      super.setFont(font);
      if (possibleStrategyTitleLabel != null)
      {
         // The labels and the type list keep their own style but take their size from the new
         // font.
         possibleStrategyTitleLabel.setFont(font.deriveFont(possibleStrategyTitleLabel.getFont().getStyle(),
                                                            (float) font.getSize()));
      }

      if (strategyTitleLabel != null)
      {
         strategyTitleLabel.setFont(font.deriveFont(strategyTitleLabel.getFont().getStyle(),
                                                    (float) font.getSize()));
      }

      if (strategyLegTitleLabel != null)
      {
         strategyLegTitleLabel.setFont(font.deriveFont(strategyLegTitleLabel.getFont().getStyle(),
                                                       (float) font.getSize()));
      }

      if (strategyTypeList != null)
      {
         strategyTypeList.setFont(font.deriveFont(strategyTypeList.getFont().getStyle(), (float) font.getSize()));
      }

      if (strategyTable != null)
      {
         strategyTable.setFont(font);
      }

      if (strategyLegTable != null)
      {
         strategyLegTable.setFont(font);
      }
   }

   /**
    * Showing adds the component to the north or south dock according to dockType, and other dock
    * types are not added. Hiding removes it from both docks, and removing from a panel that does
    * not hold it changes nothing.
    */
   public void showEmbedded(boolean show, Component component, DockType dockType)
   {
      if (show)
      {
         if (dockType == DockType.TOP)
         {
            northDockPanel.add(component);
         }
         else if (dockType == DockType.BOTTOM)
         {
            southDockPanel.add(component);
         }
      }
      else
      {
         northDockPanel.remove(component);
         southDockPanel.remove(component);
      }

   }

   /**
    * Both tables get the action; the lots label and spinner are shown only while no trade action
    * is set.
    */
   public void setTradeAction(TradeAction tradeAction)
   {
      strategyTable.setTradeAction(tradeAction);
      strategyLegTable.setTradeAction(tradeAction);
      if (com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().isJTrader())
      {
         lotsLabel.setVisible(tradeAction == null);
         magnifyingLotsSpinner.setVisible(tradeAction == null);
      }
   }

   /**
    * The strategy table's selection wins. The selection listeners keep only one table selected, so
    * normally at most one of the two is non-null.
    */
   public Tradable getSelectedTradable()
   {
      Tradable t = strategyTable.getSelectedTradable();
      if (t == null)
      {
         t = strategyLegTable.getSelectedTradable();
      }

      return t;
   }

   /**
    * A null tradable clears both tables and then falls into the non-strategy branch, where
    * indexOf(null) is -1 and the leg selection is cleared again.
    */
   public void setSelectedTradable(Tradable tradable)
   {
      if (tradable == null)
      {
         strategyTable.setSelectedTradable(null);
         strategyTable.getSelectionModel().clearSelection();

         strategyLegTable.setSelectedTradable(null);
         strategyLegTable.getSelectionModel().clearSelection();
      }

      // A strategy is selected only if it is in the strategy grid; otherwise the grid selection is
      // cleared and the leg selection is left alone.
      if (tradable instanceof Strategy)
      {
         DefaultListModel stListModel = (DefaultListModel) strategyTable.getModel().getListModel();
         int index = stListModel.indexOf(tradable);
         if (index >= 0)
         {
            strategyTable.setSelectedTradable(tradable);
            strategyTable.getSelectionModel().setSelectionInterval(index, index);
         }
         else
         {
            strategyTable.setSelectedTradable(null);
            strategyTable.getSelectionModel().clearSelection();
         }
      }
      else
      {
         DefaultListModel slListModel = (DefaultListModel) strategyLegTable.getModel().getListModel();
         int index = slListModel.indexOf(tradable);
         if (index >= 0)
         {
            strategyLegTable.setSelectedTradable(tradable);
            strategyLegTable.getSelectionModel().setSelectionInterval(index, index);
         }
         else
         {
            strategyLegTable.setSelectedTradable(null);
            strategyLegTable.getSelectionModel().clearSelection();
         }
      }
   }

   /**
    * Adds a non-strategy tradable to the legs unless it is already there.
    */
   public void addTradable(Tradable tradable)
   {
      // Strategies are never added as legs here, and an equal tradable already in the list is not
      // added again, because contains uses equals.
      DefaultListModel slListModel = (DefaultListModel) strategyLegTable.getModel().getListModel();
      if (!(tradable instanceof Strategy) && !slListModel.contains(tradable))
      {
         slListModel.addElement(tradable);
      }
   }

   /**
    * Wraps a title label in a tinted panel with an etched border, used as the header of each
    * section.
    */
   private JPanel buildTitlePanel(JLabel label)
   {
      JPanel labelPanel = new JPanel(new java.awt.BorderLayout());
      labelPanel.add(label, java.awt.BorderLayout.CENTER);
      labelPanel.setBackground(TITLE_PANEL_COLOR);
      labelPanel.setBorder(BorderFactory.createEtchedBorder());
      return labelPanel;
   }

   /**
    * The left side holds the north dock, a two-row grid with legs above strategies, and the south
    * dock; the right side holds the strategy types; the two sides sit in a horizontal split pane.
    */
   private void buildGUI()
   {
      JPanel strategySection = new JPanel(new java.awt.BorderLayout());
      strategySection.add(buildTitlePanel(strategyTitleLabel), java.awt.BorderLayout.NORTH);
      strategySection.add(strategyTable, java.awt.BorderLayout.CENTER);

      JPanel strategyLegSection = new JPanel(new java.awt.BorderLayout());
      strategyLegSection.add(buildTitlePanel(strategyLegTitleLabel), java.awt.BorderLayout.NORTH);
      strategyLegSection.add(strategyLegTable, java.awt.BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new java.awt.BorderLayout());

      // The trading controls are built only when isJTrader() holds. Otherwise the button panel
      // stays empty and the pull, lots and trade fields remain null.
      if (com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().isJTrader())
      {
         JPopupMenu pullPopupMenu = createPullButtonMenu();
         createPullMenuButton(pullPopupMenu);
         EventLogger.getInstance().registerForActionEventLogging(pullMenuButton);

         createPullAllButton();
         EventLogger.getInstance().registerForActionEventLogging(pullAllButton);

         JPanel selectorAndPullPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
         selectorAndPullPanel.add(selectorButton);
         selectorAndPullPanel.add(pullMenuButton);
         selectorAndPullPanel.add(pullAllButton);

         JPanel lotsPanel = createLotsSpinner();

         JPanel tradeButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
         tradeButton = toolButton.getTradeButton();
         // Disabled until a row is selected; the selection listeners added in init turn it on and
         // off.
         tradeButton.setEnabled(false);
         tradeButtonPanel.add(tradeButton);

         buttonPanel.add(lotsPanel, java.awt.BorderLayout.CENTER);
         buttonPanel.add(tradeButtonPanel, java.awt.BorderLayout.EAST);
         buttonPanel.add(selectorAndPullPanel, java.awt.BorderLayout.WEST);
      }


      strategySection.add(buttonPanel, java.awt.BorderLayout.SOUTH);

      // GridLayout gives the leg section and the strategy section equal heights.
      JPanel tablePanel = new JPanel(new java.awt.GridLayout(2, 1));
      tablePanel.add(strategyLegSection);
      tablePanel.add(strategySection);

      JPanel lefPanel = new JPanel(new java.awt.BorderLayout());
      lefPanel.add(northDockPanel, java.awt.BorderLayout.NORTH);
      lefPanel.add(tablePanel, java.awt.BorderLayout.CENTER);
      lefPanel.add(southDockPanel, java.awt.BorderLayout.SOUTH);

      horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lefPanel,
         buildPossibleStrategyPanel());
      horizontalSplitPane.setResizeWeight(1.0d); // extra space goes to the left side
      setLayout(new java.awt.BorderLayout());
      add(horizontalSplitPane, java.awt.BorderLayout.CENTER);
      // Tradables posted on the bus under the StrategyTemplate key are added as legs, through the
      // same duplicate and strategy filtering as addTradable.
      Bus.getTypedAccessor().addListener(StrategyTemplate.class, new Bus.Listener()
      {
		public void grab(Object key, Object value) {
			if(value instanceof Tradable){
				addTradable((Tradable)value);
			}
		}
      });

   }
   
   
   
	public MagnifyingLotsSpinner getMagnifyingLotsSpinner() {
	    return magnifyingLotsSpinner;
	}

   private JPopupMenu createPullButtonMenu()
   {
      JPopupMenu popupMenu = new JPopupMenu();
      // Every pull action from the order handler becomes an item in the popup menu.
      BasicAction[] pullActions = orderHandler.getPullActions();
      for ( BasicAction pullAction : pullActions)
      {
         pullAction.addTo(popupMenu);
      }

      return popupMenu;
   }

   private void createPullAllButton()
   {
      // Wraps the order handler's "PullAllAccountOrders" action; the button text is then set from
      // the bundle.
      pullAllButton = new PullAllButton(
                                        orderHandler
                                                 .getAction("PullAllAccountOrders"));
      pullAllButton.setText(BUNDLE.getString("PullAllAccountOrders"));
      pullAllButton.setName("Strategy.PullAll");
   }

   private JPanel createLotsSpinner()
   {
      lotsLabel = new JLabel(BUNDLE.getString("Lots"));
      // The spinner is built on the order handler.
      magnifyingLotsSpinner = new MagnifyingLotsSpinner(orderHandler);

      JPanel lotsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
      lotsPanel.add(lotsLabel);
      lotsPanel.add(magnifyingLotsSpinner);

      return lotsPanel;
   }

   private void createPullMenuButton(JPopupMenu pullPopupMenu)
   {
      pullMenuButton = new PopupButton(BUNDLE.getString("PullTrades"),
                                       null, pullPopupMenu);
      // The popup opens above the button, which sits at the bottom of the panel.
      pullMenuButton.setPopupPlacement(javax.swing.SwingConstants.TOP);
      pullMenuButton.setAutoResize(true);
      pullMenuButton.setIcon(ImageManager.getLocalizedImageIcon(BUNDLE,
                                                                "Popup_image"));
      pullMenuButton.setName("Strategy.Pull");
   }

   /**
    * Accepts either contracts only or a single strategy on its own; rejects null entries.
    */
   private boolean canAccept(List<Tradable> tradables)
   {
      // Contracts only, or a single strategy on its own, are accepted. For example, [contract,
      // contract] and [strategy] pass, [strategy, contract] fails with error 4, and [s1, s2] fails
      // with error 3. A null entry fails without posting a message.
      boolean value = true;
      int strategyCount = 0;
      for (Tradable t : tradables)
      {
         if (!(t instanceof Strategy))
         {
            if (t == null)
            {
               value = false;
            }

            continue;
         }
         else
         {
            // Counting stops at the second strategy, because two are already enough to reject the
            // list.
            if( ++strategyCount > 1) break;
         }
      }

      if (strategyCount > 1)
      {

         MessagePoster.userMessage(BUNDLE.getString("StrategyCreationError_3"),
                                   Message.MessageSeverity.WARN, this);
         value = false;
      }
      else if (strategyCount > 0 && tradables.size() > 1)
      {

         MessagePoster.userMessage(BUNDLE.getString("StrategyCreationError_4"),
                                   Message.MessageSeverity.WARN, this);
         value = false;
      }

      return value;
   }

   /**
    * Builds the row of clear and create buttons at the foot of the strategy-type panel.
    */
   private JPanel buildButtonPanel()
   {
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));

      p.setBackground(RIGHT_PANEL_COLOR);
      p.add(clearButton);
      p.add(createButton);
      return p;
   }

   private JPanel buildPossibleStrategyPanel()
   {
      JScrollPane jscr = new JScrollPane(strategyTypeList,
         JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // Fixes the type list width at 175 pixels while keeping the scroll pane's preferred height.
      jscr.setPreferredSize(new java.awt.Dimension(175, jscr.getPreferredSize().height));

      JPanel coverLegPanel = new JPanel(new java.awt.GridBagLayout());
      coverLegPanel.setBackground(RIGHT_PANEL_COLOR);
      coverLegPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("StrategyCoveredLegTitle")));

      JPanel buttonPanel = new JPanel(new java.awt.BorderLayout());
      buttonPanel.add(buildButtonPanel(), java.awt.BorderLayout.SOUTH);

      JPanel panel = new JPanel(new java.awt.BorderLayout());
      panel.add(buildTitlePanel(possibleStrategyTitleLabel), java.awt.BorderLayout.NORTH);
      panel.add(jscr, java.awt.BorderLayout.CENTER);
      panel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
      panel.setBackground(RIGHT_PANEL_COLOR);
      return panel;
   }

   /**
    * Creates the labels, models, tables, type list and buttons, and wires the listeners that
    * connect them.
    */
   private void init()
   {
      possibleStrategyTitleLabel = new JLabel(BUNDLE.getString("StrategyHeaderPossibleStrategyTypes"),
         javax.swing.SwingConstants.CENTER);
      strategyTitleLabel = new JLabel(BUNDLE.getString("StrategyHeaderExistingStrategies"),
         javax.swing.SwingConstants.CENTER);
      strategyLegTitleLabel = new JLabel(BUNDLE.getString("StrategyHeaderOutrightLegs"),
         javax.swing.SwingConstants.CENTER);

      strategyListModel = new DefaultListModel();
      // The updater writes into the same model that backs strategyTable, so the grid shows
      // whatever the updater finds.
      strategyListUpdater = new StrategyListUpdater(strategyListModel);
      strategyTable = new StrategyTable(new StrategyTableModel(strategyListModel,
                                                               orderHandler), orderHandler);
      // Selecting a strategy row clears any leg selection, which keeps the two tables mutually
      // exclusive.
      strategyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            if (!e.getValueIsAdjusting())
            {
               // Acts only on the final selection event, and only when both tables hold a
               // selection.
               if (!strategyTable.getSelectionModel().isSelectionEmpty() && !strategyLegTable.getSelectionModel().isSelectionEmpty())
               {
                  strategyLegTable.clearRowSelection();
               }
            }

            if (tradeButton != null)
            {
               // The trade button follows the strategy table's selection count.
               tradeButton.setEnabled(strategyTable.getSelectedRowCount() > 0);
            }
         }
      });

      strategyLegListListener = new StrategyLegListListener();
      strategyLegListModel = new DefaultListModel();
      // The listener is attached before the table model is built, so every later change to the leg
      // list reaches updateList.
      strategyLegListModel.addListDataListener(strategyLegListListener);
      strategyLegTable = new StrategyLegTable(new StrategyLegTableModel(strategyLegListModel,
         null, orderHandler),

      orderHandler);
      strategyLegTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // The same exclusivity from the other side: selecting a leg clears the strategy
            // selection.
            if (!e.getValueIsAdjusting()
               && !strategyLegTable.getSelectionModel().isSelectionEmpty()
               && !strategyTable.getSelectionModel().isSelectionEmpty())
            {
               strategyTable.clearRowSelection();
            }

            if (tradeButton != null)
            {
               tradeButton.setEnabled(strategyLegTable.getSelectedRowCount() > 0);
            }
         }
      });

      // The tooltip shows the display name of the template under the pointer. locationToIndex
      // returns the nearest cell, so the bounds check is what keeps a tooltip from appearing below
      // the last row.
      strategyTypeList = new JList(new StrategyTypeListModel())
      {
         public String getToolTipText(java.awt.event.MouseEvent evt)
         {
            java.awt.Point pt = evt.getPoint();
            int index = locationToIndex(pt);
            javax.swing.ListModel m = getModel();
            if (index >= 0 && index < m.getSize())
            {
               java.awt.Rectangle rc = getCellBounds(index, m.getSize() - 1);
               if (rc.contains(pt))
               {
                  StrategyTemplate st = (StrategyTemplate) getModel().getElementAt(index);
                  return st.getDisplayName();
               }
            }
            return null;
         }
      };
      strategyTypeList.setCellRenderer(new StrategyTypeListCellRenderer());
      strategyTypeList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      strategyTypeList.addListSelectionListener(new StrategyTypeListSelectionListener());
      strategyTypeList.setBackground(RIGHT_PANEL_COLOR);

      // Dropping the filled content area while disabled lets the red background show only while
      // creation is possible.
      createButton = new ColorButton(BUNDLE.getString("CreateButtonText"))
      {
         @Override
         public void setEnabled(boolean enabled)
         {
            setContentAreaFilled(enabled);
            super.setEnabled(enabled);
         }
      };
      createButton.setBackground(new java.awt.Color(225, 125, 125));
      createButton.setForeground(Color.WHITE);
      // Stays disabled until StrategyTypeListSelectionListener sees a selected strategy type.
      createButton.setEnabled(false);
      createButton.setFocusPainted(false);
      createButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            createStrategy();
         }
      });

      clearButton = new JButton(BUNDLE.getString("ClearButtonText"));
      clearButton.setFocusPainted(false);
      clearButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            clearStrategyLegs();
         }
      });

      coverButton = new JButton(BUNDLE.getString("CoverButtonText"));
      coverButton.setFocusPainted(false);
      coverButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            coverOptionStrategy();
         }
      });

      // Supplies the strategy templates that updateList offers for the current legs.
      strategyManager = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
                                                                                       .getSession()
                                                                                       .getStrategyManager();

      selectorButton = new SelectorButton(true);
      // The selector button works on the leg table model and reports tradable selections back to
      // this panel.
      selectorButton.addTradableTableModel(new TableRowEntrySource[] {(AbstractTradableTableModel) strategyLegTable.getModel()});
      selectorButton.addTradableSelectionListener(this);
   }

   /**
    * Exposes the leg table's model cast to AbstractTradableTableModel.
    */
   public AbstractTradableTableModel getStrategyLetTableModel()
   {
      return (AbstractTradableTableModel) strategyLegTable.getModel();
   }

   private void setMargins()
   {
      // Keeps the clear button's left and right margins but sets top and bottom to zero, and
      // applies the same insets to all three buttons.
      java.awt.Insets btnInsets = clearButton.getMargin();
      btnInsets.set(0, btnInsets.left, 0, btnInsets.right);

      clearButton.setMargin(btnInsets);
      createButton.setMargin(btnInsets);
      coverButton.setMargin(btnInsets);
      
      // The pull buttons exist only when isJTrader() holds, so their margins are set under the
      // same check.
      if (com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().isJTrader())
      {
         java.awt.Insets insets = new java.awt.Insets(0, 5, 0, 5);
         pullAllButton.setMargin(insets);
         pullMenuButton.setMargin(insets);
      }
   }

   public SelectorButton getSelectorButton()
   {
      return selectorButton;
   }

   /**
    * Collects the strategy lists of the legs' delivery months and hands them to the strategy grid.
    */
   private void populateExistingStrategies(List<Tradable> legs)
   {
      // Every leg is cast to Contract. When the commodity has a code, the matching delivery month
      // (year, month and week) is taken from every commodity on the exchange that shares that
      // code; otherwise the leg month's own strategy list is used.
      java.util.ArrayList<javax.swing.ListModel> listOfStrategies = new java.util.ArrayList<javax.swing.ListModel>();
      if (legs != null && !legs.isEmpty())
      {
         for (Tradable leg : legs)
         {
            DeliveryMonth legMonth = ((Contract) leg).getDeliveryMonth();
            if (legMonth != null)
            {
               if (leg.getCommodity().getCommodityCode() != null)
               {
                  List<Commodity> commodities = leg.getExchange().getCommoditiesForCode(leg.getCommodity().getCommodityCode());
                  if (commodities != null)
                  {
                     for (Commodity commodity : commodities)
                     {
                        DeliveryMonth dm = commodity.getDeliveryMonth(legMonth
                           .getDeliveryYear(), legMonth.getDeliveryMonth(),
                           getDeliveryWeek(legMonth));
                        if (dm != null && dm.getStrategies() != null)
                        {
                           listOfStrategies.add(dm.getStrategies());
                        }
                     }
                  }
               }
               else if (legMonth.getStrategies() != null)
               {
                  listOfStrategies.add(legMonth.getStrategies());
               }
            }
         }
      }

      // Called even with an empty list, so the updater detaches from the previous lists and the
      // grid is cleared.
      strategyListUpdater.updateStrategies(listOfStrategies, legs);
   }

   /**
    * Returns -1 for a month that is not a DeliveryWeek; the value is passed as the week argument
    * of getDeliveryMonth.
    */
   private int getDeliveryWeek(DeliveryMonth deliveryMonth)
   {
      if (deliveryMonth instanceof DeliveryWeek)
      {
         return ((DeliveryWeek) deliveryMonth).getDeliveryWeek();
      }

      return -1;
   }

   /**
    * Rebuilds the leg list in the template's leg order. For legs [Jun, Mar] and a template whose
    * specs are Mar then Jun, the result is [Mar, Jun]. Legs that match no spec are not put back.
    */
   private void reorderStrategyLegs(StrategyTemplate selectedTemplate)
   {
      legReorderingInProgress = true;
      firePropertyChange(ADD_REMOVE_LISTENER, true, false);

      // The selection is saved here and restored after the list has been rebuilt.
      Tradable sTradable = getSelectedTradable();
      StrategyLegTableModel slTableModel = (StrategyLegTableModel) strategyLegTable.getModel();
      DefaultListModel slListModel = (DefaultListModel) slTableModel.getListModel();
      Tradable[] currentLegs = new Tradable[slListModel.size()];
      slListModel.copyInto(currentLegs);
      // The clear and the re-adds fire list events, which updateList ignores because the flag is
      // set.
      slListModel.clear();

      StrategyCreator sc = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().getSession()
                                                                               .getStrategyCreator();
      List<StrategyLegSpec> legSpecs = selectedTemplate.getLegs();

      // put the legs back in the template's leg order
      for (int i = 0; i < legSpecs.size(); i++)
      {
         LegContract lc = legSpecs.get(i).getContract();
         for (int j = 0; j < currentLegs.length; j++)
         {
            Tradable leg = currentLegs[j];
            if (leg != null)
            {
               LegContract tempLc = sc.convertTradableToLegContract(leg);
               // A leg matches when the creator's LegContract for it equals the spec's contract.
               if (lc.equals(sc.convertTradableToLegContract(leg)))
               {
                  slListModel.addElement(leg);
                  // A matched leg is nulled out so it cannot match a second spec that has an equal
                  // contract.
                  currentLegs[j] = null;
                  break;
               }
            }
         }
      }

      // Applies the template to the leg model and restores the earlier selection.
      setStrategyTemplate(selectedTemplate, sTradable);

      firePropertyChange(ADD_REMOVE_LISTENER, false, true);
      legReorderingInProgress = false;
   }

   private void setStrategyTemplate(StrategyTemplate sTemplate,
         Tradable previouslySelectedTradable)
   {
      ((StrategyLegTableModel) strategyLegTable.getModel()).setStrategyTemplate(sTemplate);
      setSelectedTradable(previouslySelectedTradable);
   }

   /**
    * Refreshes the existing strategies and the possible strategy types when the legs change.
    */
   private class StrategyLegListListener implements ListDataListener
   {

      public void contentsChanged(ListDataEvent e)
      {
         updateList();
      }

      public void intervalAdded(ListDataEvent e)
      {
         updateList();
      }

      public void intervalRemoved(ListDataEvent e)
      {
         updateList();
      }

      /**
       * Rebuilds the existing-strategy grid and the strategy-type list from the current legs,
       * unless a reorder is in progress.
       */
      private void updateList()
      {
         if (legReorderingInProgress)
         {
            return;
         }

         DefaultListModel slListModel = (DefaultListModel) strategyLegTable.getModel().getListModel();

         // With no leg selected, the order handler's selected tradable is cleared.
         if (strategyLegTable.getSelectionModel().isSelectionEmpty())
         {
           orderHandler.setSelectedTradable(null);
         }

         ArrayList<Tradable> legTradables = new ArrayList<Tradable>();
         for (int i = 0; i < slListModel.size(); i++)
         {
            Tradable tradable = (Tradable) slListModel.get(i);
            // Purged legs stay in the table but are left out of strategy lookup and type matching.
            if (tradable.getExpiryStatus() != ExpiryStatus.PURGED)
            {
               legTradables.add(tradable);
            }
         }

         populateExistingStrategies(legTradables);

         StrategyTypeListModel msListModel = (StrategyTypeListModel) strategyTypeList.getModel();
         msListModel.clear();
         // Types are offered only when the list has more than one leg; purged legs count toward
         // this size.
         if (slListModel.size() > 1)
         {
            StrategyCreator sc = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().getSession()
                                                                                     .getStrategyCreator();
            ArrayList<LegContract> slc = new ArrayList<LegContract>();
            for (Tradable t : legTradables)
            {
               slc.add(sc.convertTradableToLegContract(t));
            }

            // The contract list can be empty here when every leg is purged; then the type list
            // stays empty.
            if (!slc.isEmpty())
            {
               msListModel.setContracts(slc);
               Set<StrategyTemplate> stList = strategyManager.getStrategyTemplates(slc);
               for (StrategyTemplate st : stList)
               {
                  // Only templates that report canCreate are offered.
                  if (st.canCreate())
                  {
                     msListModel.addElement(st);
                  }
               }

               if (!msListModel.isEmpty())
               {
                  // The first template whose contract order is valid for the current legs is
                  // selected, which fires the type selection listener. If none qualifies, nothing
                  // is selected and the create button stays disabled.
                  for (int i = 0; i < msListModel.getSize(); i++)
                  {
                     StrategyTemplate st = (StrategyTemplate) msListModel.get(i);
                     if (st.isContractOrderValid(msListModel.getLegContracts()))
                     {
                        strategyTypeList.setSelectedIndex(i);
                        setStrategyTemplate((StrategyTemplate) strategyTypeList.getSelectedValue(),
                                            getSelectedTradable());
                        return;
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Rebuilds the lists when a watched tradable is purged.
    */
   private class ExpiryListener implements java.beans.PropertyChangeListener
   {

      public void propertyChange(java.beans.PropertyChangeEvent evt)
      {
         // Shared by legs and by strategies in the grid. A purge triggers a full update through
         // contentsChanged; the null event is not read there.
         if (evt.getPropertyName().equals("ExpiryStatus")
            && evt.getSource() instanceof Tradable)
         {
            Tradable tradable = (Tradable) evt.getSource();
            if (tradable.getExpiryStatus() == ExpiryStatus.PURGED)
            {
               strategyLegListListener.contentsChanged(null);
            }
         }
      }
   }

   /**
    * Keeps the strategy grid filled with the strategies that contain all current legs.
    */
   private class StrategyListUpdater implements ListDataListener
   {
      /**
       * The grid's model, which is also the model behind strategyTable.
       */
      final private DefaultListModel strategiesGridModel;

      /**
       * The strategy lists this updater is currently registered on as a data listener.
       */
      private List<ListModel> listOfStrategies;
      private List<Tradable> tradables;

      public StrategyListUpdater(DefaultListModel strategiesModel)
      {
         this.strategiesGridModel = strategiesModel;
      }

      /**
       * Moves the list listeners to the new strategy lists and refreshes the grid.
       */
      public void updateStrategies(List<ListModel> newListOfStrategies, List<Tradable> newTradables)
      {
         // Detaches from the old lists before switching, so changes in lists no longer relevant
         // stop triggering rebuilds.
         if (listOfStrategies != null && !listOfStrategies.isEmpty())
         {
            for (ListModel m : listOfStrategies)
            {
               m.removeListDataListener(this);
            }
         }

         listOfStrategies = newListOfStrategies;
         tradables = newTradables;

         if (listOfStrategies != null && !listOfStrategies.isEmpty())
         {
            for (ListModel m : listOfStrategies)
            {
               m.addListDataListener(this);
            }
         }

         updateGrid();
      }

      /**
       * Rebuilds the grid and then restores the selection made before the rebuild.
       */
      private void updateGrid()
      {
         Tradable selectedTradable = getSelectedTradable();
         clearStrategyList();
         if (listOfStrategies != null && tradables != null)
         {
            for (ListModel lm : listOfStrategies)
            {
               for (int i = 0; i < lm.getSize(); i++)
               {
                  Strategy strategy = (Strategy) lm.getElementAt(i);
                  // A strategy is added if it is not purged, not already in the grid (one strategy
                  // can appear in several lists) and contains every current leg. For legs [A,B], a
                  // strategy with legs A, B and C qualifies, while one with legs A and C does not.
                  if (strategy.getExpiryStatus() != ExpiryStatus.PURGED
                     && !strategiesGridModel.contains(strategy)
                     && containsMatchingLegs(strategy))
                  {
                     strategiesGridModel.addElement(strategy);
                     // Each strategy added is watched for purging; clearStrategyList detaches the
                     // watch again.
                     strategy.addPropertyChangeListener("ExpiryStatus",
                        expiryListener);
                  }
               }
            }
         }

         setSelectedTradable(selectedTradable);
      }

      /**
       * Removes the expiry listener from every strategy in the grid before clearing it.
       */
      private void clearStrategyList()
      {
         for (int i = 0; i < strategiesGridModel.getSize(); i++)
         {
            Object o = strategiesGridModel.getElementAt(i);
            if (o instanceof Strategy)
            {
               ((Strategy) o).removePropertyChangeListener("ExpiryStatus",
                  expiryListener);
            }
         }

         strategiesGridModel.clear();
      }

      /**
       * Gathers the tradables of the strategy's legs and checks, using equals, that they include
       * every current leg.
       */
      private boolean containsMatchingLegs(Strategy strategy)
      {
         java.util.List<Tradable> legs = new ArrayList<Tradable>();
         for (int i = 0; i < strategy.getNumberOfLegs(); i++)
         {
            StrategyLeg leg = strategy.getLeg(i);
            legs.add(leg.getTradable());
         }

         return legs.containsAll(tradables);
      }

      public void contentsChanged(ListDataEvent e)
      {
      }

      /**
       * The rebuild is posted to the event queue instead of running inside the source list's own
       * notification.
       */
      public void intervalAdded(ListDataEvent e)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               updateGrid();
            }
         });
      }

      public void intervalRemoved(ListDataEvent e)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               updateGrid();
            }
         });
      }
   }

   /**
    * Enables creation and reorders the legs into the chosen template's order, or clears the
    * template when the type selection is empty.
    */
   private class StrategyTypeListSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {
         if (!e.getValueIsAdjusting())
         {
            if (strategyTypeList.isSelectionEmpty())
            {
               createButton.setEnabled(false);
               setStrategyTemplate(null, getSelectedTradable());
            }
            else
            {
               createButton.setEnabled(true);
               StrategyTemplate st = (StrategyTemplate) strategyTypeList.getSelectedValue();
               // reorderStrategyLegs runs first, so the contracts handed to the type list model
               // are already in the template's order.
               reorderStrategyLegs(st);
               StrategyTypeListModel sTypeListModel = (StrategyTypeListModel) strategyTypeList.getModel();
               sTypeListModel.setContracts(((StrategyLegTableModel) strategyLegTable.getModel()).getContracts());
               strategyTypeList.repaint();
            }
         }
      }
   }

   /**
    * A drag starts only from model column 0 and carries the tradable of the row under the drag
    * origin.
    */
   private class StrategyTableDragGesture implements DragGestureListener
   {
      public void dragGestureRecognized(DragGestureEvent dge)
      {
         int col = strategyTable
            .viewColumnToModelColumn(strategyTable.columnAtPoint(dge.getDragOrigin()));
         if (col != 0)
         {
            return;
         }

         int row = strategyTable.rowAtPoint(dge.getDragOrigin());
         TradableListTransferable transferable = new TradableListTransferable();

         AbstractTradableTableModel model = (AbstractTradableTableModel) strategyTable.getModel();
         transferable.addTradable(model.getTradable(row));

         try
         {
            dge.startDrag(null, transferable);
         }
         catch (InvalidDnDOperationException ex)
         {
            logger.error("Invalid drag action", ex);
         }
      }
   }

   private class StrategyLegTableDragGesture implements DragGestureListener
   {
      public void dragGestureRecognized(DragGestureEvent dge)
      {
         int col = strategyLegTable
            .viewColumnToModelColumn(strategyLegTable.columnAtPoint(dge.getDragOrigin()));
         if (col != 0)
         {
            return;
         }

         int row = strategyLegTable.rowAtPoint(dge.getDragOrigin());
         TradableListTransferable transferable = new TradableListTransferable();
         AbstractTradableTableModel model = (AbstractTradableTableModel) strategyLegTable.getModel();
         transferable.addTradable(model.getTradable(row));
         try
         {
            dge.startDrag(null, transferable);
         }
         catch (InvalidDnDOperationException ex)
         {
            logger.error("Invalid drag action", ex);
         }
      }
   }

   private class TradableDropTargetListener extends DropTargetAdapter
   {
      public void drop(DropTargetDropEvent dtde)
      {
         try
         {
            // The drop is accepted as a copy before the transfer data is read.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = dtde.getTransferable();
            DataFlavor d = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
            // The flavour's data is expected to be an ArrayList of Tradable.
            ArrayList<Tradable> tradableList = (ArrayList<Tradable>) transferable.getTransferData(d);
            // Applies the same limit as addTradables, showing the warning dialog before any legs
            // are added.
            if (contractsExceedTheLimit(tradableList))
            {
               DialogPane.showMessageDialog(null,
                                            BUNDLE.getString("StrategyLegCountValidationMsg"), "Warning",
                                            JOptionPane.WARNING_MESSAGE);
               return;
            }
            addTradables(tradableList);
            dtde.dropComplete(true);
         }
         catch (UnsupportedFlavorException e)
         {
            // Data that is not in the tradable flavour gives the user a warning and is logged.
            MessagePoster.userMessage(BUNDLE.getString("StrategyCreationError_1"),
                                      Message.MessageSeverity.WARN, StrategyGridPanel.this);
            logger.error(BUNDLE.getString("StrategyCreationDropFailure_1"),
                         e);
         }
         catch (IOException e)
         {
            MessagePoster.userMessage(BUNDLE.getString("StrategyCreationDropFailure_2"),
                                      Message.MessageSeverity.WARN, StrategyGridPanel.this);
            logger.error(BUNDLE.getString("StrategyCreationError_2"), e);
         }
      }
   }

   /**
    * Example: a drop of 21 tradables is rejected by size alone; with 20 contracts already in the
    * leg table, any further batch is rejected.
    */
   private boolean contractsExceedTheLimit(ArrayList<Tradable> tradableList)
   {
      StrategyLegTableModel slTableModel = (StrategyLegTableModel) strategyLegTable.getModel();
      return (tradableList.size() > MAX_CONTRACTS_SIZE || ((strategyLegTable != null) && slTableModel
         .getContracts().size() >= MAX_CONTRACTS_SIZE));
   }

   /**
    * Waits for the requested strategy to appear or be rejected and alerts the user if neither happens in time.
    */
   private class StrategyCreationListener implements ListDataListener,
                                           java.beans.PropertyChangeListener
   {
      /**
       * Resolved from the template's first leg and used to choose whether the timeout timer runs.
       */
      private final Commodity commodity;
      /**
       * Set when a strategy appears in the strategy list or a session message reports that no
       * strategy was created; the timer reads it.
       */
      private boolean stasStrategyMsgReceived = false;
      private StrategyCreator strategyCreator;
      private StrategyTemplate strategyTemplate;
      private final int STRATEGY_CREATION_TIMEOUT = 5; // in seconds
      final Session session = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
                     .getSession();
      String strategyName = null;

      public StrategyCreationListener(StrategyCreator sc,
         StrategyTemplate sst)
      {
         // Listens on the session for "stasStrategyMessage" updates, which propagate to
         // propertyChange below.
         session.addPropertyChangeListener("stasStrategyMessage",
            this);
         commodity = getCommodity(sst);
         if (commodity == null)
         {
            throw new ObjectCreationFailed("commodity is null : Unable to create StrategyCreationListener Object");
         }

         strategyCreator = sc;
         strategyTemplate = sst;
         // Watches the strategy grid's model so that a strategy appearing there counts as a
         // response.
         strategyListModel.addListDataListener(this);
         strategyName = getStrategyName(sst);
         // no creation timeout for LME
         if( commodity.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME) {
        	 startTimer();
         }

      }

      /**
       * Joins the raw date strings of the type list's leg contracts and prefixes them with the
       * first leg spec's exchange and commodity. For exchange X, commodity Y and dates D1 and D2
       * the result is "X/Y/D1D2".
       */
      private String getStrategyName(StrategyTemplate sst)
      {
         StrategyTypeListModel stListModel = (StrategyTypeListModel) strategyTypeList.getModel();
         java.util.List<LegContract> contracts = stListModel.getLegContracts();
         StringBuilder sb = new StringBuilder();
         for (LegContract legContract : contracts)
         {
            sb.append(legContract.getDateRawString());
         }

         StrategyLegSpec firstLeg = (StrategyLegSpec) sst.getLegs().get(0);
         LegContract contract = firstLeg.getContract();
         String strategyName = contract.getExchange() + "/"
            + contract.getCommodity() + "/" + sb;
         return strategyName;
      }

      /**
       * Finds the commodity of the template's first leg, or null.
       */
      private Commodity getCommodity(StrategyTemplate template)
      {
         Session session = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
                  .getSession();
         RefDataManager refDataManager = session.getRefDataManager();
         StrategyLegSpec firstLeg = (StrategyLegSpec) template.getLegs().get(0);
         LegContract contract = firstLeg.getContract();
         Exchange exchange = refDataManager.getExchange(contract
            .getExchange());
         if (exchange != null)
         {
            ListModel commoditiesList = exchange.getCommodities();
            if (commoditiesList != null)
            {
               for (int j = 0; j < commoditiesList.getSize(); j++)
               {
                  Commodity commodity = (Commodity) commoditiesList
                     .getElementAt(j);
                  if (contract.getCommodityName().equalsIgnoreCase(
                     commodity.getName()))
                  {
                     return commodity;
                  }
               }
            }
         }

         return null;
      }

      private void startTimer()
      {
         // A one-shot Swing timer fires on the event thread after STRATEGY_CREATION_TIMEOUT
         // seconds.
         javax.swing.Timer timer = new javax.swing.Timer(
            STRATEGY_CREATION_TIMEOUT * 1000, new java.awt.event.ActionListener()
            {
               public void actionPerformed(java.awt.event.ActionEvent evt)
               {
                  if (!stasStrategyMsgReceived) // neither the strategy nor a rejection has arrived
                  {
                     String message = MessageFormat.format(BUNDLE.getString("StrategyCreationPending"),
                        STRATEGY_CREATION_TIMEOUT);

                     MessageHandler.alert(message,
                        ProMarkMessageSubTypes.STRATEGY.toString(),
                        0);
                  }

                  // Whether or not the alert was raised, both listeners are detached when the
                  // timer fires.
                  strategyListModel.removeListDataListener(StrategyCreationListener.this);
                  session.removePropertyChangeListener("stasStrategyMessage",
                     StrategyCreationListener.this);

               }
            });

         // Without setRepeats(false) the alert and the detach would run again every period.
         timer.setRepeats(false);
         timer.start();
      }

      public void contentsChanged(ListDataEvent e)
      {
      }

      /**
       * Any strategy added to the list counts as a response, not only the one requested.
       */
      public void intervalAdded(ListDataEvent e)
      {
         Object source = e.getSource();
         if (source == strategyListModel)
         {
            ListModel listModel = (ListModel) source;
            // The event's index range is inclusive at both ends.
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++)
            {
               Tradable tradable = (Tradable) listModel.getElementAt(i);
               if (Tradable.Type.STRATEGY.equals(tradable.getType()))
               {
                  stasStrategyMsgReceived = true;
               }
            }
         }
      }

      public void intervalRemoved(ListDataEvent e)
      {
      }

      public void propertyChange(java.beans.PropertyChangeEvent evt)
      {
         // Only a non-null message reporting that no strategy was created marks a response; null
         // values and messages reporting creation are ignored.
         StrategyStasMessage message = (StrategyStasMessage) evt.getNewValue();
         if (message != null && !message.isStrategyCreated())
         {
            stasStrategyMsgReceived = true;
         }
      }
   }

}

/*
 * Builds a dockable window that puts a strategy toolbar above a grid of tradables and wires the
 * two together. The constructor registers the window with the tool, creates one order handler that
 * the grid and the toolbar both use, and links their selector buttons so that each copies to the
 * other. When the grid fires "ADD_REMOVE_LISTENER", table-row listening is switched on or off in
 * both buttons. Price listening starts when the window gains an ancestor and stops when it loses
 * one. Docking embeds the other window in the grid and hides the toolbar's action bar for a trade
 * action, and undocking reverses this.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

public class StrategyWindow extends JWTWindowPane implements DockAreaOwner
{
   private static final long serialVersionUID = -4191370039147509821L;
   private Logger logger = Logger.getLogger(StrategyWindow.class);  
   
   private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   
   public static final int SUCCESS_MESSAGE_TYPE = 0;
   public static final int FAILURE_MESSAGE_TYPE = 1;
   
   /**
    * The 4K size doubles each side: 2000x1100 instead of 1000x550.
    */
   public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(2000, 1100) : new Dimension(1000, 550);
   
   /**
    * This is looked up under the same key that getToolName returns, and its tool name forms the
    * icon resource key used in the constructor.
    */
   private StrategyTool tool = (StrategyTool) ToolBarModel.getInstance().getTool("StrategyManager");
   
   private StrategyGridPanel strategyGrid;
   private StrategyToolBar strategyToolBar;
   private StrategyToolBarActionListener actionListener;
   
   public StrategyWindow()
   {
      // The order handler must be set before the grid and toolbar are created, because both
      // receive the orderHandler field it fills.
      StrategyTool.setInstance(this);
      setOrderHandler(new DefaultOrderHandler());
      
      strategyGrid = new StrategyGridPanel(this, orderHandler);
      strategyToolBar = new StrategyToolBar(orderHandler, strategyGrid, this);
      // Row entries made in the toolbar are passed to the grid's table model.
      strategyToolBar.addTableRowEntryRowListener(strategyGrid.getStrategyLetTableModel());
      actionListener = new StrategyToolBarActionListener();
      strategyToolBar.addToolbarActionListener(actionListener);
      
      // keep the toolbar and grid selector buttons copying to each other
      strategyToolBar.getSelectorButton().setCopySelectors(new SelectorButton[] {strategyGrid.getSelectorButton()});
      strategyGrid.getSelectorButton().setCopySelectors(new SelectorButton[] {strategyToolBar.getSelectorButton()});

      // When the grid fires this, both selector buttons add or remove their row-entry listeners
      // together; the toolbar's button may be null and is then skipped.
      strategyGrid.addPropertyChangeListener("ADD_REMOVE_LISTENER", new PropertyChangeListener()
      {
         
         public void propertyChange(PropertyChangeEvent evt)
         {
            String propName = evt.getPropertyName();
            if("ADD_REMOVE_LISTENER".equalsIgnoreCase(propName))
            {
               // The new value is expected to be a Boolean, where true means add and false means
               // remove.
               boolean addOrRemove = ((Boolean) evt.getNewValue()).booleanValue();
               SelectorButton button = strategyToolBar.getSelectorButton();
               if(addOrRemove)
               {
                  strategyGrid.getSelectorButton().addTableRowEntryListener();
                  if(button != null)
                     button.addTableRowEntryListener();
               }
               else
               {
                  strategyGrid.getSelectorButton().removeTableRowEntryListener();
                  if(button != null)
                     button.removeTableRowEntryListener();
               }
            }
         }
      });
      
      // This runs only after the grid and toolbar exist, because buildGUI adds them and reads
      // their shortcut actions.
      buildGUI();
      
      setSingleton(true);
      setKeepWindow(true);
      
      setWindowName(bundle.getString("StrategyManagerTabTitle"));
      setWindowIcon(ImageManager.getImageIcon(StrategyWindow.class, bundle.getString(tool.getToolName() + "_image")));
      setWindowSize(WINDOW_SIZE);
      
      // Prices stream only while the window is attached to a visible hierarchy, and detaching it
      // stops them.
      addAncestorListener(new AncestorListener()
      {
         
         public void ancestorRemoved(AncestorEvent event)
         {
            strategyGrid.stopPriceListening();
         }
         
         public void ancestorMoved(AncestorEvent event)
         {;
         }
         
         public void ancestorAdded(AncestorEvent event)
         {
            strategyGrid.startPriceListening();
         }
      });
   }
   
   public void addTradables(ArrayList<Tradable> tradableList)
   {
      strategyGrid.addTradables(tradableList);
   }
   
   /**
    * The three type checks are independent, so one docked window can match several branches. The
    * method returns true even when the window matches none of them.
    */
   public boolean dock(String tabName, DockType type, DockableManagedWindow mw)
   {
      if(mw instanceof Component)
      {
         mw.dock(this);
         Component dock = (Component) mw;
         strategyGrid.showEmbedded(true, dock, type);
      }
      
      if(mw instanceof TradingDockable)
      {
         TradingDockable tdock = (TradingDockable) mw;
         tdock.setOrderHandler(getOrderHandler());
      }

      if(mw instanceof TradeAction)
      {
         strategyToolBar.setActionBarVisible(false);
         strategyGrid.setTradeAction((TradeAction)mw);
      }
      
      revalidate();
      // The lots popup is closed after the layout changes, whichever way the window docked.
      hideLotsPopup();
      return true;
   }
   
   /**
    * In a JTrader session the grid's spinner is used, otherwise the toolbar's. The popup is hidden
    * only when that spinner has number focus, and a missing spinner is ignored.
    */
   private void hideLotsPopup()
   {
      MagnifyingLotsSpinner lotsSpinner = null;
      if (SessionContext.getSessionContext().isJTrader()) {
         lotsSpinner = strategyGrid.getMagnifyingLotsSpinner();
      } else {
         lotsSpinner = strategyToolBar.getMagnifyingLotsSpinner();
      }
      
      if(lotsSpinner != null)
      {
         if(lotsSpinner.hasNumberFocus())
            lotsSpinner.hidePopup();
      }
   }
   
   /**
    * The action bar comes back for any trade action, but the grid's trade action is cleared only
    * when removeInteraction is true; otherwise the grid keeps the old one.
    */
   public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction)
   {
      if(mw instanceof Component)
      {
         Component c = (Component) mw;
         strategyGrid.showEmbedded(false, c, null);
         // Focus goes back to the toolbar once the embedded view is removed.
         strategyToolBar.requestFocusInWindow();
      }
      
      if(mw instanceof TradeAction)
      {
         strategyToolBar.setActionBarVisible(true);
         if(removeInteraction){
            strategyGrid.setTradeAction(null);
         }
      }
      
      revalidate();
      hideLotsPopup();
   }
   
   public TradingContext getTradingContext(String tabName, boolean floating)
   {
      // Each call builds a new context from the shared handler's selected tradable, and tabName is
      // not used.
      return new TradingContext(orderHandler, orderHandler.getSelectedTradable(), floating);
   }
   
   public String getHelpId()
   {
      return "Strategy";
   }
   
   public void setFont(Font font)
   {
      super.setFont(font);
      // The grid is null until the constructor assigns it, so an earlier call sets only this
      // window's font.
      if(strategyGrid != null)
         strategyGrid.setFont(font);
   }
   
   protected void loadContent(Preferences node) throws java.util.prefs.BackingStoreException
   {
      super.loadContent(node);
      
   }
   
   protected void saveContent(Preferences node) throws java.util.prefs.BackingStoreException
   {
      super.saveContent(node);
   }
   
   protected boolean isTradableShownOnScreen(Tradable tradable)
   {
      return strategyGrid.isTradableShownOnScreen(tradable);
   }

   protected void init()
   {
      // intentionally does nothing
   }

   private void buildGUI()
   {
      // The toolbar sits at the north edge and the grid fills the centre.
      setLayout(new BorderLayout());

      add(strategyToolBar, BorderLayout.NORTH);
      add(strategyGrid, BorderLayout.CENTER);
      
      Action action = strategyGrid.getDefaultKeyAction();
        
      if(action != null)
      {
         // The action's "shortcut" value is read as an integer key code and bound with Ctrl in
         // both input maps, so it fires whether focus is anywhere in the window or inside this
         // pane. The action object itself is the action-map key.
         getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(((Integer)action.getValue("shortcut")).intValue(),InputEvent.CTRL_MASK),action);
         getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(((Integer)action.getValue("shortcut")).intValue(),InputEvent.CTRL_MASK),action);
         getActionMap().put(action,action);
      }
      
      // The embed action gets the same Ctrl binding as the grid's default action.
      action = strategyToolBar.getEmbedAction();
      
      if (action != null)
      {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(((Integer)action.getValue("shortcut")).intValue(), InputEvent.CTRL_MASK), action);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(((Integer)action.getValue("shortcut")).intValue(), InputEvent.CTRL_MASK), action);
        getActionMap().put(action, action);
      }
   }
   
   /**
    * The session's default trader account is copied into the toolbar's account widget only when
    * both the account and the widget exist.
    */
   public void initAccount()
   {
      TraderAccount tc = SessionContext.getSessionContext().getTraderAccountGroupContext().getSelectedDefaultTraderAccount();
      if(tc != null && strategyToolBar.getAccountSelectionWidget() != null)
         strategyToolBar.getAccountSelectionWidget().setAccount(tc);
   }
   
   /**
    * Action ids map as follows: 1 removes the selected tradable, 2 opens the font dialog for the
    * grid, 3 moves the selection down and 4 moves it up. Any other id does nothing.
    */
   private class StrategyToolBarActionListener implements ToolbarActionListener
   {
      public void toolbarActionPerfomed(int actionId, ActionEvent event)
      {
         switch (actionId)
         {
            case 1:
               strategyGrid.removeSelectedTradable();
               break;
            case 2:
                FontDialogPane.displayDialog(strategyGrid);
               break;
            case 3:
               strategyGrid.moveSelectedTradableDown();
               break;
            case 4:
               strategyGrid.moveSelectedTradableUp();
               break;
         }
      }
   }

   protected String getToolName()
   {
      // This must match the key used to look up the tool field.
      return "StrategyManager";
   }
}

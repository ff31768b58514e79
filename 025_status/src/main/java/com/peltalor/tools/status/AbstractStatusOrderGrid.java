package com.peltalor.tools.status;

import com.peltalor.api.BrokerInterventionManager;
import com.peltalor.api.BuySell;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.ui.comp.DefaultTradableSelector;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This provides most of the functionality which is common to all views of order
 * and package tables. There is additional code added to provide amend tickers when
 * appropriate columns are selected, to filter on cell values when a cell is
 * double clicked, and to handle broker intervention columns.
 */
public abstract class AbstractStatusOrderGrid extends AbstractExternallySortedGrid implements Disposable {

   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   protected static ColumnDefinition TYPE_COLUMN_DEFINITION = StatusGrid.typeColumnDef;

   /**
    * The tickers are static, so they are shared by every grid instance, and at most one of each
    * kind is open at a time across all grids.
    */
   private static PriceTicker priceOneTicker;
   private static PriceTicker priceTwoTicker;
   private static LotsTicker lotsTicker;
   private DefaultTradableSelector tradableSelector;
   /**
    * Set only while a ticker opened by this grid is live; the selection handlers act only while it
    * is non-null and always clear it afterwards, so a late ticker event cannot amend an order.
    */
   private Tradable tickerTradable;
   private AbstractOrderGridListener listener;
   /**
    * Ctrl-filtering state: set by a Ctrl-double-click, gathers orders from one column, and is
    * applied or discarded when Ctrl is released or focus is lost.
    */
   private boolean ctrlFiltering;
   /**
    * -1 means no filter column has been chosen yet; the first Ctrl-double-clicked column becomes
    * the only one that collects values.
    */
   private int ctrlFilteringColumn;
   private Set<Order> ctrlFilteredOrders;

   /**
    * Creates a new instance of AbstractStatusOrderGrid
    * @param gridDefinition The grid definition for the grid
    * @param model The table model to use
    */
   public AbstractStatusOrderGrid(GridDefinition gridDefinition, DefaultOrderTableModel model) {
      super(gridDefinition, model);
      setName("OrderGrid");
      ctrlFiltering = false;
      ctrlFilteringColumn = -1;
      ctrlFilteredOrders = new HashSet<Order>();
      listener = new AbstractOrderGridListener();
      addGridListener(listener);
      setFocusable(true);

      setEnabled(true);
      // Releasing Ctrl ends a multi-value filter: all collected orders are applied as one filter
      // on the chosen column, and then the state is reset so the next Ctrl-double-click starts
      // fresh.
      addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_CONTROL && ctrlFiltering && ctrlFilteringColumn != -1) {
               //apply filter
               TableModel model = getModel();
               ExtendedTableColumn tableColumn = (ExtendedTableColumn)getTableColumn(ctrlFilteringColumn);
               ColActionFilterFactory filterFactory = tableColumn.getColumnDefinition().getColActionFilterFactory();
               filterFactory.addAllFilterValue(model, ctrlFilteredOrders);
               ctrlFiltering = false;
               ctrlFilteringColumn = -1;
               repaint();
            }
         }
      });

      // Losing focus drops a pending Ctrl-filter without applying it, because the Ctrl release
      // would no longer reach this grid.
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            ctrlFiltering = false;
            ctrlFilteringColumn = -1;
         }
      });
      orderHandler = model.getOrderHandler();
   }

   /**
    * When a row is selected, also select the tradable having the same selection
    * index on the Tradable Selector tool.
    * @param evt The grid event that signaled the selection change
    */
   protected void handleGridRowSelectionChange(GridEvent evt) {
      // Only the first selected row drives the tradable selector; an empty selection clears the
      // selector instead.
      int[] rows = getSelectedRows();
      if (tradableSelector != null) {
         if (rows == null || rows.length == 0) {
            tradableSelector.setSelectedTradable(null);
         }
         else {
            // Converts the table row to the list index the selector uses, since sorting can make
            // them differ.
            tradableSelector.setSelectedTradableIndex(getModel().getListIndex(rows[0]));
         }
      }
   }

   /**
    * Rows that map to no order are skipped, so the list may be shorter than the selection.
    */
   public List<Order> getSelectedOrders() {
      List<Order> orderList = new ArrayList<Order>();
      int[] selectedRows = getSelectedRows();
      ExternallySortedDefaultTableModel model = (ExternallySortedDefaultTableModel)getModel();
      for (int selectedRow: selectedRows) {
         Order order = model.getOrder(selectedRow);
         if (order != null) {
            orderList.add(order);
         }
      }
      return orderList;
   }

   /**
    * Dispose any open price or lot tickers when a new active cell is selected.
    * As the selected row has changed, future updates from these tickers should
    * not be applied to orders, and it is ambiguous which order they would
    * apply to.
    */
   protected void handleGridActiveCellChange() {
      // Clearing the tradable first means any event still arriving from a ticker being disposed is
      // ignored by the selection handlers.
      tickerTradable = null;
      if (priceOneTicker != null) {
         priceOneTicker.dispose();
         priceOneTicker = null;
      }
      if (priceTwoTicker != null) {
         priceTwoTicker.dispose();
         priceTwoTicker = null;
      }
      if (lotsTicker != null) {
         lotsTicker.dispose();
         lotsTicker = null;
      }
   }

   /**
    * Show the price ticker at the currently active cell location.
    *
    * @param row The row of the active cell
    * @param column The column of the active cell
    * @param tradable The tradable that the order is for
    * @param minPrice The lowest price allowed on the ticker, or null for no limit
    * @param maxPrice The highest price allowed on the ticker, or null for no limit
    * @param currentPrice The price currently shown in the active cell
    * @param tickerType The type of ticker to display
    * @return The ticker that was created and shown
    */
   protected PriceTicker displayPriceTicker(int row, int column, Tradable tradable, Price minPrice, Price maxPrice,
                                            Price currentPrice, PriceTicker.TickerType tickerType) {
      // Both ticker kinds are placed with the same location code and start with the first position
      // selected.
      int location = 4;
      int initialSelectPosition = 0;
      Rectangle rect = getCellRect(row, column, false);
      // Recording the tradable arms the selection handlers for this ticker.
      tickerTradable = tradable;
      return PriceTicker.show(this, rect, location, initialSelectPosition, minPrice, maxPrice, currentPrice, tradable, tickerType, listener);
   }

   /**
    * Show the lots ticker at the currently active cell location.
    *
    * @param row The row of the active cell
    * @param column The column of the active cell
    * @param tradable The tradable that the order is for
    * @param currentVolume The volume currently shown in the active cell
    * @param tickerType The type of ticker to display
    * @return The ticker that was created and shown
    */
   protected LotsTicker displayLotsTicker(int row, int column, Tradable tradable, int currentVolume, LotsTicker.TickerType tickerType) {
      int location = 4;
      int initialSelectPosition = 0;
      Rectangle rect = getCellRect(row, column, false);
      tickerTradable = tradable;
      return LotsTicker.show(this, rect, location, initialSelectPosition, currentVolume, tickerType, true, listener);
   }

   /**
    * Handle a price selection on the price ticker and amend the associated
    * selected order in the view.
    *
    * @param newPrice The value selected on the price ticker
    * @param isPrice1 True if the price ticker was showing price 1 or false if it
    *   was showing price 2.
    */
   protected void handleTickerPriceSelection(Price newPrice, boolean isPrice1) {
      if (tickerTradable != null && orderHandler != null) {
         try {
            // The amendment always applies to the first selected row, which the active-cell
            // handling keeps in step with the cell the ticker was opened on.
            if (getSelectedRowCount() > 0) {
               int row = getSelectedRows()[0];
               DefaultOrderTableModel model = (DefaultOrderTableModel)getModel();
               Order order = model.getOrder(row);

               OrderAmendment amendment = null;
               if (isPrice1) {
                  // if changing price 1, then check order price has changed
                  Price orderPrice = order.getOrderInfo().getPrice();
                  // Prices are doubles, so a change smaller than 1e-8 counts as no change and no
                  // amendment is sent; a missing current price always counts as a change.
                  if (orderPrice == null || Math.abs(orderPrice.getPrice() - newPrice.getPrice()) >= 1e-8) {
                     amendment = new OrderAmendment(newPrice);
                  }
               }
               else {
                  // Check for 2nd price.
                  Price orderPrice = order.getOrderInfo().getPrice2();
                  if (orderPrice == null || Math.abs(orderPrice.getPrice() - newPrice.getPrice()) >= 1e-8) {
                     // A price 2 amendment leaves price 1 as null and passes -1 for both volumes.
                     amendment = new OrderAmendment(orderHandler.getSelectedAccount(), null, newPrice, -1, -1);
                  }
               }
               if (amendment != null) {
                  orderHandler.amendOrder(order, amendment, this);
               }
            }
         } catch (OrderException ex) {
            // Amendment failures are reported in a dialog; tickerTradable is still cleared below.
            DialogPane.showMessageDialog(this, new String[] {bundle.getString("PlaceOrderError"), ex.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), 0);
         }
      }
      tickerTradable = null;
   }

   /**
    * Handle a lots selection on the lots ticker and amend the associated
    * selected order in the view.
    */
   protected void handleTickerLotsSelection() {
      if (tickerTradable != null && orderHandler != null) {
         try {
            if (getSelectedRowCount() > 0) {
               int row = getSelectedRows()[0];
               DefaultOrderTableModel model = (DefaultOrderTableModel)getModel();
               Order order = model.getOrder(row);
               // Nothing is sent when the ticker shows the order's current lots.
               if (order.getOrderInfo().getLots() != lotsTicker.getLots()) {
                    OrderAmendment amendment = null;
                    // ticket type 5 is an iceberg order
                    if (order.getOrderType().getTicketTypeId() == 5) {
                         IcebergAttributes icebergAttributes = order.getOrderInfo().getIcebergAttributes();
                         // The iceberg main volume moves by the same change as the lots. For
                         // example, clip 10, current lots 50, new lots 70 gives 10 + 70 - 50 = 30.
                         int newMainVolume = icebergAttributes.getMaximumRandomClipSize() + lotsTicker.getLots() - order.getOrderInfo().getLots();
                         // A main volume of zero or less produces no amendment, so the ticker
                         // choice is dropped silently.
                         if (newMainVolume > 0) {
                              amendment = new OrderAmendment(lotsTicker.getLots(), newMainVolume);
                         }
                    }
                    else {
                         amendment = new OrderAmendment(lotsTicker.getLots());
                    }
                    if (amendment != null) {
                         if (order.getOrderType().isOCO()) {
                              // Oco uses the same volume ticker for child orders so update both.
                              OrderAmendment secondOrderAmendment = new OrderAmendment(lotsTicker.getLots());
                              amendment.setOcoOrder2Amendment(secondOrderAmendment);
                         }
                         orderHandler.amendOrder(order, amendment, this);
                    }
               }
            }
         } catch (OrderException ex) {
             DialogPane.showMessageDialog(this, new String[] {bundle.getString("PlaceOrderError"), ex.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), 0);
         }
      }
      tickerTradable = null;
   }

   /**
    * Delegate to content pane to work out if an amend price ticker should be
    * shown for the specified cell.
    *
    * @param modelRow The row coordinate of the selected cell, in model coordinates
    * @param modelColumn The column coordinate of the selected cell, in model coordinates
    * @return The type of price ticker required, or null if no ticker should be displayed
    */
   protected abstract PriceTicker.TickerType getPriceTickerType(int modelRow, int modelColumn);

   protected abstract LotsTicker.TickerType getLotsTickerType(int modelRow, int modelColumn);

    public abstract ColumnDefinition getStatusColumnDefinition();


    /**
    * Handle a click on a grid cell, in order to check if either a lots or price
    * ticker should be shown, and if so, display the relevant ticker.
    *
    * @param modelRow The row of the clicked cell, in model coordinates
    * @param modelColumn The column of the clicked cell, in model coordinates
    * @param row The row of the clicked cell in the view
    * @param column The column of the clicked cell in the view
    */
   protected void handleGridClick(int modelRow, int modelColumn, int row, int column) {
      PriceTicker.TickerType priceTickerType = null;
      // -1 marks a click outside any cell; no price ticker type is looked up then.
      if (modelRow != -1 && modelColumn != -1) {
         priceTickerType = getPriceTickerType(modelRow, modelColumn);
      }
      Order order = ((DefaultOrderTableModel)getModel()).getOrder(modelRow);
      Object value = getModel().getValueAt(modelRow, modelColumn);
      Tradable tradable = (order == null ? null : order.getTradable());
      OrderInfo oi = (order == null ? null : order.getOrderInfo());

      if (canAmend()) {
         // Price tickers open only when amending is supported and the content pane asks for an
         // amend ticker on a cell holding a Price.
         if (priceTickerType == PriceTicker.TickerType.AMEND_TICKER) {
            if (tradable != null && value instanceof Price) {
               // price 1 column
               if (modelColumn == 10) {
                  // The order's amendable-fields mask must allow this field, otherwise the click
                  // does nothing.
                  if ((oi.getAmendableFields() & 8) == 0) {
                     return;
                  }
                  if (order.getOrderType().isOCO()) {
                     // Can't amend price 1 of OCO order (amend order 1 of OCO instead)
                     return;
                  }
                  Price minPrice = null;
                  Price maxPrice = null;
                  // With a second price, the ticker range is bounded by that price: buys cannot go
                  // above price 2 and sells cannot go below it.
                  if (oi.getOrderType().getNumPricesReqd() > 1) {
                     if (order.getBuySell() == BuySell.BUY) {
                        // If it is a buy order, Price 2 is the stop loss price, so limit highest price to that
                        maxPrice = oi.getPrice2();
                     }
                     else if (order.getBuySell() == BuySell.SELL) {
                        minPrice = oi.getPrice2();
                     }
                  }
                  priceOneTicker = displayPriceTicker(row, column, tradable, minPrice, maxPrice, (Price)value, priceTickerType);

               }
               // price 2 column
               else if (modelColumn == 11) {
                  if ((oi.getAmendableFields() & 0x10) == 0) {
                     return;
                  }
                  if (order.getOrderType().isOCO()) {
                     // Amend child orders instead of OCO order.
                     return;
                  }
                  if (order != null && order.getParentOrder() != null) {
                     //  Can't amend stop price of child order of an OCO order.
                     if (order.getParentOrder().getOrderType().isOCO()) {
                        return;
                     }
                  }
                  Price minPrice = null;
                  Price maxPrice = null;
                  // The mirror of the price 1 case: buys cannot go below price 1 and sells cannot
                  // go above it.
                  if (oi.getOrderType().getNumPricesReqd() > 1) {
                     if (order.getBuySell() == BuySell.BUY) {
                        // For buy orders, price 2 is a stop loss, so allow limit price to be anything above price 1
                        minPrice = oi.getPrice();
                     }
                     else if (order.getBuySell() == BuySell.SELL) {
                        maxPrice = oi.getPrice();
                     }
                  }
                  priceTwoTicker = displayPriceTicker(row, column, tradable, minPrice, maxPrice, (Price)value, priceTickerType);

               }
               // price 1 up / down columns move price 1 by one tick
               else if (modelColumn == 29 || modelColumn == 30) {
                  if ((oi.getAmendableFields() & 8) == 0) {
                     return;
                  }
                  // Setting the tradable here arms handleTickerPriceSelection, which needs it to
                  // act, without showing a ticker.
                  tickerTradable = tradable;
                  final double tickSize = PriceUtils.getTickSize(tradable);
                  // Column 29 moves up one tick and column 30 down one. For example, with a tick
                  // size of 0.25, 100.00 becomes 100.25 or 99.75.
                  int numTicks = (modelColumn == 29 ? 1 : -1);
                  // Works on a clone so the Price held by the model is not changed before the
                  // amendment is accepted.
                  Price newPrice = ((Price)value).getClone().addTicks(numTicks, tickSize);
                  handleTickerPriceSelection(newPrice, true);
               }
            }
         }
      }
      // broker intervention query checkbox column
      if (modelColumn == 42) {
          DefaultOrderTableModel model = (DefaultOrderTableModel) getModel();
         // Submits only when the checkbox value is TRUE and the user confirms the broker
         // intervention.
         if (model.getValueAt(modelRow, modelColumn) == Boolean.TRUE) {
            BrokerInterventionManager mgr = SessionContext.getSessionContext().getSession().getBrokerInterventionManager();
            try {
               if (OrderConfirmation.confirmBrokerIntervention(order, this, true)) {
                 mgr.submit(order);
               }
            }
            catch (OrderException e) {
               reportOrderError(e);
            }
         }
      }

      // broker intervention response column
      if (modelColumn == 43) {
        DefaultOrderTableModel model = (DefaultOrderTableModel) getModel();
        Boolean e = (Boolean) model.getValueAt(modelRow, modelColumn);
        // A null value is treated as unchecked.
        if (e != null && e) {
          launchBrokerInterventionTicket(model.getOrder(modelRow));
        }
      }

      LotsTicker.TickerType lotsTickerType = getLotsTickerType(modelRow, modelColumn);
      // The lots ticker check runs after the broker intervention columns, so one click can both
      // handle those columns and open a ticker.
      if (canAmend() && lotsTickerType == LotsTicker.TickerType.AMEND_TICKER) {
         if (order != null && (oi.getAmendableFields() & 4) == 0) {
            return;
         }
         if (order != null && order.getParentOrder() != null) {
            //  Can't amend volume of child order of an OCO order.
            if (order.getParentOrder().getOrderType().isOCO()) {
               return;
            }
         }
         value = getModel().getValueAt(modelRow, modelColumn);
         // Opens only when the cell holds an Integer, which is used as the ticker's starting
         // volume.
         if (value != null && value instanceof Integer) {
            lotsTicker = displayLotsTicker(row, column, tradable, ((Integer)value).intValue(), lotsTickerType);
         }
      }
   }

    private void launchBrokerInterventionTicket(Order order) {
        // Only broker intervention orders open the amend ticket; other orders are ignored.
        if (order.getOrderType().isBrokerIntervention()) {
            StatusUtilHandler.launchAmendTicket(orderHandler, this);
        }
    }

    private class AbstractOrderGridListener implements ActionListener, GridListener, ListSelectionListener {

      public void actionPerformed(ActionEvent evt) {
         // Events are routed by comparing the source with the current static tickers, so an event
         // from a ticker already replaced or disposed matches nothing.
         if (evt.getSource() == priceOneTicker && evt.getActionCommand().equals("ValueSelected")) {
            handleTickerPriceSelection(priceOneTicker.getPrice(), true);
         }
         else if (evt.getSource() == priceTwoTicker && evt.getActionCommand().equals("ValueSelected")) {
            handleTickerPriceSelection(priceTwoTicker.getPrice(), false);
         }
         else if (evt.getSource() == lotsTicker && evt.getActionCommand().equals("ValueSelected")) {
            handleTickerLotsSelection();
         }
      }

      public void valueChanged(ListSelectionEvent evt) {
         // Waits for the final selection event so that intermediate adjustments do not move the
         // grid selection.
         if (!evt.getValueIsAdjusting()) {
            int newIndex = tradableSelector.getSelectedTradableIndex();
            // -1 means no tradable is selected
            if (newIndex == -1) {
               clearRowSelection();
            }
            else {
               int tableRowIndex = getModel().getTableRowIndex(newIndex);
               int rows[] = getSelectedRows();
               // Reselects only when the first selected row differs, which avoids an endless loop
               // with handleGridRowSelectionChange.
               if (rows == null || rows.length == 0 || rows[0] != tableRowIndex) {
                  setSelectedRows(tableRowIndex, tableRowIndex);
               }
            }
         }
      }

      public void gridRowSelectionChanged(GridEvent evt) {
      }

      public void gridFocusCellChanged(GridEvent evt) {
      }

      public void gridActiveCellChanged(GridEvent evt) {
         handleGridActiveCellChange();
      }

      public void gridCellClicked(GridEvent evt) {

         // Only this click type opens tickers on a single click.
         if (evt.getType() == 2) {
            handleGridClick(evt.getModelRow(), evt.getModelColumn(), evt.getRow(), evt.getColumn());
         }
      }

      public void gridCellDoubleClicked(GridEvent evt) {
         // Type 6 is the filtering double-click; type 3 is handled as a normal click below.
         if (evt.getType() == 6) {
            int row = evt.getRow();
            if (row >= 0) {
               int col = evt.getColumn();
               if (col >= 0) {
                  TableModel model = getModel();
                  if (model instanceof DefaultOrderTableModel) {
                     ExtendedTableColumn tableColumn = (ExtendedTableColumn)getTableColumn(col);
                     ColActionFilterFactory filterFactory = tableColumn.getColumnDefinition().getColActionFilterFactory();
                     if (filterFactory != null) {
                           // The filter and the order use the model row, not the view row, because
                           // sorting can make them differ.
                           row = evt.getModelRow();
                           Order order = ((DefaultOrderTableModel)model).getOrder(row);
                           // Ctrl-double-click enters the multi-value filtering state, which is
                           // applied when the Ctrl key is released
                           if (evt.getEvent() instanceof MouseEvent && (((MouseEvent)evt.getEvent()).getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
                               // A repeated Ctrl-double-click keeps the set already gathered; the
                               // set is cleared only when the filtering state begins.
                               if (!ctrlFiltering) {
                                 //start multi column filtering
                                 ctrlFiltering = true;
                                 ctrlFilteredOrders.clear();
                               }
                               //allow using keyboard to detect filtering complete
                               requestFocusInWindow();
                           }
                           // While Ctrl-filtering, clicks only collect orders; nothing is filtered
                           // until Ctrl is released.
                           if (ctrlFiltering) {
                              // In the filtering state to apply additional column filters.
                              if (ctrlFilteringColumn == -1) {
                                 // filter column not yet set so use this one.
                                 ctrlFilteringColumn = col;
                              }
                              if (ctrlFilteringColumn == col) {
                                 // filter column set and this matches
                                 ctrlFilteredOrders.add(order);
                              }
                              // else ignore column if differs from current ctrlFilteringColumn.
                           }
                           else {
                              // adds a filter for the cell value
                              filterFactory.addFilterValue(model, order);
                              repaint();
                           }
                     }
                  }
               }
            }
         } else if (evt.getType() == 3) {
            handleGridClick(evt.getModelRow(), evt.getModelColumn(), evt.getRow(), evt.getColumn());
        }
      }
   }

   public void handleExternalGridUpdateStart() {
   }

   public void handleExternalGridUpdateFinish() {
   }

   /**
    * Disposes the cell editors of all columns that are disposable.
    **/
   public void dispose() {
      for (TableColumn tc : getColumns()) {
         TableCellEditor tce = tc.getCellEditor();
         // Only editors that implement Disposable are disposed; the tickers are not touched here.
         if (tce != null && tce instanceof Disposable) {
               ((Disposable)tce).dispose();
         }
      }
   }

    protected void reportOrderError(OrderException e) {
        MessagePoster.userMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, this);
    }

   public ColumnDefinition getOrderTypeColumnDefinition(){
        return TYPE_COLUMN_DEFINITION;
    }
   public boolean canAmend() {
       // Feature 0 gates all in-grid amendments, both the price and the lots tickers.
       boolean canAmend = SessionContext.getSessionContext().getSession().isFeatureSupported(0);
       if (canAmend) {
           return true;
       } else {
           return false;
       }

   }

   public Font getDefaultFont() {
      return super.getDefaultFontFromSettings();
   }

   @Override
   public void loadState(Preferences node) throws BackingStoreException {
      // loading state can clear the selections. So remember what is selected before loading.
      int [] rows = getSelectedRows();
      super.loadState(node);
      // Restore the selected rows.
      if (rows != null && rows.length > 0) {
         setSelectedRows(rows[0], rows[0]);
      }
   }
}

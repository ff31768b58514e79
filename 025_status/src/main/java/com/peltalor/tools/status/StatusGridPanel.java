/*
 * Builds a Swing panel that shows orders in a grid, with a header above it holding sort toggle
 * buttons, a row-count label and filter buttons. Orders flow from the source list model through a
 * ManagedMappedListModel, which applies the StatusFilter and the current comparator, into an
 * ExternallySortedDefaultTableModel that the factory-made grid displays. Sorting is switched by
 * clearing the grid's and table model's own sorting and giving a new comparator to the mapped
 * list; the toggle buttons read their selected state back from that comparator. Cell clicks are
 * routed to the OrderHandler, and account changes on the handler re-filter the view. dispose()
 * detaches the handler listener and releases both models.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.NonCollapsingLabel;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.tools.status.model.ManagedMappedListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class StatusGridPanel extends javax.swing.JPanel implements Disposable {
    /**
     * Shared resource bundle for the button texts, tooltips, dialog texts and the label patterns
     * named by the tag fields below.
     */
    private static final ResourceBundle bundle = ResourceBundle.
            getBundle("com.peltalor.generalgui.ui.ui_resources");
    private AbstractStatusOrderGrid orderGrid;
    private ExternallySortedDefaultTableModel tableModel;
    private ManagedMappedListModel mappedListModel;
    /**
     * Unfiltered source list; its size is the "total" count shown in the header label, compared
     * against the grid's visible row count.
     */
    private javax.swing.ListModel sourceLisModel;
    private OrderHandler orderHandler;
    private JToggleButton lastChangeBtn = new JToggleButton(bundle.
            getString("LastChangeButtonText"));
    private JToggleButton lastEnteredBtn = new JToggleButton(bundle.
            getString("LastEnteredButtonText"));
    private SequenceComparator sequenceComparator = new SequenceComparator();
    private LastEnteredOrderComparator lastEnteredOrderComparator = new
            LastEnteredOrderComparator();
    private NearOrdersComparator nearOrderComparator = new NearOrdersComparator();
    private StatusUtilHandler statusUtilHandler;
    private NonCollapsingLabel label = new NonCollapsingLabel();
    private OrderHandlerListener orderHandlerListener;
    /**
     * Order whose row was being edited at the last cell click; used to put the same order back
     * into edit after rows are inserted and shift positions.
     */
    private Order editingOrder;
    private static final Logger logger = Logger.getLogger(StatusGridPanel.class);
    /**
     * Bundle key of a pattern taking two arguments (visible rows, total rows), used only when some
     * rows are filtered out.
     */
    private String filteredLabelTag;
    /**
     * Bundle key of a pattern taking one argument, the row count, used when nothing is hidden or
     * the source is empty.
     */
    private String labelTag;
    private String filterFunnelLabelTag;
    /**
     * When true, clicks that would open a separate amend ticket are ignored.
     */
    private boolean hasEmbeddedTicket;
    private StatusFilter filter;

    public StatusGridPanel(StatusGridFactory factroy,
            OrderHandler orderHandler,
            StatusUtilHandler statusUtilHandler,
            StatusFilter filter,
            javax.swing.ListModel sourceLisModel,
            String labelTag,
            String filteredLabelTag,
            String filterFunnelLabelTag) {
        super();
        this.filteredLabelTag = filteredLabelTag;
        this.labelTag = labelTag;
        this.filterFunnelLabelTag = filterFunnelLabelTag;
        this.sourceLisModel = sourceLisModel;
        // The models are chained in this order: the mapped list wraps the source, the table model
        // wraps the mapped list, and the grid is built on the table model, so each must exist
        // before the next.
        mappedListModel = new ManagedMappedListModel(sourceLisModel);
        tableModel = new ExternallySortedDefaultTableModel(
                mappedListModel, orderHandler);
        // The status tool is fetched from the toolbar registry and receives preference changes
        // from the table model.
        StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);
        tableModel.setPreferenceListener(tool);
        this.statusUtilHandler = statusUtilHandler;
        this.orderHandler = orderHandler;
        orderGrid = factroy.createGrid(tableModel);
        this.filter = filter;
        // Registering on the handler here means the handler holds a reference to this panel until
        // dispose() is called.
        orderHandlerListener = new OrderHandlerListener(orderHandler);
        statusUtilHandler.registerGrid(orderGrid);
        // createGUI runs last because it uses the grid, models and filter set above.
        createGUI();
    }

    private void createGUI() {
        orderGrid.setOrderHandler(orderHandler);
        orderGrid.addGridListener(new OrderGridListener());
        orderGrid.getSelectionModel();
        tableModel.addTableModelListener(new OrderTableModelListener());
        // The grid is registered with the mapped list, which applies the sort itself, so the
        // grid's own column sorting is cleared whenever a comparator is set.
        mappedListModel.registerSortedGrid(orderGrid);

        mappedListModel.setFilter(filter);

        // Any property change on the mapped list repaints both toggles, since their selected state
        // is computed from its current comparator rather than stored.
        mappedListModel.addPropertyChangeListener(new MappedListListener());
        label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        label.setHorizontalAlignment(JLabel.CENTER);
        // Sets the initial count text; it is refreshed again on every table model event.
        setHeaderText();

        setLayout(new BorderLayout());
        add(orderGrid, BorderLayout.CENTER);
        add(createHeader(), BorderLayout.NORTH);
    }

    private JPanel createHeader() {
        lastChangeBtn.setMargin(new Insets(1, 2, 1, 2));
        lastChangeBtn.setModel(new LastSortToggle());
        // setSelected(true) on these models applies a comparator: this call sets the sequence
        // comparator, the next one switches to the last-entered comparator, and the following line
        // switches back, so the view starts sorted by sequence.
        lastChangeBtn.setSelected(true);
        lastEnteredBtn.setMargin(new Insets(1, 2, 1, 2));
        lastEnteredBtn.setModel(new LastEnteredSortToggle());
        lastEnteredBtn.setSelected(true);
        overrideComparators(sequenceComparator);
        mappedListModel.setComparator(sequenceComparator);
        JPanel lcbPanel = new JPanel();
        BoxLayout bl = new BoxLayout(lcbPanel, BoxLayout.X_AXIS);
        lcbPanel.setLayout(bl);
        lcbPanel.add(lastChangeBtn);
        lcbPanel.add(Box.createHorizontalStrut(2));
        // The last-entered button is always configured but only shown in JTrader sessions.
        if (SessionContext.getSessionContext().isJTrader()) {
            lcbPanel.add(lastEnteredBtn);
        }
        lcbPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // The funnel action comes from the filter, so the dialog it opens works against this
        // panel's table model and grid.
        AbstractButton funnelFilters = new JButton(filter.getFunnelFilterAction(tableModel, orderGrid, bundle.getString(filterFunnelLabelTag)));
        ButtonUtils.configureRolloverButton(funnelFilters, funnelFilters.getIcon());
        funnelFilters.setToolTipText(bundle.getString("FilterTitle"));

        // The clear action is bound to the mapped list so clearing the filter updates the visible
        // rows.
        AbstractButton clearFilters = new JButton(filter.getClearFilterAction(mappedListModel));
        ButtonUtils.prepareButton(clearFilters);
        clearFilters.setToolTipText(bundle.getString("ClearFilter"));

        JPanel p = new JPanel(new BorderLayout());
        p.add(lcbPanel, BorderLayout.WEST);
        p.add(label, BorderLayout.CENTER);
        JPanel filterPanel = new JPanel(new FlowAlignLayout(2, 2, 0));
        filterPanel.add(funnelFilters);
        filterPanel.add(clearFilters);
        p.add(filterPanel, BorderLayout.EAST);
        return p;
    }

    /**
     * Clears the grid's column sort indicators and the table model's sort state before installing
     * the comparator, so only the mapped list's external sort is in effect. Passing the comparator
     * of an already selected toggle simply reapplies it.
     */
    public void overrideComparators(Comparator comp) {
        orderGrid.removeSorting();
        tableModel.resetSorting();
        mappedListModel.setComparator(comp);
    }

    /**
     *  Release all resources.
     */
    public void dispose() {
        // The null check on the listener means a repeated call skips removing the handler
        // listeners; the two models are disposed on each call.
        mappedListModel.dispose();
        if (orderHandlerListener != null) {
            orderHandlerListener.dispose();
            orderHandlerListener = null;
        }
        tableModel.dispose();
    }

    public BasicAction getGridAction(String nm) {
        return orderGrid.getAction(nm);
    }

    public AbstractStatusOrderGrid getGrid() {
        return orderGrid;
    }

    public void sortOnLastChanged() {
        overrideComparators(sequenceComparator);
    }

    /**
     * Re-runs the filter and sort on the mapped list, then repaints so cell contents that changed
     * without a row event are redrawn.
     */
    public void reapply() {
        mappedListModel.reapply();
        orderGrid.repaint();
    }

    public void setHasEmbeddedTicket(boolean hasEmbeddedTicket) {
        this.hasEmbeddedTicket = hasEmbeddedTicket;
    }

    /**
     * Returns the first selected order, or null when the grid reports no selection or a null list.
     */
    public Order getSelectedOrder() {
        List<Order> orders = orderGrid.getSelectedOrders();
        if (orders != null && orders.size() > 0) {
            return orders.get(0);
        }
        return null;
    }

    public void setPropertiesFromGridPanel(StatusGridPanel orderGridPanel) {
        // Reads the private grid of the other panel directly to copy its grid settings.
        orderGrid.setPropertiesFromGrid(orderGridPanel.orderGrid);
    }

    /**
     * The filter's tradables are set to null before the new list is applied; reapply() then
     * refreshes the view.
     */
    public void filterOnTradables(List<Tradable> tradables) {
        filter.setTradables(null);
        filter.setTradables(tradables);
        reapply();
    }

    /**
     * Button model whose selected state is derived from whether the mapped list's comparator is
     * the sequence comparator (or no comparator at all).
     */
    private class LastSortToggle extends DefaultButtonModel {

        public static final String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2006";
        public LastSortToggle() {
        }

        public boolean isSelected() {
            Comparator c = mappedListModel.getComparator();
            return c == null || c == sequenceComparator;
        }

        /**
         * Only true applies the comparator; false does nothing, so a selected toggle can only be
         * deselected by choosing another sort.
         */
        public void setSelected(boolean b) {
            if (b) {
                overrideComparators(sequenceComparator);
            }
        }

        /**
         * A press flips the derived state: pressing an unselected button sorts by sequence, while
         * pressing a selected one calls setSelected(false), which has no effect.
         */
        public void setPressed(boolean b) {
            if (b) {
                setSelected(!isSelected());
            }
        }
    }

    /**
     * Same derived-state model as LastSortToggle, bound to the last-entered comparator.
     */
    private class LastEnteredSortToggle extends DefaultButtonModel {

        public LastEnteredSortToggle() {
        }

        public boolean isSelected() {
            getActionCommand();
            Comparator c = mappedListModel.getComparator();
            return c == null || c == lastEnteredOrderComparator;
        }

        public void setSelected(boolean b) {
            if (b) {
                overrideComparators(lastEnteredOrderComparator);
            }
        }

        public void setPressed(boolean b) {
            if (b) {
                setSelected(!isSelected());
            }
        }
    }

    /**
     * Same derived-state model, bound to the near-orders comparator; public so callers can attach
     * it to their own button.
     */
    public class NearOrdersSortToggle extends DefaultButtonModel {

        public boolean isSelected() {
            Comparator c = mappedListModel.getComparator();
            return c == null || c == nearOrderComparator;
        }

        public void setSelected(boolean b) {
            if (b) {
                overrideComparators(nearOrderComparator);
            }
        }

        public void setPressed(boolean b) {
            if (b) {
                setSelected(!isSelected());
            }
        }
    }

    /**
     * Picks the label pattern from the counts. Example: total 0 uses labelTag with 0; total 10
     * with 4 visible rows uses filteredLabelTag with (4, 10); total 4 with 4 visible uses labelTag
     * with 4.
     */
    protected void setHeaderText() {
        if (label != null) {
            int total = sourceLisModel.getSize();
            int visible = orderGrid.getModel().getRowCount();
            if (total == 0) {
                String text = MessageFormat.format(bundle.getString(labelTag),
                        new Object[]{Utils.internInt(0)});
                label.setText(text);
            } else if (total > visible) {
                String text = MessageFormat.format(bundle.getString(filteredLabelTag),
                        new Object[]{Utils.internInt(visible), Utils.internInt(total)});
                label.setText(text);
            } else {
                String text = MessageFormat.format(bundle.getString(labelTag),
                        new Object[]{Utils.internInt(total)});
                label.setText(text);
            }
        }
    }

    /**
     * Sorts by order sequence in descending order, so the most recently sequenced order comes
     * first.
     */
    private class SequenceComparator implements Comparator {

        public static final String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2006";

        public int compare(Object o1, Object o2) {
            try {
                Order order1 = (Order) o1;
                Order order2 = (Order) o2;
                long sequence1 = order1.getOrderInfo().getSequence();
                long sequence2 = order2.getOrderInfo().getSequence();
                // For a prism order the effective sequence is the largest of its own and its
                // principal orders' sequences. Example: own 4, principals 7 and 6 gives 7.
                if (order1 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) order1;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            long temp = oT.getPrincipalOrder().getOrderInfo().getSequence();
                            if (sequence1 < temp) {
                                sequence1 = temp;
                            }
                        }
                    }
                }
                if (order2 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) order2;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            long temp = oT.getPrincipalOrder().getOrderInfo().getSequence();
                            if (sequence2 < temp) {
                                sequence2 = temp;
                            }
                        }
                    }
                }
                // Reversed result gives descending order: sequences 5 and 9 return 1, putting the
                // order with 9 first.
                if (sequence1 == sequence2) {
                    return 0;
                } else if (sequence1 < sequence2) {
                    return 1;
                } else {
                    return -1;
                }
            } catch (NullPointerException npe) {
                StatusGridPanel.logger.warn(
                        "Unable to sort due to null pointer - logging for the time being",
                        npe);
            }
            return 0;
        }
    }

    /**
     * Sorts by entry time, latest first; orders with no entry time count as 0 and so sort after
     * all others.
     */
    private class LastEnteredOrderComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            try {
                Order order1 = (Order) o1;
                Order order2 = (Order) o2;
                long timeOrder1Entered = getTimeOrderEnteredAsLong(order1.getTimeEntered());
                long timeOrder2Entered = getTimeOrderEnteredAsLong(order2.getTimeEntered());

                // A prism order takes the latest entry time among itself and its principal orders,
                // as in SequenceComparator.
                if (order1 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) order1;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            long temp = getTimeOrderEnteredAsLong(oT.getPrincipalOrder().getTimeEntered());
                            if (timeOrder1Entered < temp) {
                                timeOrder1Entered = temp;
                            }
                        }
                    }
                }
                if (order2 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) order2;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            long temp = getTimeOrderEnteredAsLong(oT.getPrincipalOrder().getTimeEntered());
                            if (timeOrder2Entered < temp) {
                                timeOrder2Entered = temp;
                            }
                        }
                    }
                }

                // Returns 1 when the first order was entered earlier, giving newest-first order.
                if (timeOrder1Entered == timeOrder2Entered) {
                    return 0;
                } else if (timeOrder1Entered < timeOrder2Entered) {
                    return 1;
                } else {
                    return -1;
                }
            } catch (NullPointerException npe) {
                StatusGridPanel.logger.warn(
                        "Unable to sort due to null pointer - logging for the time being",
                        npe);
            }
            return 0;
        }
    }

    /**
     * Sorts ascending by the distance the table model reports for each order, with orders that
     * have no distance placed last.
     */
    public class NearOrdersComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            try {
                // Prism orders are measured by the distance of their principal order
                Order order1 = (Order) o1;
                Order order2 = (Order) o2;
                Order firstOrder = null;
                Order secondOrder = null;
                // For a prism order the distance comes from the last non-null principal order in
                // its list; if there is none, firstOrder stays null and the table model is asked
                // for the distance of null.
                if (order1 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) o1;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            firstOrder = oT.getPrincipalOrder();
                        }
                    }
                } else {
                    firstOrder = order1;
                }
                if (o2 instanceof PrismOrder) {
                    PrismOrder po = (PrismOrder) o2;
                    List virtualStrategyOrders = po.getVirtualStrategyOrders();
                    for (Object objk : virtualStrategyOrders) {
                        VirtualStrategyOrder oT = (VirtualStrategyOrder) objk;
                        if (oT != null && oT.getPrincipalOrder() != null) {
                            secondOrder = oT.getPrincipalOrder();
                        }
                    }
                } else {
                    secondOrder = order2;
                }

                Object double1 = tableModel.getDistance(firstOrder);
                Object double2 = tableModel.getDistance(secondOrder);

                // The distance object is turned into a Double through its string form, so any
                // value whose text parses as a number works; text that does not parse throws an
                // exception that is not caught here.
                Double nearOrder1 = (double1 == null) ? null : new Double(String.valueOf(double1));
                Double nearOrder2 = (double2 == null) ? null : new Double(String.valueOf(double2));

                // Example: distances 0.5 and 1.2 return -1, so the nearer order comes first; a
                // null against 0.3 returns 1, moving the null to the end; two nulls compare equal.
                if (nearOrder1 != null) {
                    if (nearOrder2 == null) {
                        return -1;
                    }
                    if (nearOrder1.doubleValue() == nearOrder2.doubleValue()) {
                        return 0;
                    } else if (nearOrder1.doubleValue() < nearOrder2.doubleValue()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (nearOrder2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (NullPointerException npe) {
                StatusGridPanel.logger.warn(
                        "Unable to sort due to null pointer - logging for the time being",
                        npe);
            }
            return 0;
        }
    }

    /**
     * Converts an entry time to epoch milliseconds through getDataAndTimeAsCalendar, returning 0
     * for a null date.
     */
    public long getTimeOrderEnteredAsLong(Date timeOrderEnteredAsDate) {
        long timeOrderEnteredAsLong = 0;
        if (timeOrderEnteredAsDate == null) {
            return 0;
        }
        timeOrderEnteredAsLong = getDataAndTimeAsCalendar(timeOrderEnteredAsDate).getTimeInMillis();
        return timeOrderEnteredAsLong;
    }

    /**
     * Rebuilds the date field by field in the default time zone, so milliseconds are dropped: a
     * time of 14:05:30.750 becomes 14:05:30.000. A null date yields a calendar for the current
     * moment.
     */
    public static GregorianCalendar getDataAndTimeAsCalendar(Date date) {
        if (date == null) {
            return new GregorianCalendar();
        }
        // Date.getYear counts from 1900 and getMonth is zero-based, matching the calendar
        // constructor's zero-based month.
        int y = date.getYear() + 1900;
        int m = date.getMonth();
        int d = date.getDate();
        int h = date.getHours();
        int mm = date.getMinutes();
        int s = date.getSeconds();
        return new GregorianCalendar(y, m, d, h, mm, s);
    }
    private class MappedListListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            lastChangeBtn.repaint();
            lastEnteredBtn.repaint();
        }
    }

    /**
     * Keeps the header count current and restores the editing row after inserts.
     */
    private class OrderTableModelListener implements TableModelListener {

        public void tableChanged(TableModelEvent evt) {
            // An insert can move the edited order to a new row index, so its row is looked up
            // again and edit mode is set there; a negative result means the order is no longer in
            // the model.
            if (editingOrder != null && evt.getType() == TableModelEvent.INSERT) {
                // Keep the edited order's row in edit after rows are inserted
                int editRow = tableModel.getRowForOrder(editingOrder);
                if (editRow >= 0) {
                    orderGrid.setEditingRow(editRow);
                }
            }
            setHeaderText();
        }
    }

    private class OrderGridListener implements GridListener {

        public void gridRowSelectionChanged(GridEvent evt) {
        }

        public void gridFocusCellChanged(GridEvent evt) {
        }

        public void gridActiveCellChanged(GridEvent evt) {
        }

        /**
         * Model columns 29, 30 and 17 are excluded; for other columns only event type 3 runs the
         * handler's "Detail" action, with the grid as the source component.
         */
        public void gridCellDoubleClicked(GridEvent evt) {
            if (evt.getModelColumn() != 29 &&
                evt.getModelColumn() != 30 &&
                    evt.getModelColumn() != 17) {
                if (evt.getType() == 3) {
                    GuiUtils.invokeAction(statusUtilHandler.getAction("Detail"),
                            (Component) evt.getSource());
                }
            }
        }

        /**
         * The cell value and order are read by model row and column, so the result does not depend
         * on how the view is sorted.
         */
        public void gridCellClicked(GridEvent evt) {
            Object ob = tableModel.getValueAt(evt.getModelRow(),
                    evt.getModelColumn());
            Order order = tableModel.getOrder(evt.getModelRow());
            // Tracks the edited order: cleared when nothing is being edited, otherwise set to the
            // order at the grid's editing row, for use by OrderTableModelListener.
            if (orderGrid.getEditingRow() < 0) {
                editingOrder = null;
            } else {
                Order tmpOrder = tableModel.getOrder(orderGrid.getEditingRow());
                if (editingOrder != tmpOrder) {
                    // Remember the edited order so its row can be restored after inserts
                    editingOrder = tmpOrder;
                }
            }
            // Boolean cells act as click targets: a true value in column 17 cancels, while column
            // 2 toggles the check mark and column 3 unmarks an export whatever the value.
            if (ob instanceof Boolean) {
                boolean bool = ((Boolean) ob).booleanValue();
                if (bool && evt.getModelColumn() == 17) {
                    cancelOrder(order);
                } else if (evt.getModelColumn() == 2) {
                    checkOrder(order);
                } else if (evt.getModelColumn() == 3) {
                    unmarkOrderAsExported(order);
                }
            } else if (evt.getModelColumn() == 23) {
                try {
                    orderHandler.gotoMarket(order, StatusGridPanel.this);
                } catch (OrderException e) {
                    StatusGridPanel.logger.error("failed to send order to market", e);
                }
            }

            // Checked separately from the branches above. With event type 5 and no embedded
            // ticket, the clicked row is selected, the selection is passed to the handler, and
            // then the amend ticket is opened for it.
            if (evt.getModelColumn() == 25) {
                if (evt.getType() == 5) {
                    if (!hasEmbeddedTicket) {
                        AbstractStatusOrderGrid grid = (AbstractStatusOrderGrid) evt.getSource();
                        grid.setSelectedRow(evt.getRow());
                        List<Order> orderList = grid.getSelectedOrders();
                        orderHandler.setSelectedOrders(orderList.toArray(new Order [orderList.size()]));
                        StatusUtilHandler.launchAmendTicket(orderHandler, StatusGridPanel.this);
                    }
                }
            }
        }
    }

    /**
     * Only exported orders prompt; the order is unmarked only if the user answers yes.
     */
    private void unmarkOrderAsExported(Order order) {
        if (SessionContext.getSessionContext().getOrderExportContext().isOrderExported(order)) {
            int confirmResult = DialogPane.showConfirmDialog(this, bundle.getString("ExportUnmarkOrderConfirmation"), bundle.getString("ExportUnmarkOrderTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (confirmResult == JOptionPane.YES_OPTION) {
                SessionContext.getSessionContext().getOrderExportContext().unmarkOrderAsExported(order);
            }
        }
    }

    private void checkOrder(Order order) {
        try {
            // Passes the negation of the current state, so each click flips the order's checked
            // flag.
            this.orderHandler.checkOrder(order, !order.isChecked());
        } catch (OrderException e) {
            logger.error("Error checking order.", e);
        }
    }

    private void cancelOrder(Order order) {
        try {
            // A failed cancel shows an error dialog combining the fixed bundle message with the
            // exception's localized text.
            this.orderHandler.cancelOrder(order, this);
        } catch (OrderException ex) {
            DialogPane.showMessageDialog(this,
                    new String[]{
                        bundle.getString("CancelErrorMessage"),
                        ex.getLocalizedMessage()
                    },
                    bundle.getString("ErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Listens on the handler for selectedAccount and selectedOrders changes; only account changes
     * have an effect.
     */
    private class OrderHandlerListener implements PropertyChangeListener {

        private OrderHandler orderHandler;

        public OrderHandlerListener(OrderHandler orderHandler) {
            this.orderHandler = orderHandler;
            orderHandler.addPropertyChangeListener("selectedAccount", this);
            orderHandler.addPropertyChangeListener("selectedOrders", this);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selectedAccount")) {
                // Restricts the filter to the newly selected account, then re-filters and repaints
                // the grid.
                filter.setAccount(orderHandler.getSelectedAccount());
                reapply();
            }
        }

        /**
         * Removes both registrations made in the constructor; called from the panel's dispose().
         */
        public void dispose() {
            orderHandler.removePropertyChangeListener("selectedAccount", this);
            orderHandler.removePropertyChangeListener("selectedOrders", this);
        }
    }
}

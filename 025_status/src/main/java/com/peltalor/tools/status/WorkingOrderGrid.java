/*
 * Builds the working-orders table on top of AbstractStatusOrderGrid and chooses between two column
 * sets through a session feature check. It keeps the last-traded and distance cells refreshing
 * while either column is shown. Each time the visible or scrollable columns change,
 * setLastTradedVisibility rescans the column model, resets the two visibility flags and, if either
 * is on, restarts a daemon timer with a 1-second period. Each timer tick checks the model's
 * last-price-updated flag, posts a Swing-thread task that fires cell updates for every row, then
 * clears the flag. The timer stops itself once neither column is visible, and dispose shuts it
 * down.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class WorkingOrderGrid
        extends AbstractStatusOrderGrid
        implements Disposable {

    /**
     * Shared with StatusGrid's working status column. It sits in both column arrays and is what
     * getStatusColumnDefinition returns.
     */
    private static ColumnDefinition STATUS_COLUMN_DEFINITION = StatusGrid.wStatusColumnDef;
    /**
     * Written only by setLastTradedVisibility and read both by the timer tick and by the Swing
     * refresh task.
     */
    private boolean ltpColVisible = false;
    private boolean distanceColVisible = false;
    /**
     * Non-null only between createTimer and stopTimer. stopTimer nulls it so the next createTimer
     * starts a fresh one.
     */
    private ScheduledExecutorService timer;
    /**
     * Built in createTimer and handed to SwingUtilities.invokeLater from the timer thread, so its
     * cell-update events fire on the event dispatch thread.
     */
    private Runnable updateOrderBookTask;
    /**
     * Tick period given to newTimer together with a zero initial delay.
     */
    private static final long TIMER_INTERVAL = 1000;// 1 sec
    /**
     * Default layout; the order here is the column order passed to the grid definition.
     */
    private static final ColumnDefinition COL_DEFS[] = {
            StatusGrid.cancelColumnDef,
            StatusGrid.shortOrderIDColumnDef,
            StatusGrid.exchangeOrderIDColumnDef,
            STATUS_COLUMN_DEFINITION,
            StatusGrid.exportedColumnDef,
            StatusGrid.exchangeColumnDef,
            StatusGrid.commodityColumnDef,
            StatusGrid.dateColumnDef,
            StatusGrid.buySellColumnDef,
            TYPE_COLUMN_DEFINITION,
            StatusGrid.lotsColumnDef,
            StatusGrid.incPriceColumnDef,
            StatusGrid.priceColumnDef,
            StatusGrid.decPriceColumnDef,
            StatusGrid.price2ColumnDef,
            StatusGrid.lastTradedColumnDef,
            StatusGrid.filledLotsColumnDef,
            StatusGrid.workingLotsColumnDef,
            StatusGrid.avgPriceColumnDef,
            StatusGrid.accountColumnDef,
            StatusGrid.userIDColumnDef,
            StatusGrid.gtdColumnDef,
            StatusGrid.distanceColumnDef,
            StatusGrid.positionColumDef,
            StatusGrid.gotoMarketColumnDef,
            StatusGrid.referenceColumDef,
            StatusGrid.accountRefOneColumnDef,
            StatusGrid.accountRefTwoColumnDef,
            StatusGrid.timeEnteredColumnDef,
            StatusGrid.brokerDeskFieldOneColumDef,
            StatusGrid.brokerDeskFieldTwoColumDef,
            StatusGrid.brokerDeskFieldThreeColumDef,
            StatusGrid.brokerDeskFieldFourColumDef,
            StatusGrid.brokerDeskFieldFiveColumDef,
            StatusGrid.syomsPriorityColumnDef,
            StatusGrid.syomsTriggerDateColumnDef,
            StatusGrid.syomsTriggerTimeColumnDef,
            StatusGrid.reasonColumnDef,
            StatusGrid.openCloseColumnDef,
            StatusGrid.externallyPlacedColumnDef,
            StatusGrid.filledValueColumnDef,
            StatusGrid.orderRouteColumnDef,
            StatusGrid.startTimeColumnDef,
            StatusGrid.endTimeColumnDef,
            StatusGrid.pegOffsetColumnDef,
            StatusGrid.thresholdTypeColumnDef,
            StatusGrid.thresholdValueColumnDef,
            StatusGrid.sliceToMarketOptionColumnDef,
            StatusGrid.sliceTimeToMarketColumnDef,
            StatusGrid.specHedgeColumnDef,
            StatusGrid.executionIDColumnDef,
            StatusGrid.goodTillDateColumnDef,
            StatusGrid.amountColumnDef,
            StatusGrid.esaRefColumnDef,
            StatusGrid.apimCodeColumnDef,
            StatusGrid.bigRefColumnDef
    };

    /**
     * This set drops the price step columns, the SYOMS, route, start/end time, peg, threshold and
     * slice columns, and the externally-placed column. It adds the broker intervention button
     * column after price2.
     */
    private static final ColumnDefinition BI_COL_DEFS[] = {
            StatusGrid.cancelColumnDef,
            StatusGrid.shortOrderIDColumnDef,
            StatusGrid.exchangeOrderIDColumnDef,
            STATUS_COLUMN_DEFINITION,
            StatusGrid.exportedColumnDef,
            StatusGrid.exchangeColumnDef,
            StatusGrid.commodityColumnDef,
            StatusGrid.dateColumnDef,
            StatusGrid.buySellColumnDef,
            TYPE_COLUMN_DEFINITION,
            StatusGrid.lotsColumnDef,
            StatusGrid.priceColumnDef,
            StatusGrid.price2ColumnDef,
            StatusGrid.brokerInterventionBtnColumnDef,    // broker intervention column
            StatusGrid.lastTradedColumnDef,
            StatusGrid.filledLotsColumnDef,
            StatusGrid.workingLotsColumnDef,
            StatusGrid.avgPriceColumnDef,
            StatusGrid.accountColumnDef,
            StatusGrid.userIDColumnDef,
            StatusGrid.gtdColumnDef,
            StatusGrid.distanceColumnDef,
            StatusGrid.positionColumDef,
            StatusGrid.gotoMarketColumnDef,
            StatusGrid.referenceColumDef,
            StatusGrid.accountRefOneColumnDef,
            StatusGrid.accountRefTwoColumnDef,
            StatusGrid.timeEnteredColumnDef,
            StatusGrid.brokerDeskFieldOneColumDef,
            StatusGrid.brokerDeskFieldTwoColumDef,
            StatusGrid.brokerDeskFieldThreeColumDef,
            StatusGrid.brokerDeskFieldFourColumDef,
            StatusGrid.brokerDeskFieldFiveColumDef,
            StatusGrid.reasonColumnDef,
            StatusGrid.openCloseColumnDef,
            StatusGrid.filledValueColumnDef,
            StatusGrid.specHedgeColumnDef,
            StatusGrid.executionIDColumnDef,
            StatusGrid.goodTillDateColumnDef,
            StatusGrid.amountColumnDef,
            StatusGrid.esaRefColumnDef,
            StatusGrid.apimCodeColumnDef,
            StatusGrid.bigRefColumnDef
    };


    /**
     * Runs inside the constructor's super call, before any instance field is set, so it uses only
     * the session and static data. The column array is chosen once per grid, when the grid is
     * built.
     */
    private static GridDefinition createDefinition(Session session) {
        return new GridDefinition(
                "WorkingGrid", Color.white, Color.black, null, null, 0, null, null,
                true,
                true,
                false,
                false,
                true,
                true,
                0,
                0,
                ListSelectionModel.SINGLE_INTERVAL_SELECTION,  // Row selection model
                TEXT_COLOR,
                null,
                "com.peltalor.tools.status.WorkingStatusColorRule",
                // feature 26 switches to the broker intervention column set
                session.isFeatureSupported(26) ? BI_COL_DEFS : COL_DEFS
        );
    }

    public WorkingOrderGrid(DefaultOrderTableModel model) {
        // The session comes from the global SessionContext, so one must exist before a grid is
        // built.
        super(createDefinition(SessionContext.getSessionContext().getSession()), model);
        setName("WorkingOrders");
        setExpansionColumn(25);
    }

    /**
     * Any running timer is stopped first, so repeated calls leave at most one ticking. The new
     * timer starts at once, and the refresh task is rebuilt on each call.
     */
    private void createTimer() {
        stopTimer();
        timer =
                DaemonThreadFactory.newTimer(
                        new UpdateOrderBookTimer(), "Timer - WorkingOrderGrid", 0, TIMER_INTERVAL);
        updateOrderBookTask = new Runnable() {
            @Override
            public void run() {
                // Walks the view rows and maps each one through getListIndex before firing, so the
                // update targets the list entry behind each visible row.
                AbstractCompoundObjectTableModel tableModel = getModel();
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // Only columns currently shown are refreshed; with both shown, each row gets
                    // two update events.
                    if (ltpColVisible) {
                        // last traded price column
                        tableModel.fireTableCellUpdated(tableModel.getListIndex(i), 12);
                    }

                    if (distanceColVisible) {
                        // distance column
                        tableModel.fireTableCellUpdated(tableModel.getListIndex(i), 21);
                    }
                }
            }
        };
    }

    /**
     * Does nothing when no timer is running. shutdownNow also interrupts a tick in progress; when
     * a tick calls this itself, that tick returns right after.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }

    }

    /**
     * Runs on the timer's daemon thread and touches Swing only by scheduling updateOrderBookTask.
     */
    private class UpdateOrderBookTimer
            implements Runnable {

        @Override
        public void run() {
            DefaultOrderTableModel tableModel = (DefaultOrderTableModel) getModel();
            // The model's last-price flag gates the refresh, so no repaint is posted while prices
            // are unchanged. The flag is cleared on every tick whether or not a refresh was
            // posted.
            if (tableModel.isLastPriceUpdated()) {
                SwingUtilities.invokeLater(updateOrderBookTask);
            }
            tableModel.setLastPriceUpdated(false);

            // With both columns hidden the timer shuts itself down. setLastTradedVisibility starts
            // it again when either column returns.
            if (!ltpColVisible && !distanceColVisible) {
                stopTimer();
            }
        }
    }

    @Override
    protected PriceTicker.TickerType getPriceTickerType(int modelRow, int modelColumn) {
        // Model columns 10, 11, 29 and 30 get the amend price ticker; every other column returns
        // null.
        switch (modelColumn) {
            case 10:
            case 11:
            case 29:
            case 30:
                return PriceTicker.TickerType.AMEND_TICKER;
            default:
                return null;
        }
    }

    @Override
    protected LotsTicker.TickerType getLotsTickerType(int modelRow, int modelColumn) {
        // Only model column 9 gets the amend lots ticker.
        if (modelColumn == 9) {
            return (LotsTicker.TickerType.AMEND_TICKER);
        } else {
            return null;
        }
    }

    @Override
    public ColumnDefinition getStatusColumnDefinition() {
        return STATUS_COLUMN_DEFINITION;
    }


    @Override
    public void setScrollableColumns(ArrayList columns) {
        // The visibility scan runs after the base class has updated the column model, so it sees
        // the new columns.
        super.setScrollableColumns(columns);
        setLastTradedVisibility();
    }

    @Override
    protected void setVisibleColumns(List columnIDs, boolean loadStdColumns) {
        // Same ordering as setScrollableColumns: base update first, then the rescan.
        super.setVisibleColumns(columnIDs, loadStdColumns);
        setLastTradedVisibility();
    }

    /**
     * Compares each column identifier, as text, case-insensitively against the model's names at
     * COLUMN_INFOS 12 and 21. For example, if only the name at index 21 is present,
     * distanceColVisible becomes true and ltpColVisible stays false.
     */
    private void setLastTradedVisibility() {
        TableColumnModel cm = this.getColumnModel();
        // Both flags are reset first, so columns removed since the last scan switch them off.
        this.ltpColVisible = this.distanceColVisible = false;

        for (int i = 0; i < cm.getColumnCount(); i++) {
            String id = String.valueOf(cm.getColumn(i).getIdentifier());

            if (DefaultOrderTableModel.COLUMN_INFOS[12].name.equalsIgnoreCase(id)) {
                this.ltpColVisible = true;
            } else if (DefaultOrderTableModel.COLUMN_INFOS[21].name.equalsIgnoreCase(id)) {
                this.distanceColVisible = true;
            }
        }

        // When neither column is visible no timer is created, and a running one stops on its next
        // tick.
        if (this.ltpColVisible || this.distanceColVisible) {
            createTimer();
        }
    }

    @Override
    public void dispose() {
        // Base dispose runs first, then the timer is shut down so no more refresh tasks get
        // posted.
        super.dispose();
        stopTimer();
    }
}

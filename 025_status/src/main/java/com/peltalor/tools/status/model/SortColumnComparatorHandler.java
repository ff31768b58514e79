/*
 * Maps an order table column to a newly built ChainComparator chosen by the column's model index,
 * for ManagedMappedListModel to use when sort columns change. Each comparator is given the column
 * identifier's string, the same string ManagedMappedListModel later passes to
 * isNameSameAsIdentifier to find that link in a chain. Input that is not an ExtendedTableColumn
 * gets a default comparator and a log message. An index with no case gets null, which callers
 * treat as a column they cannot sort by.
 */
package com.peltalor.tools.status.model;

import com.peltalor.generalgui.sorting.AccountRefOneFieldComparator;
import com.peltalor.generalgui.sorting.AccountRefTwoFieldComparator;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.generalgui.sorting.OrderAveragePriceComparator;
import com.peltalor.generalgui.sorting.OrderBrokerDeskFieldComparator;
import com.peltalor.generalgui.sorting.OrderBuySellComparator;
import com.peltalor.generalgui.sorting.OrderDefaultComparator;
import com.peltalor.generalgui.sorting.OrderDistanceToMarketComparator;
import com.peltalor.generalgui.sorting.OrderExchangeComparator;
import com.peltalor.generalgui.sorting.OrderExchangeOrderIDComparator;
import com.peltalor.generalgui.sorting.OrderExpiryDateComparator;
import com.peltalor.generalgui.sorting.OrderFilledComparator;
import com.peltalor.generalgui.sorting.OrderFilledTimeComparator;
import com.peltalor.generalgui.sorting.OrderFilledWorkingComparator;
import com.peltalor.generalgui.sorting.OrderInstrumentComparator;
import com.peltalor.generalgui.sorting.OrderLastTradedPositionComparator;
import com.peltalor.generalgui.sorting.OrderLotsComparator;
import com.peltalor.generalgui.sorting.OrderMaturityComparator;
import com.peltalor.generalgui.sorting.OrderOpenCloseComparator;
import com.peltalor.generalgui.sorting.OrderOrderTypeComparator;
import com.peltalor.generalgui.sorting.OrderPositionComparator;
import com.peltalor.generalgui.sorting.OrderPriceComparator;
import com.peltalor.generalgui.sorting.OrderPriorityComparator;
import com.peltalor.generalgui.sorting.OrderReasonComparator;
import com.peltalor.generalgui.sorting.OrderReferenceComparator;
import com.peltalor.generalgui.sorting.OrderShortOrderIDComparator;
import com.peltalor.generalgui.sorting.OrderStatusComparator;
import com.peltalor.generalgui.sorting.OrderTimeEnteredComparator;
import com.peltalor.generalgui.sorting.OrderTraderAccountComparator;
import com.peltalor.generalgui.sorting.OrderTriggerDateComparator;
import com.peltalor.generalgui.sorting.OrderTriggerTimeComparator;
import com.peltalor.generalgui.sorting.OrderUserIDComparator;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.logging.Debug;

import javax.swing.table.TableColumn;

/**
 * SortColumnComparatorHandler
 * controls the getting of a single used comparator for column sorting
 */
public class SortColumnComparatorHandler {
    public static final String COPYRIGHT =
            "Copyright (c) Northwind Software Co 2000-2005";

    /**
     * Private constructor, so the class offers only static lookups.
     */
    private SortColumnComparatorHandler() {
    }

    /**
     * Returns a new OrderDefaultComparator labelled with name; the message is logged only when
     * isDefault is false, which is the only value passed here.
     */
    private static ChainComparator rtnDef(String name, boolean isDefault) {
        if (!isDefault) {
            Debug.MESSAGE("Currently got  >" + name +
                          "< column....returning default Comparator",
                          1);
        }
        return new OrderDefaultComparator(name);
    }


    /**
     * Builds a new comparator on every call, so callers can change its sort order or chain links
     * without affecting the comparators of other columns.
     */
    public static ChainComparator getComparatorForColumn(TableColumn tc) {
        // A plain TableColumn gets the default comparator with a fixed label rather than null, so
        // callers still install a sorter.
        if ( ! (tc instanceof ExtendedTableColumn)) {
            return rtnDef("ERROR BIT", false);
        }

        ExtendedTableColumn etc = (ExtendedTableColumn) tc;
        // toString is called on the identifier, so the column must have a non-null identifier.
        String name = etc.getIdentifier().toString();

        // cases are order table model column indices
        switch (etc.getModelIndex()) {
            case DefaultOrderTableModel.STATUS:
                return new OrderStatusComparator(name);
            case DefaultOrderTableModel.EXCHANGE:
                return new OrderExchangeComparator(name);
            case DefaultOrderTableModel.COMMODITY:
                return new OrderInstrumentComparator(name);
            // The DATE column is compared with the maturity comparator.
            case DefaultOrderTableModel.DATE:
                return new OrderMaturityComparator(name);
            case DefaultOrderTableModel.BUY_SELL:
                return new OrderBuySellComparator(name);
            case DefaultOrderTableModel.TYPE:
                return new OrderOrderTypeComparator(name);
            case DefaultOrderTableModel.LOTS:
                return new OrderLotsComparator(name);
            // PRICE and PRICE2 share one comparator class; the second argument, 0 for PRICE and 1
            // for PRICE2, is what tells them apart.
            case DefaultOrderTableModel.PRICE:
                return new OrderPriceComparator(name, 0);
            case DefaultOrderTableModel.PRICE2:
                return new OrderPriceComparator(name, 1);
            case DefaultOrderTableModel.LASTTRADED:
                return new OrderLastTradedPositionComparator(name);
            // Filled and working lot columns use separate comparator classes.
            case DefaultOrderTableModel.FILLED_LOTS:
                return new OrderFilledComparator(name);
            case DefaultOrderTableModel.WORKING_LOTS:
                return new OrderFilledWorkingComparator(name);
            case DefaultOrderTableModel.AVG_PRICE:
                return new OrderAveragePriceComparator(name);
            case DefaultOrderTableModel.ACCOUNT:
                return new OrderTraderAccountComparator(name);
            case DefaultOrderTableModel.USER_ID:
                return new OrderUserIDComparator(name);
            case DefaultOrderTableModel.EXPIRY_DATE:
                return new OrderExpiryDateComparator(name);
            case DefaultOrderTableModel.DISTANCE:
                return new OrderDistanceToMarketComparator(name);
            case DefaultOrderTableModel.POSITION:
                return new OrderPositionComparator(name);
            case DefaultOrderTableModel.SHORT_ORDER_ID:
                return new OrderShortOrderIDComparator(name);
            // REFERENCE uses the one-argument constructor; BIG_REFERENCE below passes an explicit
            // reference kind to the same class.
            case DefaultOrderTableModel.REFERENCE:
                return new OrderReferenceComparator(name);
            case DefaultOrderTableModel.TIME_ENTERED:
                return new OrderTimeEnteredComparator(name);

            // The five broker desk columns share one class and are told apart by field numbers 1
            // to 5, in column order.
            case DefaultOrderTableModel.BROKER_DESK_FIELD_ONE:
                return new OrderBrokerDeskFieldComparator(name, 1);
            case DefaultOrderTableModel.BROKER_DESK_FIELD_TWO:
                return new OrderBrokerDeskFieldComparator(name, 2);
            case DefaultOrderTableModel.BROKER_DESK_FIELD_THREE:
                return new OrderBrokerDeskFieldComparator(name, 3);
            case DefaultOrderTableModel.BROKER_DESK_FIELD_FOUR:
                return new OrderBrokerDeskFieldComparator(name, 4);
            case DefaultOrderTableModel.BROKER_DESK_FIELD_FIVE:
                return new OrderBrokerDeskFieldComparator(name, 5);

            case DefaultOrderTableModel.SYOMS_PRIORITY:
                return new OrderPriorityComparator(name);
            case DefaultOrderTableModel.SYOMS_TRIGGER_DATE:
                return new OrderTriggerDateComparator(name);
            case DefaultOrderTableModel.SYOMS_TRIGGER_TIME:
                return new OrderTriggerTimeComparator(name);
            // The two account reference columns each have their own comparator class.
            case DefaultOrderTableModel.ACCOUNT_REF_ONE:
                return new AccountRefOneFieldComparator(name);
            case DefaultOrderTableModel.ACCOUNT_REF_TWO:
                return new AccountRefTwoFieldComparator(name);

            case DefaultOrderTableModel.EXCHANGE_ORDER_ID:
                return new OrderExchangeOrderIDComparator(name);
            case DefaultOrderTableModel.REASON:
                return new OrderReasonComparator(name);
            case DefaultOrderTableModel.FILLED_TIME:
                return new OrderFilledTimeComparator(name);
            // OPEN_CLOSE and SPECULATIVE_HEDGE share OrderOpenCloseComparator, with the flag set
            // to false and true respectively.
            case DefaultOrderTableModel.OPEN_CLOSE:
                return new OrderOpenCloseComparator(name,
                                                    false);
            case DefaultOrderTableModel.SPECULATIVE_HEDGE:
                return new OrderOpenCloseComparator(name,
                                                    true);
            case DefaultOrderTableModel.BIG_REFERENCE:
                return new OrderReferenceComparator(name,
                        OrderHandler.Reference.BIG_REFERENCE);
            // Any other model index returns null; columnAdded and columnDirectionChange then
            // return without changing the current sorting.
            default:
                return null;
        }
    }

}

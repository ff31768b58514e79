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

    private SortColumnComparatorHandler() {
    }

    /**
     * Name is logged only for columns that are not the default; the same default comparator is
     * returned either way.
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
     * Returns a default comparator for columns of the wrong type, but null for model indices with
     * no mapping, and callers treat null as do not sort.
     */
    public static ChainComparator getComparatorForColumn(TableColumn tc) {
        // Only extended columns carry the identifier and model index needed to choose a
        // comparator.
        if ( ! (tc instanceof ExtendedTableColumn)) {
            return rtnDef("ERROR BIT", false);
        }

        ExtendedTableColumn etc = (ExtendedTableColumn) tc;
        // The identifier string names the comparator, which is how a chain link is later matched
        // to its column.
        String name = etc.getIdentifier().toString();

        // cases are order table model column indices
        switch (etc.getModelIndex()) {
            case 1:
                return new OrderStatusComparator(name);
            case 4:
                return new OrderExchangeComparator(name);
            case 5:
                return new OrderInstrumentComparator(name);
            case 6:
                return new OrderMaturityComparator(name);
            case 7:
                return new OrderBuySellComparator(name);
            case 8:
                return new OrderOrderTypeComparator(name);
            case 9:
                return new OrderLotsComparator(name);
            case 10:
                // The second argument selects which price field is compared, 0 here and 1 for the
                // next column.
                return new OrderPriceComparator(name, 0);
            case 11:
                return new OrderPriceComparator(name, 1);
            case 12:
                return new OrderLastTradedPositionComparator(name);
            case 13:
                return new OrderFilledComparator(name);
            case 14:
                return new OrderFilledWorkingComparator(name);
            case 16:
                return new OrderAveragePriceComparator(name);
            case 18:
                return new OrderTraderAccountComparator(name);
            case 19:
                return new OrderUserIDComparator(name);
            case 20:
                return new OrderExpiryDateComparator(name);
            case 21:
                return new OrderDistanceToMarketComparator(name);
            case 22:
                return new OrderPositionComparator(name);
            case 25:
                return new OrderShortOrderIDComparator(name);
            case 26:
                return new OrderReferenceComparator(name);
            case 28:
                return new OrderTimeEnteredComparator(name);

            // Columns 31 to 35 share one comparator class, told apart by field numbers 1 to 5.
            case 31:
                return new OrderBrokerDeskFieldComparator(name, 1);
            case 32:
                return new OrderBrokerDeskFieldComparator(name, 2);
            case 33:
                return new OrderBrokerDeskFieldComparator(name, 3);
            case 34:
                return new OrderBrokerDeskFieldComparator(name, 4);
            case 35:
                return new OrderBrokerDeskFieldComparator(name, 5);

            case 36:
                return new OrderPriorityComparator(name);
            case 37:
                return new OrderTriggerDateComparator(name);
            case 38:
                return new OrderTriggerTimeComparator(name);
            case 39:
                // Only the account reference one-field and two-field comparators come from the
                // account family rather than the order family.
                return new AccountRefOneFieldComparator(name);
            case 40:
                return new AccountRefTwoFieldComparator(name);

            case 41:
                return new OrderExchangeOrderIDComparator(name);
            case 44:
                return new OrderReasonComparator(name);
            case 45:
                return new OrderFilledTimeComparator(name);
            // The boolean tells the comparator which of the two open/close columns it serves;
            // column 46 passes false and 57 passes true.
            case 46:
                return new OrderOpenCloseComparator(name,
                                                    false);
            case 57:
                return new OrderOpenCloseComparator(name,
                                                    true);
            // Reuses the reference comparator with the large reference variant.
            case 63:
                return new OrderReferenceComparator(name,
                        OrderHandler.Reference.BIG_REFERENCE);
            // Indices not listed, such as 0, 2, 3, 15 and 17, cannot be sorted.
            default:
                return null;
        }
    }

}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import java.util.List;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;

/** Sorts orders by the value of one of their broker desk fields (field 1 to 5). */
public class OrderBrokerDeskFieldComparator extends ChainComparator {

    private final int field;

    public OrderBrokerDeskFieldComparator(String name, int field) {
        super(name);
        this.field = field;
    }

    @Override
    protected Object getKey(Order order) {
        if (info(order) == null) {
            return null;
        }
        List<ExtraOrderField> fields = info(order).getExtraOrderFields();
        if (fields == null || fields.size() < field || field < 1) {
            return null;
        }
        ExtraOrderField f = fields.get(field - 1);
        String v = f == null ? null : f.getDisplayValue();
        return v == null || v.trim().isEmpty() ? null : f.getName() + ": " + v.trim();
    }
}

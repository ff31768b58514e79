/*
 * Filters orders on one extra order field, chosen by fieldIndex, keeping the selected labels as a
 * string set per index inside the StatusFilter. A non-blank value is labelled as the field name,
 * ": " and the display value; a null or blank value is labelled with its getFilterValue form.
 * getColActions, addFilterValue and the checkbox clicks all read that set, change it, and store it
 * back with setExtraOrderFields before calling setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class BrokerDeskColFilterAction extends AbstractStatusColActionFilterFactory {

    /**
     * Zero-based index into the StatusFilter's sets; order lookups add one, so index 0 reads extra
     * field number 1.
     */
    private int fieldIndex;

    public BrokerDeskColFilterAction(int fieldIndex) {

        this.fieldIndex = fieldIndex;
    }

    public BasicAction[] getColActions(TableModel tm) {

        if((tm != null) && (tm instanceof DefaultOrderTableModel)) {

            DefaultOrderTableModel dotm = (DefaultOrderTableModel)tm;

            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();

            if((filter instanceof StatusFilter) && (lm instanceof MappedListModel)) {

                StatusFilter sf = (StatusFilter)filter;

                // Stored selections seed the set, so checked labels stay listed even when no
                // current order carries them.
                Set<String> fields = sf.getFilteredExtraOrderFields(fieldIndex);

                HashSet<String> set = null;

                if(fields != null)
                    set = new HashSet<String>(fields);
                else
                    set = new HashSet<String>();

                for(int i = 0, size = ((MappedListModel)lm).getModel().getSize(); i < size; i++) {
                    Order order = (Order)((MappedListModel)lm).getModel().getElementAt(i);
                    // Orders without this extra field contribute no label.
                    ExtraOrderField field = order.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldIndex + 1);
                    if (field != null) {
                        String fieldValue = field.getDisplayValue();
                        // Example: a field named Desk with value EQ gives the label "Desk: EQ"; a
                        // null or whitespace-only value goes through getFilterValue instead.
                        if (fieldValue != null && fieldValue.trim().length() > 0) {
                            set.add(field.getName() + ": " + fieldValue);
                        }
                        else
                            set.add(sf.getFilterValue(fieldValue));
                    }
                }

                List<FilterAction> tmpList = new Vector<FilterAction>();

                // A single empty value offers nothing to filter on
                if (set.size() != 1 || !set.contains("")) {
                    for(Iterator iter = set.iterator(); iter.hasNext();) {
                        String tmpVal = (String)iter.next();
                        FilterAction cfa = new FilterAction(tmpVal, (MappedListModel)lm);
                        // A box starts checked only if its label is already in the stored set.
                        cfa.setBooleanValue((fields != null) && fields.contains(tmpVal));
                        tmpList.add(cfa);
                    }
                }

                BasicAction[] actions = new BasicAction[tmpList.size()];
                return tmpList.toArray(actions);
            }
            else {
                return new BasicAction[0];
            }

        } else {
            return new BasicAction[0];
        }
    }

    protected void clearFilter(MappedListModel mlm) {

        if(mlm == null)
            return;

        Filter filter = mlm.getFilter();

        if(!(filter instanceof StatusFilter))
            return;

        StatusFilter sf = (StatusFilter)filter;
        // Clearing is delegated to StatusFilter for this index only; sets kept for other indexes
        // are left as they are.
        sf.clearExtraOrderFields(fieldIndex);
        mlm.setFilter(filter);
    }

    protected boolean isFilteringActive(MappedListModel mlm) {

        if(mlm == null)
            return false;

        Filter filter = mlm.getFilter();

        if((filter == null) || !(filter instanceof StatusFilter)) {
            return false;
        }

        StatusFilter sf = (StatusFilter)filter;

        Set<String> fields = sf.getFilteredExtraOrderFields(fieldIndex);

        // An empty set counts as inactive, unlike the account-reference filters, where any
        // non-null list counts as active.
        return (fields != null && fields.size() != 0);
    }

    /**
     * Takes the stored set, or a new one, and adds the order's label built the same way as in
     * getColActions. It stores the set back and reapplies the filter even when the order lacks the
     * field.
     */
    public void addFilterValue(TableModel tableModel, Order order) {

        if(tableModel instanceof DefaultOrderTableModel) {
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
            if ((listModel instanceof MappedListModel) &&
                                (filter instanceof StatusFilter)) {
                MappedListModel mappedListModel = (MappedListModel)listModel;
                StatusFilter statusFilter = (StatusFilter)filter;
                Set<String> filteredExtraOrderFields = statusFilter.getFilteredExtraOrderFields(fieldIndex);
                if(filteredExtraOrderFields == null)
                    filteredExtraOrderFields = new HashSet<String>();
                ExtraOrderField field = order.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldIndex + 1);
                if (field != null) {
                    if (field.getDisplayValue() != null && field.getDisplayValue().trim().length() > 0) {
                        filteredExtraOrderFields.add(field.getName() + ": " + field.getDisplayValue());
                    }
                    else {
                        filteredExtraOrderFields.add(statusFilter.getFilterValue(field.getDisplayValue()));
                    }
                }
                statusFilter.setExtraOrderFields(filteredExtraOrderFields, fieldIndex);
                mappedListModel.setFilter(statusFilter);
            }
        }
    }

    /**
     * The label is read back through the action's "Name" property rather than kept in a field. A
     * click adds the label when the boolean value is true and removes it when false, then stores
     * the set for this index.
     */
    private class FilterAction extends BasicAction {

        private MappedListModel mlm;

        FilterAction(String value, MappedListModel mlm) {

            super(value);
            this.mlm = mlm;
        }

        public void actionPerformed(ActionEvent ae) {

            Filter filter = mlm.getFilter();
            if(!(filter instanceof StatusFilter))
                return;

            // A null set is replaced with a new one, so the first checkbox click on this index
            // still has a set to add to.
            Set<String> filtered = ((StatusFilter)filter).getFilteredExtraOrderFields(fieldIndex);

            if(filtered == null)
                filtered = new HashSet<String>();

            if(getBooleanValue())
                filtered.add((String)this.getValue("Name"));
            else
                filtered.remove((String)this.getValue("Name"));

            ((StatusFilter)filter).setExtraOrderFields(filtered, fieldIndex);

            mlm.setFilter(filter);
        }
    }
}

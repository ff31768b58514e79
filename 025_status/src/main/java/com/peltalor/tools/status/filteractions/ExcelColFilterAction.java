/*
 * Supplies Excel and Non-Excel filter actions for an order table and keeps the externally-placed
 * part of its StatusFilter in step. That part is held as a string: "true", "false", or null for no
 * filtering. getColActions checks the two cached actions from that string and binds them to the
 * table's MappedListModel. Firing one, or calling addFilterValue with an order, writes the string
 * and hands the filter back to the list model, while clearFilter sets it to null.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class ExcelColFilterAction extends AbstractStatusColActionFilterFactory {
    /**
     * Index 0 is the Excel action and index 1 the Non-Excel action; the array is made once and
     * reused across calls.
     */
    private FilterAction[] filterList;
    private static final String EXCEL = "Excel";
    private static final String NON_EXCEL = "Non-Excel";

    public ExcelColFilterAction() {
        super();
    }

    public BasicAction[] getColActions(TableModel tm) {
        if (tm != null && tm instanceof DefaultOrderTableModel) {
            if (filterList == null) {
                filterList = new FilterAction[2];
                filterList[0] = new FilterAction(EXCEL);
                filterList[1] = new FilterAction(NON_EXCEL);
            }
            DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
            Filter filter = dotm.getListFilter();
            ListModel lm = dotm.getListModel();

            if (filter instanceof StatusFilter && lm instanceof MappedListModel) {
                StatusFilter sf = (StatusFilter) filter;

                String excel = sf.getExternallyPlaced();
                // Exactly "true" checks only Excel and exactly "false" checks only Non-Excel; any
                // other string leaves both unchecked, as null does.
                if (excel != null) {
                    filterList[0].setBooleanValue(excel.equals("true"));
                    filterList[1].setBooleanValue(excel.equals("false"));
                }
                else {
                    filterList[0].setBooleanValue(false);
                    filterList[1].setBooleanValue(false);
                }

                // Rebinding on every call lets the cached pair follow whichever table asked last.
                filterList[0].setModel((MappedListModel) lm);
                filterList[1].setModel((MappedListModel) lm);
                return filterList;
            }
            return new BasicAction[0];
        }
        return new BasicAction[0];
    }

    protected void clearFilter(MappedListModel mlm) {

        if (mlm == null) return;

        Filter filter = mlm.getFilter();
        if (!(filter instanceof StatusFilter)) return;
        StatusFilter sf = (StatusFilter) filter;
        sf.setExternallyPlaced(null);
        mlm.setFilter(filter);
    }

    protected boolean isFilteringActive(MappedListModel mlm) {
        if (mlm == null) {
            return false;
        }

        Filter filter = mlm.getFilter();
        if (filter == null || !(filter instanceof StatusFilter)) {
            return false;
        }

        StatusFilter sf = (StatusFilter) filter;
        return (sf.getExternallyPlaced() != null) ? true : false;
    }

    public void addFilterValue(TableModel tableModel, Order order) {
        if ((tableModel instanceof DefaultOrderTableModel)) {
            ListModel listModel = ((DefaultOrderTableModel)tableModel).getListModel();
            Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
            if (listModel instanceof MappedListModel && filter instanceof StatusFilter) {
                MappedListModel mappedListModel = (MappedListModel) listModel;
                StatusFilter statusFilter = (StatusFilter) filter;
                // Overwrites any previous choice with the order's flag in string form; for
                // example, an externally placed order yields "true".
                statusFilter.setExternallyPlaced((order.isExternallyPlaced()? "true" : "false"));
                mappedListModel.setFilter(statusFilter);                
            }
        }
    }

    class FilterAction extends BasicAction {
        private MappedListModel mlm;
        private String excel;
        FilterAction(String excel) {
            super(excel);
            this.excel = excel;
        }
        void setModel(MappedListModel mlm) {
            this.mlm = mlm;
        }
        /**
         * Ignored before setModel. The value written depends only on which action this is: "true"
         * for the one labelled EXCEL and "false" otherwise, regardless of its checked state.
         */
        public void actionPerformed(ActionEvent ae) {
            if (mlm == null) {
                return;
            }
            Filter filter = mlm.getFilter();
            if (filter instanceof StatusFilter) {
                ((StatusFilter)filter).setExternallyPlaced(excel.equals(EXCEL) ? "true" : "false");
                mlm.setFilter(filter);
            }
        }
    }
}

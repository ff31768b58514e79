// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * The filter of a grid's list model, made of one filter per column (registered by the columns'
 * filter factories under their names). An element is shown when it is not always excluded and
 * every active column filter accepts it.
 *
 * @param <T> the list element type
 */
public class GridListFilter<T> implements Filter {

    /** The filter of one column. */
    public interface ColumnFilter<T> {
        boolean accepts(T element);

        boolean isActive();

        void clear();
    }

    private final MappedListModel<?> listModel;
    private final String name;
    private final Map<String, ColumnFilter<T>> columnFilters = new LinkedHashMap<String, ColumnFilter<T>>();
    private BasicAction clearAction;

    public GridListFilter(MappedListModel<?> listModel, String name) {
        this.listModel = listModel;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MappedListModel<?> getListModel() {
        return listModel;
    }

    /** Elements this filter never shows, whatever the column filters say. */
    protected boolean alwaysExclude(T obj) {
        return false;
    }

    protected Icon getClearFilterIcon() {
        return null;
    }

    protected Icon getClearFilterInactiveIcon() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public boolean accepts(Object obj) {
        T t;
        try {
            t = (T) obj;
        } catch (ClassCastException e) {
            return false;
        }
        if (alwaysExclude(t)) {
            return false;
        }
        for (ColumnFilter<T> f : columnFilters.values()) {
            if (f.isActive()) {
                try {
                    if (!f.accepts(t)) {
                        return false;
                    }
                } catch (ClassCastException e) {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized ColumnFilter<T> getColumnFilter(String key) {
        return columnFilters.get(key);
    }

    public synchronized void putColumnFilter(String key, ColumnFilter<T> filter) {
        columnFilters.put(key, filter);
    }

    /** True when some column filter is active. */
    public synchronized boolean isActive() {
        for (ColumnFilter<T> f : columnFilters.values()) {
            if (f.isActive()) {
                return true;
            }
        }
        return false;
    }

    /** Applies the (changed) column filters to the list again. */
    public void refilter() {
        if (listModel != null) {
            if (listModel.getFilter() == this) {
                listModel.reapply();
            } else {
                listModel.setFilter(this);
            }
        }
        updateClearAction();
    }

    public void clearAll() {
        synchronized (this) {
            for (ColumnFilter<T> f : columnFilters.values()) {
                f.clear();
            }
        }
        refilter();
    }

    /** An action that clears every column filter; enabled only while some filter is active. */
    public synchronized BasicAction getClearFilterAction() {
        if (clearAction == null) {
            clearAction = new BasicAction(null, null, getClearFilterIcon(), GuiUtils.getResourceBundle().getString("ClearFilter")) {
                public void actionPerformed(ActionEvent e) {
                    clearAll();
                }
            };
            if (getClearFilterIcon() == null) {
                clearAction.putValue(Action.NAME, GuiUtils.getResourceBundle().getString("ClearFilter"));
            }
            updateClearAction();
        }
        return clearAction;
    }

    private void updateClearAction() {
        BasicAction a = clearAction;
        if (a == null) {
            return;
        }
        boolean active = isActive();
        a.setEnabled(active);
        Icon icon = active ? getClearFilterIcon() : getClearFilterInactiveIcon();
        if (icon != null) {
            a.putValue(Action.SMALL_ICON, icon);
        }
    }

    /** The GridListFilter behind a grid model (a list-backed model whose list filter is one), or null. */
    public static GridListFilter<?> find(TableModel model) {
        if (model instanceof MappedTableModel) {
            model = ((MappedTableModel) model).getModel();
        }
        if (model instanceof AbstractCompoundObjectTableModel) {
            ListModel lm = ((AbstractCompoundObjectTableModel<?>) model).getListModel();
            if (lm instanceof MappedListModel) {
                Filter f = ((MappedListModel<?>) lm).getFilter();
                if (f instanceof GridListFilter) {
                    return (GridListFilter<?>) f;
                }
            }
        }
        return null;
    }
}

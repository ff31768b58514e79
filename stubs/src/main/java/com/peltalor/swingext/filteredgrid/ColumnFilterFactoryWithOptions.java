// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.grid.ColActionFilterFactory;

/**
 * Filters a column by a set of options: one toggle action per option; the chosen options are the
 * values shown. The column filter lives in the grid's GridListFilter under getName().
 */
public abstract class ColumnFilterFactoryWithOptions<O, T> extends ColActionFilterFactory<T> {

    protected ColumnFilterFactoryWithOptions(Icon icon) {
        super(icon);
    }

    protected abstract ColumnFilterWithOptions<O, T> createFilter();

    protected abstract String getName();

    /** This column's filter in the model's GridListFilter (made on first use), or null. */
    @SuppressWarnings("unchecked")
    protected ColumnFilterWithOptions<O, T> getColumnFilter(TableModel model) {
        GridListFilter<T> glf = (GridListFilter<T>) GridListFilter.find(model);
        if (glf == null) {
            return null;
        }
        synchronized (glf) {
            GridListFilter.ColumnFilter<T> f = glf.getColumnFilter(getName());
            if (!(f instanceof ColumnFilterWithOptions)) {
                f = createFilter();
                glf.putColumnFilter(getName(), f);
            }
            return (ColumnFilterWithOptions<O, T>) f;
        }
    }

    protected void refilter(TableModel model) {
        GridListFilter<?> glf = GridListFilter.find(model);
        if (glf != null) {
            glf.refilter();
        }
    }

    public String getFilterTitle() {
        return getName();
    }

    public BasicAction[] getColActions(final TableModel model) {
        final ColumnFilterWithOptions<O, T> filter = getColumnFilter(model);
        if (filter == null) {
            return new BasicAction[0];
        }
        List<BasicAction> actions = new ArrayList<BasicAction>();
        for (final O option : filter.getOptions()) {
            BasicAction a = new BasicAction(String.valueOf(option)) {
                public void actionPerformed(ActionEvent e) {
                    filter.setSelected(option, !filter.isSelected(option));
                    setBooleanValue(filter.isSelected(option));
                    refilter(model);
                }
            };
            a.setBooleanValue(filter.isSelected(option));
            actions.add(a);
        }
        return actions.toArray(new BasicAction[actions.size()]);
    }

    public BasicAction getClearFilterAction(final TableModel model) {
        BasicAction clear = new BasicAction(GuiUtils.getResourceBundle().getString("ClearFilter")) {
            public void actionPerformed(ActionEvent e) {
                ColumnFilterWithOptions<O, T> f = getColumnFilter(model);
                if (f != null) {
                    f.clear();
                    refilter(model);
                }
            }
        };
        clear.setEnabled(isFilteringApplied(model));
        return clear;
    }

    public boolean isFilteringApplied(TableModel model) {
        ColumnFilterWithOptions<O, T> f = getColumnFilter(model);
        return f != null && f.isActive();
    }

    public void addFilterValue(TableModel model, T rowObject) {
        ColumnFilterWithOptions<O, T> f = getColumnFilter(model);
        if (f != null && rowObject != null) {
            f.setSelected(f.getColumnObject(rowObject), true);
            refilter(model);
        }
    }
}

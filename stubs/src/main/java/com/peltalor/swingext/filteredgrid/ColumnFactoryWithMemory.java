// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

import com.peltalor.util.MappedListModel;

/**
 * Filters a column by the values its elements have had: the options are every distinct value seen
 * in the (unfiltered) list so far, remembered even when those elements go away.
 */
public abstract class ColumnFactoryWithMemory<O, T> extends ColumnFilterFactoryWithOptions<O, T> {
    private final Set<O> memory = new LinkedHashSet<O>();
    private ListModel source;

    protected ColumnFactoryWithMemory(Icon icon) {
        super(icon);
    }

    /** The element's value in this column. */
    protected abstract O getObject(T t);

    protected ColumnFilterWithOptions<O, T> getColumnFilter(TableModel model) {
        GridListFilter<?> glf = GridListFilter.find(model);
        if (glf != null && glf.getListModel() != null) {
            MappedListModel<?> mlm = glf.getListModel();
            source = mlm.getModel() != null ? mlm.getModel() : mlm;
        }
        return super.getColumnFilter(model);
    }

    @SuppressWarnings("unchecked")
    private synchronized Collection<O> remembered() {
        ListModel lm = source;
        if (lm != null) {
            for (int i = 0; i < lm.getSize(); i++) {
                Object o = lm.getElementAt(i);
                if (o != null) {
                    try {
                        O v = getObject((T) o);
                        if (v != null) {
                            memory.add(v);
                        }
                    } catch (ClassCastException e) {
                        // not an element of this column
                    }
                }
            }
        }
        return new ArrayList<O>(memory);
    }

    protected ColumnFilterWithOptions<O, T> createFilter() {
        return new ColumnFilterWithOptions<O, T>() {
            public O getColumnObject(T t) {
                return getObject(t);
            }

            public Collection<O> getOptions() {
                Collection<O> options = remembered();
                for (O s : getSelected()) {
                    if (!options.contains(s)) {
                        options.add(s);
                    }
                }
                return options;
            }
        };
    }
}

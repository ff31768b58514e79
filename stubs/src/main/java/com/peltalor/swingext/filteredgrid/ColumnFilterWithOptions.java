// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A column filter that shows the elements whose column object is one of the chosen options (all
 * elements when none is chosen).
 *
 * @param <O> the option type
 * @param <T> the list element type
 */
public abstract class ColumnFilterWithOptions<O, T> implements GridListFilter.ColumnFilter<T> {
    private final Set<O> selected = new LinkedHashSet<O>();

    /** The element's value in this column. */
    public abstract O getColumnObject(T t);

    /** The choices offered. */
    public abstract Collection<O> getOptions();

    public synchronized boolean isSelected(O option) {
        return selected.contains(option);
    }

    public synchronized void setSelected(O option, boolean b) {
        if (b) {
            selected.add(option);
        } else {
            selected.remove(option);
        }
    }

    public synchronized Set<O> getSelected() {
        return new LinkedHashSet<O>(selected);
    }

    public synchronized boolean accepts(T element) {
        return selected.isEmpty() || selected.contains(getColumnObject(element));
    }

    public synchronized boolean isActive() {
        return !selected.isEmpty();
    }

    public synchronized void clear() {
        selected.clear();
    }
}

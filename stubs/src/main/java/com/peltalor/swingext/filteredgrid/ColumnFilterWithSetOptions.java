// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A ColumnFilterWithOptions whose options are a fixed collection. */
public abstract class ColumnFilterWithSetOptions<O, T> extends ColumnFilterWithOptions<O, T> {
    private final List<O> options;

    public ColumnFilterWithSetOptions(Collection<O> options) {
        this.options = new ArrayList<O>(options);
    }

    public Collection<O> getOptions() {
        return new ArrayList<O>(options);
    }
}

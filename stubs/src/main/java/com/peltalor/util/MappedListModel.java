// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A view of another list model that shows only the elements its filters accept, in the order
 * its comparator gives (source order when there is none). It follows the changes of the source.
 * Property listeners are told of a new "model", "filter" or "comparator".
 */
public class MappedListModel<T> extends AbstractListModel<T> implements ListDataListener, Disposable {

    /** The elements shown, filtered and sorted. */
    protected final List<T> modelView = new ArrayList<T>();
    /** A copy of the source's elements, in source order. */
    protected final List<T> modelCopy = new ArrayList<T>();

    private ListModel model;
    private final List<Filter> filters = new ArrayList<Filter>();
    private Comparator comparator;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Listens to the source: additions and removals go through intervalAdded/intervalRemoved
     * (subclasses may wrap them); a change of contents re-filters and re-sorts directly.
     */
    private final ListDataListener sourceListener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            MappedListModel.this.intervalAdded(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            MappedListModel.this.intervalRemoved(e);
        }

        public void contentsChanged(ListDataEvent e) {
            resync();
        }
    };

    public MappedListModel() {
        this(null);
    }

    public MappedListModel(ListModel model) {
        setModel(model);
    }

    public ListModel getModel() {
        return model;
    }

    public void setModel(ListModel listModel) {
        int oldSize;
        ListModel old = model;
        synchronized (this) {
            if (model != null) {
                model.removeListDataListener(sourceListener);
            }
            model = listModel;
            if (model != null) {
                model.addListDataListener(sourceListener);
            }
            oldSize = modelView.size();
            copySource();
            buildModelView();
        }
        fireRemapEvents(oldSize);
        changes.firePropertyChange("model", old, listModel);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public int getSize() {
        return modelView.size();
    }

    public T getElementAt(int index) {
        synchronized (modelView) {
            return index >= 0 && index < modelView.size() ? modelView.get(index) : null;
        }
    }

    /** The first filter set (null when the list is not filtered). */
    public Filter getFilter() {
        return filters.isEmpty() ? null : filters.get(0);
    }

    /** Replaces all filters by this one (null removes filtering). */
    public void setFilter(Filter filter) {
        setFilter(filter, true);
    }

    /** With replace false the filter is added to those already set: an element must pass them all. */
    public void setFilter(Filter filter, boolean replace) {
        Filter old = getFilter();
        synchronized (this) {
            if (replace) {
                filters.clear();
            }
            if (filter != null && !filters.contains(filter)) {
                filters.add(filter);
            }
        }
        reapply();
        changes.firePropertyChange("filter", old, filter);
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        Comparator old = this.comparator;
        this.comparator = comparator;
        reapply();
        changes.firePropertyChange("comparator", old, comparator);
    }

    public void setFilterAndComparator(Filter filter, Comparator comparator) {
        synchronized (this) {
            filters.clear();
            if (filter != null) {
                filters.add(filter);
            }
            this.comparator = comparator;
        }
        reapply();
        changes.firePropertyChange("filter", null, filter);
        changes.firePropertyChange("comparator", null, comparator);
    }

    /** Sorts the view with this comparator, which is kept for later changes. */
    public void sort(Comparator comparator) {
        setComparator(comparator);
    }

    /** Filters and sorts the source again (after a filter or the elements changed). */
    public void reapply() {
        int oldSize;
        synchronized (this) {
            oldSize = modelView.size();
            buildModelView();
        }
        fireRemapEvents(oldSize);
    }

    protected boolean isAccepted(Object o) {
        for (Filter f : new ArrayList<Filter>(filters)) {
            if (!f.accepts(o)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void copySource() {
        synchronized (modelCopy) {
            modelCopy.clear();
            if (model != null) {
                for (int i = 0; i < model.getSize(); i++) {
                    modelCopy.add((T) model.getElementAt(i));
                }
            }
        }
    }

    /** Rebuilds the view from the copy of the source. */
    @SuppressWarnings("unchecked")
    protected void buildModelView() {
        synchronized (modelView) {
            synchronized (modelCopy) {
                modelView.clear();
                for (T o : modelCopy) {
                    if (isAccepted(o)) {
                        modelView.add(o);
                    }
                }
                if (comparator != null) {
                    modelView.sort(comparator);
                }
            }
        }
    }

    /** Tells the listeners that the view was rebuilt; it had oldSize elements before. */
    protected void fireRemapEvents(int oldSize) {
        int newSize = modelView.size();
        int common = Math.min(oldSize, newSize);
        if (oldSize > newSize) {
            fireIntervalRemoved(this, newSize, oldSize - 1);
        }
        if (newSize > oldSize) {
            fireIntervalAdded(this, oldSize, newSize - 1);
        }
        if (common > 0) {
            fireContentsChanged(this, 0, common - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private int viewPositionFor(T o, int sourceIndex) {
        if (comparator != null) {
            int pos = modelView.size();
            for (int i = 0; i < modelView.size(); i++) {
                if (comparator.compare(o, modelView.get(i)) < 0) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }
        int pos = 0;
        for (int i = 0; i < sourceIndex && i < modelCopy.size(); i++) {
            if (isAccepted(modelCopy.get(i))) {
                pos++;
            }
        }
        return Math.min(pos, modelView.size());
    }

    // ListDataListener: the source changed

    @SuppressWarnings("unchecked")
    public void intervalAdded(ListDataEvent e) {
        if (model == null || e.getIndex0() < 0) {
            resync();
            return;
        }
        int from = Math.min(e.getIndex0(), e.getIndex1());
        int to = Math.max(e.getIndex0(), e.getIndex1());
        if (to >= model.getSize() || from > modelCopy.size() || modelCopy.size() + (to - from + 1) != model.getSize()) {
            resync();
            return;
        }
        for (int i = from; i <= to; i++) {
            T o = (T) model.getElementAt(i);
            int pos = -1;
            synchronized (modelView) {
                synchronized (modelCopy) {
                    if (isAccepted(o)) {
                        pos = viewPositionFor(o, i);
                        modelView.add(pos, o);
                    }
                    modelCopy.add(i, o);
                }
            }
            if (pos >= 0) {
                fireIntervalAdded(this, pos, pos);
            }
        }
    }

    public void intervalRemoved(ListDataEvent e) {
        if (model == null || e.getIndex0() < 0) {
            resync();
            return;
        }
        int from = Math.min(e.getIndex0(), e.getIndex1());
        int to = Math.max(e.getIndex0(), e.getIndex1());
        if (to >= modelCopy.size() || modelCopy.size() - (to - from + 1) != model.getSize()) {
            resync();
            return;
        }
        for (int i = to; i >= from; i--) {
            int pos = -1;
            synchronized (modelView) {
                synchronized (modelCopy) {
                    T o = modelCopy.remove(i);
                    for (int j = 0; j < modelView.size(); j++) {
                        if (modelView.get(j) == o) {
                            pos = j;
                            break;
                        }
                    }
                    if (pos >= 0) {
                        modelView.remove(pos);
                    }
                }
            }
            if (pos >= 0) {
                fireIntervalRemoved(this, pos, pos);
            }
        }
    }

    public void contentsChanged(ListDataEvent e) {
        resync();
    }

    private void resync() {
        int oldSize;
        synchronized (this) {
            oldSize = modelView.size();
            copySource();
            buildModelView();
        }
        fireRemapEvents(oldSize);
    }

    public void dispose() {
        if (model != null) {
            model.removeListDataListener(sourceListener);
        }
    }
}

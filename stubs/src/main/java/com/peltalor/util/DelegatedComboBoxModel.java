// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box model over a list model: the elements are those of the list (followed as it
 * changes), the selection is kept here, so several combos can share one list.
 */
public class DelegatedComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object>, ListDataListener, Disposable {

    private ListModel delegate;
    private Object selected;

    public DelegatedComboBoxModel(ListModel delegate) {
        this.delegate = delegate;
        if (delegate != null) {
            delegate.addListDataListener(this);
            if (delegate.getSize() > 0) {
                selected = delegate.getElementAt(0);
            }
        }
    }

    public int getSize() {
        return delegate == null ? 0 : delegate.getSize();
    }

    public Object getElementAt(int index) {
        return delegate.getElementAt(index);
    }

    public void setSelectedItem(Object item) {
        if (selected == null ? item != null : !selected.equals(item)) {
            selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }

    public void dispose() {
        if (delegate != null) {
            delegate.removeListDataListener(this);
            delegate = null;
        }
    }
}

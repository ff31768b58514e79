// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** One list made of several list models one after another; it follows their changes. */
public class CompoundListModel extends AbstractListModel<Object> implements ListDataListener, Disposable {

    private final ListModel[] models;

    public CompoundListModel(ListModel[] models) {
        this.models = models == null ? new ListModel[0] : models.clone();
        for (ListModel m : this.models) {
            if (m != null) {
                m.addListDataListener(this);
            }
        }
    }

    public int getSize() {
        int size = 0;
        for (ListModel m : models) {
            size += m == null ? 0 : m.getSize();
        }
        return size;
    }

    public Object getElementAt(int index) {
        int i = index;
        for (ListModel m : models) {
            int s = m == null ? 0 : m.getSize();
            if (i < s) {
                return m.getElementAt(i);
            }
            i -= s;
        }
        throw new ArrayIndexOutOfBoundsException(index);
    }

    private int offsetOf(Object source) {
        int offset = 0;
        for (ListModel m : models) {
            if (m == source) {
                return offset;
            }
            offset += m == null ? 0 : m.getSize();
        }
        return -1;
    }

    public void intervalAdded(ListDataEvent e) {
        int off = offsetOf(e.getSource());
        if (off < 0 || e.getIndex0() < 0) {
            fireContentsChanged(this, -1, -1);
        } else {
            fireIntervalAdded(this, off + e.getIndex0(), off + e.getIndex1());
        }
    }

    public void intervalRemoved(ListDataEvent e) {
        int off = offsetOf(e.getSource());
        if (off < 0 || e.getIndex0() < 0) {
            fireContentsChanged(this, -1, -1);
        } else {
            fireIntervalRemoved(this, off + e.getIndex0(), off + e.getIndex1());
        }
    }

    public void contentsChanged(ListDataEvent e) {
        int off = offsetOf(e.getSource());
        if (off < 0 || e.getIndex0() < 0) {
            fireContentsChanged(this, -1, -1);
        } else {
            fireContentsChanged(this, off + e.getIndex0(), off + e.getIndex1());
        }
    }

    public void dispose() {
        for (ListModel m : models) {
            if (m != null) {
                m.removeListDataListener(this);
            }
        }
    }
}

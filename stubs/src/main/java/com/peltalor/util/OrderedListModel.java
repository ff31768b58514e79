// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.util.Collection;

import javax.swing.DefaultListModel;

/**
 * A list model that keeps its elements in order: natural order for Comparable elements, otherwise
 * by their text (case-insensitive). Elements added with add/addElement go to their sorted place.
 */
public class OrderedListModel extends DefaultListModel<Object> {

    public OrderedListModel() {
    }

    public OrderedListModel(Collection<?> elements) {
        if (elements != null) {
            for (Object o : elements) {
                addElement(o);
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            try {
                return ((Comparable) a).compareTo(b);
            } catch (ClassCastException e) {
                // fall back to the text
            }
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private int insertionIndex(Object o) {
        int i = 0;
        while (i < size() && compare(get(i), o) <= 0) {
            i++;
        }
        return i;
    }

    /** Adds the element at its sorted place. */
    public void add(Object element) {
        super.add(insertionIndex(element), element);
    }

    @Override
    public void addElement(Object element) {
        super.add(insertionIndex(element), element);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes have column values: the first column (class TreeTableModel) shows the
 * tree itself, the others show getValueAt(node, column).
 */
public interface TreeTableModel extends TreeModel {
    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object aValue, Object node, int column);
}

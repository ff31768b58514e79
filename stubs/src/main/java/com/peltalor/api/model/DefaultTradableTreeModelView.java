// Stand-in for the trading server's class (the client API's models are not in the repo).
package com.peltalor.api.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.peltalor.api.Tradable;

/**
 * A copy of a tradable tree to build other tree models on: its own nodes with the same objects
 * (exchange, commodity, tradable). With tradablesOnly, the root's children are the tradables.
 */
public class DefaultTradableTreeModelView {

    private final DefaultMutableTreeNode root;

    public DefaultTradableTreeModelView(TradableTreeModel model, boolean tradablesOnly) {
        DefaultMutableTreeNode src = (DefaultMutableTreeNode) model.getRoot();
        root = new DefaultMutableTreeNode(src.getUserObject());
        if (tradablesOnly) {
            java.util.Enumeration<?> e = src.depthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                if (n.getUserObject() instanceof Tradable) {
                    root.add(new DefaultMutableTreeNode(n.getUserObject(), false));
                }
            }
        } else {
            copy(src, root);
        }
    }

    private static void copy(DefaultMutableTreeNode from, DefaultMutableTreeNode to) {
        for (int i = 0; i < from.getChildCount(); i++) {
            DefaultMutableTreeNode c = (DefaultMutableTreeNode) from.getChildAt(i);
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(c.getUserObject(), c.getAllowsChildren());
            to.add(n);
            copy(c, n);
        }
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRootName(String name) {
        root.setUserObject(name);
    }
}

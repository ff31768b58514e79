// Stand-in for the trading server's class (the client API's models are not in the repo).
package com.peltalor.api.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;

/**
 * The session's tradables as a tree: exchanges, their commodities, the commodities' tradables
 * (nodes are DefaultMutableTreeNodes holding the objects). New tradables (created strategies) are
 * added as they come, and the "treeIntervalAdded" property fires with the new node.
 */
public class TradableTreeModel extends DefaultTreeModel implements ListDataListener {

    private final Session session;
    private final ListModel tradables;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public TradableTreeModel(Session session) {
        super(new DefaultMutableTreeNode("Tradables"));
        this.session = session;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        ListModel exchanges = session.getRefDataManager().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange e = (Exchange) exchanges.getElementAt(i);
            DefaultMutableTreeNode en = new DefaultMutableTreeNode(e);
            root.add(en);
            ListModel cs = e.getCommodities();
            for (int j = 0; j < cs.getSize(); j++) {
                Commodity c = (Commodity) cs.getElementAt(j);
                DefaultMutableTreeNode cn = new DefaultMutableTreeNode(c);
                en.add(cn);
                ListModel ts = c.getTradables();
                for (int k = 0; k < ts.getSize(); k++) {
                    cn.add(new DefaultMutableTreeNode(ts.getElementAt(k), false));
                }
            }
        }
        tradables = session.getRefDataManager().getTradables();
        tradables.addListDataListener(this);
    }

    public Session getSession() {
        return session;
    }

    /** The node holding the object, or null. */
    public DefaultMutableTreeNode findNode(Object userObject) {
        java.util.Enumeration<?> e = ((DefaultMutableTreeNode) getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() == userObject) {
                return n;
            }
        }
        return null;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public void intervalAdded(ListDataEvent e) {
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            Tradable t = (Tradable) tradables.getElementAt(i);
            if (findNode(t) != null) {
                continue;
            }
            DefaultMutableTreeNode parent = t.getCommodity() == null ? null : findNode(t.getCommodity());
            if (parent == null) {
                parent = (DefaultMutableTreeNode) getRoot();
            }
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(t, false);
            insertNodeInto(n, parent, parent.getChildCount());
            changes.firePropertyChange("treeIntervalAdded", null, n);
        }
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    public void contentsChanged(ListDataEvent e) {
    }
}

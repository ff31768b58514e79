// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.peltalor.api.Tradable;
import com.peltalor.util.Filter;

/**
 * A tree of tradables (root, exchange, commodity, contract) used as a list filter: a tradable is
 * accepted when it, its commodity, its exchange or the root is selected. With no selection
 * everything is accepted when null-selection-allows-all is on. Selection changes fire ChangeEvents.
 */
public class TreeFilteringComponent extends JScrollPane implements Filter {
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("All");
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final EventListenerList listeners = new EventListenerList();
	private boolean nullSelectionAllowsAll;

	public TreeFilteringComponent() {
		setViewportView(tree);
		tree.setRootVisible(true);
		tree.setCellRenderer(new javax.swing.tree.DefaultTreeCellRenderer() {
			public java.awt.Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp,
					boolean leaf, int row, boolean focus) {
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				return super.getTreeCellRendererComponent(t, o instanceof String ? o : DisplayNames.of(o), sel, exp,
						leaf, row, focus);
			}
		});
		tree.addTreeSelectionListener(e -> fireStateChanged());
	}

	public void setRootName(String name) {
		root.setUserObject(name);
		model.nodeChanged(root);
	}

	public void setNullSelectionAllowsAll(boolean allows) {
		nullSelectionAllowsAll = allows;
	}

	private DefaultMutableTreeNode child(DefaultMutableTreeNode parent, Object o) {
		Enumeration<?> e = parent.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() == o || (o != null && o.equals(n.getUserObject()))) return n;
		}
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(o);
		model.insertNodeInto(n, parent, parent.getChildCount());
		return n;
	}

	/** Adds the tradable under its exchange and commodity. */
	public void tradableAdded(Tradable tradable) {
		if (tradable == null) return;
		DefaultMutableTreeNode ex = child(root, tradable.getExchange());
		DefaultMutableTreeNode com = child(ex, tradable.getCommodity());
		child(com, tradable);
		tree.expandPath(new TreePath(root.getPath()));
	}

	/** Removes every tradable. */
	public void clear() {
		root.removeAllChildren();
		model.reload();
	}

	public void clearSelection() {
		tree.clearSelection();
	}

	private List<Object> selectedObjects() {
		List<Object> l = new ArrayList<Object>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath p : paths) l.add(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
		}
		return l;
	}

	public boolean accepts(Object obj) {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length == 0) return nullSelectionAllowsAll;
		for (TreePath p : paths) {
			if (p.getLastPathComponent() == root) return true;
		}
		if (!(obj instanceof Tradable)) return false;
		Tradable t = (Tradable) obj;
		List<Object> sel = selectedObjects();
		return sel.contains(t) || sel.contains(t.getCommodity()) || sel.contains(t.getExchange());
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) l.stateChanged(e);
	}
}

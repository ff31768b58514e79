/*
 * Renders settings tree rows. A node whose user object is a SettingsTreeNodeObject with a non-null
 * icon gets a new label showing its text and icon, and every other node uses the default tree cell
 * rendering.
 */
package com.peltalor.tools.settings;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class SettingsTreeRenderer extends DefaultTreeCellRenderer {
	/**
	 * Constructor.
	 */
	public SettingsTreeRenderer() {}

	/**
	 * Returns the component used to draw the cell. 
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof EETraderSettingsFrame.SettingsTreeNodeObject)
		{
			EETraderSettingsFrame.SettingsTreeNodeObject nobj = (EETraderSettingsFrame.SettingsTreeNodeObject) ((DefaultMutableTreeNode)value).getUserObject();
			// Special case that we have set up an icon.
			if (nobj.icon != null)
			{
				// A new label is built on every call, so of the default renderer's state only the
				// selection background colour is copied over.
				JLabel l = new JLabel();
				l.setText(nobj.toString());
				l.setIcon(nobj.icon);
			
				if (selected)
				{
					l.setBackground(backgroundSelectionColor);
					l.setOpaque(true);
				}
				else
				{
					// When unselected the label is not opaque, so the tree's own background shows
					// through.
					l.setOpaque(false);
				}
		
				return l;
			}
		}

		// Covers nodes that are not DefaultMutableTreeNode, other user-object types, and
		// SettingsTreeNodeObjects without an icon.
		return super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

/**
 * Dialog with one button per contract of a commodity; pressing one sends the listener an action
 * whose command is the contract's name. The current contract's button is the default button.
 */
public class TradableDlg extends JDialog {
	public TradableDlg(JDialog owner, Commodity commodity, Tradable selected, ActionListener listener) {
		super((Dialog) owner, false);
		build(commodity, selected, listener);
	}

	public TradableDlg(JFrame owner, Commodity commodity, Tradable selected, ActionListener listener) {
		super((Frame) owner, false);
		build(commodity, selected, listener);
	}

	private void build(Commodity commodity, Tradable selected, ActionListener listener) {
		JPanel p = new JPanel(new GridLayout(0, 4, 2, 2));
		ListModel<?> tradables = commodity == null ? null : commodity.getTradables();
		for (int i = 0; tradables != null && i < tradables.getSize(); i++) {
			Tradable t = (Tradable) tradables.getElementAt(i);
			JButton b = new JButton(t.getShortDisplayName());
			b.setActionCommand(t.getName());
			if (listener != null) b.addActionListener(listener);
			if (t == selected) getRootPane().setDefaultButton(b);
			p.add(b);
		}
		setContentPane(p);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	Window ownerWindow() {
		return getOwner();
	}
}

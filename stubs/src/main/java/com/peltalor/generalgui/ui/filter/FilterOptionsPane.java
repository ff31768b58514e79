// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.Grid;

/**
 * Non-modal dialog of a column filter's choices: one check box per filter action (ticked = the
 * action's boolean value), a reset button running the clear action and unticking everything, and
 * Ok. Every change repaints the grid; closing tells the grid and re-enables the launching component.
 */
public class FilterOptionsPane extends JDialog {
	private final Grid grid;
	private final JPanel boxesPanel = new JPanel();
	private final List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();

	public FilterOptionsPane(final Grid grid, Frame parent, Action[] actions, Action clearAction, String title,
			final JComponent launchingComponent) {
		super(parent, title, false);
		this.grid = grid;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				finish(launchingComponent);
			}
		});
		JButton ok = new JButton("Ok");
		ok.addActionListener(e -> {
			setVisible(false);
			finish(launchingComponent);
			dispose();
		});
		JButton reset = clearAction == null ? new JButton("Reset") : new JButton(clearAction);
		reset.addActionListener(e -> {
			for (JCheckBox c : checkBoxes) {
				if (c.getAction() instanceof BasicAction) ((BasicAction) c.getAction()).setBooleanValue(false);
				c.setSelected(false);
			}
			grid.repaint();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(reset);
		boxesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel border = new JPanel(new BorderLayout());
		border.add(new JScrollPane(boxesPanel), BorderLayout.CENTER);
		border.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(border);
		updateActions(actions);
		setLocationRelativeTo(grid);
		setVisible(true);
	}

	private void finish(JComponent launchingComponent) {
		if (launchingComponent != null) launchingComponent.setEnabled(true);
		grid.filterPopupEvent();
	}

	/** Replaces the check boxes by one per action. */
	public void updateActions(Action[] actions) {
		boxesPanel.removeAll();
		checkBoxes.clear();
		int n = actions == null ? 0 : actions.length;
		boxesPanel.setLayout(new GridLayout(n > 100 ? 10 : 5, 0));
		for (int i = 0; i < n; i++) {
			final JCheckBox c = new JCheckBox(actions[i]);
			if (actions[i] instanceof BasicAction) c.setSelected(((BasicAction) actions[i]).getBooleanValue());
			c.addActionListener(e -> {
				if (c.getAction() instanceof BasicAction) ((BasicAction) c.getAction()).setBooleanValue(c.isSelected());
				grid.repaint();
			});
			boxesPanel.add(c);
			checkBoxes.add(c);
		}
		pack();
		boxesPanel.revalidate();
		repaint();
	}
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.peltalor.api.Tradable;

/** Panel with the last trades of a tradable: a table above a graph. */
public class LastPriceWindow extends JPanel {
	private final LastPriceTable table = new LastPriceTable();
	private final LastPriceGraph graph = new LastPriceGraph();

	public LastPriceWindow() {
		super(new BorderLayout());
		table.setVisibleRows(10);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(graph, BorderLayout.SOUTH);
	}

	public void setTradable(Tradable t) {
		table.setTradable(t);
		graph.setTradable(t);
	}

	public void dispose() {
		table.dispose();
		graph.dispose();
	}
}

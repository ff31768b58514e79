// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

/** A line graph of a tradable's last trade prices (in ticks from the first one) as they happen. */
public class LastPriceGraph extends JPanel implements PriceListener {
	private static final int MAX_POINTS = 200;

	private final List<Price> points = new ArrayList<Price>();
	private Tradable tradable;
	private int graphHeight = 80;

	public LastPriceGraph() {
		setBackground(Color.BLACK);
		setForeground(Color.GREEN);
	}

	public void setGraphHeight(int h) {
		graphHeight = h;
		setPreferredSize(new Dimension(getPreferredSize().width, h));
		revalidate();
	}

	public void setTradable(Tradable t) {
		if (tradable == t) return;
		if (tradable != null) tradable.removePriceListener(this);
		tradable = t;
		points.clear();
		if (t != null) {
			t.addPriceListener(this);
			Price last = t.getPrice(LastPriceTable.LAST, false);
			if (last != null) points.add(last);
		}
		repaint();
	}

	public void priceChange(PriceEvent evt) {
		if ((evt.getChanges() & LastPriceTable.LAST_CHANGE) == 0) return;
		final Tradable t = evt.getTradable();
		SwingUtilities.invokeLater(() -> {
			if (t != tradable) return;
			Price p = t.getPrice(LastPriceTable.LAST, false);
			if (p == null) return;
			points.add(p);
			while (points.size() > MAX_POINTS) points.remove(0);
			repaint();
		});
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (points.size() < 2) return;
		Price base = points.get(0);
		int[] ticks = new int[points.size()];
		int min = 0, max = 0;
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = points.get(i).getPriceOffset(base);
			min = Math.min(min, ticks[i]);
			max = Math.max(max, ticks[i]);
		}
		int h = getHeight() - 4, w = getWidth() - 4;
		int range = Math.max(1, max - min);
		g.setColor(getForeground());
		for (int i = 1; i < ticks.length; i++) {
			int x1 = 2 + (i - 1) * w / (ticks.length - 1), x2 = 2 + i * w / (ticks.length - 1);
			int y1 = 2 + h - (ticks[i - 1] - min) * h / range, y2 = 2 + h - (ticks[i] - min) * h / range;
			g.drawLine(x1, y1, x2, y2);
		}
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(Math.max(d.width, 200), graphHeight);
	}

	public void dispose() {
		setTradable(null);
	}
}

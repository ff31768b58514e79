// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.peltalor.api.Price;

/**
 * A cell renderer made of several price and volume renderers laid out in a panel (for instance
 * last, bid and offer with their volumes). Subclasses lay the parts out and fill them in
 * setAttributes / setValue.
 */
public class MultiPriceRenderer extends JPanel implements TableCellRenderer {
	/** The table being rendered. */
	protected JTable table;
	/** Whether the selected part of a selected cell is highlighted. */
	protected boolean selectionFilled = true;

	public MultiPriceRenderer() {
		super(new GridBagLayout());
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setAttributes(tbl, value, isSelected, hasFocus, row, column);
		setValue(value);
		return this;
	}

	/** Colours of the whole cell: the table's, or its selection colours. */
	protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		table = tbl;
		setFont(tbl.getFont());
		setBackground(isSelected ? tbl.getSelectionBackground() : tbl.getBackground());
		setForeground(isSelected ? tbl.getSelectionForeground() : tbl.getForeground());
	}

	/** Subclasses show the value in their parts. */
	public void setValue(Object value) {
	}

	public void setSelectionFilled(boolean filled) {
		selectionFilled = filled;
	}

	public boolean isSelectionFilled() {
		return selectionFilled;
	}

	/** Shows a price in the price renderer and its volume in the volume renderer. */
	protected void setPrice(Price price, VolumeRenderer volumeRenderer, PriceTableCellRenderer priceRenderer) {
		if (priceRenderer != null) priceRenderer.setValue(price);
		if (volumeRenderer != null) volumeRenderer.setValue(price);
	}

	/** Sets the colours of a price renderer and its volume renderer for one cell. */
	protected void setComponentAttributes(VolumeRenderer volumeRenderer, PriceTableCellRenderer priceRenderer,
			Object priceValue, JTable tbl, Object volumeValue, boolean priceSelected, boolean volumeSelected,
			boolean priceFocus, boolean volumeFocus, int row, int column) {
		if (priceRenderer != null) {
			priceRenderer.getTableCellRendererComponent(tbl, priceValue, priceSelected, priceFocus, row, column);
		}
		if (volumeRenderer != null) {
			volumeRenderer.getTableCellRendererComponent(tbl, volumeValue, volumeSelected, volumeFocus, row, column);
		}
	}

	// Renderer performance, as in DefaultTableCellRenderer.
	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	/**
	 * The panel takes the look and feel's font as its own (not as a UI resource) before the UI is
	 * installed, so installing it never calls a subclass's setFont while its parts are still unbuilt.
	 */
	public void updateUI() {
		java.awt.Font f = getFont() != null ? getFont() : javax.swing.UIManager.getFont("Panel.font");
		if (f != null) {
			super.setFont(f.deriveFont(f.getStyle()));
		}
		super.updateUI();
	}
}

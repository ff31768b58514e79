// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A light painted cell renderer: setAttributes picks the colours (table, selection, column colour
 * rule), setValue turns the value into text, paint fills the background and draws the text.
 */
public class ExtendedCellRenderer extends JComponent implements TableCellRenderer {
    protected Dimension dim = new Dimension();
    protected String text = "";
    protected Color unselectedBackground = Color.WHITE;
    protected Color unselectedForeground = Color.BLACK;
    protected int alignment = SwingConstants.LEFT;
    protected JTable table;
    protected boolean selected;

    public ExtendedCellRenderer() {
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setAttributes(tbl, value, isSelected, hasFocus, row, column);
        setValue(value);
        return this;
    }

    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.table = tbl;
        this.selected = isSelected;
        setFont(tbl.getFont());
        Color bg = tbl.getBackground();
        Color fg = tbl.getForeground();
        if (column >= 0 && column < tbl.getColumnModel().getColumnCount()) {
            TableColumn col = tbl.getColumnModel().getColumn(column);
            if (col instanceof ExtendedTableColumn) {
                ExtendedTableColumn ext = (ExtendedTableColumn) col;
                ColumnDefinition def = ext.getColumnDefinition();
                alignment = def.getAlignment();
                if (def.getBackground() != null) {
                    bg = def.getBackground();
                }
                if (def.getForeground() != null) {
                    fg = def.getForeground();
                }
                if (ext.getColorRule() != null) {
                    Color[] colors = ext.getColorRule().getCellColors(tbl, value, row, column, isSelected, hasFocus);
                    if (colors != null && colors.length > 1) {
                        if (colors[0] != null) {
                            fg = colors[0];
                        }
                        if (colors[1] != null) {
                            bg = colors[1];
                        }
                    }
                }
            }
        }
        unselectedBackground = bg;
        unselectedForeground = fg;
        if (isSelected) {
            setBackground(tbl.getSelectionBackground());
            setForeground(tbl.getSelectionForeground());
        } else {
            setBackground(bg);
            setForeground(fg);
        }
    }

    public void setUnselectedBackground(Color c) {
        unselectedBackground = c;
        if (!selected) {
            setBackground(c);
        }
    }

    public void setUnselectedForeground(Color c) {
        unselectedForeground = c;
        if (!selected) {
            setForeground(c);
        }
    }

    protected void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }

    protected void setText(String newText) {
        text = newText;
    }

    public String getText() {
        return text;
    }

    public void paint(Graphics g) {
        dim = getSize(dim);
        g.setColor(getBackground());
        g.fillRect(0, 0, dim.width, dim.height);
        if (text == null || text.length() == 0) {
            return;
        }
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(text);
        int x = 2;
        if (alignment == SwingConstants.RIGHT || alignment == SwingConstants.TRAILING) {
            x = dim.width - w - 2;
        } else if (alignment == SwingConstants.CENTER) {
            x = (dim.width - w) / 2;
        }
        int y = (dim.height + fm.getAscent() - fm.getDescent()) / 2;
        g.drawString(text, x, y);
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont() == null ? new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12) : getFont());
        return new Dimension(fm.stringWidth(text == null ? "" : text) + 4, fm.getHeight() + 2);
    }

    // Renderer performance, as in DefaultTableCellRenderer.
    public void validate() {
    }

    public void revalidate() {
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.guigrid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;

/**
 * A GUIGrid with a filter row above the columns: one button per column that has a filter factory,
 * opening that column's filter choices. The row can be shown or hidden.
 */
public class FilterGrid extends GUIGrid {
    private final JPanel filterRow;

    public FilterGrid(GridDefinition definition, TableModel model) {
        super(definition, model);
        filterRow = new JPanel(new FilterRowLayout());
        filterRow.setVisible(false);
        add(filterRow, BorderLayout.NORTH);
        grid.addTableColumnListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                rebuildFilterRow();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                rebuildFilterRow();
            }

            public void columnMoved(TableColumnModelEvent e) {
                rebuildFilterRow();
            }

            public void columnMarginChanged(ChangeEvent e) {
                filterRow.revalidate();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        rebuildFilterRow();
    }

    /** The Grid that owns a table (the grid's inner table), or null. */
    public static Grid getGrid(JTable table) {
        if (table instanceof Grid.GridTable) {
            return ((Grid.GridTable) table).getGrid();
        }
        return table == null ? null : (Grid) SwingUtilities.getAncestorOfClass(Grid.class, table);
    }

    public void setFilterVisible(boolean visible) {
        filterRow.setVisible(visible);
        revalidate();
        repaint();
    }

    public boolean isFilterVisible() {
        return filterRow.isVisible();
    }

    private void rebuildFilterRow() {
        filterRow.removeAll();
        TableColumnModel cm = grid.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn c = cm.getColumn(i);
            ColActionFilterFactory<?> f = c instanceof ExtendedTableColumn
                ? ((ExtendedTableColumn) c).getColumnDefinition().getColActionFilterFactory() : null;
            if (f == null) {
                JPanel blank = new JPanel();
                blank.setOpaque(false);
                filterRow.add(blank);
                continue;
            }
            Icon icon = f.getIcon();
            final JButton b = icon != null ? new JButton(icon) : new JButton("\u25bc");
            b.setMargin(new Insets(0, 0, 0, 0));
            b.setToolTipText(f.getFilterTitle());
            final ColActionFilterFactory<?> factory = f;
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    factory.displayFilterOptionsDialog(grid, b);
                }
            });
            filterRow.add(b);
        }
        filterRow.revalidate();
        filterRow.repaint();
    }

    /** Puts the i-th filter button under the i-th shown column. */
    private final class FilterRowLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            int h = 0;
            for (Component c : parent.getComponents()) {
                h = Math.max(h, c.getPreferredSize().height);
            }
            return new Dimension(grid.getTable().getPreferredSize().width, h);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            TableColumnModel cm = grid.getColumnModel();
            int offset = -grid.getScrollPane().getViewport().getViewPosition().x;
            int x = offset;
            int h = parent.getHeight();
            for (int i = 0; i < parent.getComponentCount(); i++) {
                int w = i < cm.getColumnCount() ? cm.getColumn(i).getWidth() : 0;
                parent.getComponent(i).setBounds(x, 0, w, h);
                x += w;
            }
        }
    }
}

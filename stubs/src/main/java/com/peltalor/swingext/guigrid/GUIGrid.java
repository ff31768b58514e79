// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.guigrid;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;

/**
 * A panel holding a Grid plus a menu of grid actions (font, columns and whatever subclasses add in
 * addAdditionalActions), opened by a right click on the column header.
 */
public class GUIGrid extends JPanel {
    public static final Icon FONT_ACTION_ICON = Grid.FONT_ACTION_ICON;

    protected final Grid grid;
    private JPopupMenu actionMenu;

    public GUIGrid(GridDefinition definition, TableModel model) {
        super(new BorderLayout());
        grid = createGrid(definition, model);
        add(grid, BorderLayout.CENTER);
        grid.getTable().getTableHeader().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowMenu(e);
            }
        });
        grid.getScrollPane().getViewport().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowMenu(e);
            }
        });
    }

    protected Grid createGrid(GridDefinition definition, TableModel model) {
        return new Grid(definition, model);
    }

    private void maybeShowMenu(MouseEvent e) {
        if (!e.isPopupTrigger() && !(SwingUtilities.isRightMouseButton(e) && e.getID() == MouseEvent.MOUSE_RELEASED)) {
            return;
        }
        if (e.getSource() == grid.getTable().getTableHeader()) {
            int col = grid.getTable().getTableHeader().columnAtPoint(e.getPoint());
            if (col >= 0 && grid.getTable().getColumnModel().getColumn(col) instanceof com.peltalor.swingext.grid.ExtendedTableColumn
                && ((com.peltalor.swingext.grid.ExtendedTableColumn) grid.getTable().getColumnModel().getColumn(col))
                    .getColumnDefinition().getColActionFilterFactory() != null) {
                return;
            }
        }
        getActionMenu().show(e.getComponent(), e.getX(), e.getY());
    }

    /** The menu of grid actions, built once. */
    public JPopupMenu getActionMenu() {
        if (actionMenu == null) {
            actionMenu = new JPopupMenu();
            BasicAction font = grid.getAction(Grid.SET_FONT_ACTION);
            if (font != null) {
                font.addTo(actionMenu);
            }
            BasicAction columns = grid.getAction(Grid.SELECT_COLUMNS_ACTION);
            if (columns != null) {
                columns.addTo(actionMenu);
            }
            addAdditionalActions(actionMenu);
        }
        return actionMenu;
    }

    /** Subclasses add their own actions to the grid's action menu here. */
    protected void addAdditionalActions(Container toolbar) {
    }

    public Grid getGrid() {
        return grid;
    }

    public TableModel getModel() {
        return grid.getModel();
    }

    public BasicAction getAction(String name) {
        return grid.getAction(name);
    }

    public void setColumnSelectionAllowed(boolean b) {
        grid.setColumnSelectionAllowed(b);
    }

    public void setRowSelectionAllowed(boolean b) {
        grid.setRowSelectionAllowed(b);
    }

    public void setFont(java.awt.Font f) {
        super.setFont(f);
        if (grid != null) {
            grid.setFont(f);
        }
    }

    public void saveState(Preferences prefs) throws BackingStoreException {
        grid.saveState(prefs);
    }

    public void loadState(Preferences prefs) throws BackingStoreException {
        grid.loadState(prefs);
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;

/**
 * Makes the filter actions of one grid column. The grid offers them (a popup menu of toggle
 * actions plus a clear action, or the factory's own dialog) from the column header.
 *
 * @param <T> the row object type the filter looks at
 */
public abstract class ColActionFilterFactory<T> {

    /** How the grid offers this column's filter. */
    public enum FilterDisplay {
        MENU_FILTER_SELECTION,
        POPUP_FILTER_SELECTION
    }

    /** The dialog a factory that shows its own options keeps open. */
    protected JDialog dialog;

    private Icon icon;

    protected ColActionFilterFactory() {
    }

    protected ColActionFilterFactory(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    /** One action per filter choice; toggle actions carry their state in getBooleanValue(). */
    public abstract BasicAction[] getColActions(TableModel model);

    /** An action that clears this column's filter; disabled when there is nothing to clear. */
    public BasicAction getClearFilterAction(final TableModel model) {
        BasicAction clear = new BasicAction("Clear Filter") {
            public void actionPerformed(ActionEvent e) {
                BasicAction[] actions = getColActions(model);
                for (int i = 0; actions != null && i < actions.length; i++) {
                    if (actions[i].getBooleanValue()) {
                        actions[i].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "clear"));
                    }
                }
            }
        };
        clear.setEnabled(isFilteringApplied(model));
        return clear;
    }

    /** Whether this column currently filters rows of the model. */
    public boolean isFilteringApplied(TableModel model) {
        BasicAction[] actions = getColActions(model);
        for (int i = 0; actions != null && i < actions.length; i++) {
            if (actions[i].getBooleanValue()) {
                return true;
            }
        }
        return false;
    }

    public FilterDisplay getFilterDisplay() {
        return FilterDisplay.MENU_FILTER_SELECTION;
    }

    public String getFilterTitle() {
        return "Filter";
    }

    /** Adds a filter for the value the given row object has in this column. */
    public void addFilterValue(TableModel model, T rowObject) {
    }

    /** Adds a filter for every given row object (one combined filter on this column). */
    public void addAllFilterValue(TableModel model, Set<T> rowObjects) {
        if (rowObjects == null) {
            return;
        }
        for (T t : rowObjects) {
            addFilterValue(model, t);
        }
    }

    /**
     * Shows the column's choices: the default is a popup menu of the filter actions and the
     * clear action under the launching component; the grid is told when it closes.
     */
    public void displayFilterOptionsDialog(final Grid grid, JComponent launchingComponent) {
        TableModel model = grid.getModel();
        JPopupMenu menu = createFilterMenu(model);
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                grid.filterPopupEvent();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        Component c = launchingComponent != null ? launchingComponent : grid;
        menu.show(c, 0, c.getHeight());
    }

    /** The filter actions as menu items, then a separator and the clear action. */
    public JPopupMenu createFilterMenu(TableModel model) {
        JPopupMenu menu = new JPopupMenu(getFilterTitle());
        BasicAction[] actions = getColActions(model);
        for (int i = 0; actions != null && i < actions.length; i++) {
            actions[i].addTo(menu);
        }
        menu.addSeparator();
        getClearFilterAction(model).addTo(menu);
        return menu;
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.grid.ColActionFilterFactory;

/**
 * Filters a column by text: the elements whose column text contains the chosen text (ignoring
 * case) are shown.
 */
public abstract class ColumnFilterFactoryStrings<T> extends ColActionFilterFactory<T> {

    /** The text filter of one column. */
    public class TextColumnFilter implements GridListFilter.ColumnFilter<T> {
        private String text;

        public synchronized String getText() {
            return text;
        }

        public synchronized void setText(String text) {
            this.text = text == null || text.trim().length() == 0 ? null : text.trim();
        }

        public synchronized boolean accepts(T element) {
            if (text == null) {
                return true;
            }
            String s = getString(element);
            return s != null && s.toLowerCase().contains(text.toLowerCase());
        }

        public synchronized boolean isActive() {
            return text != null;
        }

        public synchronized void clear() {
            text = null;
        }
    }

    protected ColumnFilterFactoryStrings(Icon icon) {
        super(icon);
    }

    /** The element's text in this column. */
    protected abstract String getString(T t);

    protected abstract String getName();

    @SuppressWarnings("unchecked")
    protected TextColumnFilter getColumnFilter(TableModel model) {
        GridListFilter<T> glf = (GridListFilter<T>) GridListFilter.find(model);
        if (glf == null) {
            return null;
        }
        synchronized (glf) {
            GridListFilter.ColumnFilter<T> f = glf.getColumnFilter(getName());
            if (!(f instanceof ColumnFilterFactoryStrings.TextColumnFilter)) {
                f = new TextColumnFilter();
                glf.putColumnFilter(getName(), f);
            }
            return (TextColumnFilter) f;
        }
    }

    /** Sets (null clears) the text of this column's filter and applies it. */
    public void setFilterText(TableModel model, String text) {
        TextColumnFilter f = getColumnFilter(model);
        if (f != null) {
            f.setText(text);
            GridListFilter.find(model).refilter();
        }
    }

    public String getFilterTitle() {
        return getName();
    }

    public BasicAction[] getColActions(final TableModel model) {
        final TextColumnFilter f = getColumnFilter(model);
        if (f == null) {
            return new BasicAction[0];
        }
        List<BasicAction> actions = new ArrayList<BasicAction>();
        if (f.isActive()) {
            BasicAction current = new BasicAction("\"" + f.getText() + "\"") {
                public void actionPerformed(ActionEvent e) {
                    setFilterText(model, null);
                }
            };
            current.setBooleanValue(true);
            actions.add(current);
        }
        actions.add(new BasicAction("Contains...") {
            public void actionPerformed(ActionEvent e) {
                Object answer = JOptionPane.showInputDialog(null, getName() + " contains:", getName(), JOptionPane.QUESTION_MESSAGE,
                    null, null, f.getText());
                if (answer != null) {
                    setFilterText(model, answer.toString());
                }
            }
        });
        return actions.toArray(new BasicAction[actions.size()]);
    }

    public BasicAction getClearFilterAction(final TableModel model) {
        BasicAction clear = new BasicAction(GuiUtils.getResourceBundle().getString("ClearFilter")) {
            public void actionPerformed(ActionEvent e) {
                setFilterText(model, null);
            }
        };
        clear.setEnabled(isFilteringApplied(model));
        return clear;
    }

    public boolean isFilteringApplied(TableModel model) {
        TextColumnFilter f = getColumnFilter(model);
        return f != null && f.isActive();
    }

    public void addFilterValue(TableModel model, T rowObject) {
        if (rowObject != null) {
            setFilterText(model, getString(rowObject));
        }
    }
}

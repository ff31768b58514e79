/*
 * Base for column filter factories over order tables: subclasses supply one toggle action per
 * column value and two hooks, clearFilter and isFilteringActive, that reset or inspect their own
 * part of the StatusFilter held by the MappedListModel behind a DefaultOrderTableModel. The base
 * class wraps those hooks into a Clear Filter action and an applied-filter check. It also opens
 * the FilterOptionsPane with the subclass actions plus that clear action.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public abstract class AbstractStatusColActionFilterFactory extends
		ColActionFilterFactory<Order> {


	public abstract BasicAction[] getColActions(TableModel tableModel);

	
	protected static final ResourceBundle bundle = 
								ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Returns a working ClearAction only when the model is a DefaultOrderTableModel whose list
	 * model is a MappedListModel. Any other model, including null, gets a disabled action with the
	 * same label that does nothing. Unlike isFilteringApplied, no MappedTableModel wrapper is
	 * unwrapped here.
	 */
	public BasicAction getClearFilterAction(TableModel tableModel) {

		if((tableModel != null) && (tableModel instanceof DefaultOrderTableModel)) {
			final DefaultOrderTableModel dotm = (DefaultOrderTableModel)tableModel;
			ListModel lm = dotm.getListModel();
			if(!(lm instanceof MappedListModel)) {
				BasicAction ba = new BasicAction(bundle.getString("ClearFilter")) {
					public void actionPerformed(ActionEvent ae) {}
				};
				ba.setEnabled(false);
				return ba;
			}
			return new ClearAction((MappedListModel)lm);
		}
		BasicAction ba = new BasicAction(bundle.getString("ClearFilter")) {
			public void actionPerformed(ActionEvent ae) {}
		};
		ba.setEnabled(false);
		return ba;
	}
	
	protected abstract void clearFilter(MappedListModel mlm);
	
	protected abstract boolean isFilteringActive(MappedListModel mlm);


	/**
	 * Keeps the MappedListModel captured when the action was built, and on each click hands it to
	 * the enclosing factory's clearFilter.
	 */
	class ClearAction extends BasicAction {
		
		private MappedListModel mlm;
		
		public ClearAction(MappedListModel mlm) {
			super(bundle.getString("ClearFilter"));
			this.mlm = mlm;
		}
		
		public void actionPerformed(ActionEvent ae) {
			AbstractStatusColActionFilterFactory.this.clearFilter(mlm);
		}
	}

	/**
	 * Unwraps one MappedTableModel layer first, so a grid whose model wraps a
	 * DefaultOrderTableModel still reports its filter state. Returns false for null or any other
	 * model shape.
	 */
	public boolean isFilteringApplied(TableModel tableModel) {


		boolean result = false;

		if(tableModel != null) {

			if (tableModel instanceof MappedTableModel) {
				tableModel = ((MappedTableModel)tableModel).getModel();
			}

			ListModel lm = null;

			if ((tableModel != null) && (tableModel instanceof DefaultOrderTableModel)) {
				lm = ((DefaultOrderTableModel)tableModel).getListModel();
			}

			if (lm instanceof MappedListModel) {
				result =isFilteringActive((MappedListModel)lm);
			}
		}
		return result;
	}

	public String getFilterTitle() {
		return "Set Filter";
	}

	/**
	 * The dialog is built only when the grid's window ancestor is a Frame; inside a dialog window
	 * or with no ancestor, nothing is shown.
	 */
	public void displayFilterOptionsDialog(Grid grid, JComponent launchingComponent) {

		Window parent = SwingUtilities.getWindowAncestor(grid);

		if(parent instanceof Frame) {
			new FilterOptionsPane(grid, (Frame)parent,
                                                                    this.getColActions(grid.getModel()),
		                                                            this.getClearFilterAction(grid.getModel()),
                                                                    getFilterTitle(),
                                                                    launchingComponent);
		}
	}
	
	/**
	 * Returns null unless the model is a DefaultOrderTableModel whose list filter is a
	 * StatusFilter, so callers can cast the model after a non-null result.
	 */
	protected static StatusFilter getStatusFilter(TableModel tableModel) {
		StatusFilter result = null;
		if (tableModel instanceof DefaultOrderTableModel) {
			Filter filter = ((DefaultOrderTableModel)tableModel).getListFilter();
			if (filter instanceof StatusFilter) {
				result = (StatusFilter)filter;
			}
		}
		return result;
	}

}

/*
 * A filter options pane for the exchange column that rebuilds its choices when the status tool's
 * showExchangesWithOrders property changes. The constructor gets its initial actions and clear
 * action from the factory and registers itself on the tool looked up from ToolBarModel.
 * propertyChange asks the factory again using the grid's current model and passes the result to
 * updateActions. dispose must be called to unregister the listener from the tool.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusTool;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class ExchangeFilterOptionsPane extends FilterOptionsPane implements PropertyChangeListener {
    private ColActionFilterFactory factory;
    private Grid grid;
    private StatusTool tool = (StatusTool) ToolBarModel.getInstance().getTool(StatusTool.TOOL_NAME);

    public ExchangeFilterOptionsPane(Grid g, Frame parent, String title, JComponent launchingComponent, ColActionFilterFactory factory) {
        super(g, parent, factory.getColActions(g.getModel()), factory.getClearFilterAction(g.getModel()), title, launchingComponent);
        this.factory = factory;
        this.grid = g;
        tool.addPropertyChangeListener("showExchangesWithOrders", this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The name is matched case-insensitively, and any other property reaching this listener is
        // ignored.
        if ("showExchangesWithOrders".equalsIgnoreCase(evt.getPropertyName())) {
            updateActions(factory.getColActions(grid.getModel()));
        }
    }

    public void dispose() {
        tool.removePropertyChangeListener("showExchangesWithOrders", this);
        super.dispose();
    }

}

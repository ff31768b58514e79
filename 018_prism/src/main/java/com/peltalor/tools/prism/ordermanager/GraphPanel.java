/*
 * Draws each Prism order as one bar in a chart whose table model holds one column per order, named
 * by the order's PATS id. The order manager adds, removes and selects orders through the three
 * public methods. Chart selection changes go back out as a property change that carries the
 * selected order.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.BuySell;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.tools.prism.ordermanager.chart.BarComponent;
import com.peltalor.tools.prism.ordermanager.chart.ChartComponent;
import com.peltalor.tools.prism.ordermanager.chart.ChartTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderCalculator;

import java.awt.Color;

public class GraphPanel extends ChartComponent {
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    private static final long serialVersionUID = -1L;

    public static final String SELECTION_CHANGE = "selection_change";

    /**
     * @see com.peltalor.tools.prism.ordermanager.chart.ChartComponent#updateBarComponent(com.peltalor.tools.prism.ordermanager.chart.BarComponent, java.lang.Object, boolean)
     */
    public void updateBarComponent(BarComponent bc, Object value, boolean isSelected) {
        // Bar height is the calculated distance for the order. A hung order is drawn orange
        // whatever its strategy colour. The border shows selection first, then blue for a buy and
        // red for any other side.
        PrismOrder po = (PrismOrder)value;
        PrismStrategy prismStrategy = po.getTradable();

        bc.setValue(OrderCalculator.calcDistance(po));
        if (po.isPrismHung()) {
            bc.setBarColor(Color.ORANGE);
        }
        else {
            bc.setBarColor(prismStrategy.getColour());
        }
        if (isSelected) {
            bc.setBorderColor(Color.YELLOW);
        }
        else {
            if (po.getBuySell() == BuySell.BUY) { 
                bc.setBorderColor(Color.BLUE);
            }
            else {
                bc.setBorderColor(Color.RED);
            }
        }
    }

    /**
     * @see com.peltalor.tools.prism.ordermanager.chart.ChartComponent#newIndexSelected(int)
     */
    protected void newIndexSelected(int index) {
        // get the Prism order of the selected column ..
        PrismOrder po = (index == -1) ? null :
            (PrismOrder)getChartTableModel().getValueAt(0, index);

        // The old value is a constant string, so it never equals the new value, and listeners are
        // told on every call. That includes a null order when the selection is cleared at index
        // -1.
        firePropertyChange(SELECTION_CHANGE, "N/A", po);
    }

    // called by the "OrderManager" - adds an order to the bar graph
    public void addPrismOrder(PrismOrder prismOrder) {
        ChartTableModel ctm = getChartTableModel();
        // The PATS id is the column name, and removal and selection look columns up by that same
        // id.
        ctm.addColumn(prismOrder.getOrderInfo().getPATSId(), prismOrder); 
    }

    // called by the "OrderManager" - removes an order from the bar graph
    public void removePrismOrder(PrismOrder prismOrder) {
        ChartTableModel ctm = getChartTableModel();
        ctm.removeColumnByName(prismOrder.getOrderInfo().getPATSId()); 
    }

    // called by the "OrderManager" - updates the selection based on the underlying tree selection
    public void setSelectedObject(PrismOrder prismOrder) {
        ChartTableModel ctm = getChartTableModel();
        // A null order maps to index -1, which means no column is selected.
        ctm.setSelectedIndex(prismOrder == null ? 
                -1 :
                    ctm.columnNameIndexOf(prismOrder.getOrderInfo().getPATSId())
        );
    }

}

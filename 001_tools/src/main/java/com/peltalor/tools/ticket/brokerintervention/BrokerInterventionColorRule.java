/*
 * Colors broker intervention grid cells, marking those the table model reports invalid. It unwraps
 * the grid's MappedTableModel to reach BrokerInterventionTableModel and converts the view column
 * to a model column before asking isCellInvalid.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.swingext.grid.ColorRule;
import com.peltalor.swingext.table.MappedTableModel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * This determines the color for the grid cells.
 */
public class BrokerInterventionColorRule implements ColorRule
{

    /**
     * @see com.peltalor.swingext.grid.ColorRule#getCellColors(javax.swing.JTable, java.lang.Object, int, int, boolean, boolean)
     */
    @Override
    public Color[] getCellColors(JTable tbl, Object value, int row, int column, boolean isSelected, boolean hasFocus)
    {
        // Both entries stay null for a valid cell; an invalid cell gets red as the first entry and
        // light gray as the second.
        Color[] colors = {null, null};

        TableModel model = tbl.getModel();
        BrokerInterventionTableModel realModel = null;
        if (model instanceof MappedTableModel)
        {
            realModel = (BrokerInterventionTableModel) ((MappedTableModel) model).getModel();
        }
        if (realModel != null)
        {
            // Columns can sit in a different order in the view, while isCellInvalid indexes Column
            // by model position.
            int modelColumn = tbl.convertColumnIndexToModel(column);
            if (realModel.isCellInvalid(row, modelColumn))
            {
                colors[1] = Color.LIGHT_GRAY;
                colors[0] = Color.RED;
            }
        }
        return colors;
    }

}

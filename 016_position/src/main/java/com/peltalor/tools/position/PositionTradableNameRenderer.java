package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;
import com.peltalor.swingext.table.MappedTableModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
* Extension of {@link TradableNameRenderer} that finds right 
* tradable via {@link ExtendedPositionTableModel}. 
*/
public class PositionTradableNameRenderer extends TradableNameRenderer {
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
        
    /**
    * Obtains right tradable for specified table and row. 
    * @param tbl table object that invoked rendering
    * @param row row that contains tradable specific data
    * @return tradable for specified row
    */
    protected Tradable getTradable(final JTable tbl, final int row) {
        // The table's model may be a MappedTableModel wrapper, which is unwrapped one level and its
        // view row mapped to the underlying model's row.
        TableModel model = tbl.getModel();
        int realRow = row;
        
        if (model instanceof MappedTableModel) {
            realRow = ((MappedTableModel)model).mappedRowToRealRow(row);
            model = ((MappedTableModel)model).getModel();
        }
            
        // Any other model type fails here with a ClassCastException.
        return ((ExtendedPositionTableModel)model).getTradable(realRow);
    }
}

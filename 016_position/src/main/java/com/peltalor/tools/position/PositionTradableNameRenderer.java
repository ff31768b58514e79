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
        // The table's model may be a MappedTableModel wrapper, which is unwrapped one level. The
        // row index is passed on unchanged, so it must already be in the underlying model's index
        // space.
        TableModel model = tbl.getModel();
        
        if (model instanceof MappedTableModel)
            model = ((MappedTableModel)model).getModel();
            
        // Any other model type fails here with a ClassCastException.
        return ((ExtendedPositionTableModel)model).getTradable(row);
    }
}

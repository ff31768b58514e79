/*
 * Callbacks from reflector tables: the cursor leaving a table upward or downward at a cell, a cell
 * selection, insideMarketClose, and the start, progress and drop of a drag. Each callback reports
 * the table and a row together with a column or component index.
 */
package com.peltalor.tools.reflector;

import javax.swing.JTable;

public interface TableWalkListener {
    String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

    public void movedUpFromTable(JTable comp, int columnIndex, int rowIndex);
    public void movedDownFromTable(JTable comp, int columnIndex, int rowIndex);
    public void cellSelection(int colIndex, int rowIndex, JTable comp);
    public void insideMarketClose();
    public void startDragging(JTable t, int rowIndex, int componentIndex, int dragOriginX, int dragOriginY, int pointX, int pointY);
    public void dragging(RflrTable t, int rowIndex, int componentIndex, int pointX, int pointY);
    public void dropOrderState(JTable t, int rowIndex, int componentIndex);
}

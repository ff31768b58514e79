// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.grid;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * A grid event. Types: 0 selection / focus / active-cell change, 1 left button pressed,
 * 2 left click, 3 left double click, 4 middle click, 5 right click (popup), 6 right double click,
 * 7 header click. Row and column are view indices; the model ones are given too. X and Y are
 * relative to the cell.
 */
public class GridEvent extends EventObject {
    public static final int CHANGE = 0;
    public static final int LEFT_PRESSED = 1;
    public static final int LEFT_CLICK = 2;
    public static final int LEFT_DOUBLE_CLICK = 3;
    public static final int MIDDLE_CLICK = 4;
    public static final int RIGHT_CLICK = 5;
    public static final int RIGHT_DOUBLE_CLICK = 6;
    public static final int HEADER_CLICK = 7;

    private final int type;
    private final int row;
    private final int column;
    private final int modelRow;
    private final int modelColumn;
    private final int x;
    private final int y;
    private final transient AWTEvent event;

    public GridEvent(Object source, int type, int row, int column, int modelRow, int modelColumn, int x, int y, AWTEvent event) {
        super(source);
        this.type = type;
        this.row = row;
        this.column = column;
        this.modelRow = modelRow;
        this.modelColumn = modelColumn;
        this.x = x;
        this.y = y;
        this.event = event;
    }

    public int getType() { return type; }
    public int getRow() { return row; }
    public int getColumn() { return column; }
    public int getModelRow() { return modelRow; }
    public int getModelColumn() { return modelColumn; }
    public int getX() { return x; }
    public int getY() { return y; }
    public AWTEvent getEvent() { return event; }

    public String toString() {
        return "GridEvent[type=" + type + ",row=" + row + ",col=" + column + ",modelRow=" + modelRow + ",modelCol=" + modelColumn + "]";
    }
}

/*
 * Holds one row of the sort settings: a display name, an ascending flag and an index fixed at
 * construction. StatusListTableModel reads the name and flag and changes only the flag, through
 * setAscending. toString returns the name, so a list that renders elements by toString shows the
 * name.
 */
package com.peltalor.tools.status;

/**
 * The object that contains the display settings for the orders
 * in the status report.
 *
 *
 */
public class StatusOrder {

    private String name;
    private boolean ascending;
    private int number;
    private int index;


    public static final int SORT_LAST_CHANGE        = 0;
    public static final int SORT_NEAREST_TO_MARKET  = 1;
    public static final int SORT_CONTRACT           = 2;
    public static final int SORT_ACCOUNT            = 3;
    public static final int SORT_PRICE              = 4;
    public static final int SORT_LOTS               = 5;
    public static final int SORT_STATUS             = 6;
    public static final int SORT_TYPE               = 7;
    public static final int SORT_BUYSELL            = 8;
    public static final int SORT_ORDER_ID           = 9;
    public static final int SORT_USER_ID            = 10;


    /**
     * The number field is not set here and keeps its default of zero.
     */
    public StatusOrder(String name, boolean ascending, int index) {
        this.name = name;
        this.ascending = ascending;
        this.index = index;
    } // end constructor

    public String getName() { return name; }

    public boolean getAscending() { return ascending; }

    public int getIndex() { return index; }

    public void setAscending(boolean ascending) { this.ascending = ascending; }

    @Override
    public String toString() { return name; }

}

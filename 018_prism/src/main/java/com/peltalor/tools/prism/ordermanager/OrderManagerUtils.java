package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.PrismOrder;

public abstract class OrderManagerUtils {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

    public static final String LEFT_BRACKET = " [";
    public static final String RIGHT_BRACKET ="]";

    // gets the string to be displayed in the Bar chart and the tree node
    public static String getGraphId4Order(PrismOrder prismOrder) {
        // Null in gives null out; a non-null order gives its PATS id, the same key GraphPanel uses
        // for bar columns.
        if (prismOrder == null) {
            return null;
        }
        return prismOrder.getOrderInfo().getPATSId();
    }
}

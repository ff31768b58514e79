// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.chart;

/** A chart can't be built as asked (for example an axis whose minimum is not below its maximum). */
public class ChartException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChartException(String message) {
        super(message);
    }
}

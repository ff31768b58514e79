/*
 * Formats date cells as a time of day by passing the pattern HH:mm:ss to the DateRenderer
 * superclass.
 */
package com.peltalor.tools.status.rendering;

import com.peltalor.swingext.grid.DateRenderer;

import org.apache.log4j.Logger;

/**
 * Renders dates as a time of day.
 */
public class TimeRenderer extends DateRenderer {
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Corp 2000-2005";
    private static Logger logger = Logger.getLogger(TimeRenderer.class);

    public TimeRenderer() {
        super("HH:mm:ss");
    }
}

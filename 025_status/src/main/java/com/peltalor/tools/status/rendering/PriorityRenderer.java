package com.peltalor.tools.status.rendering;

import com.peltalor.swingext.grid.ExtendedCellRenderer;

/**
 * Renders priority null values as blank
 */
public class PriorityRenderer extends ExtendedCellRenderer {
    /**
     * Sets the text, possible replacing it with "" if it should be blank
     * Null or "0" values are considered to be blank, as well as things starting in "-"
     * @param newText The text to be set. This may be replaced
     */
    protected void setText(String newText){
        // Values are trimmed first, so " 0" and " -1" also come out blank; "00" does not.
        if (newText == null || newText.trim().equals("0") || newText.trim().startsWith("-") ){
            newText = "";
        }
        // Assigns the field directly instead of calling the superclass setter.
        text = newText;
    }
}

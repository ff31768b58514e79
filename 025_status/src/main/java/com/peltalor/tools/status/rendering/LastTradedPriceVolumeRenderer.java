/*
 * Shows a Price cell as its string value followed by its volume in parentheses, plus a triangle
 * icon for the direction of the last move, aligned to the cell's trailing edge.
 */
package com.peltalor.tools.status.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.TriangleIcon;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Renders the last traded price with its volume and a direction triangle.
 */
public class LastTradedPriceVolumeRenderer extends
        AbstractCompoundObjectTableCellRenderer {
    private Icon upTriangle = new TriangleIcon(Color.BLUE, 3.0, 1);
    private Icon downTriangle = new TriangleIcon(Color.RED, 3.0,
            5);

    protected void setValue(Object value) {
        String text = "";
        if (value != null && value instanceof Price) {
            Price ltp = (Price) value;
            // For a price string of 97.490 and a volume of 56 the text becomes 97.490 (56); any
            // value that is not a Price leaves the text empty.
            text = ltp.getStringValue() + " (" + ltp.getVolume() + ")";
            int ltpDirection = ltp.getDirection();
            // direction 2 is a downward move
            if (ltpDirection == 2) {
                this.setIcon(downTriangle);
            }
            else {
                // Every direction other than 2 gets the blue up triangle, not only an explicit
                // upward value.
                this.setIcon(upTriangle);
            }
        }
        setText(text);
        invalidate();
        repaint();
    }

    protected int getDefaultAlignment() {
        return SwingConstants.TRAILING;
    }
}

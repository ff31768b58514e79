// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.message;

import java.awt.Color;

import com.peltalor.util.Message;

/**
 * Colours of a message row, as {foreground, background}: the text column shows the severity
 * (alerts red, warnings orange, information black), other columns are black; rows are striped.
 */
public final class MessageColorRuleHelper {

    public static final Color ALERT_COLOR = new Color(200, 0, 0);
    public static final Color WARN_COLOR = new Color(200, 110, 0);
    public static final Color INFO_COLOR = Color.BLACK;
    public static final Color EVEN_ROW_BACKGROUND = Color.WHITE;
    public static final Color ODD_ROW_BACKGROUND = new Color(235, 235, 240);

    private MessageColorRuleHelper() {
    }

    public static Color[] getColors(Message message, boolean textColumn, boolean evenRow) {
        Color background = evenRow ? EVEN_ROW_BACKGROUND : ODD_ROW_BACKGROUND;
        Color foreground = INFO_COLOR;
        if (textColumn && message != null && message.getSeverity() != null) {
            switch (message.getSeverity()) {
            case ALERT:
                foreground = ALERT_COLOR;
                break;
            case WARN:
                foreground = WARN_COLOR;
                break;
            default:
                foreground = INFO_COLOR;
                break;
            }
        }
        return new Color[] { foreground, background };
    }
}

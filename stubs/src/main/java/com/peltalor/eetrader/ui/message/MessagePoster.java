// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.message;

import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/**
 * Posts messages to the session's message list ({@link MessageHandler}), which the messages tool
 * shows, and to the log. It also keeps which kinds of events the message bar shows (stored in
 * java.util.prefs).
 */
public final class MessagePoster {

    private static final Logger logger = Logger.getLogger(MessagePoster.class);

    private static final String PREFS_PATH = "com/peltalor/eetrader/messagebar";
    private static final String ORDERS = "orders";
    private static final String FILLS = "fills";
    private static final String RFQS = "rfqs";
    private static final String TAG_ALERTS = "tagAlerts";

    private MessagePoster() {
    }

    /** Posts the message and returns it. */
    public static Message post(Message message) {
        if (message == null) {
            return null;
        }
        switch (message.getSeverity()) {
        case ALERT:
            logger.error(message);
            break;
        case WARN:
            logger.warn(message);
            break;
        default:
            logger.info(message);
            break;
        }
        MessageHandler.getMessageHandler().addMessage(message);
        return message;
    }

    /** A message for the user about something the user did (source: the component, may be null). */
    public static Message userMessage(String text, Message.MessageSeverity severity, Object source) {
        return post(new Message(text, severity, ProMarkMessageSubTypes.USER_MESSAGE));
    }

    /** An alert; level is how insistently it is shown (kept for callers, not used by the list). */
    public static Message alert(String text, String subType, int level) {
        return post(new Message(text, Message.MessageSeverity.ALERT, subType));
    }

    public static Message warn(String text, String subType, int level) {
        return post(new Message(text, Message.MessageSeverity.WARN, subType));
    }

    public static Message info(String text, String subType, int level) {
        return post(new Message(text, Message.MessageSeverity.INFO, subType));
    }

    // ---------------------------------------------------------------- message bar settings

    private static Preferences prefs() {
        return Preferences.userRoot().node(PREFS_PATH);
    }

    public static boolean isOrdersShownInMessageBar() {
        return prefs().getBoolean(ORDERS, true);
    }

    public static void setOrdersShownInMessageBar(boolean shown) {
        prefs().putBoolean(ORDERS, shown);
    }

    public static boolean isFillsShownInMessageBar() {
        return prefs().getBoolean(FILLS, true);
    }

    public static void setFillsShownInMessageBar(boolean shown) {
        prefs().putBoolean(FILLS, shown);
    }

    public static boolean isRFQsShownInMessageBar() {
        return prefs().getBoolean(RFQS, true);
    }

    public static void setRFQsShownInMessageBar(boolean shown) {
        prefs().putBoolean(RFQS, shown);
    }

    public static boolean isTagAlertsShownInMessageBar() {
        return prefs().getBoolean(TAG_ALERTS, true);
    }

    public static void setTagAlertsShownInMessageBar(boolean shown) {
        prefs().putBoolean(TAG_ALERTS, shown);
    }
}

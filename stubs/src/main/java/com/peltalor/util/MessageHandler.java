// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** Holds the messages posted during the session, oldest first, as a list model. */
public class MessageHandler {

    private static final MessageHandler INSTANCE = new MessageHandler();

    private final DefaultListModel<Message> messages = new DefaultListModel<Message>();

    public static MessageHandler getMessageHandler() {
        return INSTANCE;
    }

    public ListModel<Message> getMessages() {
        return messages;
    }

    /** Adds a message; the list's listeners are told of the new row. */
    public synchronized void addMessage(Message message) {
        if (message != null) {
            messages.addElement(message);
        }
    }

    /** Posts an alert message (level: how insistently it is shown; the list keeps it either way). */
    public static Message alert(String text, String subType, int level) {
        Message m = new Message(text, Message.MessageSeverity.ALERT, subType);
        org.apache.log4j.Logger.getLogger(MessageHandler.class).error(subType + ": " + text);
        INSTANCE.addMessage(m);
        return m;
    }

    public synchronized void clear() {
        messages.clear();
    }
}

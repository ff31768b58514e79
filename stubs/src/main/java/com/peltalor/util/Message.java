// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.util.Date;

/** A message shown to the user in the message window: text, type, severity and time. */
public class Message {

    public enum MessageSeverity {
        INFO, WARN, ALERT
    }

    private final Date timeStamp;
    private final String messageText;
    private final String messageSubtype;
    private final MessageSeverity severity;

    public Message(String messageText, MessageSeverity severity, String messageSubtype) {
        this(messageText, severity, messageSubtype, new Date());
    }

    public Message(String messageText, MessageSeverity severity, String messageSubtype, Date timeStamp) {
        this.messageText = messageText;
        this.severity = severity == null ? MessageSeverity.INFO : severity;
        this.messageSubtype = messageSubtype;
        this.timeStamp = timeStamp == null ? new Date() : timeStamp;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageSubtype() {
        return messageSubtype;
    }

    public MessageSeverity getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        return severity + " " + messageSubtype + ": " + messageText;
    }
}

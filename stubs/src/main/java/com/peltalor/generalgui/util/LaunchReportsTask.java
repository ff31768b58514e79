// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/**
 * Opens the web reports page, on its own thread: the stand-in opens no browser, it records and
 * logs the address it was asked to open. The user name is passed as the "user" parameter; the
 * password is never put into the address (the page asks for it).
 */
public class LaunchReportsTask extends Thread {

    private static final Logger logger = Logger.getLogger(LaunchReportsTask.class);

    private final String url;
    private final String userName;

    public LaunchReportsTask(String url, String userName, String password) {
        super("LaunchReportsTask");
        setDaemon(true);
        this.url = url;
        this.userName = userName;
    }

    /** The address that is opened. */
    public String getAddress() {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String u = url.trim();
        if (userName == null || userName.isEmpty()) {
            return u;
        }
        return u + (u.indexOf('?') >= 0 ? "&" : "?") + "user=" + URLEncoder.encode(userName, StandardCharsets.UTF_8);
    }

    @Override
    public void run() {
        String address = getAddress();
        if (address == null) {
            report("No web reports address is set");
            return;
        }
        synchronized (OPENED) {
            OPENED.add(address);
        }
        logger.info("Web reports opened at " + address);
        MessageHandler.getMessageHandler().addMessage(new Message("Web reports opened at " + address,
                Message.MessageSeverity.INFO, "Reports"));
    }

    private static void report(String text) {
        logger.warn(text);
        MessageHandler.getMessageHandler().addMessage(new Message(text, Message.MessageSeverity.WARN, "Reports"));
    }

    private static final List<String> OPENED = new ArrayList<String>();

    /** The addresses opened so far, oldest first. */
    public static List<String> getOpenedAddresses() {
        synchronized (OPENED) {
            return new ArrayList<String>(OPENED);
        }
    }
}

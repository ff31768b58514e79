// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api.prism.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/** Keeps (and logs) one audit line per prism action. */
public final class PrismAuditWriter {
    private static final Logger logger = Logger.getLogger(PrismAuditWriter.class);
    private static final List<String> lines = new ArrayList<String>();

    private PrismAuditWriter() {
    }

    /** Records the fields of one audit entry, joined by commas, with the time. */
    public static void push(String[] fields) {
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        if (fields != null) {
            for (String f : fields) {
                sb.append(',').append(f == null ? "" : f);
            }
        }
        String line = sb.toString();
        synchronized (lines) {
            lines.add(line);
        }
        logger.info(line);
    }

    /** The lines written so far. */
    public static List<String> getLines() {
        synchronized (lines) {
            return Collections.unmodifiableList(new ArrayList<String>(lines));
        }
    }
}

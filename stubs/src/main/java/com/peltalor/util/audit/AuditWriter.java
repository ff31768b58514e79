// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.audit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Appends audit lines to a daily file, audit-yyyyMMdd.log, in the directory named by the system
 * property "audit.dir" (default: the temporary directory).
 */
public final class AuditWriter {

    private static final Logger logger = Logger.getLogger(AuditWriter.class);

    private AuditWriter() {
    }

    /** The file today's lines go to. */
    public static File getAuditFile() {
        String dir = System.getProperty("audit.dir", System.getProperty("java.io.tmpdir"));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return new File(dir, "audit-" + day + ".log");
    }

    /** Appends one line to the audit file. */
    public static synchronized void push(String line) {
        File file = getAuditFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))) {
            out.println(line);
        } catch (IOException e) {
            logger.error("Cannot write audit line to " + file + ": " + e);
        }
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.logging;

import org.apache.log4j.Logger;

/** Debug output through log4j, under the category of the calling object's class. */
public final class Debug {

    private Debug() {
    }

    private static Logger loggerFor(Object source) {
        return source == null ? Logger.getLogger(Debug.class) : Logger.getLogger(source.getClass());
    }

    /** Developer detail (log4j DEBUG). */
    public static void DEV(String text, Object source) {
        loggerFor(source).debug(text);
    }

    public static void ERROR(String text, Object source) {
        loggerFor(source).error(text);
    }

    /** A message at a level: 0 debug, 1 info, 2 warn, 3 or more error. */
    public static void MESSAGE(String text, int level) {
        Logger l = Logger.getLogger(Debug.class);
        if (level <= 0) {
            l.debug(text);
        } else if (level == 1) {
            l.info(text);
        } else if (level == 2) {
            l.warn(text);
        } else {
            l.error(text);
        }
    }
}

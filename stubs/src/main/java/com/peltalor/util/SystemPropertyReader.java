// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

/**
 * Reads launch properties. The host was started with them as "jnlp.NAME" system properties;
 * plain "NAME" is read too.
 */
public final class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    public static String getJNLPProperty(String name) {
        if (name == null) {
            return null;
        }
        String value = System.getProperty("jnlp." + name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value;
    }
}

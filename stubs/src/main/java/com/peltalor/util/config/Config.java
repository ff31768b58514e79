// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.config;

/** Start-up settings of the session, from system properties. */
public final class Config {

    private Config() {
    }

    /** True when the system property session.kind is "jtrader" (default "eetrader"). */
    public static boolean isJTrader() {
        return "jtrader".equalsIgnoreCase(System.getProperty("session.kind", "eetrader").trim());
    }

    /** True when the system property session.demo is "true" (default false). */
    public static boolean isDemo() {
        return Boolean.parseBoolean(System.getProperty("session.demo", "false").trim());
    }
}

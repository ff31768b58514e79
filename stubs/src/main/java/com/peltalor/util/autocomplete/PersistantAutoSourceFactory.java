// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.autocomplete;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/** Gives the one AutoSource of each context, kept in java.util.prefs across sessions. */
public class PersistantAutoSourceFactory {

    private static final String ROOT = "com/peltalor/util/autocomplete";
    private static final PersistantAutoSourceFactory INSTANCE = new PersistantAutoSourceFactory();

    private final Map<String, AutoSource> sources = new HashMap<String, AutoSource>();

    public static PersistantAutoSourceFactory getInstance() {
        return INSTANCE;
    }

    public synchronized AutoSource getAutoSource(String context) {
        String key = context == null ? "default" : context;
        AutoSource s = sources.get(key);
        if (s == null) {
            s = new AutoSource(key, Preferences.userRoot().node(ROOT).node(safeName(key)));
            sources.put(key, s);
        }
        return s;
    }

    /** A preferences node name: no '/', at most 80 characters. */
    private static String safeName(String s) {
        String n = s.replace('/', '_');
        return n.length() > Preferences.MAX_NAME_LENGTH ? n.substring(0, Preferences.MAX_NAME_LENGTH) : n;
    }
}

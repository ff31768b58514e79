// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.autocomplete;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * The texts remembered for one input context, most recent first. When it has a preferences node
 * the list is stored there after each change.
 */
public class AutoSource {

    private static final Logger logger = Logger.getLogger(AutoSource.class);
    public static final int MAX_ENTRIES = 50;
    private static final String KEY_PREFIX = "entry.";

    private final String context;
    private final Preferences node;
    private final List<String> entries = new ArrayList<String>();

    public AutoSource(String context, Preferences node) {
        this.context = context;
        this.node = node;
        load();
    }

    public String getContext() {
        return context;
    }

    private void load() {
        if (node == null) {
            return;
        }
        for (int i = 0; i < MAX_ENTRIES; i++) {
            String s = node.get(KEY_PREFIX + i, null);
            if (s == null) {
                break;
            }
            entries.add(s);
        }
    }

    private void store() {
        if (node == null) {
            return;
        }
        try {
            node.clear();
            for (int i = 0; i < entries.size(); i++) {
                node.put(KEY_PREFIX + i, entries.get(i));
            }
            node.flush();
        } catch (BackingStoreException e) {
            logger.warn("Cannot store entries of " + context + ": " + e);
        }
    }

    /** Remembers the text (blank text is ignored); it becomes the most recent entry. */
    public synchronized void add(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        entries.remove(text);
        entries.add(0, text);
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        store();
    }

    public synchronized void remove(String text) {
        if (entries.remove(text)) {
            store();
        }
    }

    public synchronized void clear() {
        entries.clear();
        store();
    }

    public synchronized List<String> getEntries() {
        return new ArrayList<String>(entries);
    }

    /** The entries starting with the prefix, most recent first. */
    public synchronized List<String> getMatches(String prefix, boolean caseSensitive) {
        List<String> result = new ArrayList<String>();
        String p = prefix == null ? "" : prefix;
        for (String s : entries) {
            if (caseSensitive ? s.startsWith(p) : s.toUpperCase().startsWith(p.toUpperCase())) {
                result.add(s);
            }
        }
        return result;
    }

    /** The most recent entry starting with the prefix, or null. */
    public String getFirstMatch(String prefix, boolean caseSensitive) {
        List<String> m = getMatches(prefix, caseSensitive);
        return m.isEmpty() ? null : m.get(0);
    }
}

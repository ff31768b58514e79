// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** Something that keeps its settings in a java.util.prefs node. */
public interface PreferenceConfigurable {
    void loadState(Preferences node) throws BackingStoreException;

    void saveState(Preferences node) throws BackingStoreException;
}

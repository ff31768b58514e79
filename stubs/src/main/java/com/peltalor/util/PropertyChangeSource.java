// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.beans.PropertyChangeListener;

/** Something that tells listeners about changes of its properties. */
public interface PropertyChangeSource {
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

/** Something with a name to show to the user. */
public interface DisplayableObject {
    String getShortDisplayName();
}

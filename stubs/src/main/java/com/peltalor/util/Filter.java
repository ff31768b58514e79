// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

/** Decides whether an element of a list is shown. */
public interface Filter {
    boolean accepts(Object obj);
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

/** Something that holds listeners or threads and must release them when it is no longer shown. */
public interface Disposable {
    void dispose();
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

/** Thrown by a constructor that cannot build its object. */
public class ObjectCreationFailed extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ObjectCreationFailed(String message) {
        super(message);
    }

    public ObjectCreationFailed(String message, Throwable cause) {
        super(message, cause);
    }
}

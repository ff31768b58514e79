// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.desktop;

/** Thrown when a managed window can't be created (for example its tool is disabled). */
public class ManagedWindowException extends Exception {

    private static final long serialVersionUID = 1L;

    public ManagedWindowException() {
        super();
    }

    public ManagedWindowException(String message) {
        super(message);
    }

    public ManagedWindowException(String message, Throwable cause) {
        super(message, cause);
    }

    public ManagedWindowException(Throwable cause) {
        super(cause);
    }
}

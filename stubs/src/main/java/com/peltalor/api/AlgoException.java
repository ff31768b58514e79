// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Thrown when an algo value is missing or malformed. */
public class AlgoException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String detailMessage;
    private final String fileName;
    private final String location;

    public AlgoException(String message) {
        this(message, message, null, null);
    }

    public AlgoException(String message, String detailMessage, String fileName, String location) {
        super(message);
        this.detailMessage = detailMessage;
        this.fileName = fileName;
        this.location = location;
    }

    public String getDetailMessage() { return detailMessage; }

    public String getFileName() { return fileName; }

    public String getLocation() { return location; }
}

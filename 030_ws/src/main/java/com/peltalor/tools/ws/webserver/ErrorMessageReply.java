/*
 * Reply describing a failure: the error code defaults to ERROR_UNKNOWN, and the servlet fills in
 * the timestamp and the stack trace text.
 */
package com.peltalor.tools.ws.webserver;

public class ErrorMessageReply extends XReply {
    public static final int ERROR_UNKNOWN = 0;
    public static final int NOT_CONNECTED = 1;
    public static final int LOGIN_FAILED = 2;
    public static final int INVALID_XML = 3;

    public String timestamp;
    public int errorCode = ERROR_UNKNOWN;
    public String message;
    public String stack;

    public ErrorMessageReply(String message) {
        this.message = message;
    }

    public ErrorMessageReply(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }
}

package com.peltalor.tools.ws.webserver;

/**
 * Base of all queries; id is copied to the reply so the caller can match them.
 */
public abstract class XQuery {
    public String id; // to id the query and to match the reply to the query

    public String sessionId;
}

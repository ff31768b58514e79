// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Session;

/** The logged-in user. */
public class UserContext {

    private final Session session;

    public UserContext(Session session) {
        this.session = session;
    }

    /** The user's name as the session knows it ("" without a session). */
    public String getUserName() {
        if (session == null) {
            return "";
        }
        String id = session.getUserID();
        return id == null ? "" : id;
    }
}

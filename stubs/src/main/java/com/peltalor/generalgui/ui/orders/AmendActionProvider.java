// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

/** Holds the amend action installed by the ticket tool (null until one is installed). */
public final class AmendActionProvider {

    private static AmendAction amendAction;

    private AmendActionProvider() {
    }

    public static synchronized AmendAction getAmendAction() {
        return amendAction;
    }

    public static synchronized void setAmendAction(AmendAction action) {
        amendAction = action;
    }
}

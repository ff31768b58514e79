// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;

import java.awt.event.ActionEvent;

/**
 * Purges the completed (filled, cancelled, rejected) orders from the session's order book, so the
 * order and fill windows drop them.
 */
public class PurgeAction extends BasicAction {

    public PurgeAction() {
        super("Purge");
    }

    public void actionPerformed(ActionEvent e) {
        Session session = SessionContext.getSessionContext().getSession();
        if (session != null) {
            session.getOrderManager().purgeCompletedOrders();
        }
    }
}

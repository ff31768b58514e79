package com.peltalor.tools.ws.services.client;

import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

/** Interface that all classes implementing a subscription must implement. */

public interface ProMarkSubscription extends Disposable {

    /** Returns the subscriptionId for this subscription.*/
    public String getSubscriptionId();

    /** Callback invoked when a client has sent a query to the server. The implementing
     *  object should respond in whatever way is appropriate including (possibly) modifying
     *  the state of the object.
     */
    public void dealWithQuery(final XQuery query);

    /** Returns a reply object that is fully populated and ready to be sent. */
    public UpdateData getSnapshotReply();

    /** Returns a reply object that only contains those elements of the reply that have
     *  changed since the previous call to getDeltaReply() or getSnapshotReply(); returns
     *  null if there are no changes to report.
     */
    public UpdateData getDeltaReply();

}

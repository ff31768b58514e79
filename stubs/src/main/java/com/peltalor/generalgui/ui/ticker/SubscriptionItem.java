// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.SubscriptionItem (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/** An entry of a ticker's subscription list; it feeds its model until removed. */
public abstract class SubscriptionItem {

    /** Stops the subscription and takes it out of the model's list. */
    public void remove(TickerModel model) {
        model.removeSubscription(this);
    }

    /** Stops listening to the session (called by the model). */
    public abstract void dispose();
}

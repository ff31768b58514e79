/*
 * Base for update entries, tagged with the subscription id they belong to.
 */
package com.peltalor.tools.ws.services.update;

public class UpdateData {
    public String subscriptionId;
}

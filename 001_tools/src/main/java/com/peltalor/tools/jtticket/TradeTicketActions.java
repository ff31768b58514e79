/*
 * Names the actions a trade ticket can handle, with UNKNOWN standing in for any unrecognised name.
 */
package com.peltalor.tools.jtticket;

enum TradeTicketActions
{
    UNKNOWN,
    RESIZE,
    CLOSE, 
    BUY, 
    SELL, BUYSELL, RFQ, CHANGE, CANCEL, INACTIVE, CLOSEAFTER, OCOSPLITVOLUME;

    /**
     * Names are matched case-sensitively: "BUY" gives BUY, "buy" gives UNKNOWN, and null is not
     * caught.
     */
    public static TradeTicketActions get(String actionName)
    {
        try
        {
            return TradeTicketActions.valueOf(actionName);
        }
        catch(IllegalArgumentException e)
        {
            return UNKNOWN;
        }
    }
}

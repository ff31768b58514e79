/*
 * Flat copy of a fill or other position adjustment. The Fill constructor passes the fill's own
 * lots, side name and user, with the fill itself as the adjustment.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Fill;
import com.peltalor.api.PositionAdjustment;

import java.util.Date;

public class FillData {
    public String orderId;
    public String tradableId;
    public String userName;
    public String fillId;
    public String fillType;
    public int lots;
    public double price;
    public Date timeFilled;
    public Date timeHostReceived;

    public FillData(final Fill fill) {
	this(fill.getLots(), fill.getBuySell().getDisplayName(), fill.getUserName(), fill);
    }

    public FillData(final int lots, final String side, final String userName, final PositionAdjustment adjustment) {        
        // A null adjustment leaves every field at its default. Otherwise a missing order,
        // tradable, id, side or user becomes "", while the price is read without a null check.
        if( adjustment != null ) {
            orderId = (adjustment.getOrder() == null ) ? "" : adjustment.getOrder().getOrderInfo().getPATSId();
            tradableId = (adjustment.getTradable() == null ) ? "" : adjustment.getTradable().getCode();
            this.userName = userName == null ? "" : userName;
            fillId =( adjustment.getId() == null ) ? "" : adjustment.getId();
            fillType =( side == null ) ? "" : side;
            this.lots = lots;
            price = adjustment.getPrice().getPrice();
            timeFilled = adjustment.getTimestamp();
            timeHostReceived = adjustment.getTimeHostReceived();
            
            // Keep the two timestamps as separate instances
            if( timeHostReceived != null && timeFilled == timeHostReceived ) {
                // Date is mutable, so a change through one field would otherwise show in the
                // other.
                timeHostReceived = (Date)timeHostReceived.clone(); 
            }
        }
    }
}

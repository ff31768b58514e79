/*
 * Validates protect-order tickets; this behaviour adds no extra parameters and never reports an
 * amendment. In POTT_PRICE mode a buy needs every profit-target tick above 0 and, for a STOP stop
 * type, a negative loss limit, and a sell needs the opposite signs. Both sides then need the
 * profit-target volumes to sum to no more than the ticket's lots.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.ArrayList;
import java.util.List;

public class ProtectOrderTypeBehaviour implements OrderTypeBehaviour {

    /**
     * Returns a new empty list on every call.
     */
    public List<OrderParameter> getParameters(final TradeTicketModel model) {
        return new ArrayList<OrderParameter>();
    }

    /**
     * Profit targets are numbered from 1 to getNumbOfProfitTargets; other tick types skip the sign
     * checks and go straight to the quantity check.
     */
    public boolean isValidBuy(final TradeTicketModel model) {
        final ProtectionAttributes protectionAttributes = model.getProtectionAttributes();
        if (model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_PRICE) {
            for (int profitTarget = 1; profitTarget <= protectionAttributes
                    .getNumbOfProfitTargets(); profitTarget++) {
                if (protectionAttributes.getProtectionAttributeItem(profitTarget).getTick() <= 0) {
                    return false;
                }
            }
            // With a STOP stop, a buy's loss limit must be below 0, so 0 is rejected.
            if (protectionAttributes.getStopType() == ProtectionOrderSpecification.StopType.STOP
                    && protectionAttributes.getLossLimit() >= 0) {
                return false;
            }
        }
        return validateProfitTargetsSelectedQty(model);
    }

    public boolean isValidSell(final TradeTicketModel model) {
        final ProtectionAttributes protectionAttributes = model.getProtectionAttributes();
        if (model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_PRICE) {
            for (int profitTarget = 1; profitTarget <= protectionAttributes
                    .getNumbOfProfitTargets(); profitTarget++) {
                // For a sell every target tick must be below 0, the mirror of isValidBuy.
                if (protectionAttributes.getProtectionAttributeItem(profitTarget).getTick() >= 0) {
                    return false;
                }
            }
            if (protectionAttributes.getStopType() == ProtectionOrderSpecification.StopType.STOP
                    && protectionAttributes.getLossLimit() <= 0) {
                return false;
            }
        }
        return validateProfitTargetsSelectedQty(model);
    }

    /**
     * Always false, so no field of a protect order ever counts as amended.
     */
    public boolean checkIfAmended(final OrderInfo oi, final TradeTicketModel model) {
        return false;
    }

    /**
     * Sums the volumes of targets 1..n; for example targets of 3 and 2 against 4 lots give 5 > 4
     * and fail, while 5 lots pass.
     */
    private boolean validateProfitTargetsSelectedQty(final TradeTicketModel model) {
        final ProtectionAttributes protectionAttributes = model.getProtectionAttributes();
        int selectedQty = 0;
        for (int selectedtarget = 1; selectedtarget <= protectionAttributes
                .getNumbOfProfitTargets(); selectedtarget++) {
            selectedQty = selectedQty
                    + protectionAttributes.getProtectionAttributeItem(selectedtarget).getVolume();
        }
        if (selectedQty > model.getLots()) return false;

        return true;
    }
}

package com.peltalor.tools.ticket;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Iceberg orders (ticket type 2), added beside the main behaviour. The clip fields are shown by the
 * iceberg panel, so no parameters are added; the clip must be above zero and below the lots, and a
 * random clip needs a minimum above zero and not above the maximum.
 */
public class IcebergOrderBehaviour implements OrderTypeBehaviour {

    protected OrderType orderType;

    public IcebergOrderBehaviour(OrderType orderType) {
        this.orderType = orderType;
    }

    public List<OrderParameter> getParameters(TradeTicketModel model) {
        return new ArrayList<OrderParameter>();
    }

    public boolean isValidBuy(TradeTicketModel model) {
        // The clip must lie strictly between zero and the lots: with 10 lots, clips 1 to 9 pass
        // and 10 fails.
        if (model.getClipSize() <= 0 || model.getClipSize() >= model.getLots()) {
            return false;
        }
        if (model.getIcebergType() == OrderHandler.IcebergType.RANDOM) {
            // The clip size is the random maximum, so a minimum of 3 with clip 5 passes and a
            // minimum of 6 fails.
            return model.getMinClipSize() > 0 && model.getMinClipSize() <= model.getClipSize();
        }
        return true;
    }

    public boolean isValidSell(TradeTicketModel model) {
        // Sells follow exactly the same clip rules as buys.
        return isValidBuy(model);
    }

    /** Amended when the clip (or, for a random clip, the minimum) differs from the order's. */
    public boolean checkIfAmended(OrderInfo oi, TradeTicketModel model) {
        IcebergAttributes attributes = oi == null ? null : oi.getIcebergAttributes();
        // Missing attributes, or LimitFAS attributes, never count as amended.
        if (attributes == null || attributes.isLimitFAS()) {
            return false;
        }
        if (model.getIcebergType() == OrderHandler.IcebergType.FIXED) {
            // Switching between a fixed and a random clip always counts as an amendment.
            return !attributes.getIsFixedClipSize() || attributes.getFixedClipSize() != model.getClipSize();
        }
        return attributes.getIsFixedClipSize() || attributes.getMaximumRandomClipSize() != model.getClipSize()
                || attributes.getMinimumRandomClipSize() != model.getMinClipSize();
    }
}

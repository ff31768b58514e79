package com.peltalor.tools.ticket;

/**
 * A plain ticket parameter (volume, clip, clip count, date): it can be altered unless the order
 * loaded into the ticket has completed.
 */
public class DefaultOrderParameter extends OrderParameter {

    public DefaultOrderParameter(String name, ParamType type) {
        super(name, type);
    }

    public DefaultOrderParameter(String name, ParamType type, int index) {
        super(name, type, index);
    }

    @Override
    public void update(TradeTicketModel model) {
        // Stays alterable when no order is loaded or it has no order info; only a completed order
        // locks it.
        canBeAltered = !(model.getOrder() != null && model.getOrder().getOrderInfo() != null
                && model.getOrder().getOrderInfo().isCompleted());
    }
}

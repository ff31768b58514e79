package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviour of a plain order type: a volume, one spinner for each price the type needs (with
 * the backwardation/contango choice for an LME carry), and a good-till date when the type needs
 * one. A buy or sell needs lots above zero and every required price.
 */
public class GenericOrderTypeBehaviour implements OrderTypeBehaviour {

    protected OrderType orderType;

    public GenericOrderTypeBehaviour(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Order matters: volume first, then prices, then the date. The volume list is a fresh list and
     * is extended in place.
     */
    public List<OrderParameter> getParameters(TradeTicketModel model) {
        List<OrderParameter> result = getDefaultVolumeParameters();
        result.addAll(geDefaulttPriceParameters(model));
        result.addAll(getDefaultDateParameters());
        return result;
    }

    /** The lots spinner, in a list the caller may add to. */
    protected List<OrderParameter> getDefaultVolumeParameters() {
        List<OrderParameter> result = new ArrayList<OrderParameter>();
        result.add(new DefaultOrderParameter(TicketUtil.VOLUME, ParamType.VOLUME_SPINNER));
        return result;
    }

    /** One price spinner for each price the order type needs. */
    protected List<OrderParameter> geDefaulttPriceParameters(TradeTicketModel model) {
        List<OrderParameter> result = new ArrayList<OrderParameter>();
        // A null order type needs no prices and no date, so only the volume spinner is returned.
        int prices = orderType == null ? 0 : orderType.getNumPricesReqd();
        if (prices > 0) {
            result.add(new PriceOrderParameter(TicketUtil.PRICE, ParamType.PRICE_SPINNER));
            // The carry choice sits right after the first price and appears only when the type
            // needs at least one price.
            if (TicketUtil.isLMECarry(model.getSelectedTradable())) {
                result.add(new DefaultOrderParameter("", ParamType.LME_BACKWARDATION_CONTANGO, 0));
            }
        }
        if (prices > 1) {
            // Shares the name TicketUtil.PRICE with the first price spinner; only the price index,
            // 1 here, differs.
            result.add(new Price2OrderParameter(TicketUtil.PRICE, ParamType.PRICE_SPINNER));
        }
        return result;
    }

    /** The good-till date, when the order type needs a date. */
    protected List<OrderParameter> getDefaultDateParameters() {
        List<OrderParameter> result = new ArrayList<OrderParameter>();
        if (orderType != null && orderType.getNumDatesReqd() > 0) {
            result.add(new DefaultOrderParameter(TicketUtil.GTD, ParamType.DATE));
        }
        return result;
    }

    public boolean isValidBuy(TradeTicketModel model) {
        return hasLotsAndPrices(model);
    }

    public boolean isValidSell(TradeTicketModel model) {
        return hasLotsAndPrices(model);
    }

    /** Both sides need lots above zero and every price the order type needs. */
    private boolean hasLotsAndPrices(TradeTicketModel model) {
        // Zero or negative lots fail before any price is looked at.
        if (model.getLots() <= 0) {
            return false;
        }
        int prices = orderType == null ? 0 : orderType.getNumPricesReqd();
        // Checks price indexes 0 to count minus 1; for a type needing 2 prices, an unset price 1
        // makes both sides invalid.
        for (int i = 0; i < prices; i++) {
            if (model.getPrice(i) == null) {
                return false;
            }
        }
        return true;
    }

    /** Lots, prices and the date are compared by the model itself. */
    public boolean checkIfAmended(OrderInfo orderInfo, TradeTicketModel model) {
        return false;
    }
}

/*
 * Defines the ticket fields and the buy and sell checks for Prism iceberg orders. It supplies
 * volume, price, clip, clip count and date parameters. A buy or sell is allowed only when the
 * generic checks pass, the clip is smaller than the lots, and the Prism strategy has no
 * BEPStrategy leg.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BEPStrategy;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;

import java.util.List;

/**
 * Order behaviour for Prism iceberg
 * 
 */
public class PrismIcebergOrderBehaviour extends GenericOrderTypeBehaviour
{
    /**
     * Creates the behaviour
     * @param orderType The OrderType associated with this behaviour
     */
    public PrismIcebergOrderBehaviour(OrderType orderType)
    {
        super(orderType);
    }
    

    @Override
    public List<OrderParameter> getParameters(TradeTicketModel model)
    {
        List<OrderParameter> result = getDefaultVolumeParameters();
        result.addAll(geDefaulttPriceParameters(model));

        result.add(new DefaultOrderParameter(TicketUtil.CLIP, ParamType.CLIP_SPINNER));
        // The clip count field is added with an empty label.
        result.add(new DefaultOrderParameter("", ParamType.CLIP_COUNT));

        result.addAll(getDefaultDateParameters());

        return result;
    }

    @Override
    public boolean isValidBuy(TradeTicketModel model)
    {
        // The selected tradable must be a PrismStrategy, or the cast throws ClassCastException. A
        // clip of 10 on 10 lots fails the check; a clip of 5 on 10 lots passes.
        return super.isValidBuy(model) && model.getClipSize() < model.getLots() && !containsBestX((PrismStrategy)model.getSelectedTradable());
    }

    @Override
    public boolean isValidSell(TradeTicketModel model)
    {
        return super.isValidSell(model) &&  model.getClipSize() < model.getLots() && !containsBestX((PrismStrategy)model.getSelectedTradable());
    }

    public static boolean containsBestX(PrismStrategy s)
    {
        // The method returns true at the first BEPStrategy leg; a strategy with no legs gives
        // false.
        for (Tradable legTradable : s.getSubObjects())
        {
            if (legTradable instanceof BEPStrategy)
            {
                return true;
            }
        }
        return false;

    }

}

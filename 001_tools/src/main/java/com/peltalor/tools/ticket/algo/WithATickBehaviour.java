/*
 * Adds a rule linking two algo prices to the buy and sell checks of AlgoBehaviour. The PRICE_TAG
 * price and the WATCH_PRICE_TAG price must both be set and lie within 10 of each other, as
 * measured by Price.getPriceOffset. Both prices are parsed from their stored values with the price
 * format of the order's tradable when amending, and of the selected tradable otherwise.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.util.List;

import org.apache.log4j.Logger;

public class WithATickBehaviour extends AlgoBehaviour
{
	private static final Logger logger = Logger.getLogger(WithATickBehaviour.class);
	
    public static final String PRICE_TAG = "999";
    public static final String WATCH_PRICE_TAG = "20002";
	
    public WithATickBehaviour (OrderType orderType)
    {
        super(orderType);
    }
     
    @Override
    public boolean isValidBuy(TradeTicketModel model)
    {
        // The price rule runs only when the inherited check passes, because && short-circuits.
        return super.isValidBuy(model) && validatePriceAndWatchPrice(model);
    }
    
    @Override
    public boolean isValidSell(TradeTicketModel model)
    {
        return super.isValidSell(model) && validatePriceAndWatchPrice(model);
    }
    
    private boolean validatePriceAndWatchPrice(TradeTicketModel model)
    {
        boolean isValid = false;
        try
        {
            Price price = null;
            Price watchPrice = null;
            Tradable tradable = isAmend(model) ? model.getOrder().getTradable() : model.getSelectedTradable();
            List<AlgoTag> algoTags = orderType.getAlgoTags();
            for (AlgoTag tag: algoTags)
            {
                AlgoValue algoValue = model.getAlgoValue(tag);
                if (tag.getTag().equals(PRICE_TAG))
                {
                    price = getPriceFromAlgoValue(algoValue, tradable);
                }
                else if (tag.getTag().equals(WATCH_PRICE_TAG))
                {
                    watchPrice = getPriceFromAlgoValue(algoValue, tradable);
                }
            }
            // A missing price or watch price leaves the result false. An offset of -10 or 10
            // passes, and 11 fails.
            if(watchPrice != null && price != null)
            {
                isValid = Math.abs(watchPrice.getPriceOffset(price)) <= 10;
            }
        }
        catch(AlgoException e)
        {
           // A failure to read the order type's tags is logged and treated as invalid.
           logger.error("Exception when trying to get algo tags:" + e);
           e.printStackTrace();
        }
        return isValid;
    }
    
    private boolean isAmend(TradeTicketModel model)
    {
        return model.getOrder() != null;
    }
    
    private Price getPriceFromAlgoValue(AlgoValue algoValue, Tradable tradable)
    {
        // A tag with no stored value yields null, which makes the pair check fail.
        if(algoValue == null) return null;
        return tradable.getPriceFormat().getPriceFor(algoValue.getValue().toString());
    }
}

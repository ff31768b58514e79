/*
 * Maps a trading context and side to a single-sided ticket mode. The context's purpose decides
 * first, and the buy/sell side matters only when the purpose is trading.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;

public class OneSideTicketLauncher extends TicketLauncher
{
    /**
     * An amend purpose wins whatever the side is. A trade purpose gives BUY or SELL, and broker
     * intervention gives its own mode. Anything else, such as a trade purpose with a null side,
     * falls back to BUY.
     */
    protected OrderHandler.TicketMode getTicketMode( TradingContext ctx, BuySell bs )
    {
        if( ctx.getPurpose() == TradingContext.Purpose.AMEND )
        {
            return OrderHandler.TicketMode.AMEND;
        }
        else if( bs == BuySell.BUY && ctx.getPurpose() == TradingContext.Purpose.TRADE )
        {
            return OrderHandler.TicketMode.BUY;
        }
        else if( bs == BuySell.SELL && ctx.getPurpose() == TradingContext.Purpose.TRADE )
        {
            return OrderHandler.TicketMode.SELL;
        }
        else if( ctx.getPurpose() == TradingContext.Purpose.BROKER_INTERVENTION )
        {
            return OrderHandler.TicketMode.BROKER_INTERVENTION;
        }
        else
        {
            return OrderHandler.TicketMode.BUY;
        }
    }
}

/*
 * Opens a trade ticket window, either for a new trade from a price click or for amending an
 * existing order, using the "TradeTicket" tool from the toolbar model. Each entry point builds a
 * TradingContext and asks the tool to activate a ticket, then branches on the returned type. A
 * TradeTicket gets its mode set, is tiled or reused in single-ticket mode, and is added to the
 * active desktop and shown. A JTTradeTicket is only added and shown. Given prices are pushed into
 * the ticket model after launch, and for JTTradeTicket they are deferred to the Swing event queue.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TicketLauncher implements TradeAction, AmendAction {

    private static final Logger logger = Logger.getLogger(TicketLauncher.class);

    /**
     * Looked up once when the launcher is created; the order-based populate looks it up again.
     */
    private TicketTool ticketTool;

    public TicketLauncher() {
        this.ticketTool = (TicketTool) ToolBarModel.getInstance().getTool("TradeTicket");
    }

    /**
     * The interface methods here do nothing; tickets open only through the other populate
     * overloads.
     */
    public void activate(Desktop desktop) throws OrderException {
    }

    public void populate(OrderHandler orderHandler, OrderSpecification spec) {
    }

    public void populate(OrderHandler orderHandler, final TradeInitiator initiator, final Price askPrice, final Price bidPrice) {
        // The context carries the handler's selected tradable and the tool's floating setting.
        TradingContext context = new TradingContext(orderHandler, orderHandler.getSelectedTradable(), ticketTool.isFloating());
        Object ticketObject = ticketTool.activate(context);
        if (ticketObject instanceof TradeTicket) {
            final TradeTicket ticket = (TradeTicket) ticketObject;
            ticket.populate(orderHandler, initiator, askPrice, bidPrice);

            launch(ticket, context, orderHandler, initiator);

            // Index 0 holds the ask price and index 1 the bid; they are written after launch, so
            // they are applied once mode and context are set. A null price leaves the model's
            // value unchanged.
            if (askPrice != null) {
                ticket.getModel().setPrice(0, askPrice);
            }
            if (bidPrice != null) {
                ticket.getModel().setPrice(1, bidPrice);
            }
        }
        if (ticketObject instanceof JTTradeTicket) {
            final JTTradeTicket ticket = (JTTradeTicket) ticketObject;
            ticket.populate(orderHandler, initiator, askPrice, bidPrice);

            launchJtraderTicket(ticket, context, orderHandler, initiator);
            // The initiator must be non-null on this path, since the buy or sell side is read from
            // it.
            ticket.setBuyOrSell(initiator.getBuySell(orderHandler));
            
            // Prices are applied in a later event-queue task, after work already queued by the
            // launch.
            SwingUtilities.invokeLater(new Runnable() {
		
		@Override
		public void run() {
		    if (askPrice != null) {
		        ticket.getModel().setPrice(0, askPrice);
		    }
		    if (bidPrice != null) {
		        ticket.getModel().setPrice(1, bidPrice);
		    }
		}
	    });
        }
    }

    public boolean canReplaceTradeActionType(TradeActionCreator type) {
        // Only the cancel-orders action may be replaced by this launcher.
        return type == TradeActionCreator.CANCEL_ORDERS_ACTION;
    }

    /**
     * Places the ticket on the screen under the mouse pointer, starting at that screen's top-left
     * corner. Whenever a showing ticket sits exactly at the candidate point, it moves one ticket
     * width right. It drops a row when two widths no longer fit, and returns to the corner when no
     * row fits either. Example: on a 1920-wide screen at 0,0 with a 400-wide ticket already at
     * 0,0, 0+800<1920, so x becomes 400.
     */
    private void tile(TradeTicket ticket, Desktop activeDesk) {
        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        final GraphicsDevice graphicsDevice = pointerInfo.getDevice();
        if (ticket.getDesktop() == null || ticket.getDesktop().equals(activeDesk)) {
            Rectangle screenBounds = graphicsDevice.getDefaultConfiguration().getBounds();
            int x, initX, y, initY;
            x = initX = (int) screenBounds.getX();
            y = initY = (int) screenBounds.getY();
            Iterator it = activeDesk.getWindows();
            boolean conflict = true;
            while (conflict) {
                conflict = false;
                while (it.hasNext()) {
                    Object o = it.next();
                    if (o instanceof TradeTicket) {
                        TradeTicket tradeTicket = (TradeTicket) o;
                        if (tradeTicket.isShowing() && tradeTicket.getWindowLocation().equals(new Point(x, y))) {
                            conflict = true;
                            if (tradeTicket.getWindowLocation().getX() + (tradeTicket.getWidth() * 2) < ((int) screenBounds.getX() + screenBounds.getWidth())) {
                                x += tradeTicket.getWidth();
                            } else if (tradeTicket.getWindowLocation().getY() + (tradeTicket.getHeight() * 2) < ((int) screenBounds.getY() + screenBounds.getHeight())) {
                                x = initX;
                                y += tradeTicket.getHeight();
                            } else {
                                x = initX;
                                y = initY;
                                conflict = false;
                            }
                        }

                    }
                }
            }
            ticket.setWindowBounds(x, y, ticket.getWidth(), ticket.getHeight());
        }
    }

    /**
     * Maps the context purpose to a mode; any purpose not listed falls back to BUY_OR_SELL.
     */
    protected TicketMode getTicketMode(TradingContext ctx, BuySell bs) {
        if (ctx.getPurpose() == TradingContext.Purpose.AMEND)
            return TicketMode.AMEND;
        else if (ctx.getPurpose() == TradingContext.Purpose.TRADE)
            return TicketMode.BUY_OR_SELL;
        else if (ctx.getPurpose() == TradingContext.Purpose.BROKER_INTERVENTION)
            return TicketMode.BROKER_INTERVENTION;
        else
            return TicketMode.BUY_OR_SELL;
    }

    /**
     * In single-ticket mode a ticket not in AMEND keeps its position and only takes the new
     * context; otherwise it is tiled. Any failure is logged and the ticket may stay unshown.
     */
    private void launch(TradeTicket ticket, TradingContext context, OrderHandler orderHandler, TradeInitiator initiator) {

        Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();

        try {
            boolean singleTicket = StaticTicketModel.getInstance().isSingleTicket();
            if (singleTicket && ticket.getModel().getTicketMode() != TicketMode.AMEND) {
                ticket.getModel().setTradingContext(context);
            } else {
                tile(ticket, activeDesk);
            }
            ticket.getModel().setTicketMode(getTicketMode(context, initiator == null ? null : initiator.getBuySell(orderHandler)));
            // Set the after action mode to be the same as the ticket mode
            ticket.getModel().setAfterActionMode(ticket.getModel().getTicketMode());
            ticket.packWindow();
            activeDesk.addWindow(ticket);
            ticket.setVisible(true);

            // The amend path passes null for both, so the mouse is only moved for trades started
            // from a price.
            if (initiator != null && orderHandler != null) {
                ticket.setMouseLocation(initiator.getBuySell(orderHandler));
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Unlike launch, no ticket mode is assigned and no tiling is done; the after-action mode
     * copies whatever mode the ticket already has.
     */
    private void launchJtraderTicket(JTTradeTicket ticket, TradingContext context, OrderHandler orderHandler, TradeInitiator initiator) {

        Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();

        try {
            ticket.getModel().setAfterActionMode(ticket.getModel().getTicketMode());
            ticket.packWindow();
            activeDesk.addWindow(ticket);
            ticket.setVisible(true);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * A single price is treated as the ask price, with no bid.
     */
    public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
        populate(orderHandler, initiator, price, null);
    }

    /**
     * Amend entry point: the order's tradable fills the context, and broker intervention orders
     * get their own purpose so the ticket opens in that mode.
     */
    public void populate(Order order, Component parentComponent) {

        TicketTool ticketTool = (TicketTool) ToolBarModel.getInstance().getTool("TradeTicket");
        // A default handler wraps the parent component, giving the context its handler.
        OrderHandler orderHandler = new DefaultOrderHandler(parentComponent);
        
        
        // check if the order is broker intervention order
        TradingContext.Purpose purpose = TradingContext.Purpose.AMEND;
        if(TradeTicketModel.isBrokerIntervention(order))
            purpose = TradingContext.Purpose.BROKER_INTERVENTION;
        
        TradingContext context = new TradingContext(orderHandler, order.getTradable(), ticketTool.isFloating(), purpose);

        Object objectTicket = ticketTool.activate(context);
        if (objectTicket instanceof TradeTicket) {
            TradeTicket ticket = (TradeTicket) objectTicket;
            // The order is given to the ticket before launch, so it is in place when the mode is
            // set.
            ticket.setOrder(order, true);

            launch(ticket, context, null, null);
        }
        if (objectTicket instanceof JTTradeTicket) {
            JTTradeTicket ticket = (JTTradeTicket) objectTicket;
            // For JTTradeTicket the order is set on both the ticket and its model.
            ticket.setOrder(order);
            ticket.getModel().setOrder(order);

            launchJtraderTicket(ticket, context, null, null);
        }
    }
}

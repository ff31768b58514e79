/*
 * Serves as the base for trade ticket windows that keep their entry state in a TradeTicketModel
 * and fill it from two directions. populate resets the model, copies an order handler into it and
 * derives lots, prices and order type from a TradeInitiator and up to two clicked prices.
 * resubmitBalance and resubmitTotal reload the model from an existing order and its specification
 * on the Swing event thread. Model property changes come back through propertyChange, which shows
 * error dialogs or asks the subclass to refresh its buy and sell controls. Many interface methods
 * are empty here, so subclasses override only what they need.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class JTAbstractTradeTicket extends HelpEnabledWindowPane implements PropertyChangeListener,
        TradeAction, TradingDockable, OrderHandlingDockable, Disposable
{
    /**
     * Shared by every ticket instance; it supplies the error dialog title and both comma separated
     * Connect8 lists.
     */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * populate and resubmit dereference this directly, so it must be set before either is called.
     */
    protected TradeTicketModel model;
    protected static final Icon CANCEL_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
    /**
     * Stays null until the first getConnect8OpenCloseModel call, then holds the cached list for
     * the life of the ticket.
     */
    private List<String> connect8OpenClose;
    private List<String> connect8Exchanges;
    protected TabbableComponent parentComp;
    
    /**
     * Reads the resource once and caches it, so later edits to the bundle are not seen. The value
     * is split on commas with no trimming: "O,C" gives [O, C], but "O, C" keeps the space in " C".
     */
    protected List<String> getConnect8OpenCloseModel()
    {
        if(connect8OpenClose == null)
        {
            connect8OpenClose = new ArrayList<String>();
            String resourceValue = bundle.getString("Connect8OpenCloseCharacters");
            if(resourceValue != null)
            {
                String[] characters = resourceValue.split(",");
                for (String character : characters)
                {
                    connect8OpenClose.add(character);
                }
            }
        }
        return connect8OpenClose;
    }

    /**
     * Built the same way as the open/close list. The cached list is what isConnect8Exchange
     * searches.
     */
    protected List getConnect8Exchanges()
    {
        if(connect8Exchanges == null)
        {
            connect8Exchanges = new ArrayList<String>();
            String resourceValue = bundle.getString("Connect8Exchanges");
            if(resourceValue != null)
            {
                String[] characters = resourceValue.split(",");
                for (String character : characters)
                {
                    connect8Exchanges.add(character);
                }
            }
        }
        return connect8Exchanges;
    }

    /**
     * Exact, case-sensitive match of the exchange name against one list entry, so "ABC" does not
     * match "abc" or " ABC".
     */
    protected boolean isConnect8Exchange(Exchange exchange)
    {
        List connect8Exchagnes = getConnect8Exchanges();
        if(connect8Exchagnes.contains(exchange.getName()))
            return true;
        return false;

    }
    public void init()
    {

    }

    /**
     * windowClosing also ends up here, so closing the window and disposing it explicitly both
     * release the window.
     */
    public void dispose()
    {        
        super.disposeWindow();

    }

    public void setOrderHandler(OrderHandler orderHandler)
    {

    }

    public void dock(ManagedWindow parent)
    {

    }

    public void undock(Point location)
    {

    }

    public boolean isPinned()
    {
        return false;
    }

    public void dock(TimerPanel parent)
    {
        
    }

    public void setOrder(Order order)
    {

    }

    /**
     * The balance and total variants share one reload path, so both restore the same fields from
     * the order and specification.
     */
    public void resubmitBalance(Order order, OrderSpecification orderSpecification)
    {
        resubmit(order, orderSpecification);
    }

    public void resubmitTotal(Order order, OrderSpecification orderSpecification)
    {
        resubmit(order, orderSpecification);
    }

    /**
     * "error" is matched case-sensitively and its new value must be a String, or the cast fails.
     * "HAS_AMENDMENTS" is matched ignoring case.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("error"))
        {
            reportErrorInDialog((String) evt.getNewValue());
        }
        else if ("HAS_AMENDMENTS".equalsIgnoreCase(propertyName))
        {
            enableBuySell();
        }
    }

    /**
     * Called whenever the model reports a change to its amendments, so subclasses can recompute
     * which buy and sell controls are enabled.
     */
    protected abstract void enableBuySell();

    private void reportErrorInDialog(String error)
    {
        DialogPane.showMessageDialog(JTAbstractTradeTicket.this, error, bundle.getString("OrderErrorTitle"),
                JOptionPane.OK_OPTION);
    }

    public void activate(Desktop desktop) throws OrderException
    {
        
    }

    public void populate(OrderHandler orderHandler, OrderSpecification orderSpecification)
    {

    }

    /**
     * Passes no second price, so the order type is always chosen with a price count of at most 1.
     */
    public void populate(final OrderHandler orderHandler, TradeInitiator initiator, Price price)
    {
        this.populate(orderHandler, initiator, price, null);
    }

    /**
     * Order of steps matters: the model is reset and put in BUY_OR_SELL mode before the handler's
     * state is copied in, and setOrder(null) detaches any order loaded by an earlier resubmit.
     */
    public void populate(final OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2)
    {
        model.resetCurrentAction();
        model.setTicketMode(OrderHandler.TicketMode.BUY_OR_SELL);

        // Identity check: when the handler is this ticket's own model, copying would copy the
        // model onto itself, so it is skipped.
        if (this.model != orderHandler)
        {
            model.copy(orderHandler);
        }

        setOrder(null);

        model.setLots(initiator.getLots(orderHandler, price));
        model.setPrice(0, price);
        model.setPrice(1, price2);
        // The count depends on which prices are present. price 1.5 and price2 null gives 1; both
        // set gives 2; price2 set alone also gives 2; both null gives 0.
        int priceCount = 0;
        if (price2 != null)
        {
            priceCount = 2;
        }
        else if (price != null)
        {
            priceCount = 1;
        }
        Tradable tradable = orderHandler.getSelectedTradable();
        if (tradable != null)
        {
            // The initiator picks the order type from the tradable's exchange and the price count.
            // With no selected tradable the order type is cleared to null.
            model.setOrderType(initiator.getOrderType(tradable.getExchange(), priceCount, orderHandler));
        }
        else
        {
            model.setOrderType(null);
        }
    }

    public boolean canReplaceTradeActionType(TradeActionCreator type)
    {
        return false;
    }

    /**
     * Closing the window disposes it rather than just hiding it.
     */
    public void windowClosing(WindowEvent we)
    {
        dispose();
    }

    private void resubmit(final Order order, final OrderSpecification orderSpecification)
    {
        // Deferred to the Swing event thread, so the model is changed after the caller returns and
        // never concurrently with other UI updates.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                OrderHandler.TicketMode mode = order.getBuySell() == BuySell.BUY ? OrderHandler.TicketMode.BUY
                        : OrderHandler.TicketMode.SELL;
                
                setOrder(order);
                model.setOrder(order);                
                model.setTicketMode(mode);
                int priority = order.getOrderInfo().getSyomsPriority();
                // A negative order priority is stored as 0, for example -3 becomes 0.
                priority = priority < 0 ? 0 : priority;
                model.setPriority(priority);

                // clear the prices the order type does not use
                int pricesReq = model.getOrderType().getNumPricesReqd();
                // Relies on the model already having a non-null order type at this point. For
                // example, 1 required price clears only slot 1, 2 clears nothing, and 0 clears
                // both slots.
                for (int i = pricesReq; i < 2; i++)
                {
                    model.setPrice(i, null);
                }

                model.setLots(orderSpecification.getLots());
                model.setInactiveType(orderSpecification.getInactiveType());
                // The order's inactive flag sets both whether the inactive control is enabled and
                // its value.
                model.setInactiveEnabled(orderSpecification.isInactive());

                model.setInactive(orderSpecification.isInactive());
                
            }

        });
    }

}

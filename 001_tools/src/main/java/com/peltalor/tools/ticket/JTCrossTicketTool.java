/*
 * Provides the cross-trade ticket tool, built like the block tool but with the cross wholesale
 * mode. On a JTrader session whose tradable supports cross trades, activate opens the JT trade
 * ticket on its cross view and returns it as the window. The ticket model gets the matching cross
 * mode. The tool reports no settings screens or icon, is not embeddable but floatable, and is
 * enabled only when the session supports feature 10.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;

import java.util.List;

import javax.swing.KeyStroke;

public class JTCrossTicketTool extends TicketTool
{
    public JTCrossTicketTool()
    {
        super( false, false );
    }

    public String getToolName()
    {
        return "JTCross";
    }

    /**
     * Returns null when there is no context, the session is not JTrader, or the tradable does not
     * allow cross trades; any of these means nothing is shown.
     */
    public ManagedWindow activate( final TradingContext cxt )
    {
        if( cxt == null )
            return null;

        boolean isJTrader = SessionContext.getSessionContext().isJTrader();
        if( isJTrader && TicketUtil.isCrossTradeSupported( cxt.getTradable() ) )
        {

            // The JT ticket is both the editor and the window handed back to the caller, opened on
            // the cross wholesale view.
            JTTradeTicket jtTicket = createJTTicket( cxt, false );
            jtTicket.showWholeSaleTicket( OrderHandler.WholeSaleAndOCO.CROSS );
            return jtTicket;
        }



        return null;
    }

    public TradeTicketModel getTicketModel( TradingContext cxt )
    {
        TradeTicketModel ticketModel = new TradeTicketModel( cxt, this );
        // The cross wholesale mode set here matches the view selected in activate.
        ticketModel.setWholeSaleAndOCO( OrderHandler.WholeSaleAndOCO.CROSS );
        return ticketModel;
    }


    /**
     * Null orders are ignored so that selecting nothing does not clear the ticket.
     */
    public void setOrderToTicket( final Order selectedOrder )
    {
        if( selectedOrder != null )
        {
            super.setOrderToTicket( selectedOrder );
        }
    }

    public List<SettingsScreen> getSettingsScreens()
    {
        return null;
    }

    public boolean isEmbeddable()
    {
        return false;
    }

    /**
     * Support is a configuration check only; the per-session feature check lives in isEnabled.
     */
    public boolean isToolSupported()
    {
        return Config.isJTrader();
    }

    public OverLayedIcon getIcon()
    {
        return null;
    }

    public String getLocalizedName()
    {
        return toString();
    }

    public String toString()
    {
        // Both toString and getLocalizedName resolve to the "Cross_short" bundle text.
        return bundle.getString( "Cross_short" );
    }

    public KeyStroke getDefaultShortcutKey()
    {
        // A user-assigned shortcut takes precedence; otherwise the default keystroke is looked up
        // by "JTCross" and may be null.
        return getShortcutKey() != null ? getShortcutKey() : (KeyStroke) Utils.getDefaultToolKeyStrokeMap().get( getToolName() );
    }

 
    public boolean isFloatable()
    {
        return true;
    }
 

    public boolean isEnabled()
    {
       
        return SessionContext.getSessionContext().getSession().isFeatureSupported( 10 );
    }



}

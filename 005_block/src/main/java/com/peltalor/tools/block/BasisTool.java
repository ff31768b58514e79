/*
 * Registers the basis form of the block ticket as the toolbar tool "Basis". Each activate overload
 * opens a fresh BlockTicket of type BASIS. The tradable overload also hands that tradable to the
 * new window, while the other overloads leave it empty. The remaining methods return constant
 * flags, a shared tooltip or null.
 */
package com.peltalor.tools.block;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class BasisTool extends AbstractTradingTool {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";

    public static final String TOOL_NAME = "Basis";

    public BasisTool() {
        super( true, false, false );
    }

    /**
     * Activate the tool setting the tradable associated with the tool submitted
     * to the tradable
     * @param tradable
     * @return The resultant window
     */
    public ManagedWindow activate( Tradable tradable ) {
        // Type BASIS makes the ticket build its buy panel over an instrument panel and take the
        // window name "Basis Trade".
        BlockTicket mw = new BlockTicket( BlockTicket.BASIS );
        mw.setVisible( true );
        // The tradable reaches both the trade panel and the order handler of this one ticket, and
        // no other open ticket.
        mw.addTradable( tradable );
        return mw;
    }

    /**
     * Activate the tool; the submitted tradables are not used
     * @param tradables
     * @return The resultant window
     */
    public ManagedWindow activate( ArrayList tradables ) {
        BlockTicket mw = new BlockTicket( BlockTicket.BASIS );
        mw.setVisible( true );
        return mw;
    }

    public ManagedWindow activate( TradingContext cxt ) {
        BlockTicket mw = new BlockTicket( BlockTicket.BASIS );
        mw.setVisible( true );
        return mw;
    }

    /**
     * False means the toolbar may activate this tool with no tradable selected.
     */
    public boolean needsTradable() {
        return false;
    }

    /**
     * Callers get null, not an empty array, here and from the other getters below that return
     * arrays, menus, buttons or lists.
     */
    public TradeInitiator[] getTradeInitiators() {
        return null;
    }

    public GUIColor[] getColors() {
        return null;
    }

    public void setSession( Session session ) {
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns false whenever the current session context reports isJTrader, otherwise true.
     */
    public boolean isToolSupported() {
        return !com.peltalor.generalgui.ui.context.SessionContext.getSessionContext().isJTrader();
    }

    public ManagedWindow activate() {
        BlockTicket mw = new BlockTicket( BlockTicket.BASIS );
        mw.setVisible( true );
        return mw;
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    /**
     * Shares the tooltip "block" with the AA and Block tools, so the tooltip alone does not tell
     * the three apart.
     */
    public String getTooltip() {
        return "block";
    }

    public JMenu getSettingsMenu() {
        return null;
    }

    public AbstractButton getToolBarButton( DesktopController cont ) {
        return null;
    }

    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

}

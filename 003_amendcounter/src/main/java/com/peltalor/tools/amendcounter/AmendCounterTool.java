package com.peltalor.tools.amendcounter;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;

import org.apache.log4j.Logger;

/**
 * The Amend Counter Tool.
 */
public class AmendCounterTool extends AbstractTradingTool
{
    public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-" + ("2005");
    /** The instance of our logger to use for all instance operations in this class. */
    private static Logger logger = Logger.getLogger(AmendCounterTool.class);
    /** A resource bundle for action and ui options */
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Shared with AmendCounterWindow, which uses it as the name for its settings.
     */
    static final String TOOL_NAME = "AmendCounter";

    /**
     * Creates a new AmendCounterTool
     */
    public AmendCounterTool()
    {
        // Flags passed to AbstractTradingTool; their meaning is defined by that superclass.
        super(true, false, false);
    }

    /**
     * Activate the window.
     *
     * @param t Tradable - not used
     * @return ManagedWindow
     */
    public ManagedWindow activate(Tradable t)
    {
        // The tradable, list and context variants all ignore their argument and fall through to
        // the single-window activate().
        return activate();
    }

    /**
     * Activate the window.
     *
     * @param list ArrayList - not used
     * @return ManagedWindow
     */
    public ManagedWindow activate(ArrayList list)
    {
        return activate();
    }

    /**
     * Activate the window based on a pre-selected cxt
     *
     * @param cxt TradingContext - not used
     * @return ManagedWindow
     */
    public ManagedWindow activate(TradingContext cxt)
    {
       return activate();
    }

    public boolean needsTradable()
    {
        // The window shows counts for every exchange, so no tradable has to be selected to open
        // it.
        return false;
    }

    public TradeInitiator[] getTradeInitiators()
    {
        return new TradeInitiator[0];
    }

    public GUIColor[] getColors()
    {
        return new GUIColor[0];
    }

    /**
     * <b>NOT</b> used by this class.
     */
    public void setSession(Session s)
    {
        // Do nothing!!!
    }

    public boolean isEnabled()
    {
        //Can always be activated
        return true;
    }

    public boolean isToolSupported()
    {
        //If JTrader mode don't even show it.
        return !SessionContext.getSessionContext().isJTrader();
    }

    /**
     * Activate the window
     *
     * @return ManagedWindow
     */
    public ManagedWindow activate()
    {
        logger.debug("The Amend Counter has been activated");
        // At most one amend counter window per desktop: an existing one is restored and brought
        // forward instead of opening a duplicate.
        Iterator iter = DesktopController.getInstance().getActiveDesktop().getWindows();

        while (iter.hasNext())
        {
            ManagedWindow win = (ManagedWindow)iter.next();

            // The first matching window wins; any later ones in the iteration are not touched.
            if (win instanceof AmendCounterWindow)
            {
                win.setIconified(false);
                win.moveToFront();

                return win;
            }
        }
        // Only reached when the active desktop holds no AmendCounterWindow.
        AmendCounterWindow mw = new AmendCounterWindow();
        mw.setVisible(true);

        return mw;
    }

    public String getToolName()
    {
        return TOOL_NAME;
    }

    public String getTooltip()
    {
        try
        {
            // Falls back to a fixed English tooltip if the key is missing, so the toolbar still
            // shows a tip.
            return bundle.getString("AmendCounterTabTip");
        }
        catch(MissingResourceException ex)
        {
            return "Amend Counter";
        }
    }

    public JMenu getSettingsMenu()
    {
        // Null here and for the settings screens means the tool has no settings.
        return null;
    }

    public List<SettingsScreen> getSettingsScreens()
    {
        return null;
    }

}

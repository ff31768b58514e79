/*
 * Registers the strategies view as a contract-table tool. Each activate variant opens a new
 * StrategiesFrame, shows it and returns it, and the TradingContext variant then fills that frame
 * from the context. The tool also supplies its settings screens and a feature check against the
 * session. It also holds the fixed set of eight click handlers that the strategies table model
 * attaches to its bid and offer columns.
 */
package com.peltalor.tools.strategies;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickBidPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.strategies.tradeinitiators.StrategiesRightClickOfferVolumeTradeInitiator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class StrategiesTool extends ContractTableTool
{
    /**
     * Also the value getToolName returns and the key DefaultTradableTableModel passes to
     * ToolBarModel.getTool to fetch this tool. It is not final, so a reassignment changes both at
     * once.
     */
    public static String NAME = "Strategies";

    /**
     * One handler for each combination of mouse button, side, and price or volume, giving eight.
     * The same singletons are attached to the bid and offer columns in DefaultTradableTableModel.
     */
    private static final TradeInitiator tradeinitiators[] = {
        StrategiesLeftClickBidPriceTradeInitiator.INSTANCE,
        StrategiesLeftClickBidVolumeTradeInitiator.INSTANCE,
        StrategiesLeftClickOfferPriceTradeInitiator.INSTANCE,
        StrategiesLeftClickOfferVolumeTradeInitiator.INSTANCE,
        StrategiesRightClickBidPriceTradeInitiator.INSTANCE,
        StrategiesRightClickBidVolumeTradeInitiator.INSTANCE,
        StrategiesRightClickOfferPriceTradeInitiator.INSTANCE,
        StrategiesRightClickOfferVolumeTradeInitiator.INSTANCE
    };

    public StrategiesTool()
    {
        super(false);
    }

    @Override
    public ManagedWindow activate()
    {
        ContractTableFrame result = new StrategiesFrame();
        
        result.setVisible(true);
        return result;
    }

    @Override
    public ManagedWindow activate(TradingContext cxt)
    {
        // Reuses the no-argument activate, so the frame is already visible before any context is
        // applied to it.
        ContractTableFrame mw = (ContractTableFrame)activate();
        if(cxt.getOrderHandler() != null)
        {
            // Copies the caller's order handler settings first, then overrides the account. If the
            // copied account differs from the session's default account, the default wins; when
            // either is null, the copied choice is kept.
            mw.getOrderHandler().copy(cxt.getOrderHandler());
            TraderAccount tc1 = mw.getOrderHandler().getSelectedAccount();
            TraderAccount tc2 = SessionContext.getSessionContext().getTraderAccountGroupContext().getSelectedDefaultTraderAccount();
            if(tc1 != null && tc2 != null && !tc1.equals(tc2))
            {
                mw.getOrderHandler().setSelectedAccount(tc2);
            }
        }
        if(cxt.getTradable() != null)
        {
            mw.addTradable(cxt.getTradable());
        }
        if(cxt.getTradables() != null)
        {
            mw.addTradables(cxt.getTradables());
        }
        // Commodities expose their tradables as a Swing ListModel, so each one is copied into a
        // list and added with one addTradables call per commodity. An element that is not a
        // Tradable fails the cast with ClassCastException.
        if(cxt.getCommodities() != null)
        {
            for (Commodity commodity : cxt.getCommodities()) {
                ListModel tradables = commodity.getTradables();
                ArrayList<Tradable> tradableList = new ArrayList<Tradable>();
                for (int i = 0; i < tradables.getSize(); i++) {
                    Tradable tradable = (Tradable) tradables.getElementAt(i);
                    tradableList.add(tradable);
                }
                mw.addTradables(tradableList);
            }
        }
        return mw;
    }

    @Override
    public ManagedWindow activate(ArrayList tradables)
    {
        ContractTableFrame result = new StrategiesFrame(tradables);
        result.setVisible(true);
        return result;    
    }

    @Override
    public ManagedWindow activate(Tradable t)
    {
        // Wraps the single tradable in a one-element list so it goes through the same
        // StrategiesFrame constructor as the list variant. A null argument becomes a null element,
        // not an empty list.
        ArrayList<Tradable> tradables = new ArrayList<Tradable>();
        tradables.add(t);

        ContractTableFrame result = new StrategiesFrame(tradables);
        result.setVisible(true);
        return result; 
    }

    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        // Built on the first call and cached in the inherited settingScreens field, so every
        // caller gets the same list and the same screen instances.
        if (settingScreens == null)
        {
            settingScreens = new ArrayList<SettingsScreen>(2);
            // Each SettingsScreen displays different settings to the user
            settingScreens.add(new TradeInitiatorSettingsScreen(this));
            settingScreens.add(new ColorSettingsScreen(this));
            settingScreens.add(new StrategiesSettings(this));
        }

        return settingScreens;
    }

    @Override
    public String getToolName()
    {
        return NAME;
    }

    @Override
    public boolean isEnabled()
    {
        // Availability depends only on the session reporting support for feature 30.
        return SessionContext.
        getSessionContext().
        getSession().
        isFeatureSupported(30);
    }

    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        // Returns the shared static array itself, so writing into it changes the handlers for
        // every caller.
        return tradeinitiators;
    }

}

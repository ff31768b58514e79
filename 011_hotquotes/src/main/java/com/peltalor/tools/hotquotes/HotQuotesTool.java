/*
 * Toolbar tool that opens hot quotes windows and supplies their settings screens and trade
 * initiators. Each activate variant builds a new HotQuotesFrame and makes it visible. The context
 * variant also copies an order handler and adds tradables from the context. The tool's registered
 * name is held in the static NAME, which the constructor switches for JTrader sessions and which
 * HotQuotesFrame uses to look the tool up.
 */
package com.peltalor.tools.hotquotes;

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
import com.peltalor.tools.hotquotes.tradeinitiators.HQHitTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQRightClickOfferVolumeTradeInitiator;
import com.peltalor.tools.hotquotes.tradeinitiators.HQTakeTradeInitiator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class HotQuotesTool extends ContractTableTool {
    
    /**
     * NAME is a mutable static: "HotQuotesJT" once a HotQuotesTool is created in a JTrader session.
     */
    public static String NAME = "HotQuotes";
    
    /**
     * Ten shared singleton initiators; HotQuotesPanel.setTradeInitiators changes the aggregate
     * flag on these same instances.
     */
    private static final TradeInitiator[] tradeinitiators = {
                HQLeftClickBidPriceTradeInitiator.INSTANCE,
                HQLeftClickBidVolumeTradeInitiator.INSTANCE,
                HQLeftClickOfferPriceTradeInitiator.INSTANCE,
                HQLeftClickOfferVolumeTradeInitiator.INSTANCE,
                HQRightClickBidPriceTradeInitiator.INSTANCE,
                HQRightClickBidVolumeTradeInitiator.INSTANCE,
                HQRightClickOfferPriceTradeInitiator.INSTANCE,
                HQRightClickOfferVolumeTradeInitiator.INSTANCE,
                HQHitTradeInitiator.INSTANCE,
                HQTakeTradeInitiator.INSTANCE
            };
    
    /**
     * The change to NAME is static, so it affects every later lookup by NAME, including those made
     * in HotQuotesFrame.
     */
    public HotQuotesTool() {
        // JTrader sessions register the tool under a separate name
        if (SessionContext.getSessionContext().isJTrader()) {
            NAME = "HotQuotesJT";
        }
    }

    public ManagedWindow activate() {
        HotQuotesFrame result = new HotQuotesFrame();
        result.setVisible(true);
        return result;
    }

    /**
     * Opens a new frame and fills it from the context in a fixed order: the order handler, then
     * the single tradable, the tradable list and each commodity's tradables, with each step
     * skipped when its value is null.
     */
    public ManagedWindow activate(TradingContext cxt) {
        ContractTableFrame mw = (ContractTableFrame) activate();

        if (cxt.getOrderHandler() != null) {
            mw.getOrderHandler().copy(cxt.getOrderHandler());

            TraderAccount tc1 = mw.getOrderHandler().getSelectedAccount();
            TraderAccount tc2 = SessionContext.getSessionContext().getTraderAccountGroupContext().getSelectedDefaultTraderAccount();
            
            // After the context's handler is copied, the session's default trader account wins
            // whenever both accounts are set and differ.
            if (tc1 != null && tc2 != null && !tc1.equals(tc2)){ 
                mw.getOrderHandler().setSelectedAccount(tc2);
            }
        }

        if (cxt.getTradable() != null) {
            mw.addTradable(cxt.getTradable());
        }

        if (cxt.getTradables() != null) {
            mw.addTradables(cxt.getTradables());
        }

        if (cxt.getCommodities() != null) {
            // Each commodity's list model is copied into an ArrayList and added with its own
            // addTradables call.
            for (Commodity commodity : cxt.getCommodities()) {
                ListModel tradables = commodity.getTradables();
                ArrayList<Tradable> tradableList = new ArrayList<Tradable>();
                for(int i=0; i < tradables.getSize(); i++) {
                    Tradable tradable = (Tradable) tradables.getElementAt(i);
                    tradableList.add(tradable);
                }
                mw.addTradables(tradableList);
            }
        }

        return mw;
    }
    
    @SuppressWarnings("unchecked")
    public ManagedWindow activate(ArrayList tradables) {
          ContractTableFrame result = new HotQuotesFrame(tradables);
        result.setVisible(true);
        return result;
    }

    /**
     * Opens a Hot Quotes frame and adds a specific tradable
     */
    public ManagedWindow activate(Tradable t) {
        ArrayList<Tradable> tradables = new ArrayList<Tradable>();
        tradables.add(t);
        
        ContractTableFrame result = new HotQuotesFrame(tradables);
        result.setVisible(true);
        
        return result;
    }
        
    /**
     * Built on the first call and cached in settingScreens, so later calls return the same list,
     * ordered as trade initiators, colours, then the general HQSettings screen.
     */
    public List<SettingsScreen> getSettingsScreens() {
        if (this.settingScreens == null) {
            this.settingScreens = new ArrayList<SettingsScreen>(2);
            settingScreens.add(new TradeInitiatorSettingsScreen(this));
            settingScreens.add(new ColorSettingsScreen(this));
            settingScreens.add(new HQSettings(this));
        }
        return this.settingScreens;
    }

    /**
     * Returns NAME as it is at call time, so the result depends on whether a HotQuotesTool was
     * already created in a JTrader session.
     */
    public String getToolName() {
        return NAME;
    }
    
    @Override
    public TradeInitiator[] getTradeInitiators() {
        return tradeinitiators;
    }

}

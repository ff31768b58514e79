package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.PrismManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ManagerTool extends AbstractTradingTool {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    private static final Logger logger = Logger.getLogger(ManagerTool.class);

    /**
     * Constructor for ManagerTool.
     */
    public ManagerTool() {
        // These construction flags are passed straight to AbstractTradingTool.
        super(true, false, false );
    }

    /**
     * Returns internal name of this tool.
     * @return String internal tool name.
     */
    public String getToolName() {
        return "PrismOrderManager";
    }

    public String getTooltip() {
        if (logger.isDebugEnabled()) {
            logger.debug(bundle.getString("PrismOrderManagerTabTip"));
        }
        return bundle.getString("PrismOrderManagerTabTip");
    }

    /**
     * @see ManagerTool#activate(Tradable)
     */
    public ManagedWindow activate() {
        // With Prism disabled the user gets an information dialog and null is returned.
        if (SessionContext.getSessionContext().isPrismEnabled()) {
            // see if a previous instance already exists
            Iterator iter = DesktopController.getInstance().getActiveDesktop().getWindows();
            while (iter.hasNext()) {
                ManagedWindow win = (ManagedWindow)iter.next();
                if (win instanceof ManagerWindow) {
                    // found previous instance, un-minimise it and activate ..
                    win.setIconified(false);
                    // it may be open, but hidden behind something else ...
                    win.moveToFront();
                    return win;
                }
            }
            // need to open up a new instance .. 
            try {
                // If creating the window throws, the exception is swallowed and null is returned.
                ManagerWindow mw = new ManagerWindow();
                mw.setVisible(true);
                return mw;
            }
            catch (Exception e) {
                // TODO: error message
            }

            return null;
        }
        DialogPane.showMessageDialog(
                null,
                bundle.getString("PrismFeatureNotSupported"),
                bundle.getString("PrismFeatureNotSupportedTitle"),
                JOptionPane.INFORMATION_MESSAGE
        );
        return null;
    }

    /**
     * Activates the order manager window; the tradable is not used.
     */
    public ManagedWindow activate(Tradable t) {
        return activate();
    }

    /**
     * Activates the order manager window; the tradables are not used.
     */
    public ManagedWindow activate(ArrayList tradables) {
        return activate();
    }

    /**
     * Activates the order manager window; the trading context is not used.
     */
    public ManagedWindow activate(TradingContext cxt) {
        return activate();
    }

    /**
     * Returns the toolbar button, or null if Prism is not enabled.
     */
    public AbstractButton getToolBarButton(DesktopController controller) {
        // No toolbar button at all when Prism is off, so callers must accept null.
        if (SessionContext.getSessionContext().isPrismEnabled()) {
            return new TradingToolButton(
                    this, bundle, controller);
        }
        return null;
    }

    /**
     * @see DesktopAwareTool#getSettingsScreens()
     */
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    public JMenu getSettingsMenu() {
        return null;
    }

    /**
     * @see DesktopAwareTool#getTradeInitiators()
     */
    public TradeInitiator[] getTradeInitiators() {
        return null;
    }

    /**
     * @see DesktopAwareTool#getColors()
     */
    public GUIColor[] getColors() {
        return null;
    }

    /**
     * @see DesktopAwareTool#isEnabled()
     */
    public boolean isEnabled() {
        boolean isEnabled = false;
        if (SessionContext.getSessionContext().isPrismEnabled()) {
            // check that it is client-side prism as well
            SyntheticExchangeManager syntheticManager = SessionContext.getSessionContext().getSession().getRefDataManager().getSyntheticExchangeManager(4);
            if (syntheticManager instanceof PrismManager) {
                isEnabled = ((PrismManager)syntheticManager).isClientSidePrismManager();
            }
        }
        return isEnabled;
    }

    /**
     * @see DesktopAwareTool#isToolSupported()
     */
    public boolean isToolSupported() {
        return isEnabled();
    }

    /**
     * @see DesktopAwareTool#needsTradable()
     */
    public boolean needsTradable() {
        // TODO: check truth of this
        return false;
    }
}

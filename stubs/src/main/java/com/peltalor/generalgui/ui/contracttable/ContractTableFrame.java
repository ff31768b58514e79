// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.ContractTableFrame (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

/**
 * The window of a contract table tool: tabs (onOffTabbedPane) of {@link ContractTablePanel}s. The
 * subclass builds the tabs in {@link #createGUI()} (called by the constructor); {@link #postInit()}
 * runs once the window is built. Tradables given to the window go to the current tab.
 */
public abstract class ContractTableFrame extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated {

    private static final long serialVersionUID = 1L;

    /** The tabs (tabbing can be switched on and off). */
    protected TabbableComponent onOffTabbedPane;
    private final Tradable.Type tradableType;
    private final boolean built;

    protected ContractTableFrame() {
        this(null);
    }

    /** @param tradableType the kind of tradables the window shows (null for all) */
    protected ContractTableFrame(Tradable.Type tradableType) {
        super();
        this.tradableType = tradableType;
        built = createGUI();
        if (built) {
            // like the tools' own trading windows: lots and account bound to the window's order handler
            JPanel lotsAndAccount = new JPanel(new FlowLayout(FlowLayout.LEFT));
            lotsAndAccount.add(new JLabel("Lots"));
            lotsAndAccount.add(new MagnifyingLotsSpinner(getOrderHandler(), getFont()));
            lotsAndAccount.add(new JLabel("Account"));
            lotsAndAccount.add(new AccountSelectionWidget("Account", getOrderHandler()));
            getContentPane().add(lotsAndAccount, BorderLayout.NORTH);
        }
        SwingUtilities.invokeLater(this::postInit);
    }

    public Tradable.Type getTradableType() {
        return tradableType;
    }

    public boolean isBuilt() {
        return built;
    }

    /** Builds the window; false when it failed. */
    protected abstract boolean createGUI();

    /** Runs after the window is built (on the event thread). */
    public void postInit() {
    }

    /** The panel of the current tab, or null. */
    public ContractTablePanel getCurrentPanel() {
        if (onOffTabbedPane == null) {
            return null;
        }
        TabComponentHolder tab = onOffTabbedPane.getCurrentTab();
        return tab instanceof ContractTablePanel ? (ContractTablePanel) tab : null;
    }

    /** Shows the selector (filter) of the current tab when the tab shows no tradables yet. */
    public void showFilter() {
        ContractTablePanel p = getCurrentPanel();
        if (p != null && p.getTradables().isEmpty()) {
            p.showFilter(true);
        }
    }

    public void addTradable(Tradable tradable) {
        ContractTablePanel p = getCurrentPanel();
        if (p != null) {
            p.addTradable(tradable);
        }
    }

    public void addTradable(Tradable tradable, int insertIndex) {
        ContractTablePanel p = getCurrentPanel();
        if (p != null) {
            p.addTradable(tradable, insertIndex);
        }
    }

    public void addTradables(ArrayList<Tradable> tradables) {
        ContractTablePanel p = getCurrentPanel();
        if (p != null) {
            p.addTradables(tradables);
        }
    }

    @Override
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        ContractTablePanel p = getCurrentPanel();
        return p != null && p.isTradableShownOnScreen(tradable);
    }

    /** Disposes every tab when the window goes. */
    public void disposeTabs() {
        if (onOffTabbedPane != null) {
            for (TabComponentHolder tab : onOffTabbedPane.getTabComponents()) {
                tab.dispose();
            }
        }
    }
}

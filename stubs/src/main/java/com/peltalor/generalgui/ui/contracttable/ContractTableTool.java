// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.ContractTableTool (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

/**
 * Base of the contract table tools (hot quotes, strategies): the settings their windows share
 * (depth rows shown when a row is expanded, price/volume tickers, non-aggregated depth ...).
 * Every setter fires a property change of the same name; the settings are kept with the tool's
 * state (saveState/loadState).
 */
public abstract class ContractTableTool extends AbstractTradingTool {

    public static final boolean DEFAULT_NON_AGGREGATED = false;
    public static final int DEFAULT_DOM_DEPTH = 5;

    /** The tool's settings screens, built on first request by the subclass. */
    protected List<SettingsScreen> settingScreens;

    private int domDepth = DEFAULT_DOM_DEPTH;
    private boolean activeMarketsEnabled;
    private boolean nonAggregated = DEFAULT_NON_AGGREGATED;
    private boolean priceTickersShown = true;
    private boolean volumeTickersShown = true;
    private boolean selectedItemOnly;

    protected ContractTableTool() {
        super();
    }

    /** @param inMenu whether the tool is offered in the tools menu */
    protected ContractTableTool(boolean inMenu) {
        super(inMenu);
    }

    private void fire(String name, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public int getDomDepth() {
        return domDepth;
    }

    public void setDomDepth(Integer depth) {
        int old = domDepth;
        domDepth = depth == null ? DEFAULT_DOM_DEPTH : Math.max(1, depth.intValue());
        fire("domDepth", old, domDepth);
    }

    public boolean isActiveMarketsEnabled() {
        return activeMarketsEnabled;
    }

    public void setActiveMarketsEnabled(boolean b) {
        boolean old = activeMarketsEnabled;
        activeMarketsEnabled = b;
        fire("activeMarketsEnabled", old, b);
    }

    public boolean isNonAggregated() {
        return nonAggregated;
    }

    public void setNonAggregated(boolean b) {
        boolean old = nonAggregated;
        nonAggregated = b;
        fire("nonAggregated", old, b);
    }

    public boolean isPriceTickersShow() {
        return priceTickersShown;
    }

    public void setPriceTickersShown(boolean b) {
        boolean old = priceTickersShown;
        priceTickersShown = b;
        fire("priceTickersShown", old, b);
    }

    public boolean isVolumeTickersShow() {
        return volumeTickersShown;
    }

    public void setVolumeTickersShown(boolean b) {
        boolean old = volumeTickersShown;
        volumeTickersShown = b;
        fire("volumeTickersShown", old, b);
    }

    public boolean isSelectedItemOnly() {
        return selectedItemOnly;
    }

    public void setSelectedItemOnly(boolean b) {
        boolean old = selectedItemOnly;
        selectedItemOnly = b;
        fire("selectedItemOnly", old, b);
    }

    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        super.saveState(node);
        node.putInt("DOM_DEPTH", domDepth);
        node.putBoolean("ACTIVE_MARKETS", activeMarketsEnabled);
        node.putBoolean("NON_AGGREGATED", nonAggregated);
        node.putBoolean("PRICE_TICKERS", priceTickersShown);
        node.putBoolean("VOLUME_TICKERS", volumeTickersShown);
        node.putBoolean("SELECTED_ITEM_ONLY", selectedItemOnly);
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        domDepth = Math.max(1, node.getInt("DOM_DEPTH", DEFAULT_DOM_DEPTH));
        activeMarketsEnabled = node.getBoolean("ACTIVE_MARKETS", false);
        nonAggregated = node.getBoolean("NON_AGGREGATED", DEFAULT_NON_AGGREGATED);
        priceTickersShown = node.getBoolean("PRICE_TICKERS", true);
        volumeTickersShown = node.getBoolean("VOLUME_TICKERS", true);
        selectedItemOnly = node.getBoolean("SELECTED_ITEM_ONLY", false);
    }
}

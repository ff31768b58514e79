// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUIGeneralSettings (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

/** General settings: fonts, alerts, hot keys, selection mode, charts login and similar. Stored in java.util.prefs. */
public class GUIGeneralSettings extends AbstractSettingsGroup {

    public static final String DEFAULT_FONT_NAME = "Dialog";
    public static final int DEFAULT_FONT_SIZE = 12;

    /** Selection mode 1: single click selects; 2: double click selects. */
    public static final int DEFAULT_SELECTION_MODE = 1;
    public static final int DEFAULT_HUNG_PRISM_ALERT_TIME = 30;
    public static final int DEFAULT_PRICE_TICKER_BAR_SIZE = 20;

    private final Map<String, KeyStroke> defaultHotkeys = new HashMap<String, KeyStroke>();

    GUIGeneralSettings(Preferences node) {
        super(node, GUISettings.GENERAL);
    }

    // ---- font
    public String getFontName() {
        return getString("fontName", DEFAULT_FONT_NAME);
    }

    public void setFontName(String name) {
        putString("fontName", name, DEFAULT_FONT_NAME);
    }

    public int getFontSize() {
        return getInt("fontSize", DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        putInt("fontSize", size, DEFAULT_FONT_SIZE);
    }

    public boolean isFontBold() {
        return getBoolean("fontBold", false);
    }

    public void setFontBold(boolean b) {
        putBoolean("fontBold", b, false);
    }

    public boolean isFontItalic() {
        return getBoolean("fontItalic", false);
    }

    public void setFontItalic(boolean b) {
        putBoolean("fontItalic", b, false);
    }

    /** The font the user chose: name, size and style from the settings. */
    public Font getFontFromSettings() {
        int style = Font.PLAIN;
        if (isFontBold()) {
            style |= Font.BOLD;
        }
        if (isFontItalic()) {
            style |= Font.ITALIC;
        }
        return new Font(getFontName(), style, getFontSize());
    }

    // ---- windows and tool bar
    /** Whether the window kind named by the key (e.g. "domOnTop") stays on top. */
    public boolean isAlwaysOnTop(String key) {
        return getBoolean("alwaysOnTop." + key, false);
    }

    public void setAlwaysOnTop(String key, boolean onTop) {
        putBoolean("alwaysOnTop." + key, onTop, false);
    }

    public boolean isToolBarEnabled() {
        return getBoolean("toolBarEnabled", true);
    }

    public void setEnableToolBar(boolean b) {
        putBoolean("toolBarEnabled", b, true);
    }

    public boolean isSplitSpinners() {
        return getBoolean("splitSpinners", false);
    }

    public void setSplitSpinners(boolean b) {
        putBoolean("splitSpinners", b, false);
    }

    public boolean isBuySellReversed() {
        return getBoolean("buySellReversed", false);
    }

    public void setBuySellReversed(boolean b) {
        putBoolean("buySellReversed", b, false);
    }

    // ---- selection
    public int getSelectionMode() {
        return getInt("selectionMode", DEFAULT_SELECTION_MODE);
    }

    public int getDefaultSelectionMode() {
        return DEFAULT_SELECTION_MODE;
    }

    public void setAccountSelectionMode(int mode) {
        putInt("selectionMode", mode, DEFAULT_SELECTION_MODE);
    }

    public boolean getAutoComplete() {
        return getBoolean("autoComplete", true);
    }

    public void setAutoComplete(boolean b) {
        putBoolean("autoComplete", b, true);
    }

    public boolean getPullAllEnabled() {
        return getBoolean("pullAllEnabled", true);
    }

    public void setPullAllEnabled(boolean b) {
        putBoolean("pullAllEnabled", b, true);
    }

    public boolean getImplieds() {
        return getBoolean("implieds", true);
    }

    public boolean getDefaultImplieds() {
        return true;
    }

    public void setImplieds(boolean b) {
        putBoolean("implieds", b, true);
    }

    public int getPriceTickerBarSize() {
        return getInt("priceTickerBarSize", DEFAULT_PRICE_TICKER_BAR_SIZE);
    }

    public int getDefaultPriceTickerBarSize() {
        return DEFAULT_PRICE_TICKER_BAR_SIZE;
    }

    public void setPriceTickerBarSize(int size) {
        putInt("priceTickerBarSize", size, DEFAULT_PRICE_TICKER_BAR_SIZE);
    }

    // ---- charts login
    public String getChartsDomain() {
        return getString("chartsDomain", "");
    }

    public void setChartsDomain(String domain) {
        putString("chartsDomain", domain, "");
    }

    public String getChartsUsername() {
        return getString("chartsUsername", "");
    }

    public void setChartsUsername(String user) {
        putString("chartsUsername", user, "");
    }

    // ---- alerts
    public boolean getDisplayAlerts() {
        return getBoolean("displayAlerts", true);
    }

    public boolean getDefaultDisplayAlerts() {
        return true;
    }

    public void setDisplayAlerts(boolean b) {
        putBoolean("displayAlerts", b, true);
    }

    public boolean getDisplayFillAlerts() {
        return getBoolean("displayFillAlerts", true);
    }

    public boolean getDefaultDisplayFillAlerts() {
        return true;
    }

    public void setDisplayFillAlerts(boolean b) {
        putBoolean("displayFillAlerts", b, true);
    }

    public boolean getDisplayOrderFilledAlerts() {
        return getBoolean("displayOrderFilledAlerts", true);
    }

    public boolean getDefaultDisplayOrderFilledAlerts() {
        return true;
    }

    public void setDisplayOrderFilledAlerts(boolean b) {
        putBoolean("displayOrderFilledAlerts", b, true);
    }

    public boolean getDisplayRFQAlerts() {
        return getBoolean("displayRFQAlerts", true);
    }

    public boolean getDefaultDisplayRFQAlerts() {
        return true;
    }

    public void setDisplayRFQAlerts(boolean b) {
        putBoolean("displayRFQAlerts", b, true);
    }

    public boolean getFilterFillAlerts() {
        return getBoolean("filterFillAlerts", false);
    }

    public boolean getDefaultFilterFillAlerts() {
        return false;
    }

    public void setFilterFillAlerts(boolean b) {
        putBoolean("filterFillAlerts", b, false);
    }

    public boolean getFilterOrderFilledAlerts() {
        return getBoolean("filterOrderFilledAlerts", false);
    }

    public boolean getDefaultFilterOrderFilledAlerts() {
        return false;
    }

    public void setFilterOrderFilledAlerts(boolean b) {
        putBoolean("filterOrderFilledAlerts", b, false);
    }

    public boolean getAudibleAlerts() {
        return getBoolean("audibleAlerts", true);
    }

    public boolean getDefaultAudibleAlerts() {
        return true;
    }

    public void setAudibleAlerts(boolean b) {
        putBoolean("audibleAlerts", b, true);
    }

    public boolean getWindowAlerts() {
        return getBoolean("windowAlerts", true);
    }

    public boolean getDefaultWindowAlerts() {
        return true;
    }

    public void setWindowAlerts(boolean b) {
        putBoolean("windowAlerts", b, true);
    }

    public boolean getMessagesToFront() {
        return getBoolean("messagesToFront", false);
    }

    public boolean getDefaultMessagesToFront() {
        return false;
    }

    public void setMessagesToFront(boolean b) {
        putBoolean("messagesToFront", b, false);
    }

    public boolean getCheckForImmediateElection() {
        return getBoolean("checkForImmediateElection", true);
    }

    public void setCheckForImmediateElection(boolean b) {
        putBoolean("checkForImmediateElection", b, true);
    }

    public boolean getSaveAlerts() {
        return getBoolean("saveAlerts", false);
    }

    public void setSaveAlerts(boolean b) {
        putBoolean("saveAlerts", b, false);
    }

    public int getHungPrismAlertTime() {
        return getInt("hungPrismAlertTime", DEFAULT_HUNG_PRISM_ALERT_TIME);
    }

    public int getDefaultHungPrismAlertTime() {
        return DEFAULT_HUNG_PRISM_ALERT_TIME;
    }

    public void setHungPrismAlertTime(int seconds) {
        putInt("hungPrismAlertTime", seconds, DEFAULT_HUNG_PRISM_ALERT_TIME);
    }

    // ---- hot keys
    /** The stored key stroke for the action key; the registered default when none is stored. */
    public KeyStroke getHotkey(String key) {
        String s = node.get("hotkey." + key, null);
        if (s != null) {
            KeyStroke ks = KeyStroke.getKeyStroke(s);
            if (ks != null) {
                return ks;
            }
        }
        return getDefaultHotkey(key);
    }

    public void setHotkey(String key, KeyStroke ks) {
        KeyStroke old = getHotkey(key);
        if (ks == null) {
            node.remove("hotkey." + key);
        } else {
            node.put("hotkey." + key, ks.toString());
        }
        changed("hotkey." + key, old, ks);
    }

    public KeyStroke getDefaultHotkey(String key) {
        synchronized (defaultHotkeys) {
            return defaultHotkeys.get(key);
        }
    }

    /** Registers the default key stroke of an action key (kept in memory, not persisted). */
    public void setDefaultHotkey(String key, KeyStroke ks) {
        synchronized (defaultHotkeys) {
            defaultHotkeys.put(key, ks);
        }
    }
}

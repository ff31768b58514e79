// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUIDisplaySettings (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;
import java.awt.Font;
import java.util.prefs.Preferences;

/**
 * Display settings: the numbered price colours, price formatting, flashing and a few screen
 * options. Stored in java.util.prefs. Colour changes fire "color.N" on this object.
 */
public class GUIDisplaySettings extends AbstractSettingsGroup {

    public static final int COLOR_COUNT = 150;
    /** Colours 0..PRICE_COLOR_COUNT-1 are the price colours shown in the price colour table. */
    public static final int PRICE_COLOR_COUNT = 35;

    private static final String[] COLOR_NAMES = new String[COLOR_COUNT];
    private static final Color[] COLOR_DEFAULTS = new Color[COLOR_COUNT];

    static {
        for (int i = 0; i < COLOR_COUNT; i++) {
            COLOR_NAMES[i] = "Colour " + i;
            COLOR_DEFAULTS[i] = (i % 2 == 0) ? Color.black : Color.white;
        }
        def(0, "Bid foreground", Color.black);
        def(1, "Bid background", GUIColors.GLOBAL_BUY_BG);
        def(2, "Bid rising foreground", Color.blue);
        def(3, "Bid rising background", GUIColors.GLOBAL_BUY_BG);
        def(4, "Bid falling foreground", Color.red);
        def(5, "Bid falling background", GUIColors.GLOBAL_BUY_BG);
        def(6, "Bid on market background", GUIColors.COLOR_LIGHT_YELLOW);
        def(7, "Bid on market foreground", Color.black);
        def(8, "Implied bid foreground", Color.darkGray);
        def(9, "Implied bid background", GUIColors.GLOBAL_BUY_LIGHT);
        def(10, "Bid volume foreground", Color.black);
        def(11, "Bid volume background", GUIColors.GLOBAL_BUY_DULL);
        def(12, "Offer foreground", Color.black);
        def(13, "Offer background", GUIColors.GLOBAL_SELL_BG);
        def(14, "Offer rising foreground", Color.blue);
        def(15, "Offer rising background", GUIColors.GLOBAL_SELL_BG);
        def(16, "Offer falling foreground", Color.red);
        def(17, "Offer falling background", GUIColors.GLOBAL_SELL_BG);
        def(18, "Offer on market background", GUIColors.COLOR_LIGHT_YELLOW);
        def(19, "Offer on market foreground", Color.black);
        def(20, "Implied offer foreground", Color.darkGray);
        def(21, "Implied offer background", GUIColors.GLOBAL_SELL_LIGHT);
        def(22, "Offer volume foreground", Color.black);
        def(23, "Offer volume background", GUIColors.GLOBAL_SELL_DULL);
        def(24, "Last foreground", Color.black);
        def(25, "Last rising foreground", Color.blue);
        def(26, "Last falling foreground", Color.red);
        def(27, "Last volume foreground", Color.black);
        def(28, "Last rising background", GUIColors.COLOR_LIGHT_GREEN);
        def(29, "Last falling background", GUIColors.COLOR_LIGHTER_ORANGE);
        def(30, "Last volume background", Color.white);
        def(31, "Strategy bid background", GUIColors.GLOBAL_BUY_DULL);
        def(32, "Strategy bid foreground", Color.black);
        def(33, "Strategy offer background", GUIColors.GLOBAL_SELL_DULL);
        def(34, "Strategy offer foreground", Color.black);
        def(62, "Buy background", GUIColors.GLOBAL_BUY_BG);
        def(63, "Buy foreground", GUIColors.GLOBAL_BUY_FG);
        def(64, "Sell background", GUIColors.GLOBAL_SELL_BG);
        def(65, "Sell foreground", GUIColors.GLOBAL_SELL_FG);
        def(122, "Last price background", GUIColors.COLOR_LIGHT_YELLOW);
        def(124, "Depth bid", GUIColors.GLOBAL_BUY_BG);
        def(125, "Depth offer", GUIColors.GLOBAL_SELL_BG);
        def(126, "Amend buy", GUIColors.GLOBAL_BUY_LIGHT);
        def(127, "Amend sell", GUIColors.GLOBAL_SELL_LIGHT);
        def(129, "Amend changed", GUIColors.COLOR_LIGHT_YELLOW);
        def(132, "Options background", Color.white);
        def(133, "Options foreground", Color.black);
        def(138, "Strike background", GUIColors.COLOR_LIGHT_CYAN);
        def(139, "Strike foreground", Color.black);
        def(143, "Wholesale sell background", GUIColors.GLOBAL_SELL_BG);
        def(144, "Wholesale sell foreground", GUIColors.GLOBAL_SELL_FG);
        def(145, "Wholesale buy background", GUIColors.GLOBAL_BUY_BG);
        def(146, "Wholesale buy foreground", GUIColors.GLOBAL_BUY_FG);
    }

    private static void def(int i, String name, Color c) {
        COLOR_NAMES[i] = name;
        COLOR_DEFAULTS[i] = c;
    }

    GUIDisplaySettings(Preferences node) {
        super(node, GUISettings.DISPLAY);
    }

    // ---- colours
    public Color getColor(int index) {
        Color def = getDefaultColor(index);
        if (index < 0 || index >= COLOR_COUNT) {
            return def;
        }
        String s = node.get("color." + index, null);
        if (s == null) {
            return def;
        }
        return new Color(node.getInt("color." + index, def.getRGB()), true);
    }

    public Color getDefaultColor(int index) {
        if (index < 0 || index >= COLOR_COUNT) {
            return Color.black;
        }
        return COLOR_DEFAULTS[index];
    }

    public String getColorName(int index) {
        if (index < 0 || index >= COLOR_COUNT) {
            return "Colour " + index;
        }
        return COLOR_NAMES[index];
    }

    public void setColor(int index, Color color) {
        if (index < 0 || index >= COLOR_COUNT) {
            return;
        }
        Color old = getColor(index);
        if (color == null) {
            node.remove("color." + index);
        } else {
            node.putInt("color." + index, color.getRGB());
        }
        changed("color." + index, old, getColor(index));
    }

    public int getColorCount() {
        return COLOR_COUNT;
    }

    public Font getDefaultFont() {
        return GUISettings.getGeneralSettings().getFontFromSettings();
    }

    // ---- price formatting
    public boolean getFractionalPricesRequired() {
        return getBoolean("fractionalPrices", getDefaultFractionalPricesRequired());
    }

    public boolean getDefaultFractionalPricesRequired() {
        return true;
    }

    public void setFractionalPricesRequired(boolean b) {
        putBoolean("fractionalPrices", b, getDefaultFractionalPricesRequired());
    }

    public boolean getLCDFractionalPricesRequired() {
        return getBoolean("lcdFractionalPrices", getDefaultLCDFractionalPricesRequired());
    }

    public boolean getDefaultLCDFractionalPricesRequired() {
        return false;
    }

    public void setLCDFractionalPricesRequired(boolean b) {
        putBoolean("lcdFractionalPrices", b, getDefaultLCDFractionalPricesRequired());
    }

    // ---- price colouring
    public int getPriceChangeColorTime() {
        return getInt("priceChangeColorTime", getDefaultPriceChangeColorTime());
    }

    public int getDefaultPriceChangeColorTime() {
        return 3;
    }

    public void setPriceChangeColorTime(int seconds) {
        putInt("priceChangeColorTime", seconds, getDefaultPriceChangeColorTime());
    }

    public int getOnMarketColorTime() {
        return getInt("onMarketColorTime", 5);
    }

    public void setOnMarketColorTime(int seconds) {
        putInt("onMarketColorTime", seconds, 5);
    }

    public boolean isOnMarketColorAlwaysShown() {
        return getBoolean("onMarketColorAlwaysShown", true);
    }

    public void setOnMarketColorAlwaysShown(boolean b) {
        putBoolean("onMarketColorAlwaysShown", b, true);
    }

    public boolean isBidOfferFlashingRequired() {
        return getBoolean("bidOfferFlashing", getDefaultBidOfferFlashingRequired());
    }

    public boolean getDefaultBidOfferFlashingRequired() {
        return false;
    }

    public void setBidOfferFlashing(boolean b) {
        putBoolean("bidOfferFlashing", b, getDefaultBidOfferFlashingRequired());
    }

    public boolean isLastVolumeColourChangeSet() {
        return getBoolean("lastVolumeColourChange", getDefaultLastVolumeColourChange());
    }

    public boolean getDefaultLastVolumeColourChange() {
        return false;
    }

    public void setLastVolumeColourChange(boolean b) {
        putBoolean("lastVolumeColourChange", b, getDefaultLastVolumeColourChange());
    }

    public boolean tagMarketIndicator() {
        return getBoolean("TAGMarketIndicator", defaultTAGMarketIndicator());
    }

    public boolean defaultTAGMarketIndicator() {
        return false;
    }

    public void setTAGMarketIndicator(boolean b) {
        putBoolean("TAGMarketIndicator", b, defaultTAGMarketIndicator());
    }

    // ---- reflector (depth) layout; both also fire "DOME" on GUISettings
    public int getDOMEBidOfferLocation() {
        return getInt("DOMEBidOfferLocation", getDefaultDOMEBidOfferLocation());
    }

    public int getDefaultDOMEBidOfferLocation() {
        return 0;
    }

    public void setDOMEBidOfferLocation(int location) {
        int old = getDOMEBidOfferLocation();
        putInt("DOMEBidOfferLocation", location, getDefaultDOMEBidOfferLocation());
        if (old != location) {
            GUISettings.getSettings().fireSettingsChanged("DOME");
        }
    }

    public int getReflectorRowCount() {
        return getInt("reflectorRowCount", 20);
    }

    public void setReflectorRowCount(int rows) {
        int old = getReflectorRowCount();
        putInt("reflectorRowCount", rows, 20);
        if (old != rows) {
            GUISettings.getSettings().fireSettingsChanged("DOME");
        }
    }

    // ---- misc
    public String getReportSaveExtension() {
        return getString("reportSaveExtension", "pdf");
    }

    public void setReportSaveExtension(String ext) {
        putString("reportSaveExtension", ext, "pdf");
    }

    public boolean isShowOrderActivationConfirm() {
        return getBoolean("showOrderActivationConfirm", true);
    }

    public void setShowOrderActivationConfirm(boolean b) {
        putBoolean("showOrderActivationConfirm", b, true);
    }

    public boolean isShowStrategyDetailInTradeConfirm() {
        return getBoolean("showStrategyDetailInTradeConfirm", false);
    }

    public void setShowStrategyDetailInTradeConfirm(boolean b) {
        putBoolean("showStrategyDetailInTradeConfirm", b, false);
    }

    public boolean isShowStrategyDetailInAmendConfirm() {
        return getBoolean("showStrategyDetailInAmendConfirm", false);
    }

    public void setShowStrategyDetailInAmendConfirm(boolean b) {
        putBoolean("showStrategyDetailInAmendConfirm", b, false);
    }

    public boolean isEnableCloseYest() {
        return getBoolean("enableCloseYest", false);
    }

    public void setEnableCloseYest(boolean b) {
        putBoolean("enableCloseYest", b, false);
    }
}

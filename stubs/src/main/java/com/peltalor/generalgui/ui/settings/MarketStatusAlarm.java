// Stand-in for the host's class com.peltalor.generalgui.ui.settings.MarketStatusAlarm (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.net.URL;

/** The alert sounded when a market changes status; its sound comes from the trading settings. */
public final class MarketStatusAlarm {

    /** Sound index of the market status alert in the trading settings. */
    public static final int MARKET_STATUS_SOUND = 11;

    private static volatile URL soundFile;
    private static volatile boolean enabled;
    private static volatile boolean loaded;

    private MarketStatusAlarm() {
    }

    /** Re-reads the sound file and its enabled flag from the trading settings. */
    public static void loadMarketStatusAlarmSetting() {
        GUITradingSettings ts = GUISettings.getTradingSettings();
        soundFile = ts.getSoundFile(MARKET_STATUS_SOUND);
        enabled = ts.isSoundEnabled(MARKET_STATUS_SOUND);
        loaded = true;
    }

    public static boolean isEnabled() {
        if (!loaded) {
            loadMarketStatusAlarmSetting();
        }
        return enabled;
    }

    public static URL getSoundFile() {
        if (!loaded) {
            loadMarketStatusAlarmSetting();
        }
        return soundFile;
    }

    /** Sounds the alert when it is enabled. */
    public static void marketStatusChanged() {
        if (isEnabled()) {
            SoundPlayer.play(soundFile);
        }
    }
}

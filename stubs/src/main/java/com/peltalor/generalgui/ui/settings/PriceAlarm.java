// Stand-in for the host's class com.peltalor.generalgui.ui.settings.PriceAlarm (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

/**
 * A price alarm on one tradable: an upper and a lower price limit, each with an "armed" flag, and
 * a traded-volume limit with its flag. {@link PriceAlarmMonitor} watches the tradable's prices and
 * sets the alarm's states (price state 1 = upper limit reached, 2 = lower limit reached; volume
 * state 3 = volume limit reached, 0 = quiet). Alarms are kept per tradable and persisted in
 * java.util.prefs (node "priceAlarms" under the settings root).
 */
public class PriceAlarm {

    private static final Logger LOG = Logger.getLogger(PriceAlarm.class);

    public static final int STATE_NONE = 0;
    public static final int STATE_HIGH = 1;
    public static final int STATE_LOW = 2;
    public static final int STATE_VOLUME = 3;

    private static final Map<Tradable, PriceAlarm> ALARMS = new LinkedHashMap<Tradable, PriceAlarm>();
    private static boolean loaded;

    private final Tradable tradable;
    private Price high;
    private Price low;
    private boolean highFlag;
    private boolean lowFlag;
    private int volume;
    private boolean volumeFlag;
    private int priceState = STATE_NONE;
    private int volumeState = STATE_NONE;

    private PriceAlarm(Tradable tradable) {
        this.tradable = tradable;
    }

    // ------------------------------------------------------------------ registry

    /** The alarm of the tradable, or null when it has none. */
    public static PriceAlarm getPriceAlarm(Tradable tradable) {
        synchronized (ALARMS) {
            loadAll();
            return ALARMS.get(tradable);
        }
    }

    /** The alarm of the tradable, created (empty, unarmed) and watched when it has none. */
    public static PriceAlarm createPriceAlarm(Tradable tradable) {
        PriceAlarm alarm;
        boolean created = false;
        synchronized (ALARMS) {
            loadAll();
            alarm = ALARMS.get(tradable);
            if (alarm == null) {
                alarm = new PriceAlarm(tradable);
                ALARMS.put(tradable, alarm);
                created = true;
            }
        }
        if (created) {
            PriceAlarmMonitor.getInstance().watch(alarm);
        }
        return alarm;
    }

    /** A copy of all alarms by tradable. */
    public static Map<Tradable, PriceAlarm> getPriceAlarmsMap() {
        synchronized (ALARMS) {
            loadAll();
            return new LinkedHashMap<Tradable, PriceAlarm>(ALARMS);
        }
    }

    private static Preferences store() {
        return GUISettings.getSettings().getRootNode().node("priceAlarms");
    }

    private static String key(Tradable t) {
        String code = String.valueOf(t.getCode()).replace('/', '_');
        return code.length() > 80 ? code.substring(0, 80) : code;
    }

    /** Reads the stored alarms once; tradables are looked up in the logged-in session. */
    private static void loadAll() {
        if (loaded) {
            return;
        }
        SessionContext ctx = SessionContext.getSessionContext();
        if (ctx == null || ctx.getSession() == null) {
            return; // not logged in yet: try again later
        }
        loaded = true;
        try {
            Preferences p = store();
            for (String child : p.childrenNames()) {
                Preferences n = p.node(child);
                Tradable t = ctx.getSession().getRefDataManager().getTradableFromCode(n.get("code", child));
                if (t == null) {
                    continue;
                }
                PriceAlarm a = new PriceAlarm(t);
                PriceFormat f = t.getPriceFormat();
                if (n.get("high", null) != null && f != null) {
                    a.high = f.getPriceFor(n.getDouble("high", 0));
                }
                if (n.get("low", null) != null && f != null) {
                    a.low = f.getPriceFor(n.getDouble("low", 0));
                }
                a.highFlag = n.getBoolean("highSet", false);
                a.lowFlag = n.getBoolean("lowSet", false);
                a.volume = n.getInt("volume", 0);
                a.volumeFlag = n.getBoolean("volumeSet", false);
                ALARMS.put(t, a);
                PriceAlarmMonitor.getInstance().watch(a);
            }
        } catch (BackingStoreException | RuntimeException e) {
            LOG.warn("Could not read the price alarms: " + e);
        }
    }

    private void save() {
        try {
            Preferences n = store().node(key(tradable));
            n.put("code", String.valueOf(tradable.getCode()));
            if (high != null) {
                n.putDouble("high", high.getPrice());
            } else {
                n.remove("high");
            }
            if (low != null) {
                n.putDouble("low", low.getPrice());
            } else {
                n.remove("low");
            }
            n.putBoolean("highSet", highFlag);
            n.putBoolean("lowSet", lowFlag);
            n.putInt("volume", volume);
            n.putBoolean("volumeSet", volumeFlag);
            n.flush();
        } catch (BackingStoreException | RuntimeException e) {
            LOG.warn("Could not store the price alarm: " + e);
        }
    }

    private void changed() {
        save();
        PriceAlarmMonitor.getInstance().alarmChanged(this);
    }

    // ------------------------------------------------------------------ values

    public Tradable getTradable() {
        return tradable;
    }

    public synchronized Price getHigh() {
        return high;
    }

    public synchronized Price getLow() {
        return low;
    }

    /** The upper limit's flag. */
    public synchronized boolean isHighSet() {
        return highFlag;
    }

    /** The lower limit's flag. */
    public synchronized boolean isLowSet() {
        return lowFlag;
    }

    /** Armed: the flag is set and there is an upper limit. */
    public synchronized boolean isHighAlarmSet() {
        return highFlag && high != null;
    }

    /** Armed: the flag is set and there is a lower limit. */
    public synchronized boolean isLowAlarmSet() {
        return lowFlag && low != null;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isVolumeSet() {
        return volumeFlag;
    }

    public synchronized int getPriceState() {
        return priceState;
    }

    public synchronized int getVolumeState() {
        return volumeState;
    }

    public void setHigh(Price price) {
        synchronized (this) {
            high = price;
        }
        changed();
    }

    public void setLow(Price price) {
        synchronized (this) {
            low = price;
        }
        changed();
    }

    public void setHighAlarm(boolean on) {
        synchronized (this) {
            highFlag = on;
        }
        changed();
    }

    public void setLowAlarm(boolean on) {
        synchronized (this) {
            lowFlag = on;
        }
        changed();
    }

    /** Sets both limits and their flags at once; a null flag leaves that flag as it is. */
    public void setHighAndLow(Price high, Boolean highSet, Price low, Boolean lowSet) {
        synchronized (this) {
            this.high = high;
            this.low = low;
            if (highSet != null) {
                highFlag = highSet.booleanValue();
            }
            if (lowSet != null) {
                lowFlag = lowSet.booleanValue();
            }
        }
        changed();
    }

    /** Sets the volume limit (null = 0, no limit) and its flag (null leaves the flag). */
    public void setVolume(Integer volume, Boolean volumeSet) {
        synchronized (this) {
            this.volume = volume == null ? 0 : volume.intValue();
            if (volumeSet != null) {
                volumeFlag = volumeSet.booleanValue();
            }
        }
        changed();
    }

    public void setVolumeSet(boolean on) {
        synchronized (this) {
            volumeFlag = on;
        }
        changed();
    }

    /** Disarms the alarm: all flags off, states back to quiet. */
    public void reset() {
        boolean wasActive;
        synchronized (this) {
            wasActive = priceState != STATE_NONE || volumeState != STATE_NONE;
            highFlag = false;
            lowFlag = false;
            volumeFlag = false;
            priceState = STATE_NONE;
            volumeState = STATE_NONE;
        }
        save();
        if (wasActive) {
            PriceAlarmMonitor.getInstance().fireAlarmOff(this);
        }
        PriceAlarmMonitor.getInstance().alarmChanged(this);
    }

    // ------------------------------------------------------------------ checks (used by the monitor)

    /** The price state the last traded price gives: 1 at/above the armed upper limit, 2 at/below the armed lower limit, else 0. */
    synchronized int evaluatePrice(Price last) {
        if (last == null) {
            return STATE_NONE;
        }
        double p = last.getPrice();
        if (isHighAlarmSet() && p >= high.getPrice()) {
            return STATE_HIGH;
        }
        if (isLowAlarmSet() && p <= low.getPrice()) {
            return STATE_LOW;
        }
        return STATE_NONE;
    }

    /** 3 when the armed volume limit is reached by the traded volume, else 0. */
    synchronized int evaluateVolume(int tradedVolume) {
        return (volumeFlag && volume > 0 && tradedVolume >= volume) ? STATE_VOLUME : STATE_NONE;
    }

    synchronized void setStates(int priceState, int volumeState) {
        this.priceState = priceState;
        this.volumeState = volumeState;
    }

    @Override
    public String toString() {
        return "PriceAlarm[" + tradable + " high=" + high + (highFlag ? "*" : "") + " low=" + low + (lowFlag ? "*" : "")
                + " volume=" + volume + (volumeFlag ? "*" : "") + " state=" + priceState + "/" + volumeState + "]";
    }
}

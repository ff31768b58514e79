// Stand-in for the host's class com.peltalor.generalgui.ui.settings.PriceAlarmMonitor (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

/**
 * Watches the prices of every tradable that has a {@link PriceAlarm}: on each price event it
 * compares the last traded price (price type 5) with the armed limits and the day's traded volume
 * (type 25) with the armed volume limit. When an alarm goes off its listeners get alarmOn (and the
 * price/volume alert sound plays when enabled in the trading settings); when the market moves back
 * inside the limits they get alarmOff. Listeners are called on the Swing event thread.
 */
public class PriceAlarmMonitor implements PriceListener {

    /** Receives the alarm events. */
    public interface PriceAlarmListener {
        void alarmOn(PriceAlarm alarm, int type, Price price);

        void alarmOff(PriceAlarm alarm);

        void alarmChanged(PriceAlarm alarm);
    }

    public static final int LAST_PRICE = 5;
    public static final int TOTAL_VOLUME = 25;
    /** Sound indexes of the alerts (see the trading settings' sounds). */
    public static final int PRICE_ALERT_SOUND = 8;
    public static final int VOLUME_ALERT_SOUND = 9;

    private static PriceAlarmMonitor instance;

    private final List<PriceAlarmListener> listeners = new CopyOnWriteArrayList<PriceAlarmListener>();
    private final Set<Tradable> watched = new HashSet<Tradable>();

    private PriceAlarmMonitor() {
    }

    public static synchronized PriceAlarmMonitor getInstance() {
        if (instance == null) {
            instance = new PriceAlarmMonitor();
        }
        return instance;
    }

    public void addPriceAlarmListener(PriceAlarmListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removePriceAlarmListener(PriceAlarmListener l) {
        listeners.remove(l);
    }

    /** Starts listening to the alarm's tradable (once per tradable) and checks the current prices. */
    void watch(PriceAlarm alarm) {
        Tradable t = alarm.getTradable();
        boolean added;
        synchronized (watched) {
            added = watched.add(t);
        }
        if (added) {
            t.addPriceListener(this);
        }
        check(alarm);
    }

    /** Called when the alarm's limits or flags change: re-checks it and tells the listeners. */
    void alarmChanged(PriceAlarm alarm) {
        check(alarm);
        dispatch(() -> {
            for (PriceAlarmListener l : listeners) {
                l.alarmChanged(alarm);
            }
        });
    }

    void fireAlarmOff(PriceAlarm alarm) {
        dispatch(() -> {
            for (PriceAlarmListener l : listeners) {
                l.alarmOff(alarm);
            }
        });
    }

    public void priceChange(PriceEvent evt) {
        Tradable t = evt.getTradable();
        if (t == null) {
            return;
        }
        PriceAlarm alarm = PriceAlarm.getPriceAlarm(t);
        if (alarm != null) {
            check(alarm);
        }
    }

    /** Compares the tradable's current prices with the alarm and fires on state changes. */
    public void check(PriceAlarm alarm) {
        Tradable t = alarm.getTradable();
        Price last = t.getPrice(LAST_PRICE);
        Price total = t.getPrice(TOTAL_VOLUME);
        int traded = 0;
        if (total != null) {
            traded = Math.max(total.getVolume(), (int) total.getPrice());
        }
        int oldPrice;
        int oldVolume;
        int newPrice;
        int newVolume;
        synchronized (alarm) {
            oldPrice = alarm.getPriceState();
            oldVolume = alarm.getVolumeState();
            newPrice = alarm.evaluatePrice(last);
            newVolume = alarm.evaluateVolume(traded);
            alarm.setStates(newPrice, newVolume);
        }
        List<Runnable> events = new ArrayList<Runnable>();
        if (newPrice != PriceAlarm.STATE_NONE && newPrice != oldPrice) {
            playSound(PRICE_ALERT_SOUND);
            final int type = newPrice;
            events.add(() -> {
                for (PriceAlarmListener l : listeners) {
                    l.alarmOn(alarm, type, last);
                }
            });
        }
        if (newVolume != PriceAlarm.STATE_NONE && newVolume != oldVolume) {
            playSound(VOLUME_ALERT_SOUND);
            events.add(() -> {
                for (PriceAlarmListener l : listeners) {
                    l.alarmOn(alarm, PriceAlarm.STATE_VOLUME, total);
                }
            });
        }
        boolean wasActive = oldPrice != PriceAlarm.STATE_NONE || oldVolume != PriceAlarm.STATE_NONE;
        boolean isActive = newPrice != PriceAlarm.STATE_NONE || newVolume != PriceAlarm.STATE_NONE;
        if (wasActive && !isActive) {
            events.add(() -> {
                for (PriceAlarmListener l : listeners) {
                    l.alarmOff(alarm);
                }
            });
        }
        for (Runnable r : events) {
            dispatch(r);
        }
    }

    private static void playSound(int index) {
        GUITradingSettings ts = GUISettings.getTradingSettings();
        if (ts.isSoundEnabled(index)) {
            SoundPlayer.play(ts.getSoundFile(index));
        }
    }

    private static void dispatch(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}

// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The time zone of each exchange (by name), kept in java.util.prefs. The row "STAS" (the
 * server) is always there and can't be removed.
 */
public class TimeZoneConverter {

    private static final Logger logger = Logger.getLogger(TimeZoneConverter.class);
    public static final String STAS = "STAS";
    private static final String NODE = "com/peltalor/util/timezones";

    private static TimeZoneConverter instance;

    private final Map<String, TimeZone> zones = new LinkedHashMap<String, TimeZone>();

    public static synchronized TimeZoneConverter getTimeZoneConverter() {
        if (instance == null) {
            instance = new TimeZoneConverter();
        }
        return instance;
    }

    private TimeZoneConverter() {
        load();
    }

    private static Preferences node() {
        return Preferences.userRoot().node(NODE);
    }

    private synchronized void load() {
        zones.clear();
        zones.put(STAS, TimeZone.getDefault());
        try {
            Preferences p = node();
            for (String key : p.keys()) {
                zones.put(key, TimeZone.getTimeZone(p.get(key, "UTC")));
            }
        } catch (BackingStoreException e) {
            logger.warn("Cannot read time zones: " + e);
        }
    }

    /** A fresh table (exchange name, TimeZone) of the current settings. */
    public synchronized DefaultTableModel getTimeZoneModel() {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "Exchange", "Time zone" }, 0);
        for (Map.Entry<String, TimeZone> e : zones.entrySet()) {
            model.addRow(new Object[] { e.getKey(), e.getValue() });
        }
        return model;
    }

    /** Stores the rows of the table (exchange name, TimeZone or zone id) as the settings. */
    public synchronized void saveTimeZones(TableModel model) {
        zones.clear();
        zones.put(STAS, TimeZone.getDefault());
        for (int r = 0; r < model.getRowCount(); r++) {
            Object name = model.getValueAt(r, 0);
            Object zone = model.getValueAt(r, 1);
            if (name == null || STAS.equals(name)) {
                continue;
            }
            TimeZone tz = zone instanceof TimeZone ? (TimeZone) zone : TimeZone.getTimeZone(String.valueOf(zone));
            zones.put(name.toString().toUpperCase(), tz);
        }
        try {
            Preferences p = node();
            p.clear();
            for (Map.Entry<String, TimeZone> e : zones.entrySet()) {
                if (!STAS.equals(e.getKey())) {
                    p.put(e.getKey(), e.getValue().getID());
                }
            }
            p.flush();
        } catch (BackingStoreException e) {
            logger.warn("Cannot store time zones: " + e);
        }
    }

    /** Forgets every exchange's zone; only the server row is left. */
    public synchronized void setToDefault() {
        zones.clear();
        zones.put(STAS, TimeZone.getDefault());
        try {
            node().clear();
            node().flush();
        } catch (BackingStoreException e) {
            logger.warn("Cannot reset time zones: " + e);
        }
    }

    /** The zone of the exchange, or the server's zone when none is set. */
    public synchronized TimeZone getTimeZone(String exchangeName) {
        TimeZone tz = exchangeName == null ? null : zones.get(exchangeName.toUpperCase());
        return tz != null ? tz : zones.get(STAS);
    }

    /** The offset in milliseconds between the exchange's zone and the server's at that time. */
    public long getOffset(String exchangeName, Date when) {
        long t = when == null ? System.currentTimeMillis() : when.getTime();
        return getTimeZone(exchangeName).getOffset(t) - zones.get(STAS).getOffset(t);
    }
}

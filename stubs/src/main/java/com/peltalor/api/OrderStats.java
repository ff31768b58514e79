// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts of order actions per exchange. Each count fires a property change named after the exchange,
 * whose new value is a Map<CounterType,Integer> of that exchange's counts.
 */
public class OrderStats {

    public enum CounterType { PLACE_COUNTER, AMEND_COUNTER, CANCEL_COUNTER, FILL_COUNTER }

    private final Map<String, EnumMap<CounterType, Integer>> counts = new HashMap<String, EnumMap<CounterType, Integer>>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /** Adds one to a counter of an exchange and tells the listeners. */
    public void count(String exchangeName, CounterType type) {
        String key = exchangeName == null ? "" : exchangeName;
        Map<CounterType, Integer> snapshot;
        synchronized (counts) {
            EnumMap<CounterType, Integer> m = counts.get(key);
            if (m == null) {
                m = new EnumMap<CounterType, Integer>(CounterType.class);
                for (CounterType t : CounterType.values()) {
                    m.put(t, Integer.valueOf(0));
                }
                counts.put(key, m);
            }
            m.put(type, Integer.valueOf(m.get(type).intValue() + 1));
            snapshot = new EnumMap<CounterType, Integer>(m);
        }
        changes.firePropertyChange(key, null, snapshot);
    }

    /** The counts of an exchange (all zero when nothing was counted). */
    public Map<CounterType, Integer> getCounts(String exchangeName) {
        synchronized (counts) {
            EnumMap<CounterType, Integer> m = counts.get(exchangeName);
            EnumMap<CounterType, Integer> copy = new EnumMap<CounterType, Integer>(CounterType.class);
            for (CounterType t : CounterType.values()) {
                copy.put(t, m == null ? Integer.valueOf(0) : m.get(t));
            }
            return copy;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }
}

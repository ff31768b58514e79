// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api.prism;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Ticks between a prism order's working price and the market; fires "DC" when it changes. */
public class TradeDistance {
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private Integer distance;

    public Integer getDistance() { return distance; }

    public void setDistance(Integer d) {
        Integer old = distance;
        distance = d;
        changes.firePropertyChange("DC", old, d);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) { changes.addPropertyChangeListener(name, l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) { changes.removePropertyChangeListener(name, l); }
}

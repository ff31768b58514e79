// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormatSymbols;
import java.util.Locale;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/** One delivery month of a commodity: its future, its options and its strategies. */
public class DeliveryMonth implements Expirable, Comparable<DeliveryMonth>, com.peltalor.util.DisplayableObject {

    static final String MONTH_CODES = "FGHJKMNQUVXZ";

    private final Commodity commodity;
    private final int year;
    private final int month;
    private Future future;
    private final DefaultListModel options = new DefaultListModel();
    private final DefaultListModel strategies = new DefaultListModel();
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /** @param month 0 = January, as java.util.Calendar counts. */
    public DeliveryMonth(Commodity commodity, int year, int month) {
        this.commodity = commodity;
        this.year = year;
        this.month = month;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public int getDeliveryYear() {
        return year;
    }

    /** 0 = January. */
    public int getDeliveryMonth() {
        return month;
    }

    /** The month code and two-digit year, e.g. H27. */
    public String getMonthCode() {
        return MONTH_CODES.charAt(month) + String.format("%02d", year % 100);
    }

    /** For example Mar27. */
    public String getShortDisplayName() {
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month] + String.format("%02d", year % 100);
    }

    public String getFullDisplayName() {
        return commodity.getName() + " " + getShortDisplayName();
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    /** Calls and puts of the month (Option elements). */
    public ListModel getOptions() {
        return options;
    }

    public void addOption(Option o) {
        options.addElement(o);
    }

    /** The strategies whose first leg delivers in this month. */
    public ListModel getStrategies() {
        return strategies;
    }

    public void addStrategy(Strategy s) {
        strategies.addElement(s);
    }

    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    public void setExpiryStatus(ExpiryStatus status) {
        ExpiryStatus old = expiryStatus;
        expiryStatus = status;
        changes.firePropertyChange("ExpiryStatus", old, status);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    protected int sortKey() {
        return (year * 12 + month) * 10 + 9;
    }

    public int compareTo(DeliveryMonth o) {
        return Integer.compare(sortKey(), o.sortKey());
    }

    @Override
    public String toString() {
        return getShortDisplayName();
    }
}

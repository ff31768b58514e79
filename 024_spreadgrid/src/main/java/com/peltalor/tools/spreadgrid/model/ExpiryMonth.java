/*
 * Holds a year and a zero-based Calendar month for one grid column, formats it for display, and
 * compares and orders months by year and month only.
 */
package com.peltalor.tools.spreadgrid.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Represents a monthly expiry.
 */
public class ExpiryMonth {
    ResourceBundle apiBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    int month;
    int year;
    boolean serial; // is the month serial or quarterly
    
    ExpiryMonth(int year, int month) {
        // Months 2, 5, 8 and 11 (March, June, September, December) are marked quarterly and all
        // others serial.
        this(year, month, month%3 != 2);
    }
    
    ExpiryMonth(int year, int month, boolean serial) {
        this.month = month;
        this.year = year;
        this.serial = serial;
    }

    public String toString() {
	    DateFormat format = new SimpleDateFormat("MMMyy");
	    Calendar cal = (Calendar)Calendar.getInstance().clone();
	    
	    // The pattern comes from the resource bundle when that key exists, otherwise "MMMyy"; both
	    // use the default locale.
	    if(apiBundle.containsKey("DeliveryMonthDisplayFormat")) // optional api_resources key
            format = new SimpleDateFormat(apiBundle.getString("DeliveryMonthDisplayFormat"));
	    
	    cal.set(year, month, 1);
	    Date date = cal.getTime();
	    return format.format(date);
    }

    public boolean isSerial() {
        return serial;
    }

    public boolean isQuartely() {
        return !serial;
    }

    public boolean equals(Object obj) {
        if(obj instanceof ExpiryMonth) {
            ExpiryMonth other = (ExpiryMonth) obj;
            // The serial flag is ignored, so a quarterly and a serial instance of the same month
            // are equal.
            return other.month == month && other.year == year;
        }
        return false;
    }

    public boolean isBefore(ExpiryMonth other) {
    	// The test is strict: the same month returns false.
    	return (year < other.year || (year == other.year && month < other.month));
    }
}

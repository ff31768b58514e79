/*
 * Static helpers for the web-service layer: field metadata by reflection, order lookup by PATS id,
 * trader-account lookup by display name, price and lots string checks, two-decimal number
 * formatting, and dd/MM/yyyy date parsing in the default time zone. parseDate can also stamp a
 * parsed day with the current UTC time of day.
 */
package com.peltalor.tools.ws;

import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.ws.services.dataobjects.MetaData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.ListModel;

public class WsUtil {

    /**
     * Both formats are shared by all callers and parse leniently by default, so "32/01/2012" rolls
     * over to 1 February instead of failing.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat( "dd/MM/yyyy", Locale.ENGLISH );
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.ENGLISH );

    static {
	DATE_FORMAT.setTimeZone( TimeZone.getDefault() );
	DATE_TIME_FORMAT.setTimeZone( TimeZone.getDefault() );
    }

    /**
     * An optional minus, digits, then an optional dot and digits: "12.5", "-3" and "12." match,
     * while ".5" and "1.2.3" do not.
     */
    private static final Pattern PRICE_PATTERN = Pattern.compile( "-?\\d+\\.?+\\d*" );
    
    /**
     * Digits only, so "-1", "1.5" and "" are rejected.
     */
    private static final Pattern LOTS_PATTERN = Pattern.compile( "\\d+" );

    /**
     * Rounds to at most two decimals and drops trailing zeros, using the default locale's symbols:
     * 1.234 gives "1.23" and 2.0 gives "2".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat( "0.##" );

    /**
     * Test main...
     */
    public static void main( final String[] args ) throws Exception {
	Date d = WsUtil.parseDateTime( "18/01/2012 12:00:00" );
	System.out.println( d );
	d = WsUtil.parseDateTime( "18/01/2012 17:00:00" );
	System.out.println( d );
    }

    private WsUtil() {
    }

    /**
     * Pairs each field name with its type name cut after the last dot, so java.lang.String gives
     * "String". The array keeps one slot per input field, and static fields leave their slot null.
     * Null or empty input gives an empty array.
     */
    public static MetaData[] getMetaData( final Field[] flds ) {
	MetaData[] pmData = new MetaData[0];

	if( flds != null && flds.length > 0 ) {
	    final int num = flds.length;
	    pmData = new MetaData[num];

	    for( int i = 0; i < num; i++ ) {
		if( !Modifier.isStatic( flds[i].getModifiers() ) ) {
		    String nm = flds[i].getType().getName();
		    final int idx = nm.lastIndexOf( "." );

		    if( idx >= 0 ) {
			nm = nm.substring( idx + 1 );
		    }

		    pmData[i] = new MetaData( flds[i].getName(), nm );
		}
	    }
	}

	return pmData;
    }
    
    /** Returns the Order with the specified PATS ID or null if the order isn't found. */
    public static Order findOrder( final String orderId, final OrderManager orderManager ) {
        Order order = null;
        
        // A null or blank id returns null without reading either list. Working orders are searched
        // first, so an id found there wins over a completed order.
        if( orderId != null && orderId.trim().length() > 0 ) {
            order = searchOrderList( orderId, orderManager.getWorkingOrders() );
            
            if( order == null ) {
                order = searchOrderList( orderId, orderManager.getCompletedOrders() );                
            }
        }
        
        return order;
    }

    public static String formatDouble( final double value ) {
        return DECIMAL_FORMATTER.format( value );
    }
   
    /**
     * Returns the first account whose full display name equals name, ignoring case, or null when
     * none matches.
     */
    public static TraderAccount getTraderAccount( final String name ) {
	TraderAccount account = null;
        final ListModel accounts =
	    SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccounts();

	if( accounts != null && accounts.getSize() > 0 ) {
	    for( int i = 0; i < accounts.getSize(); i++ ) {
	        final TraderAccount ta = (TraderAccount)accounts.getElementAt( i );

	        if( ta != null && name.equalsIgnoreCase( ta.getFullDisplayName() ) ) {
		    account = ta;

		    break;
		}
	    }
	}

	return account;
    }

    /** Returns true if the given Price string is a valid price. */
    public static boolean isPriceValid( final String price ) {
	return PRICE_PATTERN.matcher( price ).matches();
    }
    
    /** Returns true if the given Lots string is a valid lots. */
    public static boolean isLotsValid( final String lots ) {
	return LOTS_PATTERN.matcher( lots ).matches();
    }
    
    /** Parses a date; if appendTime is set, the current UTC time of day is applied to it. */
    public static Date parseDate( final String dateStr, final boolean appendTime ) throws ParseException {
        // Without appendTime, the result is midnight of that day in the default zone.
        final Date d = DATE_FORMAT.parse( dateStr );
        
        if( !appendTime ) {
            return d;
        }

        // Hours, minutes and seconds are read from the current UTC clock and set on a UTC calendar
        // carrying the day, month and year as parsed in the default zone.
        final Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "Etc/UTC" ) );
        final int hr = cal.get( Calendar.HOUR_OF_DAY );
        final int min = cal.get( Calendar.MINUTE );
        final int sec = cal.get( Calendar.SECOND );

        // Milliseconds are reset to zero, as on the parsed date.
        final Calendar local = Calendar.getInstance( TimeZone.getDefault() );
        local.setTime( d );
        // For example, "18/01/2012" parsed while the UTC clock reads 14:30:05 gives 18 January
        // 2012 14:30:05 UTC.
        cal.set( local.get( Calendar.YEAR ), local.get( Calendar.MONTH ), local.get( Calendar.DAY_OF_MONTH ), hr, min, sec );
        cal.set( Calendar.MILLISECOND, 0 );

        return cal.getTime();
    }
    
    /** Parses a date with time. */
    public static Date parseDateTime( final String dateTime ) throws ParseException {
        return DATE_TIME_FORMAT.parse( dateTime );
    }

    /**
     * Stops at the first order whose PATS id equals orderId. Because orderId is on the left of
     * equals, an order with a null id is just skipped. A null list gives null.
     */
    private static Order searchOrderList( final String orderId, final ListModel orders ) {
        Order order = null;
        
        if( orders != null ) {
            for( int i = 0; i < orders.getSize() && order == null; i++ ) {
                final Order item = (Order)orders.getElementAt( i );
                
                if( orderId.equals( item.getOrderInfo().getPATSId() ) ) {
                   order = item; 
                }
            }
        }
        
        return order;
    }
}

// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.Date;

/** A date and time given to a DATE_AND_TIME algo tag. */
public class AlgoDateValue extends AlgoValue<Date> {
    public AlgoDateValue(AlgoTag tag, Date date) {
        super(tag, date);
    }
}

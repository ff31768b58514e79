// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf.widget.extintegration;

import java.util.Objects;

/** One contract of an instrument: the instrument and its expiry (the provider's date text). */
public class InstrumentExpiry {

    private final Instrument instrument;
    private final String expiryDate;

    public InstrumentExpiry(Instrument instrument, String expiryDate) {
        this.instrument = instrument;
        this.expiryDate = expiryDate;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public String getExchange() {
        return instrument == null ? null : instrument.getExchange();
    }

    public String getInstrumentName() {
        return instrument == null ? null : instrument.getName();
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InstrumentExpiry)) {
            return false;
        }
        InstrumentExpiry e = (InstrumentExpiry) o;
        return Objects.equals(instrument, e.instrument)
                && (expiryDate == null ? e.expiryDate == null : expiryDate.equalsIgnoreCase(e.expiryDate));
    }

    @Override
    public int hashCode() {
        return Objects.hash(instrument, expiryDate == null ? null : expiryDate.toUpperCase());
    }

    @Override
    public String toString() {
        return getExchange() + " " + getInstrumentName() + " " + expiryDate;
    }
}

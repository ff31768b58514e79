package com.peltalor.tools.scrollticker;

/**
 * Hears where the scroll ticker's tape stands: told after every change of the tape's state or
 * position whether it is at the start (the oldest trade) and at the end (the newest trade).
 */
public interface TickerStateListener {

    /**
     * @param atStart true when the tape can not move further back
     * @param atEnd true when the tape shows the newest trade
     */
    void tickerPositionChanged(boolean atStart, boolean atEnd);
}

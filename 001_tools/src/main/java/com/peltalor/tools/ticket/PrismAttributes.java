/*
 * Holds a Prism order's hotzone size, hidden flag and trigger distance. Listeners are notified
 * under HOTZONE_PROPERTY when setHotzoneSize changes the size.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.PrismStrategy;
import com.peltalor.util.PropertyChangeSupportEx;

class PrismAttributes  extends PropertyChangeSupportEx
{
    public static final String HOTZONE_PROPERTY = "hotzone";
    private int hotzoneSize;
    private boolean placeAsHidden = false;
    private int triggerDistance = 0;

    PrismAttributes (int hz, boolean hid,int trigDist) { hotzoneSize = hz; placeAsHidden = hid; triggerDistance = trigDist; }
    /**
     * Only the hotzone size comes from the strategy; the hidden flag stays false and the trigger
     * distance 0.
     */
    PrismAttributes (PrismStrategy s) { setHotzoneSize(s.getHotZoneSize()); }

    int getHotzoneSize() { return hotzoneSize; }

    boolean isPlaceAsHidden() { return placeAsHidden; }
    int getTriggerDistance() { return triggerDistance; }


    public void setHotzoneSize (int value)
    {
        // Setting the current value again, for example 5 over 5, fires no event.
        if (value != hotzoneSize)
        {
            int old = hotzoneSize;
            hotzoneSize = value;
            firePropertyChange(HOTZONE_PROPERTY, old, value);
        }

    }
}

/*
 * Defines what MarketIndicator reads: markers indexed 0 to getMarkerCount() minus 1, each with
 * start and end values, a drawing type and a visibility flag; the min and max values that
 * positions are scaled between; the reset hooks for left and right clicks; and change listeners
 * whose events trigger a repaint.
 */
package com.peltalor.tools.reflector.panels;

import javax.swing.event.ChangeListener;

public interface MarketIndicatorModel
{
    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Software 2000-2005";
    
    // marker types
    public static enum MarkerType { BOX, ARROW_RAISE, ARROW_FALL, AREA_VANISHED };
    
    // marker inner class
    public static interface Marker
    {
        public double getStartPosition();
        public double getEndPosition();
        public MarkerType getType();
        public boolean isVisible();
        public String getTooltip();
        public String getText();
    };
    
    public void reset();
    public void resetAll();
    public int getMarkerCount();
    public MarketIndicatorModel.Marker getMarker(int pos);
    public double getMaxValue();
    public double getMinValue();
    public void addChangeListener(ChangeListener l);
    public void removeChangeListener(ChangeListener l);
}

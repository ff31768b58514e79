// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt.chart;

/** An axis of a chart: its range, tick spacing, title and whether it is drawn. */
public class YAxis {

    private final float minimum;
    private final float maximum;
    private float majorTick;
    private float minorTick;
    private String title = "";
    private boolean visible = true;

    public YAxis(float minimum, float maximum) throws ChartException {
        if (!(minimum < maximum)) {
            throw new ChartException("Axis minimum " + minimum + " must be below its maximum " + maximum);
        }
        this.minimum = minimum;
        this.maximum = maximum;
        this.majorTick = (maximum - minimum) / 4f;
        this.minorTick = majorTick;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    /** The spacing of the labelled (major) and the small (minor) ticks. */
    public void setTicks(float majorTick, float minorTick) {
        this.majorTick = majorTick > 0 ? majorTick : this.majorTick;
        this.minorTick = minorTick > 0 ? minorTick : this.minorTick;
    }

    public float getMajorTick() {
        return majorTick;
    }

    public float getMinorTick() {
        return minorTick;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Where a value lies on the axis, 0 at the minimum and 1 at the maximum (clamped). */
    public double fraction(double value) {
        double f = (value - minimum) / (maximum - minimum);
        return Math.max(0.0, Math.min(1.0, f));
    }
}

/*
 * A callback that receives a Timer counter's cumulative total and its attached data on each tick.
 */
package com.peltalor.tools.jtticket.comp;

public interface TimerListener {

    public void timerTick(Timer.Counter counter, long total, Object data);

}

/*
 * Runs repeating timers on one shared background thread and delivers their ticks on the AWT event
 * thread. addTimer puts a Counter in the shared counters list and starts the thread when none is
 * running. The thread polls every 10 ms, and each Counter adds up wall-clock time. Once a period
 * has passed, the Counter posts a CounterEvent to the system event queue with this component as
 * source. processEvent then calls the counter's listener with the total captured at posting. The
 * thread ends itself once the list is empty, and the next addTimer starts a new one.
 */
package com.peltalor.tools.jtticket.comp;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Timer extends Component implements Runnable {
    /**
     * This id lies above AWTEvent.RESERVED_ID_MAX, outside the range AWT keeps for its own event
     * types, and marks the posted tick events.
     */
    protected static final int EVENT_ID = 32000;

    protected static ArrayList counters = new ArrayList();

    /**
     * This single instance posts and receives every CounterEvent.
     */
    protected static Timer timer = new Timer();

    protected static Thread timerThread; // shared by all

    private static final Logger logger = Logger.getLogger(Timer.class);
	
    private static EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

    protected Timer() {
        enableEvents(0);
    }

    public void processEvent(AWTEvent e) {
        try {
            if (e instanceof CounterEvent) {
                CounterEvent c = (CounterEvent) e;
                Counter counter = c.counter;
                counter.listener.timerTick(counter, c.total, counter.data);
            }
        } catch (Throwable t) {
            logger.error(t);
        }
    }

    protected void postEvent(Counter counter) {

            eventQueue.postEvent(new CounterEvent(this, counter));
  
    }

    public void run() {
        int count = 0;
        try {
            while (true) {
                Thread.sleep(10);

                // addTimer and removeTimer take the same lock, so the list cannot change during a
                // pass.
                synchronized (counters) {
                    count = counters.size();
                    if (count == 0) {
                        timerThread = null;
						// Thread dies as it returns/exits, to be recreated
						// as and when required
						return;
                    }

                    long time = System.currentTimeMillis();
                    for (int i = count - 1; i >= 0; i--)
                        try {
                            ((Counter) counters.get(i)).tick(time);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                }
            }
        } catch (Exception e) {
        }
    }

    public static Counter addTimer(TimerListener listener, long duration) {
        return addTimer(listener, duration, duration, null);
    }

    public static Counter addTimer(TimerListener listener, long duration, long second) {
        return addTimer(listener, duration, second, null);
    }

    public static Counter addTimer(TimerListener listener, long duration, Object data) {
        return addTimer(listener, duration, duration, data);
    }

    public static Counter addTimer(TimerListener listener, long duration, long second, Object data) {
        Counter result = new Counter(listener, duration, second, data);
        synchronized (counters) {
            counters.add(result);
        }
        if (timerThread == null) {
            timerThread = new Thread(timer, "Timer Thread");
            timerThread.start();
        }
        return result;
    }

    public static void removeTimer(Counter counter) {
        if (counter != null) {
            synchronized (counters) {
                counters.remove(counter);
            }
        }
    }

    protected final class CounterEvent extends AWTEvent {
        protected long total;

        protected Counter counter;

        protected CounterEvent(Object source, Counter counter) {
            super(source, EVENT_ID);
            this.counter = counter;
            // total is copied here, so later ticks do not change the value the listener sees.
            total = counter.total;
        }
    }

    public static final class Counter {
        protected long count;

        protected long total;

        protected long duration;

        protected long second;

        protected long last;

        protected TimerListener listener;

        protected Object data;

        protected Counter(TimerListener listener, long duration, long second, Object data) {
            this.listener = listener;
            this.duration = duration;
            this.second = second;
            this.data = data;
            last = System.currentTimeMillis();
            total = 0;
        }

        /**
         * Example for duration 1000 and second 1000: after 1010 ms count is 1010, which is above
         * 1000, so total becomes 1000, count becomes 10 and one event is posted. Several periods
         * in one pass still give only one event.
         */
        protected void tick(long time) {
            long diff = time - last;
            last = time;
            count += diff;
            boolean posted = false;
            while (count > duration && duration > 0) {
                posted = true;
                // From the first period on, the repeat length second replaces the initial
                // duration, and total grows by second for each period.
                duration = second;
                total += duration;
                count -= duration;
            }
            if (posted) {
                timer.postEvent(this);
            }
        }
    }
}

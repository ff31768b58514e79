// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads, so background timers never keep the program alive. */
public class DaemonThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public DaemonThreadFactory(String name) {
        this.name = name;
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, count.get() == 0 ? name : name + "-" + count.get());
        count.incrementAndGet();
        t.setDaemon(true);
        return t;
    }

    /**
     * Runs task every period milliseconds after initialDelay milliseconds on one daemon thread.
     * shutdown()/shutdownNow() on the result stops it.
     */
    public static ScheduledExecutorService newTimer(Runnable task, String name, long initialDelay, long period) {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(name));
        timer.scheduleAtFixedRate(task, Math.max(0, initialDelay), Math.max(1, period), TimeUnit.MILLISECONDS);
        return timer;
    }
}

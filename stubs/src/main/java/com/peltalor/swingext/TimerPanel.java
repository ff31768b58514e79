// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import com.peltalor.util.font.ScreenAdapter;

/**
 * A panel with a one-shot timer: startTimer(ms) (again) arms it, and timerExpired() runs on the
 * event thread when it goes off, unless stopTimer() came first.
 */
public class TimerPanel extends JPanel {
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    private final Timer timer;

    public TimerPanel() {
        this(null);
    }

    public TimerPanel(LayoutManager layout) {
        super();
        if (layout != null) {
            setLayout(layout);
        }
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timerExpired();
            }
        });
        timer.setRepeats(false);
    }

    /** (Re)starts the timer to go off after delay milliseconds. */
    public void startTimer(int delay) {
        timer.setInitialDelay(Math.max(0, delay));
        timer.restart();
    }

    public void stopTimer() {
        timer.stop();
    }

    public boolean isTimerRunning() {
        return timer.isRunning();
    }

    /** Runs when the timer goes off; subclasses act here. */
    protected void timerExpired() {
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}

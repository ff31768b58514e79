/*
 * Shows an mm:ss clock that counts up or down from a start time. start() registers a 1000 ms Timer
 * counter, and each timerTick adds or subtracts the time since the last tick and redraws; stop,
 * reset and dispose remove the counter.
 */
package com.peltalor.tools.jtticket.comp;

import javax.swing.JLabel;

public class CounterLabel extends JLabel implements TimerListener {
	private long elapsedTime;
	private long lastTotal;
	private Timer.Counter counter;
	private boolean countDown;
	private boolean displayNegativeTime = true;
	
	public CounterLabel() {
		super("00:00");
	}

	public void timerTick(Timer.Counter counter, long total, Object data) {
		// total is cumulative since the counter was created, so the difference is the time since
		// the previous tick, usually 1000.
		long timePeriod = total - lastTotal;
		if (countDown) {
			elapsedTime -= (timePeriod);
		} else {
			elapsedTime += (timePeriod);
		}
		
		lastTotal = total;
		
		setText();
	}
	
	private void setText() {
		if (!displayNegativeTime && elapsedTime <= 0) {
			setText("00:00");
		} else {
			int seconds = 0;
			// Make sure that time never leads to the seconds part getting negative
			if (elapsedTime > 0) {
				seconds = ((int)(elapsedTime / 1000));
			} else {
				seconds = ((int)(-elapsedTime / 1000));
			}
			int minutes = seconds / 60;
			seconds %= 60;
			
			// Example: elapsedTime -65000 gives seconds 65 and minutes 1, so the text is "-01:05";
			// with displayNegativeTime off, any value at or below 0 shows "00:00".
			setText(((elapsedTime < 0) ? "-" : "") + ((minutes < 10) ? "0" : "") + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);
		}
		
		revalidate();
		repaint();
	}
	
	public void dispose() {
		Timer.removeTimer(counter);
		counter = null;
	}
	
	public void start() {		
		if (counter == null) {
			setText();
			setSize(getPreferredSize());
			counter = Timer.addTimer(this, 1000, 1000);
		}
	}
	
	public void setStartTime(int mins, int seconds) {
		if (counter == null) {
			if (mins >= 0 && seconds >= 0) {
				setStartTime((mins * 60) + seconds);
			}
		}
	}
	
	public void setStartTime(int seconds) {
		if (counter == null) {
			if (seconds >= 0) {
				elapsedTime = seconds * 1000;
			}
		}
	}
	
	public void setCountDown(boolean countDown) {
		this.countDown = countDown;
	}
	
	public void setDisplayNegativeTime(boolean displayNegativeTime) {
		this.displayNegativeTime = displayNegativeTime;
	}
	
	public void stop() {
		Timer.removeTimer(counter);
		counter = null;
		// A new counter's total starts again at 0, so lastTotal must start there too.
		lastTotal = 0;
	}
	
	public void reset() {
		Timer.removeTimer(counter);
		counter = null;
		elapsedTime = 0;
		lastTotal = 0;
		setText("");
		repaint();
	}
}

/*
 * A label that shows elapsed time as mm:ss, driven by a Swing Timer that adds one second on each
 * one-second tick. start sets the count, treating a negative value as 0, and starts the timer if
 * it is idle. stop halts the timer and resets the count but leaves the text showing. dispose
 * releases the timer, so start and stop must not be called after it.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class CounterLabel extends JLabel implements ActionListener, Disposable {

	private long counter;

	private Timer timer;

	public CounterLabel() {
		super("00:00");
		timer = new Timer(1000, this);
	}
	
	public void actionPerformed(ActionEvent e) {
		counter++;
		setText();
	}

	private void setText() {
		if (counter > 0) {
			// For example, 125 seconds gives 2 minutes and 5 seconds, shown as "02:05". Minutes
			// are not capped, so 6000 seconds shows as "100:00".
			long minutes = counter / 60;
			long seconds = counter % 60;

			super.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
		} else {
			super.setText("00:00");
		}
		repaint();
	}
	public void dispose() {
		timer.stop();
		timer = null;
	}
	public void start(long seconds) {
		if( seconds >= 0 ){
			counter = seconds;
		}else{
			counter=0;
		} 
		setText();
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	public void stop() {
		// The count is reset while the displayed text is left unchanged until the next start.
		timer.stop();
		counter = 0;
	}
}

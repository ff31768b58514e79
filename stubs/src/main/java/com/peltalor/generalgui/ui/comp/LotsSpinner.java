// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A spinner of lots (whole numbers from 0 up). */
public class LotsSpinner extends JSpinner {
	public LotsSpinner() {
		this(0, 1);
	}

	public LotsSpinner(int value, int step) {
		super(new SpinnerNumberModel(Math.max(0, value), 0, Integer.MAX_VALUE, Math.max(1, step)));
	}

	/** The lots as an int. */
	public int getLots() {
		return ((Number) getValue()).intValue();
	}
}

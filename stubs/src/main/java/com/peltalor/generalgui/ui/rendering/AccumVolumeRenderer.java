// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import javax.swing.SwingConstants;

import com.peltalor.api.Price;

/** Renders accumulated depth volume: the cell holds the depth levels down to the row (Price[]), shown as their total volume. */
public class AccumVolumeRenderer extends VolumeRenderer {
	public AccumVolumeRenderer() {
		alignment = SwingConstants.TRAILING;
	}

	public void setValue(Object value) {
		if (value instanceof Price[]) {
			int total = 0;
			for (Price p : (Price[]) value) {
				total += p == null ? 0 : p.getVolume();
			}
			value = Integer.valueOf(total);
		}
		super.setValue(value);
	}
}

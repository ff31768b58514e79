// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.rendering;

import javax.swing.SwingConstants;

import com.peltalor.api.Price;

/** Renders a volume (a number, or the volume of a price); zero and no volume show nothing. */
public class VolumeRenderer extends InsetCellRenderer {
	public VolumeRenderer() {
		alignment = SwingConstants.TRAILING;
	}

	public void setValue(Object value) {
		int v = 0;
		if (value instanceof Price) v = ((Price) value).getVolume();
		else if (value instanceof Number) v = ((Number) value).intValue();
		else if (value != null) {
			super.setValue(value);
			return;
		}
		setText(v == 0 ? "" : Integer.toString(v));
	}
}

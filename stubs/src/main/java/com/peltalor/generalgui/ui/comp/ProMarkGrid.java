// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.font.FontManager;

import java.awt.Font;

/**
 * The host's standard grid: a swingext Grid showing the columns its GridDefinition names (with
 * the renderer and colour-rule classes the definition names), with the user's grid font.
 */
public class ProMarkGrid extends Grid {
	public ProMarkGrid(GridDefinition definition, TableModel model) {
		super(definition, model);
	}

	/** The grid font the user set in the settings (the host's default font). */
	protected Font getDefaultFontFromSettings() {
		return FontManager.getDefaultFont();
	}
}
